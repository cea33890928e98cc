/*
 * Shows a user's avatars as a five-column drag-and-drop grid and, for the owner, sends the avatar
 * order to the server after items are touched. init wires up the adapter, the click listener and
 * the touch listener. It then builds the list from cached contact data through loadIcons and asks
 * PersonHomeRequester for fresh home info. The adapter reads the shared icons list directly, so a
 * change to that list appears only after refreshItems. The touch listener reads the grid's
 * getItems() rather than the icons list when it builds the order to save.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.personhomepage.PersonHomeRequester;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.dragdropgrid.DragDropGridAdapter;
import com.tencent.gamehelper.view.dragdropgrid.DragDropGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeadIconGridView extends DragDropGridView
{
    private List<HeadIcon> icons = new ArrayList<HeadIcon>();
    private Context context;
    private PersonHomeRequester headIconLoader;
    /**
     * Avatar key of the placeholder "add" tile. The adapter, isFixedItem and the save listener all
     * compare against this value, so the tile is never saved as an avatar.
     */
    private String addIconKey = "headicon_add";
    /**
     * Shows the default avatar while loading, on failure and for an empty URL, and caches images
     * in memory and on disk.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_avatar_icon)
            .showImageOnFail(R.drawable.default_avatar_icon)
            .showImageForEmptyUri(R.drawable.default_avatar_icon)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();
    private String userId;

    // Saves the current avatar order once more than one real avatar is present
    private View.OnTouchListener saveTouchListener= new OnTouchListener()
    {
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // Builds a comma-joined list of real avatar keys in grid order. It skips nulls, items
            // that are not HeadIcon, empty keys, the add tile and the "default_avatar" filler.
            // Example: items a, b and the add tile give "a,b".
            String avatarList = "";
            List<HeadIcon> iconList = new ArrayList<HeadIcon>();
            final List<Object> items = getItems();
            for (int i = 0; i < items.size(); i++) {
                Object obj = items.get(i);
                if (obj == null) {
                    continue;
                }
                if (obj instanceof HeadIcon) {
                    HeadIcon icon = (HeadIcon)obj;
                    if (TextUtils.isEmpty(icon.avatar) || TextUtils.equals(icon.avatar, addIconKey) || TextUtils.equals(icon.avatar, "default_avatar")) {
                        continue;
                    }
                    iconList.add(icon);
                }
            }
            // With zero or one real avatar there is no order worth saving, so nothing is sent; the
            // event is still reported as consumed.
            if (iconList.size() <= 1) {
                return true;
            }
            for (int i = 0; i < iconList.size(); i++) {
                HeadIcon icon = iconList.get(i);
                if (i < iconList.size()-1) {
                    avatarList += icon.avatar + ",";
                } else {
                    avatarList += icon.avatar;
                }
            }
            if (!TextUtils.isEmpty(avatarList)) {
                headIconLoader.updateSelfExtra(avatarList);
                StatReporter.reportHeadIconSort();
            }
            return true;
        }
    };

    public HeadIconGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HeadIconGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadIconGridView(Context context) {
        super(context);
    }

    /**
     * Order matters here: context must be set before the adapter inflates views, and
     * headIconLoader must exist before the touch listener can fire.
     */
    public void init(String userId, Context aContext, View.OnClickListener listener) {
        this.context = aContext;
        this.userId = userId;
        headIconLoader = new PersonHomeRequester(this.userId);
        setGridAdapter(gridAdapter);
        setItemClickListener(listener);
        setItemTouchListener(saveTouchListener);
        loadIcons();
        headIconLoader.requestHomeInfo();
    }

    public void refresh() {
        headIconLoader.requestHomeInfo();
    }

    /**
     * Rebuilds icons from the contact avatars cached for the role id parsed from userId. Entries
     * without smallUrl are dropped, and an empty avatar key becomes "default_avatar". An entry
     * that fails to parse is printed and skipped.
     */
    public void loadIcons() {
        icons.clear();
        AppContactManager acm = AppContactManager.getInstance();
        Long roleId = JsonUtils.parseLong(userId);
        JSONArray json = acm.getAppContactAvatars(roleId);
        for (int i = 0; i < json.length(); ++i) {
            JSONObject obj = null;
            try {
                obj = json.getJSONObject(i);
                String avatar = obj.optString("avatar", "");
                if (TextUtils.isEmpty(avatar)) {
                    avatar = "default_avatar";
                }
                String smallUrl = obj.optString("smallUrl", "");
                int report = obj.optInt("report", 0);
                HeadIcon icon = null;
                if (!TextUtils.isEmpty(smallUrl)) {
                    icon = new HeadIcon(avatar, smallUrl,report);
                } else {
                    continue;
                }
                icons.add(icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the owner may add and reorder avatars
        if(TextUtils.equals(AccountMgr.getInstance().getPlatformAccountInfo().userId,userId)) {
            // The add tile is appended only while fewer than 10 icons are present. For example, 9
            // avatars plus the tile fill two rows of five.
            if (icons.size() < 10) {
                icons.add(new HeadIcon(addIconKey, addIconKey));
            }
            setEditable(true);
        } else {
            setEditable(false);
        }
        refreshItems();
    }

    public int getIconCount() {
        return gridAdapter.getCount();
    }

    /**
     * True only when v's tag is the add tile.
     */
    public boolean isAddItem(View v) {
        return gridAdapter.isFixedItem(v);
    }

    /**
     * Returns the position in icons of the HeadIcon tagged on v, matched by identity. A view that
     * is untagged, or whose icon is not in the list, yields 0, the same as the first icon.
     */
    public int indexOfIcon(View v) {
        int index = 0;
        Object obj = v.getTag();
        if(obj != null && obj instanceof HeadIcon)
        {
            for(int i=0;i<icons.size();i++)
            {
                HeadIcon icon = icons.get(i);
                if(icon == (HeadIcon) obj)
                {
                    index = i;
                }
            }
        }
        return index;
    }

    private DragDropGridAdapter gridAdapter = new DragDropGridAdapter() {
        @Override
        public int getCount() {
            return icons.size();
        }

        @Override
        public int getColumnCount() {
            return 5;
        }

        @Override
        public Object getItem(int aPosition) {
            return icons.get(aPosition);
        }

        // Inflates a new item view on every call. The add tile shows its fixed drawable, and other
        // icons load smallUrl with displayOptions. A report value of 1 shows the report marker;
        // any other value hides it.
        @Override
        public View getView(int aPosition) {
            View itemView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.personal_headicon, null);
            ImageView headIcon = (ImageView) ViewUtils.findView(itemView, R.id.personal_head_icon);
            HeadIcon item = (HeadIcon) getItem(aPosition);
            if (TextUtils.equals(item.avatar, addIconKey)) {
                headIcon.setImageResource(R.drawable.discover_add_avatar);
            }
            else {
                ImageLoader.getInstance().displayImage(item.smallUrl, headIcon, displayOptions);
            }
            if(item.report == 1)
            {
                itemView.findViewById(R.id.report_icon).setVisibility(View.VISIBLE);
            }else
            {
                itemView.findViewById(R.id.report_icon).setVisibility(View.GONE);

            }
            return itemView;
        }

        // Reads the view's tag as a HeadIcon, so every item view passed in must carry one; only
        // the add tile counts as fixed.
        @Override
        public boolean isFixedItem(View aItemView) {
            Object obj = aItemView.getTag();
            HeadIcon item = (HeadIcon)obj;
            String path = item.avatar;
            return (!TextUtils.isEmpty(path) && TextUtils.equals(path, addIconKey));
        }
    };

    /**
     * One avatar entry. avatar is the key sent when saving the order, smallUrl is the image shown,
     * and report 1 marks the avatar as reported.
     */
    public static class HeadIcon {
        public String avatar;
        public String smallUrl;
        public int report;

        public HeadIcon(String pa, String que) {
            this.avatar = pa;
            this.smallUrl = que;
            this.report = 0;
        }

        public HeadIcon(String pa,String que,int report) {
            this.avatar = pa;
            this.smallUrl = que;
            this.report = report;
        }

        /**
         * Equality depends on the avatar key alone, so two icons with the same key but different
         * URLs compare equal.
         */
        @Override
        public boolean equals(Object object) {
            boolean equal = false;

            if (object != null) {
                if (object == this) {
                    equal = true;
                }
                else if (object instanceof HeadIcon) {
                    HeadIcon info = (HeadIcon) object;

                    if (TextUtils.equals(info.avatar, avatar)) {
                        equal = true;
                    }
                }
            }
            return equal;
        }
    }
}
