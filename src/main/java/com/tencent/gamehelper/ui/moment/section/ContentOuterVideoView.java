package com.tencent.gamehelper.ui.moment.section;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.model.FeedContentInfo;
import com.tencent.gamehelper.ui.moment.msgcenter.MessageListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListenerRegistry;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgSubscriber;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.video.SimplePlayerActivity;

import java.util.List;

/**
 * Feed section with 1 to 9 video thumbnails in a grid of up to three columns. Cell ids are 10000
 * plus the cell index, and onClick turns the id back into the start position.
 */
public class ContentOuterVideoView extends ContentBaseView<FeedItem>
  implements View.OnClickListener, MessageListener
{
  private Context context = null;
  private FeedItem feedItem;
  private MyImageLoader imageLoader = null;
  private int itemHeight = 0;
  private int itemWidth = 0;

  @ViewId(R.id.feed_content_layout)
  private RelativeLayout feedContentLayout = null;

  @ViewId(R.id.feed_content_text)
  private TextView feedContentText = null;
  private FeedPageState momentCallback;
  private MsgSubscriber msgCenter;
  private RelativeLayout[] videoLayouts = null;
  private RelativeLayout.LayoutParams[] videoParams = null;

  public ContentOuterVideoView(Context paramContext)
  {
    super(paramContext);
    this.context = paramContext;
    LayoutInflater.from(paramContext).inflate(R.layout.feed_content_outer_video_view, this, true);
    ViewInjector.of(this).inject();
    this.imageLoader = MyImageLoader.getLoader(this.context, MyImageLoader.Type.FREQUENT);
  }

  /**
   * Each addNthVideo first builds every earlier cell, so one call yields cells 0..N-1. Rules 3
   * (BELOW) and 1 (RIGHT_OF) point at ids of earlier cells, so those ids must be set first. This
   * adds cell 7, the middle of the third row.
   */
  private void addEighthVideo(int paramInt)
  {
    addSeventhVideo(paramInt);
    this.videoLayouts[7] = createVideoCell();
    this.videoLayouts[7].setId(10007);
    this.videoParams[7] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[7].topMargin = paramInt;
    this.videoParams[7].leftMargin = paramInt;
    // The third row hangs below cell 3, which heads the second row whenever there are 7 or more
    // cells.
    this.videoParams[7].addRule(3, this.videoLayouts[3].getId());
    this.videoParams[7].addRule(1, this.videoLayouts[6].getId());
    this.videoLayouts[7].setLayoutParams(this.videoParams[7]);
    this.feedContentLayout.addView(this.videoLayouts[7], this.videoParams[7]);
  }

  /**
   * Builds a full first row of three, then cells 3 and 4 as a second row under cell 0.
   */
  private void addFifthVideo(int paramInt)
  {
    addThirdVideo(paramInt);
    this.videoLayouts[3] = createVideoCell();
    this.videoLayouts[3].setId(10003);
    this.videoParams[3] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[3].topMargin = paramInt;
    this.videoParams[3].addRule(3, this.videoLayouts[0].getId());
    this.videoLayouts[3].setLayoutParams(this.videoParams[3]);
    this.feedContentLayout.addView(this.videoLayouts[3], this.videoParams[3]);
    this.videoLayouts[4] = createVideoCell();
    this.videoLayouts[4].setId(10004);
    this.videoParams[4] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[4].topMargin = paramInt;
    this.videoParams[4].leftMargin = paramInt;
    this.videoParams[4].addRule(3, this.videoLayouts[0].getId());
    this.videoParams[4].addRule(1, this.videoLayouts[3].getId());
    this.videoLayouts[4].setLayoutParams(this.videoParams[4]);
    this.feedContentLayout.addView(this.videoLayouts[4], this.videoParams[4]);
  }

  private void addFirstVideo()
  {
    this.videoLayouts[0] = createVideoCell();
    this.videoLayouts[0].setId(10000);
    this.videoParams[0] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoLayouts[0].setLayoutParams(this.videoParams[0]);
    this.feedContentLayout.addView(this.videoLayouts[0], this.videoParams[0]);
  }

  /**
   * 2x2 grid: cell 2 here goes below cell 0, not beside cell 1 as in addThirdVideo. The first row
   * therefore holds only cells 0 and 1.
   */
  private void addFourthVideo(int paramInt)
  {
    addSecondVideo(paramInt);
    this.videoLayouts[2] = createVideoCell();
    this.videoLayouts[2].setId(10002);
    this.videoParams[2] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[2].topMargin = paramInt;
    this.videoParams[2].addRule(3, this.videoLayouts[0].getId());
    this.videoLayouts[2].setLayoutParams(this.videoParams[2]);
    this.feedContentLayout.addView(this.videoLayouts[2], this.videoParams[2]);
    this.videoLayouts[3] = createVideoCell();
    this.videoLayouts[3].setId(10003);
    this.videoParams[3] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[3].topMargin = paramInt;
    this.videoParams[3].leftMargin = paramInt;
    this.videoParams[3].addRule(3, this.videoLayouts[0].getId());
    this.videoParams[3].addRule(1, this.videoLayouts[2].getId());
    this.videoLayouts[3].setLayoutParams(this.videoParams[3]);
    this.feedContentLayout.addView(this.videoLayouts[3], this.videoParams[3]);
  }

  /**
   * Cell 8 completes the 3x3 grid.
   */
  private void addNinthVideo(int paramInt)
  {
    addEighthVideo(paramInt);
    this.videoLayouts[8] = createVideoCell();
    this.videoLayouts[8].setId(10008);
    this.videoParams[8] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[8].topMargin = paramInt;
    this.videoParams[8].leftMargin = paramInt;
    this.videoParams[8].addRule(3, this.videoLayouts[3].getId());
    this.videoParams[8].addRule(1, this.videoLayouts[7].getId());
    this.videoLayouts[8].setLayoutParams(this.videoParams[8]);
    this.feedContentLayout.addView(this.videoLayouts[8], this.videoParams[8]);
  }

  /**
   * Cell 1 sits right of cell 0 with no top margin, so it stays in the first row.
   */
  private void addSecondVideo(int paramInt)
  {
    addFirstVideo();
    this.videoLayouts[1] = createVideoCell();
    this.videoLayouts[1].setId(10001);
    this.videoParams[1] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[1].leftMargin = paramInt;
    this.videoParams[1].addRule(1, this.videoLayouts[0].getId());
    this.videoLayouts[1].setLayoutParams(this.videoParams[1]);
    this.feedContentLayout.addView(this.videoLayouts[1], this.videoParams[1]);
  }

  /**
   * Cell 6 opens the third row in the left column.
   */
  private void addSeventhVideo(int paramInt)
  {
    addSixthVideo(paramInt);
    this.videoLayouts[6] = createVideoCell();
    this.videoLayouts[6].setId(10006);
    this.videoParams[6] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[6].topMargin = paramInt;
    this.videoParams[6].addRule(3, this.videoLayouts[3].getId());
    this.videoLayouts[6].setLayoutParams(this.videoParams[6]);
    this.feedContentLayout.addView(this.videoLayouts[6], this.videoParams[6]);
  }

  /**
   * Cell 5 fills the second row to three.
   */
  private void addSixthVideo(int paramInt)
  {
    addFifthVideo(paramInt);
    this.videoLayouts[5] = createVideoCell();
    this.videoLayouts[5].setId(10005);
    this.videoParams[5] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[5].topMargin = paramInt;
    this.videoParams[5].leftMargin = paramInt;
    this.videoParams[5].addRule(3, this.videoLayouts[0].getId());
    this.videoParams[5].addRule(1, this.videoLayouts[4].getId());
    this.videoLayouts[5].setLayoutParams(this.videoParams[5]);
    this.feedContentLayout.addView(this.videoLayouts[5], this.videoParams[5]);
  }

  /**
   * Cell 2 completes a first row of three.
   */
  private void addThirdVideo(int paramInt)
  {
    addSecondVideo(paramInt);
    this.videoLayouts[2] = createVideoCell();
    this.videoLayouts[2].setId(10002);
    this.videoParams[2] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[2].leftMargin = paramInt;
    this.videoParams[2].addRule(1, this.videoLayouts[1].getId());
    this.videoLayouts[2].setLayoutParams(this.videoParams[2]);
    this.feedContentLayout.addView(this.videoLayouts[2], this.videoParams[2]);
  }

  /**
   * The inputs are compared with dpToPx limits, so they are treated as pixels. The longer side is
   * capped at 260dp with aspect ratio kept, and the shorter side is then floored at 45dp. If both
   * sides are under 90dp, the cell becomes a 90dp square. In dp: 520x130 gives 260x65, 1000x100
   * gives 260x26 raised to 45, and 50x40 or 0x0 gives 90x90. Division only happens by a side
   * larger than 260dp, so it is never by zero.
   */
  private void computeVideoSize(int paramInt1, int paramInt2)
  {
    int i = ImageOptions.dpToPx(this.context, 260);
    int j = ImageOptions.dpToPx(this.context, 90);
    this.itemWidth = paramInt1;
    this.itemHeight = paramInt2;
    if (paramInt1 > paramInt2)
    {
      if (paramInt1 > i)
      {
        this.itemWidth = i;
        this.itemHeight = (paramInt2 * i / paramInt1);
        if (this.itemHeight < j / 2)
          this.itemHeight = (j / 2);
      }
    }
    else if (paramInt2 > i)
    {
      this.itemHeight = i;
      this.itemWidth = (paramInt1 * i / paramInt2);
      if (this.itemWidth < j / 2)
        this.itemWidth = (j / 2);
    }
    if ((this.itemWidth < j) && (this.itemHeight < j))
    {
      this.itemWidth = j;
      this.itemHeight = j;
    }
  }

  /**
   * A thumbnail fills the cell, and the play badge is centred with rule 13 (CENTER_IN_PARENT).
   * layoutVideos finds the thumbnail by R.id.feed_video_image.
   */
  private RelativeLayout createVideoCell()
  {
    RelativeLayout localRelativeLayout = new RelativeLayout(this.context);
    ImageView localImageView1 = new ImageView(this.context);
    localImageView1.setId(R.id.feed_video_image);
    localImageView1.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    localRelativeLayout.addView(localImageView1);
    ImageView localImageView2 = new ImageView(this.context);
    localImageView2.setId(R.id.feed_video_tag);
    localImageView2.setImageResource(R.drawable.video);
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams.addRule(13);
    localImageView2.setLayoutParams(localLayoutParams);
    localRelativeLayout.addView(localImageView2);
    localRelativeLayout.setOnClickListener(this);
    return localRelativeLayout;
  }

  /**
   * Arguments are cell count, source width, source height and thumbnail URLs. Width and height
   * matter only for a single video, since every other count uses 90dp squares. The list must hold
   * at least count entries.
   */
  private void layoutVideos(int paramInt1, int paramInt2, int paramInt3, List<String> paramList)
  {
    this.videoLayouts = new RelativeLayout[paramInt1];
    this.videoParams = new RelativeLayout.LayoutParams[paramInt1];
    int i = (int)this.context.getResources().getDimension(R.dimen.moment_gridview_space);
    this.itemWidth = ImageOptions.dpToPx(this.context, 90);
    this.itemHeight = this.itemWidth;
    // Copies the container's current params and places it below the text with rule 3 (BELOW).
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(this.feedContentLayout.getLayoutParams());
    localLayoutParams.addRule(3, R.id.feed_content_text);
    switch (paramInt1)
    {
    case 1:
      computeVideoSize(paramInt2, paramInt3);
      addFirstVideo();
      // A single video sizes the container to exactly that one cell.
      localLayoutParams.width = this.itemWidth;
      localLayoutParams.height = this.itemHeight;
      this.feedContentLayout.setLayoutParams(localLayoutParams);
      break;
    case 2:
      addSecondVideo(i);
      // Container width is n*item + (n-1)*gap for n columns, and height follows the same rule for
      // rows. For 3 columns of 90dp with gap s, that is 270dp + 2s.
      localLayoutParams.width = (i + this.itemWidth * 2);
      localLayoutParams.height = this.itemHeight;
      this.feedContentLayout.setLayoutParams(localLayoutParams);
      break;
    case 3:
      addThirdVideo(i);
      localLayoutParams.width = (i * 2 + this.itemWidth * 3);
      localLayoutParams.height = this.itemHeight;
      this.feedContentLayout.setLayoutParams(localLayoutParams);
      break;
    case 4:
      addFourthVideo(i);
      localLayoutParams.width = (this.itemWidth * 2 + i);
      localLayoutParams.height = (i + this.itemHeight * 2);
      this.feedContentLayout.setLayoutParams(localLayoutParams);
      break;
    case 5:
      addFifthVideo(i);
      localLayoutParams.width = (this.itemWidth * 3 + i * 2);
      localLayoutParams.height = (i + this.itemHeight * 2);
      this.feedContentLayout.setLayoutParams(localLayoutParams);
      break;
    case 6:
      addSixthVideo(i);
      localLayoutParams.width = (this.itemWidth * 3 + i * 2);
      localLayoutParams.height = (i + this.itemHeight * 2);
      this.feedContentLayout.setLayoutParams(localLayoutParams);
      break;
    case 7:
      addSeventhVideo(i);
      localLayoutParams.width = (this.itemWidth * 3 + i * 2);
      localLayoutParams.height = (i * 2 + this.itemHeight * 3);
      this.feedContentLayout.setLayoutParams(localLayoutParams);
      break;
    case 8:
      addEighthVideo(i);
      localLayoutParams.width = (this.itemWidth * 3 + i * 2);
      localLayoutParams.height = (i * 2 + this.itemHeight * 3);
      this.feedContentLayout.setLayoutParams(localLayoutParams);
      break;
    case 9:
      addNinthVideo(i);
      localLayoutParams.width = (this.itemWidth * 3 + i * 2);
      localLayoutParams.height = (i * 2 + this.itemHeight * 3);
      this.feedContentLayout.setLayoutParams(localLayoutParams);
      break;
    default:
      break;
    }
    // Cells are indexed in the same order as the URL list, so cell j shows thumbs.get(j).
    for (int j = 0; j < paramInt1; j++)
    {
      this.videoLayouts[j].setOnClickListener(this);
      ImageView localImageView = (ImageView)this.videoLayouts[j].findViewById(R.id.feed_video_image);
      localImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      this.imageLoader.displayImage((String)paramList.get(j), localImageView, MyImageLoader.defaultOptions);
    }
  }

  @Override
  public void bindItem(FeedItem paramFeedItem)
  {
    this.feedItem = paramFeedItem;
    // thumbs must be non-null. An empty list lays out no cells.
    FeedContentInfo localFeedContentInfo = (FeedContentInfo)paramFeedItem.contentForm;
    if ((localFeedContentInfo.textSpan != null) && (!TextUtils.isEmpty(localFeedContentInfo.textSpan)))
      this.feedContentText.setText(localFeedContentInfo.textSpan);
    else this.feedContentText.setVisibility(8);
    if (localFeedContentInfo.thumbs.size() > 0)
      layoutVideos(localFeedContentInfo.thumbs.size(), localFeedContentInfo.width, localFeedContentInfo.height, localFeedContentInfo.thumbs);
  }

  @Override
  public void bindSection(MsgListenerRegistry paramMsgListenerRegistry, FeedPageState paramFeedPageState)
  {
    // Subscribes to the registry before storing the page state.
    setupMsgCenter(paramMsgListenerRegistry);
    this.momentCallback = paramFeedPageState;
  }

  @Override
  public void onClick(View paramView)
  {
    FeedContentInfo localFeedContentInfo = (FeedContentInfo)this.feedItem.contentForm;
    // cell ids start at 10000, so the offset is the index of the clicked video
    int i = paramView.getId() - 10000;
    Intent localIntent = new Intent(this.context, SimplePlayerActivity.class);
    localIntent.putExtra("start", i);
    localIntent.putExtra("playInfo", localFeedContentInfo.contentJson);
    this.context.startActivity(localIntent);
  }

  @Override
  public void onMessage(MsgId paramMsgId, Object paramObject)
  {
  }

  @Override
  protected void setupMsgCenter(MsgListenerRegistry paramMsgListenerRegistry)
  {
    this.host = paramMsgListenerRegistry;
    this.msgCenter = new MsgSubscriber(this.host);
    this.msgCenter.subscribe(MsgId.MSG_TEST, this);
  }
}
