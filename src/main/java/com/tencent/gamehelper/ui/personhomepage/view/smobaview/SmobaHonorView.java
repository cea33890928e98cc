/*
 * Fills the honor section of a profile page with MVP and totalSuperGodNum totals, a hero card and
 * a skin card, all read from the first role the hosting fragment returns. Card labels depend on
 * whether the page state's selfUserId equals its targetUserId, meaning the viewer is on their own
 * page. A count is written only when its role field is non-empty, so the layout's existing text
 * stays otherwise. Taps on either card or on the honor block parse the role's JSON, pick a link
 * URL and hand both to CardReporter, through openOwnCard on one's own page and openOthersCard
 * otherwise.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.utils.CardReporter;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance listens for clicks on the honor block and both prop cards and tells them apart by
 * view id.
 */
public class SmobaHonorView extends BaseHonorView implements View.OnClickListener{

    /**
     * Held as fields so the bind helpers can write to them; each is set in onBindView before the
     * matching helper runs.
     */
    private TextView totalMvpNumView;
    private TextView totalSuperGodNumView;

    private TextView heroNumView;
    private TextView totalHeroNumView;

    private TextView skinNumView;
    private TextView totalSkinNumView;

    public SmobaHonorView(Context context, int gameId, ViewGroup parent) {
        super(context, gameId, parent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.smoba_honor_layout;
    }

    @Override
    public void onBindView(View view) {
        View honorMsgLayout = ViewUtils.findView(view, R.id.honor_msg_layout);
        View leftPropCard = ViewUtils.findView(view, R.id.left_prop_card);
        View rightPropCard = ViewUtils.findView(view, R.id.right_prop_card);
        honorMsgLayout.setFocusable(false);
        honorMsgLayout.setOnClickListener(this);

        totalMvpNumView = (TextView) ViewUtils.findView(view, R.id.total_mvp_num);
        totalSuperGodNumView = (TextView) ViewUtils.findView(view, R.id.total_super_god_num);
        List<Role> roleList = fragment.getRoles();
        // An empty role list leaves the MVP totals as the layout shows them; a null first role is
        // skipped as well.
        if (roleList.size() > 0) {
            RoleModel role = (RoleModel) roleList.get(0);
            if (role != null) {
                bindMvpStats(role);
            }
        }

        ViewUtils.findView(leftPropCard,R.id.card_head_icon).setBackgroundResource(R.drawable.home_page_my_hero);

        TextView cardNameView = (TextView) ViewUtils.findView(leftPropCard,R.id.card_name);
        HomePageState viewState = fragment.getPageState();
        // Equal ids mean the page is the viewer's own, which picks the own-label; any other pair
        // gets the Ta label.
        if (viewState.selfUserId == viewState.targetUserId) {
            cardNameView.setText("我的英雄");
        } else {
            cardNameView.setText("Ta的英雄");
        }

        heroNumView = (TextView) ViewUtils.findView(leftPropCard,R.id.my_card_num);
        totalHeroNumView = (TextView) ViewUtils.findView(leftPropCard,R.id.total_card_num);
        leftPropCard.setOnClickListener(this);
        leftPropCard.setFocusable(false);

        ViewUtils.findView(rightPropCard, R.id.card_head_icon).setBackgroundResource(R.drawable.home_page_my_skin);

        TextView rightCardNameView = (TextView) ViewUtils.findView(rightPropCard, R.id.card_name);
        if (viewState.selfUserId == viewState.targetUserId) {
            rightCardNameView.setText("我的皮肤");
        } else {
            rightCardNameView.setText("Ta的皮肤");
        }

        skinNumView = (TextView) ViewUtils.findView(rightPropCard,R.id.my_card_num);
        totalSkinNumView = (TextView) ViewUtils.findView(rightPropCard,R.id.total_card_num);
        rightPropCard.setFocusable(false);
        rightPropCard.setOnClickListener(this);

        // Card counts are bound only after all four card views have been looked up above.
        if (roleList.size() > 0) {
            RoleModel role = (RoleModel) roleList.get(0);
            if (role != null) {
                bindCardStats(role);
            }
        }
    }

    /**
     * Null or empty strings are skipped, so the view keeps its previous text instead of going
     * blank.
     */
    private void bindMvpStats(RoleModel role) {
        if (!TextUtils.isEmpty(role.totalMvpNum) && totalMvpNumView != null) {
            totalMvpNumView.setText(role.totalMvpNum);
        }
        if (!TextUtils.isEmpty(role.totalSuperGodNum) && totalSuperGodNumView != null) {
            totalSuperGodNumView.setText(role.totalSuperGodNum);
        }
    }

    /**
     * Each of the four counts is written independently; an empty value or an unset view only skips
     * that one.
     */
    private void bindCardStats(RoleModel role) {
        if (!TextUtils.isEmpty(role.heroNum) && heroNumView != null) {
            heroNumView.setText(role.heroNum);
        }
        if (!TextUtils.isEmpty(role.totalHeroNum) && totalHeroNumView != null) {
            totalHeroNumView.setText(role.totalHeroNum);
        }
        if (!TextUtils.isEmpty(role.skinNum) && skinNumView != null) {
            skinNumView.setText(role.skinNum);
        }
        if (!TextUtils.isEmpty(role.totalSkinNum) && totalSkinNumView != null) {
            totalSkinNumView.setText(role.totalSkinNum);
        }
    }

    /**
     * All three targets share one flow: take the first role, parse its JSON, pick a link and open
     * the card through CardReporter; nothing happens for an empty role list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_prop_card: {
                List<Role> roleList = fragment.getRoles();
                if (roleList.size() > 0) {
                    RoleModel role = (RoleModel) roleList.get(0);
                    String str = role.extraData;
                    String cardStr = role.roleCardJSon;
                    // Both roleCardJSon and extraData must parse; a JSONException from either is
                    // printed and no card opens.
                    try {
                        JSONObject cardJsonObj = new JSONObject(cardStr);
                        JSONObject dataObj = new JSONObject(str);
                        JSONObject data = null;
                        String heroLinkUrl = "";
                        if (dataObj != null) {
                            data = dataObj.optJSONObject("data");
                        }
                        if (data != null) {
                            // optString gives an empty string for a missing key, so heroLinkUrl
                            // stays empty when extraData lacks heroUrl.
                            heroLinkUrl = data.optString("heroUrl");
                        }
                        HomePageState viewState = fragment.getPageState();
                        // Own page calls openOwnCard, which also receives gameId; another user's
                        // page calls openOthersCard with only the card and link.
                        if (viewState.selfUserId == viewState.targetUserId) {
                            CardReporter.openOwnCard(gameId, cardJsonObj, heroLinkUrl);
                        } else {
                            CardReporter.openOthersCard(cardJsonObj, heroLinkUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case R.id.right_prop_card: {
                List<Role> roleList = fragment.getRoles();
                if (roleList.size() > 0) {
                    RoleModel role = (RoleModel) roleList.get(0);
                    String str = role.extraData;
                    String cardStr = role.roleCardJSon;
                    try {
                        JSONObject cardJsonObj = new JSONObject(cardStr);
                        JSONObject dataObj = new JSONObject(str);
                        JSONObject data = null;
                        String skinLinkUrl = "";
                        if (dataObj != null) {
                            data = dataObj.optJSONObject("data");
                        }
                        if (data != null) {
                            // The skin card reads skinUrl from the same extraData object that the
                            // hero card reads heroUrl from.
                            skinLinkUrl = data.optString("skinUrl");
                        }
                        HomePageState viewState = fragment.getPageState();
                        if (viewState.selfUserId == viewState.targetUserId) {
                            CardReporter.openOwnCard(gameId, cardJsonObj, skinLinkUrl);
                        } else {
                            CardReporter.openOthersCard(cardJsonObj, skinLinkUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case R.id.honor_msg_layout: {
                List<Role> roleList = fragment.getRoles();
                if (roleList.size() > 0) {
                    // Unlike the two cards, only roleCardJSon is parsed here, and the link is
                    // taken from its own data object under abilityUrl.
                    String cardStr = ((RoleModel) roleList.get(0)).roleCardJSon;
                    try {
                        JSONObject cardJsonObj = new JSONObject(cardStr);
                        JSONObject data = null;
                        String honorLinkUrl = "";
                        if (cardJsonObj != null) {
                            data = cardJsonObj.optJSONObject("data");
                        }
                        if (data != null) {
                            honorLinkUrl = data.optString("abilityUrl");
                        }
                        HomePageState viewState = fragment.getPageState();
                        if (viewState.selfUserId == viewState.targetUserId) {
                            CardReporter.openOwnCard(gameId, cardJsonObj, honorLinkUrl);
                        } else {
                            CardReporter.openOthersCard(cardJsonObj, honorLinkUrl);
                        }
                    } catch (JSONException e) {
                        // A malformed card JSON is only printed; the tap then has no effect.
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }
}
