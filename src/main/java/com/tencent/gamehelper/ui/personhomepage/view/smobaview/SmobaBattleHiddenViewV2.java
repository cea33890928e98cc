/*
 * Renders a home-page row telling the viewer a role's battle records are hidden, using the v2
 * layout. For item type 2 it adds a clickable link that requests visibility from the server. The
 * flow is bindView, then a link tap, then setMatchVisible. That method shows progress and queues a
 * BattleGroupCreateNetScene. When the reply is posted back through handler, it hides progress and
 * then either reloads the fragment and posts ON_MATCH_VISIBLE_CHANGE, or shows the error text in a
 * toast.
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

public class SmobaBattleHiddenViewV2 extends BaseBattleHiddenView
{
    public SmobaBattleHiddenViewV2(Context context, int viewType, ViewGroup parent)
    {
        super(context, viewType, parent);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.smoba_battle_hiden_view_v2;
    }

    /**
     * Index 1 gives plain title text and index 2 gives the title plus a clickable label. Other
     * indexes leave the TextView untouched, which can keep text from an earlier binding.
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
            // The span covers only the appended label, from the end of the two-space padding to
            // the end of the string. With a 4-character title, that is offsets 6 to 12.
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    RoleInfo roleInfo = fragment.getHeaderInfo();
                    setMatchVisible(roleInfo.ownerId);
                }
            }, tip2.length(), btnTip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipTextView.setText(sp);
            // This movement method is what delivers taps to the ClickableSpan; without it the
            // label is inert text.
            tipTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The role id is final because the callback reads it again to fill the event bundle.
     */
    private void setMatchVisible(final long roleId) {
        this.fragment.showProgress("设置中...");
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // If the account has no current game, game id 0 is sent.
        int gameId = gameItem != null ? gameItem.f_gameId : 0;
        BattleGroupCreateNetScene netScene = new BattleGroupCreateNetScene(roleId, gameId, 0, 1);
        netScene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject responsedata, Object userData) {
                // The reply is handed to handler rather than handled inline in onNetEnd.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is hidden before the branch, so both success and failure clear
                        // it.
                        fragment.hideProgress();
                        // Success needs both codes to be zero. The fragment reloads, and the event
                        // bundle reports IS_MATCH_HIDDEN false for this role id.
                        if (errCode == 0 && errSubCode == 0) {
                            fragment.onReload();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("FROM_OTHERS", true);
                            bundle.putBoolean("IS_MATCH_HIDDEN", false);
                            bundle.putLong("ROLE_ID", roleId);
                            EventCenter.getInstance().postEvent(EventId.ON_MATCH_VISIBLE_CHANGE, bundle);
                        }else {
                            // On failure the server's message is shown through the application
                            // context.
                            Toast.makeText(AppInitializer.getInstance().getContext(), errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        NetSceneQueue.getInstance().add(netScene);
    }
}
