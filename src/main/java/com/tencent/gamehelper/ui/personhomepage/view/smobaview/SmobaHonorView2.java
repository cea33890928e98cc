/*
 * Fills the v2 "assets" honor row of a homepage with up to four honor entries from the first role.
 * onBindView looks up the title and the four text/layout pairs, titles the row as mine or theirs
 * by comparing the target and self user ids, and then passes fragment.getRoles().get(0) to
 * showHonors. showHonors sets the visibility and gravity of each slot, writes each honor's
 * spannable text, and makes every entry open the role's card through CardReporter. The view fields
 * are looked up again on each bind, so showHonors relies on onBindView having run first for the
 * current view.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.data.StyledText;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHonorView;
import com.tencent.gamehelper.utils.CardReporter;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmobaHonorView2 extends BaseHonorView {

    public SmobaHonorView2(Context context, int gameId, ViewGroup parent) {
        super(context, gameId, parent);
    }

    /**
     * The layout that BaseHonorView inflates. It must contain every resource id looked up in
     * onBindView.
     */
    @Override
    public int getLayoutId() {
        return R.layout.smoba_honor_layout_v2;
    }

    /**
     * Slots for the title and up to four honor entries. Each text sits inside the LinearLayout of
     * the same position, and that layout's visibility decides whether the slot shows.
     */
    private TextView titleText;
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private TextView fourthText;

    private LinearLayout firstLayout;
    private LinearLayout secondLayout;
    private LinearLayout thirdLayout;
    private LinearLayout fourthLayout;

    /**
     * Called by SmobaHomepageAdapter with this same view as convertView, after setFragment, so
     * fragment is set before getPageState is read.
     */
    @Override
    public void onBindView(View convertView) {
        titleText = (TextView) ViewUtils.findView(convertView, R.id.resource_title);
        HomePageState state = fragment.getPageState();
        if (state.targetUserId == state.selfUserId) {
            titleText.setText("我的资产");
        } else {
            titleText.setText("TA的资产");
        }
        firstText = (TextView) ViewUtils.findView(convertView, R.id.bottom_first_item);
        firstLayout = (LinearLayout) ViewUtils.findView(convertView, R.id.bottom_first_layout);

        secondText = (TextView) ViewUtils.findView(convertView, R.id.bottom_second_item);
        secondLayout = (LinearLayout) ViewUtils.findView(convertView, R.id.bottom_second_layout);

        thirdText = (TextView) ViewUtils.findView(convertView, R.id.bottom_third_item);
        thirdLayout = (LinearLayout) ViewUtils.findView(convertView, R.id.bottom_third_layout);

        fourthText = (TextView) ViewUtils.findView(convertView, R.id.bottom_fourth_item);
        fourthLayout = (LinearLayout) ViewUtils.findView(convertView, R.id.bottom_fourth_layout);

        // An empty role list returns without touching the texts, so they keep whatever they showed
        // before.
        List<Role> roles = fragment.getRoles();
        if (roles.size() > 0) {
            final RoleModel role = (RoleModel) roles.get(0);
            if (role == null) {
                return;
            }
            showHonors(role);
        }
    }

    /**
     * Rebuilt on each showHonors call: the list is cleared and then refilled in slot order, so
     * index i always maps to slot i+1 and the list never grows past four.
     */
    private List<TextView> itemTexts = new ArrayList<>();

    private void showHonors(final RoleModel role) {
        if (role == null || role.mHonorModelList == null) {
            return;
        }
        itemTexts.clear();
        itemTexts.add(firstText);
        itemTexts.add(secondText);
        itemTexts.add(thirdText);
        itemTexts.add(fourthText);
        int size = role.mHonorModelList.size();
        // Layouts beyond the honor count are hidden. The first text is pushed left and the last
        // visible one right, so the entries spread across the row. Only the first four honors
        // are shown; a count of 0 keeps the previous state.
        if (size >= 4) {
            fourthLayout.setVisibility(View.VISIBLE);
            thirdLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.VISIBLE);
            firstLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) firstText.getLayoutParams();
            params1.gravity = Gravity.LEFT;
            firstText.setLayoutParams(params1);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) fourthText.getLayoutParams();
            params2.gravity = Gravity.RIGHT;
            fourthText.setLayoutParams(params2);
        } else if (size == 3) {
            fourthLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.VISIBLE);
            firstLayout.setVisibility(View.VISIBLE);


            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) firstText.getLayoutParams();
            params1.gravity = Gravity.LEFT;
            firstText.setLayoutParams(params1);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) thirdText.getLayoutParams();
            params2.gravity = Gravity.RIGHT;
            thirdText.setLayoutParams(params2);

        } else if (size == 2) {
            fourthLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
            firstLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) firstText.getLayoutParams();
            params1.gravity = Gravity.LEFT;
            firstText.setLayoutParams(params1);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) secondText.getLayoutParams();
            params2.gravity = Gravity.RIGHT;
            secondText.setLayoutParams(params2);

        } else if (size == 1) {
            fourthLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.GONE);
            firstLayout.setVisibility(View.VISIBLE);
        }
        // Bounded by both the honor count and the four slots. For example, with 6 honors only
        // indexes 0 to 3 are written, and with 2 honors only the first two.
        for (int i = 0; i < size && i < itemTexts.size(); i++) {
            final StyledText honor = role.mHonorModelList.get(i);
            itemTexts.get(i).setText(honor.spannable);
            // The card JSON is parsed at click time rather than at bind time. If role.roleCardJSon
            // fails to parse, the stack trace is printed and no card opens.
            itemTexts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String cardStr = role.roleCardJSon;
                        JSONObject jsonObject = new JSONObject(cardStr);
                        HomePageState state = fragment.getPageState();
                        // Matches the title check: on the user's own page openOwnCard also
                        // receives gameId, while other users' cards go through openOthersCard.
                        // Both calls receive the honor's suffix.
                        if (state.targetUserId == state.selfUserId) {
                            CardReporter.openOwnCard(gameId, jsonObject, honor.suffix);
                        } else {
                            CardReporter.openOthersCard(jsonObject, honor.suffix);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
