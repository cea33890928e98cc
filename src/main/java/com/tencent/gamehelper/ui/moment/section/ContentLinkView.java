/*
 * Shows a link card for a feed item with a LinkForm: a picture and a title, each hidden when its
 * string is null or empty. Tapping the card opens WebViewActivity with the stored URL and the game
 * id from the FeedPageState given to bindSection. bindSection also subscribes the view to MSG_TEST
 * through a MsgSubscriber built on the host registry.
 */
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

public class ContentLinkView extends ContentBaseView<FeedItem> implements MessageListener
{
  private Context context = null;
  private MyImageLoader imageLoader = null;
  private ImageView linkPic = null;
  private TextView linkTitle = null;
  private String linkUrl = null;
  private FeedPageState momentCallback;
  private MsgSubscriber msgCenter;

  public ContentLinkView(Context context)
  {
    super(context);
    this.context = context;
    // With attachToRoot true, inflate returns this view itself, so the click listener set below
    // covers the whole card.
    View view = LayoutInflater.from(context).inflate(R.layout.feed_content_link_view, this, true);
    this.linkPic = ((ImageView)view.findViewById(R.id.link_pic));
    this.linkTitle = ((TextView)view.findViewById(R.id.link_title));
    // linkUrl and momentCallback are read at click time, so bindItem and bindSection must have
    // run. Any exception, including a missing momentCallback, is swallowed and nothing opens.
    view.setOnClickListener(new View.OnClickListener() {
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
  public void bindItem(FeedItem feedItem)
  {
    LinkForm form = (LinkForm)feedItem.contentForm;
    // Kept in a field because the click listener reads it later; each bind replaces the previous
    // URL.
    this.linkUrl = form.link;
    if ((form.image != null) && (!TextUtils.isEmpty(form.image)))
      this.imageLoader.displayImage(form.image, this.linkPic, MyImageLoader.defaultOptions);
    else this.linkPic.setVisibility(View.GONE);
    if ((form.title != null) && (!TextUtils.isEmpty(form.title)))
      this.linkTitle.setText(form.title);
    else this.linkTitle.setVisibility(View.GONE);
  }

  @Override
  public void bindSection(MsgListenerRegistry host, FeedPageState pageState)
  {
    // Each call replaces host and the subscriber; momentCallback then supplies the game id that
    // clicks send to the web page.
    setupMsgCenter(host);
    this.momentCallback = pageState;
  }

  @Override
  protected void setupMsgCenter(MsgListenerRegistry host)
  {
    // host is not declared in this class, so it comes from ContentBaseView.
    this.host = host;
    this.msgCenter = new MsgSubscriber(this.host);
    // onMessage has an empty body, so MSG_TEST deliveries have no effect on this view.
    this.msgCenter.subscribe(MsgId.MSG_TEST, this);
  }

  @Override
  public void onMessage(MsgId msgId, Object message)
  {
  }
}
