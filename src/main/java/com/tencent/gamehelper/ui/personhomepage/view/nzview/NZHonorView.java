/*
 * Fills nz_honor_list with one TextView per StyledText in the page's first role's mHonorModelList.
 * Clicking a line parses that role's roleCardJSon. It then opens the card with the honor's suffix,
 * as the user's own card when the page's target user is the signed-in user and as someone else's
 * card otherwise.
 */
package com.tencent.gamehelper.ui.personhomepage.view.nzview;

import android.content.Context;
import android.view.LayoutInflater;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The honors of the page's first role in game 10012, one line each; a line opens its page.
 */
public class NZHonorView extends BaseHonorView {

    public NZHonorView(Context context, int gameId, ViewGroup viewGroup) {
        super(context, gameId, viewGroup);
    }

    @Override
    public int getLayoutId() {
        return R.layout.nz_honor_layout;
    }

    @Override
    public void onBindView(View view) {
        LinearLayout list = (LinearLayout) view.findViewById(R.id.nz_honor_list);
        // Lines from an earlier bind are removed first so rebinding does not stack duplicates.
        // With no roles, or no honor list, the list stays empty.
        list.removeAllViews();
        List<Role> roles = fragment.getRoles();
        // The first role must be a RoleModel, because it is cast before mHonorModelList is read.
        if (roles.size() == 0 || ((RoleModel) roles.get(0)).mHonorModelList == null) {
            return;
        }
        final RoleModel role = (RoleModel) roles.get(0);
        // role and honor are final so each line's listener captures its own honor.
        for (final StyledText honor : role.mHonorModelList) {
            TextView line = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.nz_honor_item, list, false);
            line.setText(honor.spannable);
            line.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The card JSON is parsed on each click, not at bind time. If it is not
                        // valid JSON, the stack trace is printed and no card opens.
                        JSONObject card = new JSONObject(role.roleCardJSon);
                        HomePageState state = fragment.getPageState();
                        // The page state is read at click time. Only the own-card call also passes
                        // this view's gameId.
                        if (state.targetUserId == state.selfUserId) {
                            CardReporter.openOwnCard(gameId, card, honor.suffix);
                        } else {
                            CardReporter.openOthersCard(card, honor.suffix);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            list.addView(line);
        }
    }
}
