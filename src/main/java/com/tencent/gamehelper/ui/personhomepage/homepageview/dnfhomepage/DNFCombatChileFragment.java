/*
 * Shows the combat page of a DNF role: it requests the role's attributes for the current userId
 * and roleId and fills the views with a score, a rate, core attributes and four equipment groups.
 * onCreateView binds the views and calls requestData, which queues a RoleAttrScene. netListener's
 * callback resets every field and view, parses the JSON into the fields, then calls
 * refreshCoreAttrs and refreshEquipList. The count-up animations start at most once per response,
 * from the callback or from setUserVisibleHint, guarded by animStarted. Missing ids or failed
 * requests lead to showErrorState, and clicks report the stored URLs through CardReporter.
 */
package com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.log.TLog;
import com.tencent.common.util.UiHandler;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.RoleAttrScene;
import com.tencent.gamehelper.utils.CardReporter;
import com.tencent.gamehelper.utils.ImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DNF主页-战斗力页面
 */

public class DNFCombatChileFragment extends DNFBaseChileFragment {

    private static final String TAG3 = "wonlangwu|" + DNFCombatChileFragment.class.getSimpleName();

    /**
     * Percentage for the rate circle and for capabilityText's count-up with a "%" suffix; 0
     * selects the branch in updateAnimation that skips the rotation.
     */
    private int fightRate;       // 评分比率
    /**
     * Target of the score count-up; 0 means updateAnimation shows zeros with no animation, and it
     * also stops setUserVisibleHint from animating.
     */
    private int fight;           // 战斗力

    /**
     * Filled in response order; refreshCoreAttrs shows at most the first six, in three rows of
     * two.
     */
    private List<CoreAttr> coreAttrs;   //核心属性
    private String coreAttrsUrl;        //核心属性外链

    /**
     * Each of the four groups (w, y, c, e) has a list, an "additional" text and a URL;
     * refreshEquipList writes the URL into the tag of equipTypeItems 0 to 3, where the click
     * handler reads it.
     */
    private List<EquipItem> wEquips;    //白字装备
    private String wEquipAdditional;    //白字装备附加信息
    private String wEquipUrl;           //白字装备外链

    private List<EquipItem> yEquips;    //黄字装备
    private String yEquipAdditional;    //黄字装备附加信息
    private String yEquipUrl;           //黄字装备外链

    private List<EquipItem> cEquips;    //爆伤装备
    private String cEquipAdditional;
    private String cEquipUrl;

    private List<EquipItem> eEquips;    //加分装备
    private String eEquipAdditional;
    private String eEquipUrl;

    private View rootView;
    private TextView failText;              //失败信息

    private ImageView separatorLine;        //分隔线

    private AutoIncreTextView scoreText;    //分数文字(自增动画)
    private TextView scoreLabel;            //"分数"文字
    private ImageView scoreImage;           //分数图片

    private DNFRateCircle rateCircle;               //比率图(带动画)
    private AutoIncreTextView capabilityText;
    private TextView combatText;
    private ImageView combatImage;
    private ImageView centerCircle;                 //圆圈

    /**
     * Index order 0 to 3 matches the w, y, c and e groups in refreshEquipList.
     */
    private View[] equipTypeItems;                  //装备类型控件(4个)

    private LinearLayout coreLayout;    // 核心属性点击区域

    /**
     * Last value passed to setUserVisibleHint; the response callback reads it to decide whether to
     * animate at once. animStarted is cleared by resetViews and set just before updateAnimation,
     * so each response animates once.
     */
    private boolean userVisible = false;

    //动画相关
    private boolean animStarted = false;
    /**
     * Separate handlers so that updateAnimation can cancel the pending score and rate runnables
     * independently; both are created in onCreate.
     */
    private Handler handler;
    private Handler delayHandler;

    // NetScene回调
    OnNetEndListener netListener = new OnNetEndListener() {
        // The work is posted through UiHandler, so parsing, field writes and view updates run
        // there and not in the network callback itself.
        @Override
        public void onNetEnd(final int type, final int code, final String msg, final JSONObject resData, Object reqData) {
            UiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Returns without touching views when the fragment is detached or
                    // isDestroyedOrFinishing reports true.
                    if(isDetached() || isDestroyedOrFinishing()) {
                        return;
                    }

                    //重置页面
                    resetViews();

                    // resetViews has already cleared the lists and zeroed fight and fightRate, so
                    // a repeated response replaces the earlier data and does not append to it.
                    // Success needs both type and code to be 0; anything else shows the error
                    // state, a toast and a log line.
                    if (type == 0 && code == 0) {
                        // A successful response without a "data" object is still shown as an
                        // error.
                        JSONObject data = resData.optJSONObject("data");
                        if (data == null) {
                            showErrorState();
                        } else {
                            TLog.d(TAG3, "DNFGetRoleAttrScene rsp, data=" + data.toString());
                            // optInt returns 0 for an absent key, so a missing "fight" takes the
                            // show-zeros path in updateAnimation.
                            fightRate = data.optInt("fightRate");
                            fight = data.optInt("fight");

                            // Each array element becomes a CoreAttr. An element that is not an
                            // object gives optJSONObject null, and the CoreAttr then keeps id 0
                            // and null strings.
                            JSONArray coreAttrArray = data.optJSONArray("coreAttrs");
                            if (coreAttrArray != null) {
                                for (int i=0; i < coreAttrArray.length(); i++) {
                                    CoreAttr attr = new CoreAttr(coreAttrArray.optJSONObject(i));
                                    coreAttrs.add(attr);
                                }
                            }
                            coreAttrsUrl = data.optString("coreAttrsUrl");

                            // The "additional" and "url" values are used only when the list is
                            // non-empty, and that needs this object to be present. So text left
                            // over from an earlier response for a group that is now absent is
                            // never shown.
                            JSONObject wData = data.optJSONObject("wEquipList");
                            if (wData != null) {
                                wEquipAdditional = wData.optString("additional");
                                wEquipUrl = wData.optString("url");
                                JSONArray wEquipArray = wData.optJSONArray("list");
                                if (wEquipArray != null) {
                                    for (int i=0; i < wEquipArray.length(); i++) {
                                        EquipItem item = new EquipItem(wEquipArray.optJSONObject(i));
                                        wEquips.add(item);
                                    }
                                }
                            }

                            JSONObject yData = data.optJSONObject("yEquipList");
                            if (yData != null) {
                                yEquipAdditional = yData.optString("additional");
                                yEquipUrl = yData.optString("url");
                                JSONArray yEquipArray = yData.optJSONArray("list");
                                if (yEquipArray != null) {
                                    for (int i=0; i < yEquipArray.length(); i++) {
                                        EquipItem item = new EquipItem(yEquipArray.optJSONObject(i));
                                        yEquips.add(item);
                                    }
                                }
                            }

                            JSONObject cData = data.optJSONObject("cEquipList");
                            if (cData != null) {
                                cEquipAdditional = cData.optString("additional");
                                cEquipUrl = cData.optString("url");
                                JSONArray cEquipArray = cData.optJSONArray("list");
                                if (cEquipArray != null) {
                                    for (int i=0; i < cEquipArray.length(); i++) {
                                        EquipItem item = new EquipItem(cEquipArray.optJSONObject(i));
                                        cEquips.add(item);
                                    }
                                }
                            }

                            JSONObject eData = data.optJSONObject("eEquipList");
                            if (eData != null) {
                                eEquipAdditional = eData.optString("additional");
                                eEquipUrl = eData.optString("url");
                                JSONArray eEquipArray = eData.optJSONArray("list");
                                if (eEquipArray != null) {
                                    for (int i=0; i < eEquipArray.length(); i++) {
                                        EquipItem item = new EquipItem(eEquipArray.optJSONObject(i));
                                        eEquips.add(item);
                                    }
                                }
                            }

                            // Animates now if the page is already visible, or if fight is 0, in
                            // which case updateAnimation just shows zeros; otherwise
                            // setUserVisibleHint starts it when the page is shown.
                            if((userVisible || fight == 0) && !animStarted) {
                                // The flag is set before the call so that a later
                                // setUserVisibleHint(true) does not start a second run.
                                animStarted = true;
                                updateAnimation();
                            }

                            // The separator shows only when at least one of the five lists has
                            // entries.
                            if(coreAttrs.isEmpty() && wEquips.isEmpty() && yEquips.isEmpty()
                                    && cEquips.isEmpty() && eEquips.isEmpty()) {
                                separatorLine.setVisibility(View.GONE);
                            } else {
                                separatorLine.setVisibility(View.VISIBLE);
                            }

                            // Both refresh methods read the lists filled above, so they must run
                            // after parsing.
                            refreshCoreAttrs();
                            refreshEquipList();
                        }
                    } else {
                        //请求失败，显示错误状态
                        showErrorState();
                        showToast(msg);
                        TLog.e(TAG3, "DNFGetRoleAttrScene request fail, code=" + code + " msg=" + msg);
                    }
                }
            });
        }
    };

    /**
     * refreshData, onRoleChanged and onRefresh all issue a new request. The page is reset only
     * when the response arrives, so the old values stay visible until then.
     */
    @Override
    public void refreshData() {
        requestData();
    }

    @Override
    public void onRoleChanged() {
        requestData();
    }

    @Override
    public void onRefresh() {
        requestData();
    }

    /**
     * The lists and handlers are created here, before onCreateView calls requestData, because the
     * callback adds to the lists and updateAnimation uses the handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        coreAttrs = new ArrayList<>();
        wEquips = new ArrayList<>();
        yEquips = new ArrayList<>();
        cEquips = new ArrayList<>();
        eEquips = new ArrayList<>();
        handler = new Handler();
        delayHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs before requestData because requestData may call showErrorState at once,
        // and the callback uses the view fields.
        rootView = inflater.inflate(R.layout.fragment_dnf_combat, container, false);
        initViews();
        requestData();
        return rootView;
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        failText = (TextView) rootView.findViewById(R.id.tv_fail_text);
        separatorLine = (ImageView) rootView.findViewById(R.id.sep_line_1);
        capabilityText = (AutoIncreTextView) rootView.findViewById(R.id.tv_combat_capability);
        combatText = (TextView) rootView.findViewById(R.id.tv_combat_text);
        combatImage = (ImageView) rootView.findViewById(R.id.iv_combat_image);
        rateCircle = (DNFRateCircle) rootView.findViewById(R.id.rate_circle);
        centerCircle = (ImageView) rootView.findViewById(R.id.iv_center_circle);
        scoreText = (AutoIncreTextView) rootView.findViewById(R.id.tv_score_base);
        scoreLabel = (TextView) rootView.findViewById(R.id.tv_score_text);
        scoreImage = (ImageView) rootView.findViewById(R.id.iv_score_image);

        equipTypeItems = new View[] {
                rootView.findViewById(R.id.equip_type_item_1),
                rootView.findViewById(R.id.equip_type_item_2),
                rootView.findViewById(R.id.equip_type_item_3),
                rootView.findViewById(R.id.equip_type_item_4),
        };

        coreLayout = (LinearLayout) rootView.findViewById(R.id.ll_core);
        // The report reads coreAttrsUrl at click time, so it reflects the latest response. roleId
        // and roleData come from the base fragment.
        coreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isMyHomepage()) {
                    CardReporter.reportSelf(coreAttrsUrl, roleId);
                } else {
                    CardReporter.reportOther(roleData, coreAttrsUrl, roleId);
                }
            }
        });

        // Each item's URL is read from its tag at click time; the tag is null until
        // refreshEquipList sets it.
        for(final View item : equipTypeItems) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String cardUrl = (String) item.getTag();
                    if(isMyHomepage()) {
                        CardReporter.reportSelf(cardUrl, roleId);
                    } else {
                        CardReporter.reportOther(roleData, cardUrl, roleId);
                    }
                }
            });
        }
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // Both ids must be non-zero. Otherwise no request is queued and the error placeholders are
        // shown directly, without resetting the page.
        if(userId == 0 || roleId == 0) {
            TLog.e(TAG3, "user id or role id = 0");
            showErrorState();
            return;
        }

        //uid和rid都有值，发起请求
        RoleAttrScene s = new RoleAttrScene(userId, roleId);
        // The response is delivered to netListener, which posts to UiHandler before touching
        // views.
        s.setCallback(netListener);
        TLog.d(TAG3, "DNFGetRoleAttrScene begin request, userid =" + userId + " roleid=" + roleId);
        NetSceneQueue.getInstance().add(s);
    }

    /**
     * Starts the animation the first time the page becomes visible after a response with non-zero
     * fight; the callback handles the fight == 0 case. Before any response fight is 0, so a call
     * that comes before onCreate never reaches the handlers.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        if(isVisibleToUser && !animStarted && fight != 0) {
            animStarted = true;
            updateAnimation();
        }
    }

    /**
     * 刷新动画
     */
    private void updateAnimation() {
        // Pending runnables from an earlier run are removed so that an old delayed count-up cannot
        // start over the new one.
        handler.removeCallbacks(scoreRunnable);
        delayHandler.removeCallbacks(rateRunnable);
        // Chooses between three cases. For example, with fight 12000 and fightRate 85 the last
        // branch runs: the circle rotates and draws 85, the score starts counting to 12000 at 2000
        // ms and the rate starts counting to 85% at 2500 ms. With fightRate 0 the circle is drawn
        // empty, the score starts at once and the rate starts at 500 ms.
        if (fight == 0) {
            capabilityText.stop();
            capabilityText.setVisibility(View.VISIBLE);
            combatText.setVisibility(View.VISIBLE);
            combatImage.setVisibility(View.VISIBLE);
            capabilityText.setText("0");

            scoreText.stop();
            scoreText.setVisibility(View.VISIBLE);
            scoreLabel.setVisibility(View.VISIBLE);
            scoreImage.setVisibility(View.VISIBLE);
            scoreText.setText("0");
        } else if(fightRate == 0) {
            centerCircle.clearAnimation();
            rateCircle.doDraw(0);
            handler.post(scoreRunnable);
            delayHandler.postDelayed(rateRunnable, 500);
        } else {
            // A linear interpolator keeps the rotation speed constant over the animation.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dnf_combat_image_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            anim.setInterpolator(lin);
            centerCircle.startAnimation(anim);
            rateCircle.doDraw(fightRate);
            handler.postDelayed(scoreRunnable, 2000);
            delayHandler.postDelayed(rateRunnable, 2500);
        }
    }

    /**
     * 重置控件显示
     */
    private void resetViews() {
        //重置数据值
        fightRate = 0;
        // Clearing animStarted lets the next response start its own animation, and clearing the
        // lists makes each response replace the previous one.
        fight = 0;
        animStarted = false;
        coreAttrs.clear();
        wEquips.clear();
        yEquips.clear();
        cEquips.clear();
        eEquips.clear();

        // Hides an earlier error message so that it does not stay on screen beside new data.
        failText.setVisibility(View.GONE);
        separatorLine.setVisibility(View.GONE);

        // 比率图
        if (rateCircle != null) {
            rateCircle.doDraw(0);
        }

        // The counters are stopped and made INVISIBLE, not GONE, so they keep their layout space
        // until scoreRunnable or rateRunnable reveals them.
        if (capabilityText != null) {
            capabilityText.stop();
            capabilityText.setVisibility(View.INVISIBLE);
            combatText.setVisibility(View.INVISIBLE);
            combatImage.setVisibility(View.INVISIBLE);
            capabilityText.setText("0");
        }

        // 分数
        if (scoreText != null) {
            scoreText.stop();
            scoreText.setVisibility(View.INVISIBLE);
            scoreLabel.setVisibility(View.INVISIBLE);
            scoreImage.setVisibility(View.INVISIBLE);
            scoreText.setText("0");
        }

        // 核心属性
        View header = rootView.findViewById(R.id.view_core_prop_header);
        View coreLine00 = rootView.findViewById(R.id.core_prop_line_1);
        View coreLine01 = rootView.findViewById(R.id.core_prop_line_2);
        View coreLine02 = rootView.findViewById(R.id.core_prop_line_3);
        // All core rows and equipment groups are hidden here; the refresh methods show only what
        // the new response contains.
        header.setVisibility(View.GONE);
        coreLine00.setVisibility(View.GONE);
        coreLine01.setVisibility(View.GONE);
        coreLine02.setVisibility(View.GONE);

        // 装备列表
        for (View equipTypeItem : equipTypeItems) {
            equipTypeItem.setVisibility(View.GONE);
        }
    }

    /**
     * 显示错误状态
     */
    private void showErrorState() {
        // 比率图
        if (capabilityText != null) {
            // Stops any running count-up so that it cannot overwrite the "?%" and "?" placeholders
            // set below.
            capabilityText.stop();
            capabilityText.setVisibility(View.VISIBLE);
            combatText.setVisibility(View.VISIBLE);
            combatImage.setVisibility(View.VISIBLE);
            capabilityText.setText("?%");
        }

        // 分数
        if (scoreText != null) {
            scoreText.stop();
            scoreText.setVisibility(View.VISIBLE);
            scoreLabel.setVisibility(View.VISIBLE);
            scoreImage.setVisibility(View.VISIBLE);
            scoreText.setText("?");
        }

        if (failText != null) {
            failText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新核心属性
     */
    private void refreshCoreAttrs() {
        // rootView is null before onCreateView, so a call that early does nothing.
        if(rootView == null) {
            return;
        }

        View header = rootView.findViewById(R.id.view_core_prop_header);
        View coreLine00 = rootView.findViewById(R.id.core_prop_line_1);
        View coreLine01 = rootView.findViewById(R.id.core_prop_line_2);
        View coreLine02 = rootView.findViewById(R.id.core_prop_line_3);

        List<View> coreAttrViews = new ArrayList<>();

        // Rows are chosen by count: 1 or 2 attributes use row 1, 3 or 4 use rows 1 and 2, and 5 or
        // more use all three. With 3 attributes, four slots are collected, slots 0 to 2 are filled
        // and slot 3 is made INVISIBLE so the row stays aligned. Entries past the sixth are not
        // shown.
        if(coreAttrs.isEmpty()) {
            header.setVisibility(View.GONE);
            coreLine00.setVisibility(View.GONE);
            coreLine01.setVisibility(View.GONE);
            coreLine02.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
            coreLine00.setVisibility(View.VISIBLE);
            coreAttrViews.add(coreLine00.findViewById(R.id.core_prop_left_item));
            coreAttrViews.add(coreLine00.findViewById(R.id.core_prop_right_item));
            if (coreAttrs.size() > 4) {
                coreLine01.setVisibility(View.VISIBLE);
                coreLine02.setVisibility(View.VISIBLE);
                coreAttrViews.add(coreLine01.findViewById(R.id.core_prop_left_item));
                coreAttrViews.add(coreLine01.findViewById(R.id.core_prop_right_item));
                coreAttrViews.add(coreLine02.findViewById(R.id.core_prop_left_item));
                coreAttrViews.add(coreLine02.findViewById(R.id.core_prop_right_item));
            } else if(coreAttrs.size() > 2) {
                coreLine01.setVisibility(View.VISIBLE);
                coreLine02.setVisibility(View.GONE);
                coreAttrViews.add(coreLine01.findViewById(R.id.core_prop_left_item));
                coreAttrViews.add(coreLine01.findViewById(R.id.core_prop_right_item));
            } else {
                coreLine01.setVisibility(View.GONE);
                coreLine02.setVisibility(View.GONE);
            }
        }

        //属性数量不足时隐藏多余条目
        for (int i=0; i < coreAttrViews.size(); i++) {
            if (i < coreAttrs.size()) {
                coreAttrViews.get(i).setVisibility(View.VISIBLE);
                fillCoreAttrItem(coreAttrViews.get(i), coreAttrs.get(i));
            } else {
                coreAttrViews.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 填充核心属性条目
     */
    private void fillCoreAttrItem(final View item, CoreAttr attr) {
        // Returns without changing the item when either argument is null.
        if (item == null || attr == null) {
            return;
        }

        // 图标
        ImageView icon = (ImageView) item.findViewById(R.id.iv_prop_icon);
        ImageLoader.getInstance().displayImage(attr.logo, icon);

        // 属性名
        final TextView propNameText = (TextView) item.findViewById(R.id.tv_prop_name);
        // A CoreAttr built from a null object has a null name and value, and these checks then
        // leave the item's previous text in place.
        if (attr.name != null) {
            propNameText.setText(attr.name);
            propNameText.forceLayout();
        }

        // 属性值
        final TextView propValueText = (TextView) item.findViewById(R.id.tv_prop_value);
        if (attr.value != null) {
            propValueText.setText(attr.value);
            propValueText.forceLayout();
        }
        // Sizes are converted from dp to pixels for the current screen density before the width is
        // computed after layout.
        final int iconSize = ImageOptions.dpToPx(getContext(), 20);
        final int propNameLeftMargin = ImageOptions.dpToPx(getContext(), 6);
        final int propValueRightMargin = ImageOptions.dpToPx(getContext(), 4);
        // The name gets whatever width is left after the icon, the margins and the value. Example
        // at 3 px per dp: a 300 px row minus 60, 18 and 12 for the icon and margins, minus an 80
        // px value, gives 130 px. Widths are read after the next layout pass, and the result is
        // clamped at 0 instead of going negative.
        item.post(new Runnable() {
            @Override
            public void run() {
                int propNameWidth = item.getWidth() - iconSize - propNameLeftMargin - propValueRightMargin - propValueText.getWidth();
                propNameWidth = Math.max(propNameWidth, 0);
                propNameText.setMaxWidth(propNameWidth);
            }
        });
    }

    /**
     * 刷新装备列表
     */
    private void refreshEquipList() {
        // Each group is hidden when its list is empty. Otherwise the URL goes into the tag for the
        // click handler, the title is a fixed label, the effect line shows the group's
        // "additional" text, and the icons are filled.
        if(wEquips.isEmpty()) {
            equipTypeItems[0].setVisibility(View.GONE);
        } else {
            equipTypeItems[0].setVisibility(View.VISIBLE);
            equipTypeItems[0].setTag(wEquipUrl);
            TextView title = (TextView) equipTypeItems[0].findViewById(R.id.tv_equip_title);
            title.setText("白字装备");
            TextView effect = (TextView) equipTypeItems[0].findViewById(R.id.tv_equip_effect);
            effect.setText(wEquipAdditional);

            fillEquipIcons(equipTypeItems[0], wEquips);
        }

        if(yEquips.isEmpty()) {
            equipTypeItems[1].setVisibility(View.GONE);
        } else {
            equipTypeItems[1].setVisibility(View.VISIBLE);
            equipTypeItems[1].setTag(yEquipUrl);
            TextView title = (TextView) equipTypeItems[1].findViewById(R.id.tv_equip_title);
            title.setText("黄字装备");
            TextView effect = (TextView) equipTypeItems[1].findViewById(R.id.tv_equip_effect);
            effect.setText(yEquipAdditional);

            fillEquipIcons(equipTypeItems[1], yEquips);
        }

        if(cEquips.isEmpty()) {
            equipTypeItems[2].setVisibility(View.GONE);
        } else {
            equipTypeItems[2].setVisibility(View.VISIBLE);
            equipTypeItems[2].setTag(cEquipUrl);
            TextView title = (TextView) equipTypeItems[2].findViewById(R.id.tv_equip_title);
            title.setText("爆伤装备");
            TextView effect = (TextView) equipTypeItems[2].findViewById(R.id.tv_equip_effect);
            effect.setText(cEquipAdditional);

            fillEquipIcons(equipTypeItems[2], cEquips);
        }

        if(eEquips.isEmpty()) {
            equipTypeItems[3].setVisibility(View.GONE);
        } else {
            equipTypeItems[3].setVisibility(View.VISIBLE);
            equipTypeItems[3].setTag(eEquipUrl);
            TextView title = (TextView) equipTypeItems[3].findViewById(R.id.tv_equip_title);
            title.setText("加分装备");
            TextView effect = (TextView) equipTypeItems[3].findViewById(R.id.tv_equip_effect);
            effect.setText(eEquipAdditional);

            fillEquipIcons(equipTypeItems[3], eEquips);
        }
    }

    /**
     * 填充装备图标
     */
    private void fillEquipIcons(View equipItem, List<EquipItem> equipIcons) {
        // Shows up to four icons in list order; extra entries are ignored.
        if (equipIcons == null) {
            return;
        }

        ImageView[] equipLogos = new ImageView[] {
                (ImageView) equipItem.findViewById(R.id.iv_equip_logo_1),
                (ImageView) equipItem.findViewById(R.id.iv_equip_logo_2),
                (ImageView) equipItem.findViewById(R.id.iv_equip_logo_3),
                (ImageView) equipItem.findViewById(R.id.iv_equip_logo_4)
        };

        // All four slots are hidden first, so a later response with fewer icons does not leave
        // earlier ones visible.
        for (int i = 0; i < equipLogos.length; i++) {
            equipLogos[i].setVisibility(View.GONE);
        }

        if (equipIcons.size() > 0) {
            int count = Math.min(equipIcons.size(), equipLogos.length);

            for (int i = 0; i < count; i++) {
                equipLogos[i].setVisibility(View.VISIBLE);
                EquipItem item = equipIcons.get(i);
                // An empty icon string leaves the slot visible without loading an image into it.
                if(item.icon != null && !item.icon.isEmpty()) {
                    ImageLoader.getInstance().displayImage(item.icon, equipLogos[i]);
                }
            }
        }
    }

    //自增分数动画
    private Runnable scoreRunnable = new Runnable() {
        // Reveals the score views hidden by resetViews, then counts up to fight over 2000 ms with
        // no suffix. fight is read when the runnable runs, not when it is posted.
        @Override
        public void run() {
            scoreText.setVisibility(View.VISIBLE);
            scoreLabel.setVisibility(View.VISIBLE);
            scoreImage.setVisibility(View.VISIBLE);
            scoreText.start(fight, 2000, null);
        }
    };

    //自增比率动画
    private Runnable rateRunnable = new Runnable() {
        // Same as scoreRunnable but for the rate: it counts up to fightRate over 2000 ms with a
        // "%" suffix, posted on delayHandler.
        @Override
        public void run() {
            capabilityText.setVisibility(View.VISIBLE);
            combatText.setVisibility(View.VISIBLE);
            combatImage.setVisibility(View.VISIBLE);
            capabilityText.start(fightRate, 2000, "%");
        }
    };

    /**
     * One core attribute parsed from a JSON object. With a null object, id stays 0 and the strings
     * stay null, which fillCoreAttrItem's null checks depend on.
     */
    private class CoreAttr {
        public int id;         // 属性ID
        public String logo;    // 属性logo
        public String name;    // 属性名
        public String value;   // 属性值

        public CoreAttr(JSONObject attrObject) {
            if(attrObject != null) {
                id =  attrObject.optInt("id");
                logo =  attrObject.optString("logo");
                name =  attrObject.optString("name");
                value =  attrObject.optString("value");
            }
        }
    }

    /**
     * One equipment entry parsed from a list element; a null object leaves the ints at 0 and the
     * strings null. fillEquipIcons reads icon from it.
     */
    private class EquipItem {
        public int id;          // 装备ID
        public String name;     // 装备名字
        public String additionalValue;     //装备附加属性
        public int colorType;
        public String colorName;
        public String icon;     // 装备图标

        public EquipItem(JSONObject equipObject) {
            if(equipObject != null) {
                id = equipObject.optInt("id");
                name = equipObject.optString("name");
                additionalValue = equipObject.optString("additionalvalue");
                colorType = equipObject.optInt("colorType");
                colorName = equipObject.optString("colorName");
                icon = equipObject.optString("icon");
            }
        }
    }
}
