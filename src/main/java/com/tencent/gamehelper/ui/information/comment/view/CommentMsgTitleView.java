/*
 * Header for a reply notification showing the replier's avatar, nickname, gender icon and a role
 * summary, with the like counter hidden. Tapping the avatar or nickname opens the replier's role
 * details through ChatMsgHelper2, or shows a toast when the message has no role. setHost only
 * wires those two click listeners and does not keep the host. bind must run before any tap, since
 * onClick reads the stored message.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper2;
import com.tencent.gamehelper.ui.information.comment.CommentHost;
import com.tencent.gamehelper.ui.information.comment.CommentMsg;
import com.tencent.gamehelper.utils.AvatarUtils;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.TGTToast;

public class CommentMsgTitleView extends CommentBaseView<CommentMsg> implements View.OnClickListener{

    @ViewId(id = R.id.comment_avatar)
    private ImageView avatar;

    @ViewId(id = R.id.comment_user_name)
    private TextView userName;

    @ViewId(id = R.id.comment_role_info)
    private TextView roleInfo;

    @ViewId(id = R.id.comment_sex)
    private ImageView sexIcon;

    private CommentMsg msg;

    private Context context;

    public CommentMsgTitleView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CommentMsgTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.comment_title_view, this, true);
        ViewInjector.inject(this).bind();
    }

    @Override
    void setHost(CommentHost host) {

        avatar.setOnClickListener(this);
        userName.setOnClickListener(this);
    }

    public void bind(CommentMsg msg) {
        this.msg = msg;
        userName.setText(msg.f_nickname);

        // Hidden on every bind, since the comment_title_view layout includes a like counter this
        // header does not use.
        findViewById(R.id.comment_likes).setVisibility(View.GONE);
        // Role, area and server are each added only when non-empty, followed by a space, while
        // f_roleJob is always appended last; for example role "A", empty area, server "S" and job
        // "J" give "A S J".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(msg.f_roleName)) {
            sb.append(msg.f_roleName).append(" ");
        }
        if (!TextUtils.isEmpty(msg.f_areaName)) {
            sb.append(msg.f_areaName).append(" ");
        }
        if (!TextUtils.isEmpty(msg.f_serverName)) {
            sb.append(msg.f_serverName).append(" ");
        }
        sb.append(msg.f_roleJob);
        roleInfo.setText(sb.toString());

        AvatarUtils.setSexIcon(sexIcon, msg.f_sex);

        ImageLoader.getInstance().displayImage(msg.f_userIcon, avatar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_avatar:
            case R.id.comment_user_name:
                // Role ids below 1 mean there is no role to open, so a toast is shown and the
                // break skips the open call.
                if(msg.f_roleId < 1) {
                    TGTToast.showToast(context.getString(R.string.comment_no_role));
                    break;
                }
                ChatMsgHelper2.openRoleAttribute(context, msg.f_roleId,true);
                break;
        }
    }
}
