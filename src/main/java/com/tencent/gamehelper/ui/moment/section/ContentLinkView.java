package com.tencent.gamehelper.ui.moment.section;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.model.LinkForm;
import com.tencent.gamehelper.ui.moment.msgcenter.MessageListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListenerRegistry;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgSubscriber;
import com.tencent.gamehelper.webview.WebViewActivity;

/**
 * Feed section for a shared link, with an optional picture and title. A click opens the URL in
 * WebViewActivity.
 */
public class ContentLinkView extends ContentBaseView<FeedItem> implements MessageListener
{
  private Context context = null;
  private MyImageLoader imageLoader = null;
  private ImageView linkPic = null;
  private TextView linkTitle = null;
  private String linkUrl = null;
  private FeedPageState momentCallback;
  private MsgSubscriber msgCenter;

  public ContentLinkView(Context paramContext)
  {
    super(paramContext);
    this.context = paramContext;
    View localView = LayoutInflater.from(paramContext).inflate(R.layout.feed_content_link_view, this, true);
    this.linkPic = ((ImageView)localView.findViewById(R.id.link_pic));
    this.linkTitle = ((TextView)localView.findViewById(R.id.link_title));
    // linkUrl and momentCallback are read at click time, so bindData and bindSection must have
    // run. Any exception, including a missing momentCallback, is swallowed and nothing opens.
    localView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          Intent intent = new Intent(ContentLinkView.this.context, WebViewActivity.class);
          intent.putExtra("open_url", ContentLinkView.this.linkUrl);
          intent.putExtra("game_ID", ContentLinkView.this.momentCallback.gameId);
          ContentLinkView.this.context.startActivity(intent);
        } catch (Exception e) {
        }
      }
    });
    this.imageLoader = MyImageLoader.getLoader(this.context, MyImageLoader.Type.FREQUENT);
  }

  @Override
  public void bindItem(FeedItem paramFeedItem)
  {
    LinkForm localLinkContent = (LinkForm)paramFeedItem.contentForm;
    // Kept in a field so the click listener from the constructor sees the current item's URL.
    this.linkUrl = localLinkContent.link;
    if ((localLinkContent.image != null) && (!TextUtils.isEmpty(localLinkContent.image)))
      this.imageLoader.displayImage(localLinkContent.image, this.linkPic, MyImageLoader.defaultOptions);
    else this.linkPic.setVisibility(8);
    if ((localLinkContent.title != null) && (!TextUtils.isEmpty(localLinkContent.title)))
      this.linkTitle.setText(localLinkContent.title);
    else this.linkTitle.setVisibility(8);
  }

  @Override
  public void bindSection(MsgListenerRegistry paramMsgListenerRegistry, FeedPageState paramFeedPageState)
  {
    setupMsgCenter(paramMsgListenerRegistry);
    this.momentCallback = paramFeedPageState;
  }

  @Override
  protected void setupMsgCenter(MsgListenerRegistry paramMsgListenerRegistry)
  {
    // host is set before the subscriber is built from it.
    this.host = paramMsgListenerRegistry;
    this.msgCenter = new MsgSubscriber(this.host);
    this.msgCenter.subscribe(MsgId.MSG_TEST, this);
  }

  @Override
  public void onMessage(MsgId paramMsgId, Object paramObject)
  {
  }
}
