/*
 * Works out which article to show from the intent, shows the comment count bar, and asks
 * InformationDetailScene for the article. The reply fills the web view and refreshes the count.
 * The target id, comment count and title each take an intent extra first and fall back to the
 * bean's fields. The reply can still supply a missing target id and a newer count. Tapping the bar
 * opens InformationCommentActivity with these values, and ON_CLOSE_INFORMATION_DETAIL is listened
 * for until onDestroy.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.netscene.InformationDetailScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One article: its page (the detail's HTML, sContent) in the web view, and a bar with its comment
 * count that opens the comments. The item comes as information_detail_bean, or as the JSON a chat
 * link carries (KEY_SHARE_INFO_CONFIG). Opening another article closes this one
 * (ON_CLOSE_INFORMATION_DETAIL).
 */
public class InformationDetailActivity extends BaseActivity implements EventListener, View.OnClickListener {

    private InformationBean bean;
    /**
     * Comment target id; it may stay empty until the detail reply supplies iCmtAticleId.
     */
    private String targetId;
    private String title;
    /**
     * Shown clamped at 0 by showCommentAmount.
     */
    private int commentAmount;
    private WebView webView;
    private TextView commentView;
    private EventCenter2 eventCenter = new EventCenter2();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_detail);
        Intent intent = getIntent();
        bean = (InformationBean) intent.getSerializableExtra("information_detail_bean");
        // With neither extra the bean stays empty, so infoId keeps its default and the request
        // below asks for that id.
        if (bean == null) {
            bean = new InformationBean();
            String shared = intent.getStringExtra("KEY_SHARE_INFO_CONFIG");
            // A string that fails to parse is logged and leaves the bean empty, since the
            // constructor throws before any field is set.
            if (shared != null) {
                try {
                    JSONObject json = new JSONObject(shared);
                    bean.f_infoId = JsonUtils.optLong(json, "infoId");
                    bean.f_title = json.optString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        targetId = intent.getStringExtra("information_comment_target_id");
        // An empty extra counts as missing; the title below follows the same rule.
        if (TextUtils.isEmpty(targetId)) {
            targetId = bean.f_targetId;
        }
        // The bean's count is the default when the extra is absent.
        commentAmount = intent.getIntExtra("information_comment_amount", bean.f_commentNum);
        title = intent.getStringExtra("information_detail_title");
        if (TextUtils.isEmpty(title)) {
            title = bean.f_title;
        }
        // The bar shows a fixed title; the article title is kept only to pass on to the comments
        // screen.
        setTitle(getString(R.string.information_detail_title));

        webView = (WebView) findViewById(R.id.tgt_id_webview);
        commentView = (TextView) findViewById(R.id.information_detail_comment_amount);
        commentView.setOnClickListener(this);
        showCommentAmount();

        eventCenter.register(EventId.ON_CLOSE_INFORMATION_DETAIL, this);
        requestDetail();
    }

    private void showCommentAmount() {
        // Example: commentAmount -1 shows as 0.
        commentView.setText(getString(R.string.info_detail_comments, Math.max(commentAmount, 0)));
    }

    private void requestDetail() {
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        Intent intent = getIntent();
        InformationDetailScene scene = new InformationDetailScene(bean.f_infoId, game != null ? game.f_gameId : 0,
                intent.getIntExtra("KEY_INFORMATION_CLICK_POSITION", 0), intent.getIntExtra("eventId", 0));
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseJson, Object data) {
                JSONObject detail = responseJson != null ? responseJson.optJSONObject("data") : null;
                // On any failure the current count stays, the web view stays empty, and the
                // server's message is shown when it has one.
                if (type != 0 || errCode != 0 || detail == null) {
                    showToast(TextUtils.isEmpty(errMsg) ? getString(R.string.info_detail_failed) : errMsg);
                    return;
                }
                // An id taken from the intent or the bean wins over the one in the reply.
                if (TextUtils.isEmpty(targetId)) {
                    targetId = detail.optString("iCmtAticleId");
                }
                // Keeps the previous count when the reply lacks iCommentNum.
                commentAmount = detail.optInt("iCommentNum", commentAmount);
                showCommentAmount();
                // The HTML is loaded with the API base url as its base, so relative links and
                // resources in the article resolve against it.
                webView.loadDataWithBaseURL(AppConfig.apiBaseUrl, detail.optString("sContent"), "text/html", "utf-8", null);
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, InformationCommentActivity.class);
        intent.putExtra("KEY_COMMENT_NEW", 1);
        intent.putExtra("KEY_INFORMATION_INFO_ID", bean.f_infoId);
        intent.putExtra("information_comment_target_id", targetId);
        intent.putExtra("information_detail_title", title);
        // The stat ids are read from this activity's intent and are 0 when absent.
        intent.putExtra("eventId", getIntent().getIntExtra("eventId", 0));
        intent.putExtra("modId", getIntent().getIntExtra("modId", 0));
        startActivity(intent);
    }

    @Override
    public void eventProc(EventId id, Object param) {
        if (id == EventId.ON_CLOSE_INFORMATION_DETAIL) {
            // finish() always runs on the main thread, whichever thread posts the event.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before destruction so a later close event does not reach a finished
        // activity.
        eventCenter.unregisterAll();
        super.onDestroy();
    }
}
