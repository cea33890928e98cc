/*
 * Shows a character's carried equipment as a career logo, thirteen equipment slots split across a
 * left and a right panel, and a pet line. The constructors inflate the layout and fill the slot
 * array, and only after that may callers use setCareerLogo, setEquips, setPetInfo or
 * setItemClickListener. setEquips stores the list, clears every slot, and then writes each valid
 * item into the slot that its posType selects, storing the item as a view tag. Clicking a slot, or
 * the default selection after a refresh, reads that tag to highlight the slot, fill the type and
 * name texts and notify the listener.
 */
package com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.stats.StatReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人物主页，角色装备栏。显示职业图标、左右两个装备面板中的装备槽位以及宠物信息。
 */
public class DNFCarriedEquipsView extends LinearLayout {
    private static final String TAG = "equipview|" + DNFCarriedEquipsView.class.getSimpleName();

    private OnEquipClickListener itemClickListener;

    private RelativeLayout panelContainer;
    private ImageView careerLogo;

    /**
     * Indexes 0-4 are the left panel's slots and 5-12 are the right panel's, filled once by
     * initPanel; every later loop assumes all thirteen entries are non-null.
     */
    private View[] equipSlots = new View[13];

    private ImageView equipIcon;       // 宠物图标
    private TextView petNameText;      // 宠物名
    private TextView itemTypeText;     // 装备类型
    private TextView itemNameText;     // 装备具体名

    /**
     * The last list passed to setEquips; it is kept by reference and read only during
     * refreshEquips.
     */
    private List<DNFPropertyChileFragment.PropertyItem> equips;

    /**
     * Maps colorType values 0-6 to background drawables; refreshEquips treats a value with no
     * entry by clearing the background image.
     */
    private static final Map<Integer, Integer> equipTypeBgResIds = new HashMap<>();

    static {
        equipTypeBgResIds.put(0, R.drawable.dnf_equip_type_bg_normal);
        equipTypeBgResIds.put(1, R.drawable.dnf_equip_type_bg_advanced);
        equipTypeBgResIds.put(2, R.drawable.dnf_equip_type_bg_rare);
        equipTypeBgResIds.put(3, R.drawable.dnf_equip_type_bg_relic);
        equipTypeBgResIds.put(4, R.drawable.dnf_equip_type_bg_epic);
        equipTypeBgResIds.put(5, R.drawable.dnf_equip_type_bg_brave);
        equipTypeBgResIds.put(6, R.drawable.dnf_equip_type_bg_legend);
    }

    public DNFCarriedEquipsView(Context context) {
        super(context);
        initViews();
    }

    public DNFCarriedEquipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DNFCarriedEquipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * An empty URI or a failed load falls back to the default career drawable, and the image is
     * cached in memory and on disc.
     */
    public void setCareerLogo(String drawable) {
        ImageLoader.getInstance().displayImage(
                drawable,
                careerLogo,
                new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_career_selected)
                        .showImageOnFail(R.drawable.default_career_selected)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .build());
    }

    /**
     * Each call fully replaces what the slots show, because refreshEquips resets every slot before
     * drawing the new items.
     */
    public void setEquips(final List<DNFPropertyChileFragment.PropertyItem> equips) {
        this.equips = equips;
        refreshEquips();
    }

    /**
     * The pet icon is reset to the default first, so a null petIcon leaves the default image
     * rather than the previous pet's icon.
     */
    public void setPetInfo(String petName, String petIcon) {
        resetPetInfo();
        if (!TextUtils.isEmpty(petName)) {
            petNameText.setText("宠物:" + petName);
        } else {
            petNameText.setText("宠物:无");
        }
        if (petIcon != null) {
            ImageLoader.getInstance().displayImage(petIcon, equipIcon);
        }
    }

    public void setItemClickListener(OnEquipClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void initViews() {
        // This attaches the layout to this view, so the findViewById calls below search it
        // directly.
        inflate(getContext(), R.layout.layout_dnf_carried_equips, this);

        panelContainer = findViewById(R.id.layout_pannel_container);
        // Must run before any setter, since it fills equipSlots and careerLogo, which the setters
        // dereference.
        initPanel();

        //问号图标
        final ImageView questionMark = findViewById(R.id.iv_question_mark);
        questionMark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new PromptPopup(getContext(), questionMark, "部分装备暂时无法显示图片，正在持续更新中", 12).show();
            }
        });

        equipIcon = findViewById(R.id.iv_equip_icon);
        petNameText = findViewById(R.id.tv_dnf_equip_name);
        itemTypeText = findViewById(R.id.tv_equip_item_type);
        itemNameText = findViewById(R.id.tv_equip_item_name);
    }

    /**
     * With a null or empty list the slots stay reset and no slot is highlighted; otherwise the
     * first right-panel slot (index 5) ends up selected.
     */
    private void refreshEquips() {
        resetSlots();
        if (equips == null || equips.isEmpty()) {
            return;
        }

        for (final DNFPropertyChileFragment.PropertyItem item : equips) {
            if (item == null) {
                continue;
            }

            // Only posType 12 through 24 has a slot; for example, posType 25 is logged and
            // skipped, and the loop continues with the next item.
            if (item.posType < 12 || item.posType > 24) {        // 不是合理位置
                Log.e(TAG, "item postype is wrong, should be [12, 24], posType=" + item.posType);
                continue;
            }

            // For example, posType 12 gives equipSlots[5], the first slot of the right panel, and
            // posType 15 gives equipSlots[0], the first slot of the left panel.
            View curSlot = getSlotByPosType(item.posType);
            if (curSlot == null) {
                TLog.e(TAG, "get view by type return null, posType=" + item.posType);
                return;
            }
            // The tag is how highlightSlot and the click listener later find the item for this
            // slot; if two items share a posType, the later one overwrites it.
            curSlot.setTag(R.id.dnf_battle_key_props_info, item);       //向slot写入数据包

            ImageView view = curSlot.findViewById(R.id.iv_equip_logo);
            // A null icon keeps the default logo that resetSlots set; a load failure reports the
            // item's id and name with the value 1.
            if (item.icon != null) {
                ImageLoader.getInstance().displayImage(item.icon, view, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        //图片加载失败
                        StatReporter.report(item.id, item.name, 1);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

            // A colorType of 0 leaves the background hidden as resetSlots left it; any other value
            // shows it.
            if (item.colorType != 0) {
                ImageView typeBg = curSlot.findViewById(R.id.iv_equip_type_bg);
                typeBg.setVisibility(View.VISIBLE);

                // The drawable for the colorType comes from the static map; for example, 4 selects
                // dnf_equip_type_bg_epic, and 9 has no entry, so the image is cleared to resource
                // 0.
                if (equipTypeBgResIds.get(item.colorType) != null) {
                    typeBg.setImageResource(equipTypeBgResIds.get(item.colorType));
                } else {
                    typeBg.setImageResource(0);
                }
            }
        }

        //默认选中右侧面板的第一个槽位
        highlightSlot(equipSlots[5]);
    }

    /**
     * Clearing the tags here matters, because a slot that no new item fills would otherwise keep
     * the previous item for clicks and highlighting.
     */
    private void resetSlots() {
        for (View slot : equipSlots) {
            slot.findViewById(R.id.iv_equip_type_bg).setVisibility(View.INVISIBLE);
            slot.findViewById(R.id.iv_current_bg).setVisibility(View.INVISIBLE);
            ImageView view = slot.findViewById(R.id.iv_equip_logo);
            view.setImageResource(R.drawable.dnf_equip_default);
            slot.setTag(R.id.dnf_battle_key_props_info, null);
        }
    }

    /**
     * Restores the pet area to its no-pet state before setPetInfo applies new values.
     */
    private void resetPetInfo() {
        equipIcon.setImageResource(R.drawable.dnf_equip_default);
        petNameText.setText("宠物:无");
    }

    private void initPanel() {
        // Removing existing children first means a repeat inflate replaces the panel instead of
        // stacking a second copy.
        panelContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_dnf_carried_prop_pannel, panelContainer);

        careerLogo = panelContainer.findViewById(R.id.iv_career_logo);
        bindLeftEquipSlots(panelContainer.findViewById(R.id.layout_left_equip_pannel));
        bindRightEquipSlots(panelContainer.findViewById(R.id.layout_right_equip_pannel));

        // All thirteen slots share one listener, which tells them apart only by the view it
        // receives and its tag.
        for (int i = 0; i < 13; i++) {
            equipSlots[i].setOnClickListener(slotClickListener);
        }
    }

    /**
     * The left panel reuses the iv_left_N and iv_right_N ids that the right panel also uses, so
     * looking up within each panel view keeps the two sets apart.
     */
    private void bindLeftEquipSlots(View view) {
        equipSlots[0] = view.findViewById(R.id.iv_left_1);
        equipSlots[1] = view.findViewById(R.id.iv_left_2);
        equipSlots[2] = view.findViewById(R.id.iv_left_3);
        equipSlots[3] = view.findViewById(R.id.iv_right_1);
        equipSlots[4] = view.findViewById(R.id.iv_right_2);
    }

    /**
     * Fills indexes 5-12 in order: the four left-column slots of this panel, then its four
     * right-column slots.
     */
    private void bindRightEquipSlots(View view) {
        equipSlots[5] = view.findViewById(R.id.iv_left_1);
        equipSlots[6] = view.findViewById(R.id.iv_left_2);
        equipSlots[7] = view.findViewById(R.id.iv_left_3);
        equipSlots[8] = view.findViewById(R.id.iv_left_4);
        equipSlots[9] = view.findViewById(R.id.iv_right_1);
        equipSlots[10] = view.findViewById(R.id.iv_right_2);
        equipSlots[11] = view.findViewById(R.id.iv_right_3);
        equipSlots[12] = view.findViewById(R.id.iv_right_4);
    }

    /**
     * Any posType outside 12-24 yields null; refreshEquips filters out those values before calling
     * this.
     */
    private View getSlotByPosType(int posType) {
        return posType == 12 ? equipSlots[5] :
                posType == 13 ? equipSlots[9] :
                posType == 14 ? equipSlots[3] :
                posType == 15 ? equipSlots[0] :
                posType == 16 ? equipSlots[1] :
                posType == 17 ? equipSlots[2] :
                posType == 18 ? equipSlots[4] :
                posType == 19 ? equipSlots[10] :
                posType == 20 ? equipSlots[6] :
                posType == 21 ? equipSlots[11] :
                posType == 22 ? equipSlots[7] :
                posType == 23 ? equipSlots[12] :
                posType == 24 ? equipSlots[8] :
                null;
    }

    /**
     * The slot is highlighted even when it is empty, but the listener is called only when an item
     * is stored in the slot's tag.
     */
    private final View.OnClickListener slotClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            highlightSlot(v);
            if (itemClickListener != null && v.getTag(R.id.dnf_battle_key_props_info) != null) {
                DNFPropertyChileFragment.PropertyItem item = (DNFPropertyChileFragment.PropertyItem) v.getTag(R.id.dnf_battle_key_props_info);
                if (item != null) {
                    // The item's attrIcon is passed as the detail argument.
                    itemClickListener.onEquipClick(item.id, item.name, item.attrIcon);
                }
            }
        }
    };

    /**
     * Exactly one slot shows the current-selection background, and the text below describes that
     * slot's item, or shows "无" for an empty slot.
     */
    private void highlightSlot(View v) {
        for (View slot : equipSlots) {
            slot.findViewById(R.id.iv_current_bg).setVisibility(View.INVISIBLE);
        }
        v.findViewById(R.id.iv_current_bg).setVisibility(View.VISIBLE);

        if (v.getTag(R.id.dnf_battle_key_props_info) != null) {
            DNFPropertyChileFragment.PropertyItem item = (DNFPropertyChileFragment.PropertyItem) v.getTag(R.id.dnf_battle_key_props_info);
            if (item == null) {
                itemTypeText.setText("");
                itemNameText.setText("");
                return;
            }
            // The text shows the position name with a trailing colon, followed by the item name in
            // a separate view.
            itemTypeText.setText(item.posName + ":");
            itemNameText.setText(item.name);
        } else {
            itemTypeText.setText("");
            itemNameText.setText("无");
        }
    }

    /**
     * Receives the id, name and attrIcon of a clicked slot that holds an item.
     */
    public interface OnEquipClickListener {
        void onEquipClick(int equipId, String equipName, String detail);
    }
}
