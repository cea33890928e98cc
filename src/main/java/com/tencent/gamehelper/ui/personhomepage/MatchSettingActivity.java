/*
 * Lets the user switch whether match records are hidden for one role, after a confirmation dialog
 * and a server round trip. The starting state, role id, source flag and both tip texts come from
 * the launching Intent in loadIntentData. A tap on the toggle opens a dialog for the opposite
 * state, and only its right button sends the request. The local flag and button background change
 * only when the reply reports no error. On back, an event with the new state is sent only if the
 * flag differs from the value read at start.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.BattleGroupCreateNetScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.view.CustomDialogFragment;

import org.json.JSONObject;

/**
 * 战绩显示设置页面
 */
public class MatchSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView settingButton;            //设置隐藏、显示的按钮
    private boolean matchHidden = false;        //表示当前的显示和隐藏状态。
    /**
     * Kept unchanged after loadIntentData so that onBackPressed can tell whether any confirmed
     * change happened while the screen was open.
     */
    private boolean originalMatchHidden = false;    //表示进入此activity时的显示和隐藏状态。
    private TextView functionTip;               //显示和隐藏的文字说明
    private long roleId;
    private boolean fromOthers;
    private String openTips;                    //战绩打开文字说明。
    private String closeTips;                   //战绩关闭文字说明。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_setting_layout);
        initViews();
        // Must run after initViews, because it writes to functionTip and sets the background of
        // settingButton, which are both looked up there.
        loadIntentData();
    }

    /**
     *  初始化界面。
     */
    private void initViews() {
        setTitle("战绩设置");
        settingButton = (ImageView)findViewById(R.id.match_setting_btn);
        settingButton.setOnClickListener(this);
        functionTip = (TextView)findViewById(R.id.function_tip);
    }

    /**
     * 从Intent中取出初始显示和隐藏状态，角色ID,提示语句。
     */
    private void loadIntentData() {
        matchHidden = getIntent().getBooleanExtra("IS_MATCH_HIDDEN", false);
        originalMatchHidden = matchHidden;
        // Defaults to 0 when the Intent carries no role id. That 0 is then sent as is in the
        // update request.
        roleId = getIntent().getLongExtra("ROLE_ID", 0l);
        fromOthers = getIntent().getBooleanExtra("FROM_OTHERS", false);
        String open = getIntent().getStringExtra("OPEN_TIPS");
        String close = getIntent().getStringExtra("CLOSE_TIPS");

        // A missing or empty extra falls back to the built-in resource text. The same rule is
        // applied to the close text below.
        if(TextUtils.isEmpty(open)) {
            openTips = getResources().getString(R.string.open_match_tips);
        } else {
            openTips = open;
        }

        if(TextUtils.isEmpty(close)) {
            closeTips = getResources().getString(R.string.close_match_tips);
        } else {
            closeTips = close;
        }
        // Both texts are shown together, the close text first, each on its own line.
        functionTip.setText(closeTips + "\n" + openTips);
        //初始化显示正确的背景。
        updateToggleBackground(matchHidden);
    }

    private void showConfirmDialog(final boolean hidden) {
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitleText("战绩显示");
        // The dialog shows the tip for the state being switched to. A request to hide shows
        // closeTips, and a request to show shows openTips.
        if(hidden) {
            dialog.setMessageText(closeTips);
        }
        else {
            dialog.setMessageText(openTips);
        }
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The request is only started here. matchHidden is not touched until the server
                // replies.
                updateMatchVisibility(hidden);
            }
        });
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //啥都不用作
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "permission_modify_dialog");
    }

    /**
     * 更新战绩显示和隐藏的状态。
     */
    private void updateMatchVisibility(final boolean hidden) {
        showProgress("设置中...");

        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // Stays 0 when there is no current game info, and that value is then sent in the request.
        int gameId = 0;
        if(gameItem != null) {
            gameId = gameItem.f_gameId;
        }
        // The requested state is sent as an int, 1 for hidden and 0 for shown.
        BattleGroupCreateNetScene scene = new BattleGroupCreateNetScene(roleId, gameId, hidden? 1:0, 0);
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int errorType, final String errorMsg, final JSONObject responseObj, Object userData) {
                // The flag and views are changed only on the UI thread, so the whole result is
                // posted there with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        //若没有发生错误，则更新本地的显示隐藏状态。
                        if(errCode == 0 && errorType==0) {
                            if (hidden) {
                                matchHidden = true;
                            } else {
                                matchHidden = false;
                            }
                            updateToggleBackground(matchHidden);
                        }
                        else {
                            showToast(errorMsg);
                        }
                    }
                });
            }
        });

        NetSceneQueue.getInstance().push(scene);
    }

    /**
     * 更新button的显示状态。
     */
    private void updateToggleBackground(boolean matchHidden) {
        // A shown state (false) uses the "on" drawable and a hidden state uses the "off" drawable.
        if (!matchHidden) {
            settingButton.setBackgroundResource(R.drawable.zone_push_on);
        } else {
            settingButton.setBackgroundResource(R.drawable.zone_push_off);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.match_setting_btn:
                //需要更新状态，弹出确认框。
                if (matchHidden) {
                    showConfirmDialog(false);
                } else {
                    showConfirmDialog(true);
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        //当战绩显示隐藏状态发生改变，发送EVENT通知状态变化。
        Bundle bundle = new Bundle();
        // For example, starting from false, a confirmed hide gives true != false, so the event is
        // sent. A hide followed by a show returns to false, and nothing is sent.
        boolean needChange = matchHidden != originalMatchHidden;
        if(needChange) {
            bundle.putBoolean("FROM_OTHERS", fromOthers);
            bundle.putBoolean("IS_MATCH_HIDDEN", matchHidden);
            bundle.putLong("ROLE_ID", roleId);
            EventCenter.getInstance().sendEvent(EventId.ON_MATCH_VISIBLE_CHANGE, bundle);
        }

        super.onBackPressed();
    }
}
