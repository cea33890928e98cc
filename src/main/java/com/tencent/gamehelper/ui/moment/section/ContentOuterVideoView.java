/*
 * Shows a feed item's text above a grid of video thumbnails, each cell with a centred play badge,
 * and opens SimplePlayerActivity at the tapped video. bindItem sets the text and, when thumbnails
 * exist, calls layoutVideos, which sets the cell size, builds the cells through the chained
 * addNthVideo helpers and sizes the container to fit the grid. One video keeps its own aspect
 * ratio through computeVideoSize; several use 90dp squares in rows of three, except four, which
 * form a 2×2 grid. Cell ids run from 10000 by index, so they both anchor the RelativeLayout rules
 * and let onClick recover the index. bindSection subscribes to MSG_TEST and stores the page state.
 */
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

public class ContentOuterVideoView extends ContentBaseView<FeedItem>
  implements View.OnClickListener, MessageListener
{
  private Context context = null;
  /**
   * Set by bindItem and read by onClick to reach the play JSON; a click before bindItem fails on
   * null.
   */
  private FeedItem feedItem;
  private MyImageLoader imageLoader = null;
  /**
   * Pixel size shared by every cell; layoutVideos and computeVideoSize set it before any add
   * helper reads it.
   */
  private int itemHeight = 0;
  private int itemWidth = 0;

  @ViewId(R.id.feed_content_layout)
  private RelativeLayout feedContentLayout = null;

  @ViewId(R.id.feed_content_text)
  private TextView feedContentText = null;
  private FeedPageState momentCallback;
  private MsgSubscriber msgCenter;
  /**
   * Indexed by cell position and reallocated with count slots on each layoutVideos call; the add
   * helpers fill them in index order.
   */
  private RelativeLayout[] videoLayouts = null;
  private RelativeLayout.LayoutParams[] videoParams = null;

  public ContentOuterVideoView(Context context)
  {
    super(context);
    this.context = context;
    LayoutInflater.from(context).inflate(R.layout.feed_content_outer_video_view, this, true);
    // Fills the @ViewId fields from the layout just inflated, so it has to follow the inflate
    // call.
    ViewInjector.of(this).inject();
    this.imageLoader = MyImageLoader.getLoader(this.context, MyImageLoader.Type.FREQUENT);
  }

  /**
   * Each addNthVideo first builds every earlier cell, so one call yields cells 0..N-1. The BELOW
   * and RIGHT_OF rules point at ids of earlier cells, so those ids must be set first. This
   * adds cell 7, the middle of the third row.
   */
  private void addEighthVideo(int gap)
  {
    addSeventhVideo(gap);
    this.videoLayouts[7] = createVideoCell();
    this.videoLayouts[7].setId(10007);
    this.videoParams[7] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[7].topMargin = gap;
    this.videoParams[7].leftMargin = gap;
    this.videoParams[7].addRule(RelativeLayout.BELOW, this.videoLayouts[3].getId());
    this.videoParams[7].addRule(RelativeLayout.RIGHT_OF, this.videoLayouts[6].getId());
    this.videoLayouts[7].setLayoutParams(this.videoParams[7]);
    this.feedContentLayout.addView(this.videoLayouts[7], this.videoParams[7]);
  }

  /**
   * Yields three cells on top and two below: cells 3 and 4 sit BELOW cell 0, with 4 RIGHT_OF 3, so
   * the second row starts at the left edge.
   */
  private void addFifthVideo(int gap)
  {
    addThirdVideo(gap);
    this.videoLayouts[3] = createVideoCell();
    this.videoLayouts[3].setId(10003);
    this.videoParams[3] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[3].topMargin = gap;
    this.videoParams[3].addRule(RelativeLayout.BELOW, this.videoLayouts[0].getId());
    this.videoLayouts[3].setLayoutParams(this.videoParams[3]);
    this.feedContentLayout.addView(this.videoLayouts[3], this.videoParams[3]);
    this.videoLayouts[4] = createVideoCell();
    this.videoLayouts[4].setId(10004);
    this.videoParams[4] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[4].topMargin = gap;
    this.videoParams[4].leftMargin = gap;
    this.videoParams[4].addRule(RelativeLayout.BELOW, this.videoLayouts[0].getId());
    this.videoParams[4].addRule(RelativeLayout.RIGHT_OF, this.videoLayouts[3].getId());
    this.videoLayouts[4].setLayoutParams(this.videoParams[4]);
    this.feedContentLayout.addView(this.videoLayouts[4], this.videoParams[4]);
  }

  /**
   * With no rules or margins, cell 0 sits at the top left; every second-row BELOW rule uses it as
   * the anchor.
   */
  private void addFirstVideo()
  {
    this.videoLayouts[0] = createVideoCell();
    this.videoLayouts[0].setId(10000);
    this.videoParams[0] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoLayouts[0].setLayoutParams(this.videoParams[0]);
    this.feedContentLayout.addView(this.videoLayouts[0], this.videoParams[0]);
  }

  /**
   * Builds only the two top cells, then puts cells 2 and 3 under cell 0, so four videos form a 2×2
   * grid rather than three on top and one below; addFifthVideo goes through addThirdVideo instead.
   */
  private void addFourthVideo(int gap)
  {
    addSecondVideo(gap);
    this.videoLayouts[2] = createVideoCell();
    this.videoLayouts[2].setId(10002);
    this.videoParams[2] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[2].topMargin = gap;
    this.videoParams[2].addRule(RelativeLayout.BELOW, this.videoLayouts[0].getId());
    this.videoLayouts[2].setLayoutParams(this.videoParams[2]);
    this.feedContentLayout.addView(this.videoLayouts[2], this.videoParams[2]);
    this.videoLayouts[3] = createVideoCell();
    this.videoLayouts[3].setId(10003);
    this.videoParams[3] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[3].topMargin = gap;
    this.videoParams[3].leftMargin = gap;
    this.videoParams[3].addRule(RelativeLayout.BELOW, this.videoLayouts[0].getId());
    this.videoParams[3].addRule(RelativeLayout.RIGHT_OF, this.videoLayouts[2].getId());
    this.videoLayouts[3].setLayoutParams(this.videoParams[3]);
    this.feedContentLayout.addView(this.videoLayouts[3], this.videoParams[3]);
  }

  /**
   * Completes the third row: cell 8 sits below cell 3 and right of cell 7, giving a full 3×3 grid.
   */
  private void addNinthVideo(int gap)
  {
    addEighthVideo(gap);
    this.videoLayouts[8] = createVideoCell();
    this.videoLayouts[8].setId(10008);
    this.videoParams[8] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[8].topMargin = gap;
    this.videoParams[8].leftMargin = gap;
    this.videoParams[8].addRule(RelativeLayout.BELOW, this.videoLayouts[3].getId());
    this.videoParams[8].addRule(RelativeLayout.RIGHT_OF, this.videoLayouts[7].getId());
    this.videoLayouts[8].setLayoutParams(this.videoParams[8]);
    this.feedContentLayout.addView(this.videoLayouts[8], this.videoParams[8]);
  }

  /**
   * leftMargin supplies the gap between columns; the RIGHT_OF rule needs cell 0's id, which
   * addFirstVideo has already set.
   */
  private void addSecondVideo(int gap)
  {
    addFirstVideo();
    this.videoLayouts[1] = createVideoCell();
    this.videoLayouts[1].setId(10001);
    this.videoParams[1] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[1].leftMargin = gap;
    this.videoParams[1].addRule(RelativeLayout.RIGHT_OF, this.videoLayouts[0].getId());
    this.videoLayouts[1].setLayoutParams(this.videoParams[1]);
    this.feedContentLayout.addView(this.videoLayouts[1], this.videoParams[1]);
  }

  /**
   * Starts the third row below cell 3, the left cell of the second row; with no leftMargin it
   * lines up with the left edge.
   */
  private void addSeventhVideo(int gap)
  {
    addSixthVideo(gap);
    this.videoLayouts[6] = createVideoCell();
    this.videoLayouts[6].setId(10006);
    this.videoParams[6] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[6].topMargin = gap;
    this.videoParams[6].addRule(RelativeLayout.BELOW, this.videoLayouts[3].getId());
    this.videoLayouts[6].setLayoutParams(this.videoParams[6]);
    this.feedContentLayout.addView(this.videoLayouts[6], this.videoParams[6]);
  }

  /**
   * Fills the second row to three cells: cell 5 sits below cell 0 and right of cell 4.
   */
  private void addSixthVideo(int gap)
  {
    addFifthVideo(gap);
    this.videoLayouts[5] = createVideoCell();
    this.videoLayouts[5].setId(10005);
    this.videoParams[5] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[5].topMargin = gap;
    this.videoParams[5].leftMargin = gap;
    this.videoParams[5].addRule(RelativeLayout.BELOW, this.videoLayouts[0].getId());
    this.videoParams[5].addRule(RelativeLayout.RIGHT_OF, this.videoLayouts[4].getId());
    this.videoLayouts[5].setLayoutParams(this.videoParams[5]);
    this.feedContentLayout.addView(this.videoLayouts[5], this.videoParams[5]);
  }

  /**
   * Third cell of the top row, placed right of cell 1 with the same gap.
   */
  private void addThirdVideo(int gap)
  {
    addSecondVideo(gap);
    this.videoLayouts[2] = createVideoCell();
    this.videoLayouts[2].setId(10002);
    this.videoParams[2] = new RelativeLayout.LayoutParams(this.itemWidth, this.itemHeight);
    this.videoParams[2].leftMargin = gap;
    this.videoParams[2].addRule(RelativeLayout.RIGHT_OF, this.videoLayouts[1].getId());
    this.videoLayouts[2].setLayoutParams(this.videoParams[2]);
    this.feedContentLayout.addView(this.videoLayouts[2], this.videoParams[2]);
  }

  /**
   * Fits one video's source size into a cell: a longer side above 260dp is capped and the other
   * side scaled to match, that scaled side is floored at half of 90dp, and a result under 90dp on
   * both sides becomes a 90dp square. Taking 1dp as 1px, 520×130 becomes 260×65, 1040×100 becomes
   * 260×25 and is raised to 260×45, and 60×40 becomes 90×90.
   */
  private void computeVideoSize(int width, int height)
  {
    int maxSide = ImageOptions.dpToPx(this.context, 260);
    int minSide = ImageOptions.dpToPx(this.context, 90);
    this.itemWidth = width;
    this.itemHeight = height;
    // Equal sides take the portrait branch; either branch scales only when the longer side exceeds
    // maxSide.
    if (width > height)
    {
      if (width > maxSide)
      {
        this.itemWidth = maxSide;
        this.itemHeight = (height * maxSide / width);
        if (this.itemHeight < minSide / 2)
          this.itemHeight = (minSide / 2);
      }
    }
    else if (height > maxSide)
    {
      this.itemHeight = maxSide;
      this.itemWidth = (width * maxSide / height);
      if (this.itemWidth < minSide / 2)
        this.itemWidth = (minSide / 2);
    }
    // The cell is enlarged only when both sides are under minSide, so 100×40 stays 100×40 because
    // its width already reaches 90.
    if ((this.itemWidth < minSide) && (this.itemHeight < minSide))
    {
      this.itemWidth = minSide;
      this.itemHeight = minSide;
    }
  }

  /**
   * A thumbnail fills the cell, and the play badge is centred with CENTER_IN_PARENT.
   * layoutVideos finds the thumbnail by R.id.feed_video_image.
   */
  private RelativeLayout createVideoCell()
  {
    RelativeLayout cell = new RelativeLayout(this.context);
    ImageView thumbnail = new ImageView(this.context);
    thumbnail.setId(R.id.feed_video_image);
    thumbnail.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    cell.addView(thumbnail);
    ImageView playBadge = new ImageView(this.context);
    playBadge.setId(R.id.feed_video_tag);
    playBadge.setImageResource(R.drawable.video);
    RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    badgeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    playBadge.setLayoutParams(badgeParams);
    cell.addView(playBadge);
    // Every cell sends clicks to onClick, which reads the cell's id to find its index.
    cell.setOnClickListener(this);
    return cell;
  }

  private void layoutVideos(int count, int width, int height, List<String> thumbs)
  {
    // Fresh arrays with exactly count slots; each case below calls the helper that fills indexes 0
    // through count-1.
    this.videoLayouts = new RelativeLayout[count];
    this.videoParams = new RelativeLayout.LayoutParams[count];
    // Gap between columns and rows in pixels, truncated from the dimension resource.
    int gap = (int)this.context.getResources().getDimension(R.dimen.moment_gridview_space);
    // Grids of several videos use fixed 90dp squares; only case 1 replaces this size through
    // computeVideoSize.
    this.itemWidth = ImageOptions.dpToPx(this.context, 90);
    this.itemHeight = this.itemWidth;
    // Copies the container's current params and places it below the text with the BELOW rule.
    RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(this.feedContentLayout.getLayoutParams());
    containerParams.addRule(RelativeLayout.BELOW, R.id.feed_content_text);
    // Container size is the cell size times the number of columns plus one gap per inner seam, and
    // the same for rows; with 90px cells and a 5px gap, five videos need 3×90+2×5=280 wide and
    // 2×90+5=185 high.
    switch (count)
    {
    // A single video keeps its own aspect ratio, and the container matches that one cell exactly.
    case 1:
      computeVideoSize(width, height);
      addFirstVideo();
      containerParams.width = this.itemWidth;
      containerParams.height = this.itemHeight;
      this.feedContentLayout.setLayoutParams(containerParams);
      break;
    case 2:
      addSecondVideo(gap);
      containerParams.width = (gap + this.itemWidth * 2);
      containerParams.height = this.itemHeight;
      this.feedContentLayout.setLayoutParams(containerParams);
      break;
    case 3:
      addThirdVideo(gap);
      containerParams.width = (gap * 2 + this.itemWidth * 3);
      containerParams.height = this.itemHeight;
      this.feedContentLayout.setLayoutParams(containerParams);
      break;
    // Four cells take two columns, matching the 2×2 layout that addFourthVideo builds.
    case 4:
      addFourthVideo(gap);
      containerParams.width = (this.itemWidth * 2 + gap);
      containerParams.height = (gap + this.itemHeight * 2);
      this.feedContentLayout.setLayoutParams(containerParams);
      break;
    case 5:
      addFifthVideo(gap);
      containerParams.width = (this.itemWidth * 3 + gap * 2);
      containerParams.height = (gap + this.itemHeight * 2);
      this.feedContentLayout.setLayoutParams(containerParams);
      break;
    case 6:
      addSixthVideo(gap);
      containerParams.width = (this.itemWidth * 3 + gap * 2);
      containerParams.height = (gap + this.itemHeight * 2);
      this.feedContentLayout.setLayoutParams(containerParams);
      break;
    case 7:
      addSeventhVideo(gap);
      containerParams.width = (this.itemWidth * 3 + gap * 2);
      containerParams.height = (gap * 2 + this.itemHeight * 3);
      this.feedContentLayout.setLayoutParams(containerParams);
      break;
    case 8:
      addEighthVideo(gap);
      containerParams.width = (this.itemWidth * 3 + gap * 2);
      containerParams.height = (gap * 2 + this.itemHeight * 3);
      this.feedContentLayout.setLayoutParams(containerParams);
      break;
    case 9:
      addNinthVideo(gap);
      containerParams.width = (this.itemWidth * 3 + gap * 2);
      containerParams.height = (gap * 2 + this.itemHeight * 3);
      this.feedContentLayout.setLayoutParams(containerParams);
      break;
    // Counts outside 1 to 9 build no cells and leave the container's params unchanged.
    default:
      break;
    }
    // Cell j shows thumbs.get(j); count always comes from thumbs.size() in bindItem, so the list
    // has enough entries, and j is the index onClick later sends as start.
    for (int j = 0; j < count; j++)
    {
      this.videoLayouts[j].setOnClickListener(this);
      ImageView thumbnail = (ImageView)this.videoLayouts[j].findViewById(R.id.feed_video_image);
      // CENTER_CROP fills the cell without distortion, cropping whatever overflows.
      thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
      this.imageLoader.displayImage(thumbs.get(j), thumbnail, MyImageLoader.defaultOptions);
    }
  }

  @Override
  public void bindItem(FeedItem feedItem)
  {
    this.feedItem = feedItem;
    // Throws ClassCastException unless the item's content form is a FeedContentInfo.
    FeedContentInfo info = (FeedContentInfo)feedItem.contentForm;
    if ((info.textSpan != null) && (!TextUtils.isEmpty(info.textSpan)))
      this.feedContentText.setText(info.textSpan);
    else this.feedContentText.setVisibility(View.GONE);
    // With no thumbnails no grid is built; width and height matter only when there is exactly one
    // thumbnail.
    if (info.thumbs.size() > 0)
      layoutVideos(info.thumbs.size(), info.width, info.height, info.thumbs);
  }

  @Override
  public void bindSection(MsgListenerRegistry host, FeedPageState pageState)
  {
    setupMsgCenter(host);
    this.momentCallback = pageState;
  }

  @Override
  public void onClick(View view)
  {
    FeedContentInfo info = (FeedContentInfo)this.feedItem.contentForm;
    // cell ids start at 10000, so the offset is the index of the clicked video
    int index = view.getId() - 10000;
    Intent intent = new Intent(this.context, SimplePlayerActivity.class);
    // start carries the clicked index, and playInfo carries the item's content JSON.
    intent.putExtra("start", index);
    intent.putExtra("playInfo", info.contentJson);
    this.context.startActivity(intent);
  }

  @Override
  public void onMessage(MsgId msgId, Object message)
  {
  }

  @Override
  protected void setupMsgCenter(MsgListenerRegistry host)
  {
    // host is inherited from ContentBaseView; each call builds a new MsgSubscriber and subscribes
    // it to MSG_TEST.
    this.host = host;
    this.msgCenter = new MsgSubscriber(this.host);
    this.msgCenter.subscribe(MsgId.MSG_TEST, this);
  }
}
