/*
 * Property page of the homepage pager: shows a role's currency balances, near-expiry and
 * owned-equipment counts, career and pet icons, and the list of equipped items. Creation, refresh,
 * role change and pull-down each call requestData, which queues two independent network scenes,
 * money and wear, keyed by the userId and roleId inherited from the base fragment. Their listeners
 * hop to the UI thread, drop the reply if the fragment is detached or its host is going away, and
 * then fill the views found in initViews. On another user's homepage the balances are masked and
 * the count sections hidden.
 */
package com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.common.log.TLog;
import com.tencent.common.util.UiHandler;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.GetRoleMoneyScene;
import com.tencent.gamehelper.netscene.GetRoleWearScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.CardReporter;
import com.tencent.gamehelper.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DNFPropertyChileFragment extends DNFBaseChileFragment {
    private static final String TAG = "homepage|" + DNFPropertyChileFragment.class.getSimpleName();

    private TextView couponsText; // 点卷
    private TextView ceraPointText; // 点券
    private TextView moneyText; // 金币
    private TextView happyCeraPointText; // 赞助点券

    private View expireLayout;
    private TextView expireNumText; // 快过期数量
    private View equipsLayout;
    private TextView ownedEquipNumText; // 持有装备数量
    private TextView tempEquipText; // 临时的文字
    private DNFCarriedEquipsView carriedEquipsView;

    /**
     * Reused for each wear reply: cleared and refilled on every successful response, then handed
     * to carriedEquipsView.
     */
    private List<PropertyItem> wearList;

    private View rootView;

    /**
     * The list is made here, before onCreateView issues the first request, so the wear listener
     * has a list to fill.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wearList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before requestData because both listeners write into these fields when
        // replies arrive.
        rootView = inflater.inflate(R.layout.fragment_dnf_property, container, false);
        ViewInjector.inject(this, rootView);
        initViews();
        requestData();
        return rootView;
    }

    /**
     * This and the two hooks below all re-issue both requests with the current ids.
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
     * The owned-count and temporary texts are looked up inside equipsLayout rather than the root,
     * so those ids need only be unique within that layout.
     */
    private void initViews() {
        couponsText = (TextView) rootView.findViewById(R.id.tv_stamps_num);
        ceraPointText = (TextView) rootView.findViewById(R.id.tv_vouchers_num);
        moneyText = (TextView) rootView.findViewById(R.id.tv_coins_num);
        happyCeraPointText = (TextView) rootView.findViewById(R.id.tv_special_vouchers_num);
        expireLayout = rootView.findViewById(R.id.layout_expire_info);
        expireNumText = (TextView) rootView.findViewById(R.id.tv_expire_num);
        equipsLayout = rootView.findViewById(R.id.layout_owned_equips);
        ownedEquipNumText = (TextView) equipsLayout.findViewById(R.id.tv_owned_equip_num);
        tempEquipText = (TextView) equipsLayout.findViewById(R.id.tv_temp_equip);
        carriedEquipsView = (DNFCarriedEquipsView) rootView.findViewById(R.id.view_carried_equips);
        carriedEquipsView.setItemClickListener(new DNFCarriedEquipsView.OnEquipClickListener() {
            @Override
            public void onEquipClick(int position, String icon, String name) {
                // The popup is anchored to the activity's content view, so a tap needs the
                // fragment still attached to an activity.
                new EquipDetailPopup(getContext(), getActivity().getWindow().getDecorView().findViewById(android.R.id.content), position, icon, name).show();
            }
        });
    }

    private void requestData() {
        // A zero user or role id skips both requests and leaves the views showing whatever they
        // last held.
        if (userId == 0 || roleId == 0) {
            LogUtil.logError(TAG, "user id or role id = 0");
            return;
        }

        // Neither listener reads anything the other writes, so the order in which the two replies
        // arrive does not matter.
        GetRoleMoneyScene scene = new GetRoleMoneyScene(userId, roleId);
        scene.setCallback(moneyListener);
        TLog.d(TAG, "DNFGetRoleMoneyScene begin request, userid =" + userId + " roleid=" + roleId);
        NetSceneQueue.getInstance().enqueue(scene);

        GetRoleWearScene wearScene = new GetRoleWearScene(userId, roleId);
        wearScene.setCallback(wearListener);
        TLog.d(TAG, "DNFGetRoleWearScene begin request, userid =" + userId + " roleid=" + roleId);
        NetSceneQueue.getInstance().enqueue(wearScene);
    }

    /**
     * 点卷信息
     */
    private OnNetEndListener moneyListener = new OnNetEndListener() {
        // The reply is handled in a runnable on the UI thread because it touches views; the detach
        // and finishing check runs there, at the moment the views are written.
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject data, Object obj) {
            UiHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isDetached() && !isDestroyedOrFinishing()) {
                        // Success needs flag and errCode both 0; any other pair shows errMsg as a
                        // toast, and a success without a data object changes nothing.
                        if (flag == 0 && errCode == 0) {
                            JSONObject roleMoneyInfo = data.optJSONObject("data");
                            if (roleMoneyInfo != null) {
                                TLog.d(TAG, "DNFGetRoleMoneyScene rsp, data=" + roleMoneyInfo.toString());
                                // Each of the four balances is shown as the server's string on
                                // one's own page, and as four asterisks otherwise.
                                final String couponsVal = roleMoneyInfo.optString("coupons");
                                if (isMyHomepage()) {
                                    couponsText.setText(couponsVal);
                                } else {
                                    couponsText.setText("****");
                                }
                                final String cerapointVal = roleMoneyInfo.optString("ceraPoint");
                                if (isMyHomepage()) {
                                    ceraPointText.setText(cerapointVal);
                                } else {
                                    ceraPointText.setText("****");
                                }
                                final String moneyVal = roleMoneyInfo.optString("money");
                                if (isMyHomepage()) {
                                    moneyText.setText(moneyVal);
                                } else {
                                    moneyText.setText("****");
                                }
                                final String happyCeraPointVal = roleMoneyInfo.optString("happyCeraPoint");
                                if (isMyHomepage()) {
                                    happyCeraPointText.setText(happyCeraPointVal);
                                } else {
                                    happyCeraPointText.setText("****");
                                }
                                // optInt gives 0 when the key is missing or not a number, which
                                // hides the count; INVISIBLE keeps the text's space in the layout.
                                // A value of 3 shows "3个快过期".
                                int expireNum = roleMoneyInfo.optInt("nearExpireNum");
                                if (isMyHomepage()) {
                                    expireLayout.setVisibility(View.VISIBLE);
                                    if (expireNum != 0) {
                                        expireNumText.setVisibility(View.VISIBLE);
                                        expireNumText.setText(String.valueOf(expireNum) + "个快过期");
                                    } else {
                                        expireNumText.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    expireLayout.setVisibility(View.GONE);
                                }
                                final String expireUrl = roleMoneyInfo.optString("expireUrl");
                                // A click handler is set only when the reply carries an expiry
                                // link; with no link, a handler from an earlier reply stays in
                                // place. roleData is passed only on the other-user path.
                                if (!TextUtils.isEmpty(expireUrl)) {
                                    expireLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isMyHomepage()) {
                                                CardReporter.reportSelf(expireUrl, roleId);
                                            } else {
                                                CardReporter.reportOther(roleData, expireUrl, roleId);
                                            }
                                        }
                                    });
                                }
                                // Same pattern as the expiry count, except that the number and the
                                // temporary label are shown or hidden together, both hidden at 0.
                                int equipsNum = roleMoneyInfo.optInt("equipTotalNum");
                                if (isMyHomepage()) {
                                    equipsLayout.setVisibility(View.VISIBLE);
                                    if (equipsNum != 0) {
                                        ownedEquipNumText.setVisibility(View.VISIBLE);
                                        ownedEquipNumText.setText(String.valueOf(equipsNum));
                                        tempEquipText.setVisibility(View.VISIBLE);
                                    } else {
                                        ownedEquipNumText.setVisibility(View.INVISIBLE);
                                        tempEquipText.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    equipsLayout.setVisibility(View.GONE);
                                }
                                String equipsUrl = roleMoneyInfo.optString("equipUrl");
                                // Same rule as the expiry link: with no link, an earlier click
                                // handler is kept.
                                if (equipsUrl != null && !equipsUrl.isEmpty()) {
                                    equipsLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (isMyHomepage()) {
                                                CardReporter.reportSelf(equipsUrl, roleId);
                                            } else {
                                                CardReporter.reportOther(roleData, equipsUrl, roleId);
                                            }
                                        }
                                    });
                                }
                                // Career logo and pet are set on every successful reply, whoever's
                                // page it is.
                                String roleIcon = roleMoneyInfo.optString("roleIcon");
                                carriedEquipsView.setCareerLogo(roleIcon);
                                final String petIcon = roleMoneyInfo.optString("petIcon");
                                final String petName = roleMoneyInfo.optString("petName");
                                carriedEquipsView.setPetInfo(petName, petIcon);
                            }
                        } else {
                            showToast(errMsg);
                        }
                    }
                }
            });
        }
    };

    /**
     * 穿戴信息
     */
    private OnNetEndListener wearListener = new OnNetEndListener() {
        // Same UI-thread hop and guards as moneyListener. A success rebuilds wearList from scratch
        // so items from a previous role or request are not kept; entries that are not JSON objects
        // still become items, left with default fields, because the constructor accepts null.
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject data, Object obj) {
            UiHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isDetached() && !isDestroyedOrFinishing()) {
                        if (flag == 0 && errCode == 0) {
                            JSONArray wearArr = data.optJSONArray("data");
                            if (wearArr != null) {
                                TLog.d(TAG, "DNFGetRoleWearScene rsp, data=" + wearArr.toString());
                                wearList.clear();
                                for (int i = 0; i < wearArr.length(); i++) {
                                    PropertyItem item = new PropertyItem(wearArr.optJSONObject(i));
                                    wearList.add(item);
                                }
                                carriedEquipsView.setEquips(wearList);
                            }
                        } else {
                            showToast(errMsg);
                        }
                    }
                }
            });
        }
    };

    /**
     * One equipped item from the wear reply; a missing key leaves its field at the org.json opt
     * default, and a null object leaves every field at the Java default.
     */
    public static class PropertyItem {
        public int colorType; // 品质等级
        public String colorName;
        public String posName; // 部位名称
        public int id; // 道具id
        public String icon;
        public String name;
        public int posType; // 部位类型
        public String attrIcon; // 属性图标地址

        public PropertyItem(JSONObject json) {
            if (json != null) {
                colorType = json.optInt("colorType");
                colorName = json.optString("colorName");
                posName = json.optString("posName");
                id = json.optInt("id");
                icon = json.optString("icon");
                name = json.optString("name");
                posType = json.optInt("posType");
                attrIcon = json.optString("attrIcon");
            }
        }
    }
}
