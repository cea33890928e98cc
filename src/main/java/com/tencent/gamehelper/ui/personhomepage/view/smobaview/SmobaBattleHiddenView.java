/*
 * Shows a home-page row saying a role's battle records are hidden and, for item type 2, adds a
 * tappable link that asks the server to make them visible. bindView reads the item's index and
 * title from the fragment. A tap on the link calls setMatchVisible with the header's owner id.
 * That method shows progress, queues a BattleGroupCreateNetScene, and handles the reply posted
 * through handler: it either reloads the fragment and broadcasts ON_MATCH_VISIBLE_CHANGE, or shows
 * the server's error message.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.BattleGroupCreateNetScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageItem;
import com.tencent.gamehelper.ui.personhomepage.data.RoleInfo;
import com.tencent.gamehelper.ui.personhomepage.view.BaseBattleHiddenView;
import com.tencent.gamehelper.utils.ViewUtils;

import org.json.JSONObject;

public class SmobaBattleHiddenView extends BaseBattleHiddenView
{
    public SmobaBattleHiddenView(Context context, int viewType, ViewGroup parent)
    {
        super(context, viewType, parent);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.smoba_battle_hiden_view;
    }

    /**
     * The item index picks the mode: 1 shows the title as plain text, and 2 appends two spaces and
     * a link label. Any other value leaves whatever text the TextView already held.
     */
    @Override
    public void bindView(int position, View itemView)
    {
        HomePageItem item = (HomePageItem) this.fragment.getItemAt(position);
        int type = item.getIndex();
        String tip = item.getTitle();
        
        TextView tipTextView = (TextView)ViewUtils.findView(itemView, R.id.battle_hidden_tip);

        if(type == 1){
            tipTextView.setText(tip);
        } else if(type == 2){
            String tip2 = tip + "  ";
            String btnTip = tip2 + "开启战绩查看";
            SpannableString sp = new SpannableString(btnTip);
            // The span starts after the padded title and runs to the end, so only the label is
            // clickable. For a 3-character title, tip2 is 5 long and btnTip is 11 long, so the
            // span covers offsets 5 to 11, which are the six label characters.
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    RoleInfo roleInfo = fragment.getHeaderInfo();
                    setMatchVisible(roleInfo.ownerId);
                }
            }, tip2.length(), btnTip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipTextView.setText(sp);
            // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan,
            // so the link would not respond.
            tipTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Progress is shown before the request is queued, and the callback hides it before checking
     * the result, so neither outcome leaves it spinning.
     */
    private void setMatchVisible(final long roleId) {
        this.fragment.showProgress("设置中...");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // When no current game is known, the request goes out with game id 0.
        int gameId = gameItem != null ? gameItem.f_gameId : 0;
        BattleGroupCreateNetScene netScene = new BattleGroupCreateNetScene(roleId, gameId, 0, 1);
        netScene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject responsedata, Object userData) {
                // The reply is handled through handler.post instead of directly inside onNetEnd,
                // so the progress, reload and toast calls run on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.hideProgress();
                        // Only an error code and sub-code of zero count as success. The event
                        // bundle then reports the role as not hidden, with FROM_OTHERS set to
                        // true.
                        if (errCode == 0 && errSubCode == 0) {
                            fragment.onReload();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("FROM_OTHERS", true);
                            bundle.putBoolean("IS_MATCH_HIDDEN", false);
                            bundle.putLong("ROLE_ID", roleId);
                            EventCenter.getInstance().postEvent(EventId.ON_MATCH_VISIBLE_CHANGE, bundle);
                        }else {
                            // The toast uses the application context and shows errMsg as returned
                            // by the server.
                            Toast.makeText(AppInitializer.getInstance().getContext(), errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        NetSceneQueue.getInstance().add(netScene);
    }
}
