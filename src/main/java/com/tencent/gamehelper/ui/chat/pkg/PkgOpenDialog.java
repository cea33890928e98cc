/*
 * Opens a chat red packet and shows what the current role got from it. open() sends an open
 * request, adds the moneyId to the returned "data" object and shows the dialog with that object.
 * onCreate runs initViews, which looks up the views and starts a scale bounce. It then runs
 * bindData, which fills those views from the "get" outcome code, so bindData must come second.
 * Clicks open the receive detail screen or the role attribute page, or just close the dialog.
 * onStop stops the fly animation that only outcome 2 starts.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetSceneOpenPkg;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper2;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.TGTToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包 拆开 弹框
 */
public class PkgOpenDialog extends Dialog implements View.OnClickListener{
    /**
     * Shown with the amount for outcomes 1 and 2; hidden in favour of failedText for outcomes 0
     * and 3.
     */
    private View ticketView;
    private TextView failedText;
    private TextView msgText;
    private TextView moneyText;
    private TextView currencyText;
    private TextView luckyButton;
    private TextView areaText;
    private TextView serverText;
    private TextView roleNameText;
    private TextView levelText;
    private TextView jobText;
    private ImageView avatarImage;
    private ImageView pingImage;
    /**
     * Built in initViews over the open background layout; bindData starts it only for outcome 2,
     * and onStop stops it.
     */
    private PkgFlyAnimator flyAnimator;
    /**
     * The constructor's context, used to start activities; onClick checks whether it is a
     * ChatActivity to decide how to start one.
     */
    private Context context;
    /**
     * The "data" object of the open reply with "moneyId" added by open(); it may be null when the
     * constructor is called directly, which bindData handles.
     */
    private JSONObject pkgInfo;

    /**
     * Opens the red packet of a chat message (moneyId in its payload) for the current role: the
     * server answers what the role got, which the dialog shows.
     */
    public static void open(final Context context, MsgInfo msgInfo) {
        JSONObject payload = ChatMsgHelper2.getMsgLinkPayload(msgInfo);
        Role role = AccountMgr.getInstance().getCurrentRole();
        // Without a link payload or a current role, no request is sent and nothing is shown.
        if (payload == null || role == null) {
            return;
        }
        // optString yields "" when the payload has no moneyId, and the request is still sent with
        // it.
        final String moneyId = payload.optString("moneyId");
        NetSceneOpenPkg scene = new NetSceneOpenPkg(role.f_roleId, role.f_gameId, moneyId);
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errType, int errCode, String errMsg, JSONObject response, Object extra) {
                // A missing response gives null data, so any error code or a reply without "data"
                // ends in a toast of errMsg and no dialog.
                JSONObject data = response != null ? response.optJSONObject("data") : null;
                if (errType != 0 || errCode != 0 || data == null) {
                    TGTToast.showToast(errMsg);
                    return;
                }
                try {
                    // The moneyId is copied into the reply so that onClick can pass it on as
                    // PKG_MONEY_ID; if put fails it is only logged and the dialog still shows.
                    data.put("moneyId", moneyId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new PkgOpenDialog(context, data).show();
            }
        });
        // The request is queued, and the callback above runs once the reply arrives.
        NetSceneQueue.getInstance().add(scene);
    }

    public PkgOpenDialog(Context context, JSONObject pkgInfo) {
        super(context, R.style.pkg_loading_dialog);
        this.pkgInfo = pkgInfo;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_pkg);
        initViews();
        bindData();

        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        // Runs even after bindData has dismissed the dialog for a null pkgInfo.
        StatReporter.reportOpenDialogShow(gameId, JsonUtils.getLong(pkgInfo, "roleId"));
    }

    private void initViews() {
        ticketView = findViewById(R.id.pkg_ticket_view);
        failedText = (TextView) findViewById(R.id.tv_pkg_failed);
        msgText = (TextView) findViewById(R.id.tv_pkg_msg);
        moneyText = (TextView) findViewById(R.id.tv_pkg_money);
        currencyText = (TextView) findViewById(R.id.tv_pkg_currency);
        luckyButton = (TextView) findViewById(R.id.pkg_friend_lucky);
        luckyButton.setOnClickListener(this);

        areaText = (TextView) findViewById(R.id.tv_pkg_area);
        serverText = (TextView) findViewById(R.id.tv_pkg_server);
        roleNameText = (TextView) findViewById(R.id.tv_pkg_rolename);
        levelText = (TextView) findViewById(R.id.tv_pkg_level);
        jobText = (TextView) findViewById(R.id.tv_pkg_job);

        avatarImage = (ImageView) findViewById(R.id.iv_pkg_avatar);
        avatarImage.setOnClickListener(this);
        pingImage = (ImageView) findViewById(R.id.iv_pkg_ping);

        findViewById(R.id.pkg_close).setOnClickListener(this);


        PkgFlyLayout open_background = (PkgFlyLayout) findViewById(R.id.pkg_open_background);
        // The layout gets a link back to this dialog before the fly animator is built over it.
        open_background.setDialog(this);
        flyAnimator = new PkgFlyAnimator(getContext(), open_background);

        RelativeLayout openContent = (RelativeLayout) findViewById(R.id.pkg_open_content);
        // Bounces the content through three scale steps: 0.4 to 1.01 in 160 ms, 1.01 to 0.98 in
        // 130 ms, then 0.98 to 1 in 140 ms. That is 430 ms in all, and each step starts where the
        // last one ended, so there is no jump.
        final AnimatorSet animatorSet = new AnimatorSet();
        PropertyValuesHolder enlargeHolderx = PropertyValuesHolder.ofFloat("scaleX", 0.4f, 1.01f);
        PropertyValuesHolder enlargeHoldery = PropertyValuesHolder.ofFloat("scaleY", 0.4f, 1.01f);
        PropertyValuesHolder smallHolderx = PropertyValuesHolder.ofFloat("scaleX", 1.01f, 0.98f);
        PropertyValuesHolder smallHoldery = PropertyValuesHolder.ofFloat("scaleY", 1.01f, 0.98f);
        PropertyValuesHolder originHolderx = PropertyValuesHolder.ofFloat("scaleX", 0.98f, 1f);
        PropertyValuesHolder originHoldery = PropertyValuesHolder.ofFloat("scaleY", 0.98f, 1f);
        ObjectAnimator enlartAnim = ObjectAnimator.ofPropertyValuesHolder(openContent, enlargeHolderx, enlargeHoldery).setDuration(160);
        ObjectAnimator smallAnim = ObjectAnimator.ofPropertyValuesHolder(openContent, smallHolderx, smallHoldery).setDuration(130);
        ObjectAnimator originAnim = ObjectAnimator.ofPropertyValuesHolder(openContent, originHolderx, originHoldery).setDuration(140);
        animatorSet.playSequentially(enlartAnim,smallAnim,originAnim);
        // Set on the AnimatorSet, so every child animation decelerates.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    private void bindData() {
        // With no data, bindData shows a toast, detaches the lucky button listener and closes the
        // dialog, so none of the fields below are read.
        if(pkgInfo == null){
            TGTToast.showToast(getContext(), "link 为空", 0);
            luckyButton.setOnClickListener(null);
            dismiss();
        } else {
            // Outcome codes: 0 none left, 1 received, 2 received with the fly animation, 3
            // expired. A missing key gives -1, which matches no case, as does any other value;
            // those leave the ticket and failure views as the layout sets them.
            switch (pkgInfo.optInt("get", -1)) {
                case 0:// 下手晚了，已经抢完了。
                    ticketView.setVisibility(View.GONE);
                    failedText.setVisibility(View.VISIBLE);
                    failedText.setText(getContext().getString(R.string.pkg_none_left, CurrencyNames.getCurrencyName()));
                    break;
                case 1:// 领取成功
                    ticketView.setVisibility(View.VISIBLE);
                    failedText.setVisibility(View.GONE);
                    currencyText.setText(CurrencyNames.getCurrencyName());
                    msgText.setText(pkgInfo.optString("message"));
                    // "packet" is read as an int, so a missing amount shows "0".
                    moneyText.setText("" + pkgInfo.optInt("packet"));
                    break;
                case 2:// 领取成功，并播放动画
                    flyAnimator.start();
                    ticketView.setVisibility(View.VISIBLE);
                    failedText.setVisibility(View.GONE);
                    currencyText.setText(CurrencyNames.getCurrencyName());
                    msgText.setText(pkgInfo.optString("message"));
                    moneyText.setText("" + pkgInfo.optInt("packet"));
                    break;
                case 3:// 已经过期
                    ticketView.setVisibility(View.GONE);
                    failedText.setVisibility(View.VISIBLE);
                    failedText.setText(getContext().getString(R.string.pkg_out_of_date, CurrencyNames.getCurrencyName()));
                    break;
            }

            areaText.setText(pkgInfo.optString("areaName"));
            serverText.setText(pkgInfo.optString("serverName"));
            // A non-empty "desc" replaces the job text and hides the level. Otherwise the job is
            // shown with "Lv" plus the level, e.g. level "35" shows "Lv35", and a missing level
            // shows just "Lv".
            if(!TextUtils.isEmpty(pkgInfo.optString("desc"))) {
                jobText.setText(pkgInfo.optString("desc"));
                levelText.setVisibility(View.GONE);
            } else {
                jobText.setText(pkgInfo.optString("job"));
                levelText.setText("Lv" + pkgInfo.optString("level"));
            }
            roleNameText.setText(pkgInfo.optString("name"));

            // Set again here outside the switch, so outcomes 0 and 3 and unmatched codes also get
            // the currency name.
            currencyText.setText(CurrencyNames.getCurrencyName());

            // receiverType 3 shows the ping image and the pkg_see_luckey label; any other value,
            // including a missing one (-1), shows the pkg_see_detail label.
            if (pkgInfo.optInt("receiverType", -1) == 3) {
                pingImage.setVisibility(View.VISIBLE);
                luckyButton.setText(context.getString(R.string.pkg_see_luckey));
            } else {
                pingImage.setVisibility(View.GONE);
                luckyButton.setText(context.getString(R.string.pkg_see_detail));
            }

            String url = pkgInfo.optString("icon");
            ImageLoader.getInstance().displayImage(url, avatarImage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pkg_friend_lucky:
                // Hands the receive detail screen the receiver type, the moneyId that open()
                // added, and the roleId from the reply.
                Intent intent = new Intent(context, PkgReceiveDetailActivity.class);
                intent.putExtra("PKG_TYPE", pkgInfo.optInt("receiverType"));
                intent.putExtra("PKG_MONEY_ID", pkgInfo.optString("moneyId"));
                intent.putExtra("PKG_SEND_ROLE_ID", JsonUtils.getLong(pkgInfo, "roleId"));
                // From a ChatActivity the screen is started for a result with request code 3000,
                // so that activity receives the result; any other context starts it plainly.
                if (context instanceof ChatActivity) {
                    ((ChatActivity) context).startActivityForResult(intent, 3000);
                } else {
                    context.startActivity(intent);
                }

                int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
                StatReporter.reportOpenDetailClick(gameId, JsonUtils.getLong(pkgInfo, "roleId"));

                dismiss();

                break;
            case R.id.pkg_close:

                dismiss();

                break;
            case R.id.iv_pkg_avatar:
                // Only this branch checks pkgInfo; the lucky button branch needs no check because
                // bindData removes its listener when pkgInfo is null.
                if (pkgInfo != null) {
                    long roleId = JsonUtils.getLong(pkgInfo, "roleId");
                    ChatMsgHelper2.openRoleAttribute(context, roleId, false);
                    dismiss();
                }
                break;

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the fly animation once the dialog stops, so it does not keep running after the
        // dialog is gone.
        flyAnimator.stop();
    }
}
