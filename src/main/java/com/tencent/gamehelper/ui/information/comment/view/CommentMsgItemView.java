/*
 * Row for one reply notification that combines a title view and a content view found among its own
 * children. Tapping the row opens the comment page for the related article. setHost must run
 * before bind, since it looks up and stores both child views that bind then fills. It also
 * registers the row's own click handler.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.information.InformationCommentActivity;
import com.tencent.gamehelper.ui.information.comment.CommentHost;
import com.tencent.gamehelper.ui.information.comment.CommentMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentMsgItemView extends LinearLayout implements View.OnClickListener {

    private CommentMsgTitleView titleView;
    private CommentMsgContentView contentView;
    private CommentHost host;
    private CommentMsg msg;
    private Context context;

    public CommentMsgItemView(Context context) {
        super(context);
        this.context = context;
    }

    public CommentMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setHost(CommentHost host) {
        this.host = host;
        // Children are located by id, so the child views must already be in place, as from an
        // inflated layout; findViewById returns null for an absent id.
        contentView = (CommentMsgContentView) findViewById(R.id.comment_msg_content_view);
        titleView = (CommentMsgTitleView) findViewById(R.id.comment_msg_title_view);
        contentView.setHost(host);
        titleView.setHost(host);
        setOnClickListener(this);
    }

    public void bind(CommentMsg msg) {
        this.msg = msg;
        this.msg = msg;
        titleView.bind(msg);
        contentView.bind(msg);
    }

    @Override
    public void onClick(View v) {
        // Does nothing until bind has stored a message.
        if (msg != null) {
            try {
                // The JSON string carries title, author, releaseTime and iInfoId to the target
                // screen next to the separate extras; a JSONException skips the launch and only
                // prints the trace.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", msg.f_title);
                jsonObject.put("author", msg.f_author);
                jsonObject.put("releaseTime", msg.f_releaseTime);
                jsonObject.put("iInfoId", msg.f_iInfoId);
                Intent intent = new Intent(context, InformationCommentActivity.class);
                intent.putExtra("KEY_HOMEPAGEFUNCTION_PARAM", jsonObject.toString());
                intent.putExtra("KEY_INFORMATION_INFO_ID", msg.f_iInfoId);
                intent.putExtra("KEY_COMMENT_NEW",1);
                // NEW_TASK lets the launch work from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                // Falls back to game id 0 when no current game is set.
                intent.putExtra("gameId", gameItem != null ? gameItem.f_gameId : 0);
                intent.putExtra("fromNewCommentList", true);
                context.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
