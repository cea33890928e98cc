/*
 * Renders a feed item whose content form is a ButtonForm: an icon, optional reply text, a summary,
 * and a video badge driven by the item's raw JSON. bindSection must run before bindItem, because
 * only bindSection looks up the three child views that bindItem writes to. A click on the whole
 * view looks up the item's game in GameStorage and passes it, with the form's button data, to
 * ButtonHandler.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.model.ButtonForm;
import com.tencent.gamehelper.ui.moment.msgcenter.MessageListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListenerRegistry;

import master.flame.danmaku.danmaku.util.ButtonHandler;

import org.json.JSONObject;

public class ContentButtonView extends ContentBaseView<FeedItem> implements MessageListener
{
  private TextView replyContent;
  private ImageView thumbnail;
  private TextView summary;
  private MyImageLoader imageLoader;
  private Context context;

  /**
   * RGB_565 uses two bytes per pixel instead of four, and images are cached in memory and on disc;
   * def_link is shown while loading, for an empty URI and on failure.
   */
  private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
  .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisc(true).considerExifParams(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.def_link).showImageForEmptyUri(R.drawable.def_link).showImageOnFail(R.drawable.def_link).build();

  public ContentButtonView(Context context)
  {
    super(context);

    LayoutInflater.from(context).inflate(R.layout.message_content_view, this, true);

    this.context = context;
    this.imageLoader = MyImageLoader.getLoader(this.context, MyImageLoader.Type.FREQUENT);
  }

  @Override
  public void bindItem(final FeedItem feedItem)
  {
	// Throws ClassCastException unless the caller pairs this view with button-type content.
	final ButtonForm content = (ButtonForm) feedItem.contentForm;
	
    this.imageLoader.displayImage(content.icon, this.thumbnail, this.displayOptions);
    // Null or empty content hides the reply line instead of showing a blank one.
    if (!TextUtils.isEmpty(content.content))
      this.replyContent.setText(content.content);
    else this.replyContent.setVisibility(View.GONE);

    this.summary.setText(content.summary);

    try {
      // optBoolean gives false when isVideo is absent, so the badge is hidden; null or malformed
      // f_content throws instead, the catch logs it, and the badge keeps whatever visibility it
      // already had.
      JSONObject json = new JSONObject(feedItem.f_content);
      View videoBadge = findViewById(R.id.video_tag);
      if (json.optBoolean("isVideo")) {
        videoBadge.setVisibility(View.VISIBLE);
      }
      else {
        videoBadge.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The game is looked up when the view is tapped, not when it is bound, so it reflects
			// what storage holds at the moment of the tap.
			GameItem item = GameStorage.getInstance().getItemByGameId(feedItem.f_gameId);
			ButtonHandler.handleButtonClick(getContext(), item, new ButtonInfo(content.button));
		}
	});
  }

  @Override
  public void bindSection(MsgListenerRegistry host, FeedPageState pageState)
  {
    this.replyContent = ((TextView)findViewById(R.id.reply_content));
    this.thumbnail = ((ImageView)findViewById(R.id.thumbnail));
    this.summary = ((TextView)findViewById(R.id.summary));
  }

  @Override
  public void onMessage(MsgId msgId, Object message)
  {
  }

  @Override
  protected void setupMsgCenter(MsgListenerRegistry host)
  {
  }
}
