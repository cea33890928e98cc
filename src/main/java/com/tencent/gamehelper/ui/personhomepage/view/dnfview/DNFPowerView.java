/*
 * Shows the power section for the page's first role: a weekly grade line, a description with the
 * weekly rate highlighted, and a six-axis hexagon, or a no-role layout when there are no roles.
 * onBindView fills the texts and loads into the roleList field the roles RoleManager holds for
 * that role's game. It also labels the static hexagon and registers this view as its listener.
 * When the static hexagon draws, onHexagonDraw checks the shared listener flags so the dynamic
 * hexagon is drawn once and only after the top is reached. It uses containsRole on roleList to
 * choose which avatar data to draw.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.data.RoleInfo;
import com.tencent.gamehelper.ui.personhomepage.view.BasePowerView;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.hexagonview.DynamicHexagonView;
import com.tencent.gamehelper.view.hexagonview.HexagonData;
import com.tencent.gamehelper.view.hexagonview.HexagonItem;
import com.tencent.gamehelper.view.hexagonview.RegularHexagonView;

import java.util.ArrayList;
import java.util.List;

public class DNFPowerView extends BasePowerView implements RegularHexagonView.HexagonListener {
    /**
     * Assigned in onBindView in the same branch that registers this view as the hexagon listener,
     * so it is set before that registration can lead to onHexagonDraw.
     */
    private DynamicHexagonView hexagonView;
    /**
     * The roles RoleManager returns for the shown role's game, searched by containsRole. It starts
     * empty, so containsRole returns false until a bind with roles replaces it.
     */
    private List<Role> roleList = new ArrayList<>();

    public DNFPowerView(Context context, int viewType, ViewGroup root) {
        super(context, viewType, root);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dnf_power_layout;
    }

    @Override
    public void onBindView(int position, View rootView) {
        TextView week_grade = ViewUtils.findView(rootView, R.id.week_grade);
        RegularHexagonView regularHexagon = ViewUtils.findView(rootView, R.id.regular_hexagon);
        TextView power_desc = ViewUtils.findView(rootView, R.id.power_desc);
        View hexagon_layout = ViewUtils.findView(rootView, R.id.hexagon_layout);
        View power_desc_layout = ViewUtils.findView(rootView, R.id.power_desc_layout);
        View no_role_view = ViewUtils.findView(rootView, R.id.no_role_view);

        // This local list holds the fragment's roles; the field with the same name is assigned
        // separately below.
        List<Role> roleList = fragment.getRoles();
        if (roleList.size() > 0) {
            RoleModel roleModel = (RoleModel)roleList.get(0);
            if (roleModel != null) {
                this.roleList = RoleManager.getInstance().getRolesByGameId(roleModel.f_gameId);
                hexagon_layout.setVisibility(View.VISIBLE);
                power_desc_layout.setVisibility(View.VISIBLE);
                no_role_view.setVisibility(View.GONE);
                String weekRate = roleModel.weekRate;
                String desc = roleModel.powerDesc;

                // 显示描述信息
                if (!TextUtils.isEmpty(desc)) {
                    // Set only when the rate was found and styled; in every other case the plain
                    // description is shown.
                    boolean showTargetRank = false;
                    if (!TextUtils.isEmpty(weekRate)) {
                        boolean contaisRole = containsRole(roleModel.f_roleId);
                        HomePageState state = fragment.getPageState();
                        if (state.selfUserId == state.targetUserId || contaisRole) { // 本人或该角色绑定
                            // 需要对 weekRate 对应的内容进行颜色和大小的格式化
                            int index = desc.indexOf(weekRate);
                            // Only the first occurrence of the rate is styled. For example, desc
                            // "rank 15% this week" with weekRate "15%" gives index 5 and before
                            // "rank ", so both spans cover characters 5 to 8.
                            if (index != -1) {
                                String before = desc.substring(0, index);
                                String after = desc.substring(index + weekRate.length());
                                // before + weekRate + after rebuilds desc unchanged; the split
                                // only serves to compute the span offsets.
                                SpannableString spannableString = new SpannableString(before + weekRate + after);
                                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f95a08")),
                                        before.length(), before.length() + weekRate.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Size 24 with dip set to true is measured in density-independent
                                // pixels. It covers the same range as the colour span.
                                spannableString.setSpan(new AbsoluteSizeSpan(24, true),
                                        before.length(), before.length() + weekRate.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                power_desc.setText(spannableString);
                                showTargetRank = true;
                            }
                        }
                    }
                    if (!showTargetRank) {
                        power_desc.setText(desc);
                    }
                } else {
                    // A newline is set instead of empty text, so the view still lays out a blank
                    // line when there is no description.
                    power_desc.setText("\n");
                }

                // 显示等级
                if (!TextUtils.isEmpty(roleModel.weekGrade)) {
                    // The grade is inserted into the week_grade format string. With an empty grade
                    // the previous text stays.
                    week_grade.setText(context.getResources().getString(R.string.week_grade, roleModel.weekGrade));
                }

                hexagonView = rootView.findViewById(R.id.hexagon);

                // Each of the six axes is built from its label only. RegularHexagonView reports
                // back through onHexagonDraw once it draws.
                HexagonData hexagonData = new HexagonData();
                hexagonData.setPower(new HexagonItem("实力"));
                hexagonData.setCharacter(new HexagonItem("人品"));
                hexagonData.setAppearance(new HexagonItem("颜值"));
                hexagonData.setCompetition(new HexagonItem("竞技"));
                hexagonData.setSocial(new HexagonItem("人脉"));
                hexagonData.setActivity(new HexagonItem("活跃"));
                regularHexagon.setData(hexagonData);
                regularHexagon.setListener(this);

            }
        } else {
            // With no roles the result depends on the item's subType. Only 4 switches to the
            // no-role layout and sets the no-grade text; other subtypes leave the views as they
            // were.
            HomePageItem item = (HomePageItem) fragment.getItemAt(position);
            if (item.subType == 4) {
                hexagon_layout.setVisibility(View.GONE);
                power_desc_layout.setVisibility(View.GONE);
                no_role_view.setVisibility(View.VISIBLE);
                week_grade.setText("本周评分：无");
            }
        }

    }

    /**
     * True only if one of the user's own roles of the shown role's game, kept in the roleList
     * field, has the given id.
     */
    private boolean containsRole(long roleId) {
        for (Role role : roleList) {
            if (role.f_roleId == roleId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onHexagonDraw(HexagonData data, int size, int spanCount, int needDrawNum) {
        // the dynamic hexagon is drawn only once
        if (listener.isHexagonDrawn()) {
            return;
        }
        // Also waits until the listener reports that the top is reached. Returning here leaves the
        // drawn flag false, so a later callback can still draw.
        if (!listener.isTopReached()) {
            return;
        }
        // Reads the fragment's first role again, the same role that onBindView showed.
        List<Role> roleList = fragment.getRoles();
        RoleModel roleModel = (RoleModel) roleList.get(0);
        List<HexagonData> hexagonDataList = new ArrayList<>();
        RoleInfo roleInfo = fragment.getHeaderInfo();
        HomePageState state = fragment.getPageState();
        boolean isSelf = (state.selfUserId == state.targetUserId);
        // The page owner with an avatar gets the avatar alone, and an owner without one gets
        // nothing. A visitor whose shown role is in roleList gets the avatar. Any other visitor
        // gets avatar plus frame, but only when both exist.
        if (isSelf && roleInfo.avatar != null) {
            hexagonDataList.add(roleInfo.avatar);
        } else if (!isSelf && containsRole(roleModel.f_roleId)) {
            hexagonDataList.add(roleInfo.avatar);
        } else if (!isSelf && roleInfo.avatar != null && roleInfo.avatarFrame != null) {
            hexagonDataList.add(roleInfo.avatar);
            hexagonDataList.add(roleInfo.avatarFrame);
        }
        // Only a non-empty list draws and sets the flag, so a case that adds nothing leaves the
        // flag false and a later callback tries again.
        if (hexagonDataList.size() > 0) {
            hexagonView.drawItems(data, size, spanCount, hexagonDataList, needDrawNum);
            listener.setHexagonDrawn(true);
        }
    }
}
