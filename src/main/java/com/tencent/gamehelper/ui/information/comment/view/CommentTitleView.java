/*
 * Header of one comment showing avatar, name, gender icon, an optional support badge, a role
 * summary and a like counter with a checked or normal icon. Taps on the avatar or name go to
 * host.actionListener.showUserProfile. A tap on the counter flips the like state locally at once,
 * then calls host.actionListener.like. The like callback rebinds the view with the Comment it
 * returns, so returned data replaces the local change. setHost wires the avatar and name listeners
 * and must precede any click, since onClick reads host.
 */
package com.tencent.gamehelper.ui.information.comment.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.ui.information.comment.CommentCallback2;
import com.tencent.gamehelper.ui.information.comment.CommentHost;
import com.tencent.gamehelper.utils.AvatarUtils;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;

public class CommentTitleView extends CommentBaseView<Comment> implements View.OnClickListener{

    private CommentHost host;

    @ViewId(id = R.id.comment_avatar)
    private ImageView avatar;

    @ViewId(id = R.id.comment_user_name)
    private TextView userName;

    @ViewId(id = R.id.comment_role_info)
    private TextView roleInfo;

    @ViewId(id = R.id.comment_sex)
    private ImageView sexIcon;

    @ViewId(id = R.id.comment_likes)
    private TextView likesText;

    @ViewId(id = R.id.support_team)
    private TextView supportText;

    private Context context;

    private Comment comment;

    // 回显子节点
    private CommentCallback2 likeCallback = new CommentCallback2() {
        @Override
        public void onResult(final Comment comment) {
            if (comment != null) {
                CommentTitleView.this.comment = comment;
                bind(comment);
            }
        }
    };

    public CommentTitleView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CommentTitleView(Context context, AttributeSet attrs) {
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
        this.host = host;

        avatar.setOnClickListener(this);
        userName.setOnClickListener(this);
    }

    public void bind(Comment comment) {
        this.comment = comment;
        userName.setText(comment.f_userName);
        // The badge shows only for a non-empty f_support; its background is cast to a
        // GradientDrawable, and both its 1-pixel stroke and the text take f_supportColor.
        if (!TextUtils.isEmpty(comment.f_support)) {
            supportText.setVisibility(View.VISIBLE);
            GradientDrawable gradientDrawable = (GradientDrawable) supportText.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(1, comment.f_supportColor);
                supportText.setBackgroundDrawable(gradientDrawable);
            }
            supportText.setTextColor(comment.f_supportColor);
            supportText.setText(comment.f_support);
        } else {
            supportText.setVisibility(View.GONE);
        }

        // The like listener is set in bind rather than in setHost, so the counter does not respond
        // until the first bind.
        likesText.setOnClickListener(this);
        // Each non-empty part of role, area and server gets a trailing space, and f_roleJob always
        // ends the line.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(comment.f_roleName)) {
            sb.append(comment.f_roleName).append(" ");
        }
        if (!TextUtils.isEmpty(comment.f_areaName)) {
            sb.append(comment.f_areaName).append(" ");
        }
        if (!TextUtils.isEmpty(comment.f_serverName)) {
            sb.append(comment.f_serverName).append(" ");
        }
        sb.append(comment.f_roleJob);
        roleInfo.setText(sb.toString());

        AvatarUtils.setSexIcon(sexIcon, comment.f_sex);

        ImageLoader.getInstance().displayImage(comment.f_userIcon, avatar);
        updateLikes();
    }

    /**
     * Reads the stored comment, so it shows the count and state after bind or after the click
     * toggle.
     */
    private void updateLikes() {
        likesText.setText("" + comment.f_goodAmount);
        if (comment.f_isGood) {
            Drawable ico = getResources().getDrawable(R.drawable.comment_good_check);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to the
            // intrinsic size here or the icon would have zero size.
            ico.setBounds(0, 0, ico.getIntrinsicWidth(), ico.getIntrinsicHeight());
            likesText.setCompoundDrawables(ico, null, null, null);
        } else {
            Drawable ico = getResources().getDrawable(R.drawable.comment_good_normal);
            ico.setBounds(0, 0, ico.getIntrinsicWidth(), ico.getIntrinsicHeight());
            likesText.setCompoundDrawables(ico, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_avatar:
            case R.id.comment_user_name:
                if (host.actionListener != null) {
                    host.actionListener.showUserProfile(comment);
                }
                break;
            case R.id.comment_likes:
                if (host.actionListener != null) {
                    // The count changes before the flag flips: a liked comment at 3 drops to 2, an
                    // unliked one at 3 rises to 4, and a liked one at 0 would reach -1 and is
                    // clamped back to 0.
                    comment.f_goodAmount += comment.f_isGood ? -1 : 1;
                    if (comment.f_goodAmount < 0) {
                        comment.f_goodAmount = 0;
                    }
                    comment.f_isGood = !comment.f_isGood;
                    // The local change comes first so updateLikes shows it at once; likeCallback
                    // later rebinds with whatever Comment comes back.
                    host.actionListener.like(comment, likeCallback);
                    updateLikes();
                }
                break;
        }
    }
}
