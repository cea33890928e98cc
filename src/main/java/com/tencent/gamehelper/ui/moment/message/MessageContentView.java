/*
 * Renders the body of one notification row: a reply line, the moment's summary text and its
 * thumbnail. The constructor inflates the layout into this view and then injects the annotated
 * fields, so those fields can be used only once construction finishes. bindItem switches on the
 * message type: type 1 shows just a leading icon with empty text, while type 2 clears the icon and
 * builds text from an optional reply prefix plus emoji-parsed content. The summary and thumbnail
 * are set for every type. The message-center hooks do nothing, and bindSection only keeps the page
 * state.
 */
package com.tencent.gamehelper.ui.moment.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.FeedMsg;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.msgcenter.MessageListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListenerRegistry;
import com.tencent.gamehelper.ui.moment.section.SectionView;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;

public class MessageContentView extends SectionView<FeedMsg> implements
        MessageListener {

    @ViewId(id = R.id.reply_content)
    private TextView replyContent;
    @ViewId(id = R.id.summary)
    private TextView summary;
    @ViewId(id = R.id.thumbnail)
    private ImageView thumbnail;

    private FeedPageState presenter;

    private Context context;

    public MessageContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating must come before inject, because injection looks up the R.id fields among the
        // children this call attaches.
        LayoutInflater.from(context).inflate(R.layout.message_content_view, this, true);
        ViewInjector.from(this).inject();
    }


    @Override
    public void onMessage(MsgId msgId, Object obj) {
    }

    @Override
    protected void setupMsgCenter(MsgListenerRegistry msgListeners) {
    }

    @Override
    public void bindSection(MsgListenerRegistry sectionMsgCenter, FeedPageState presenter) {
        this.presenter = presenter;
    }

    @Override
    public void bindItem(FeedMsg msg) {
        if (msg.f_type == 1) {    // 点赞
            Drawable drawable= ContextCompat.getDrawable(getContext(),R.drawable.comment_good_check);
            // setCompoundDrawables draws the drawable with the bounds it already has, so the
            // intrinsic minimum size is applied here; with empty bounds nothing would show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            replyContent.setCompoundDrawables(drawable, null, null, null);
            replyContent.setText("");
        } else if (msg.f_type == 2){
            // Both branches reset the icon and the text, because a row can be rebound to a
            // different message and would otherwise keep the previous one's content.
            replyContent.setCompoundDrawables(null, null, null, null);
            replyContent.setText("");
            // getDimension returns pixels as a float; the truncated value is used as both the
            // width and the height of each emoji image.
            int size = (int) context.getResources().getDimension(R.dimen.feed_emoji_size);
            CharSequence content = EmojiParser.parse(msg.f_text, msg.f_links, size, size);
            // The reply prefix, formatted with f_name, is added only when f_replyRoleId is
            // positive, and it goes before the comment text.
            if (msg.f_replyRoleId > 0) {
                replyContent.append(context.getString(R.string.comment_reply, msg.f_name));
            }
            // A null parse result becomes an empty string, so append always receives a non-null
            // value.
            if (content == null) {
                content = "";
            }
            replyContent.append(content);
        }
        summary.setText(msg.f_momentText);
        // f_thumbnail is the "thumb" value that MessageListAdapter.parseItems copied from the
        // moment's first content entry, and it is loaded into the image view asynchronously.
        ImageLoader.getInstance().displayImage(msg.f_thumbnail, thumbnail);
    }


}
