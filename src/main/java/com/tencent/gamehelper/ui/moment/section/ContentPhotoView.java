/*
 * Shows a feed item's text and a grid of one to nine thumbnail images. bindSection subscribes to
 * MSG_TEST and sets the text line limit from the page type. bindItem fills the text and defers a
 * check that makes cut-off text open the single-moment page, then hands the thumbnail lists to
 * layoutPhotos. layoutPhotos builds the image views through a chain of add* helpers, where larger
 * counts first call a smaller helper and then add their own cells. It then sizes the container,
 * loads the thumbnails and records the original URLs in imageUris. onClick reads imageUris by the
 * tapped view's id minus 10000.
 */
package com.tencent.gamehelper.ui.moment.section;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.FeedPageState;
import com.tencent.gamehelper.ui.moment.SingleMomentActivity;
import com.tencent.gamehelper.ui.moment.model.FeedImageInfo;
import com.tencent.gamehelper.ui.moment.msgcenter.MessageListener;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgId;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgListenerRegistry;
import com.tencent.gamehelper.ui.moment.msgcenter.MsgSubscriber;
import com.tencent.gamehelper.utils.CommonUtils;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ContentBaseView and acts as the click listener for every photo cell and as a message
 * listener.
 */
public class ContentPhotoView extends ContentBaseView<FeedItem> implements View.OnClickListener, MessageListener {
    private Context context = null;
    private RelativeLayout picContainer = null;
    private TextView contentText = null;
    /**
     * Rebuilt on every layoutPhotos call, sized to the photo count, so element i belongs to the
     * view with id 10000 + i.
     */
    private ImageView[] photoViews = null;
    private RelativeLayout.LayoutParams[] photoParams = null;
    /**
     * Filled at the same index i as photoViews so onClick can open the viewer at the tapped photo.
     */
    private ArrayList<ImgUri> imageUris = new ArrayList<ImgUri>();
    private MyImageLoader imageLoader = null;
    /**
     * Cell size in pixels: a 90dp square for grids, or the fitted size of a single photo.
     */
    private int photoHeight = 0;
    private int photoWidth = 0;
    private FeedPageState sectionData;
    private MsgSubscriber msgCenter;

    public ContentPhotoView(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.feed_content_photo_view, this, true);

        picContainer = (RelativeLayout) view.findViewById(R.id.pic_content);
        contentText = (TextView) view.findViewById(R.id.textView_content);
        imageLoader = MyImageLoader.getLoader(this.context, MyImageLoader.Type.FREQUENT);
    }

    @Override
    public void bindSection(MsgListenerRegistry host, FeedPageState sectionData) {
        setupMsgCenter(host);
        // Stored because bindItem's click handler reads sceneType from this state later.
        this.sectionData = sectionData;
        // 页面类型为3时允许显示更多行
        if (this.sectionData.pageType == 3) {
            contentText.setMaxLines(24);
        } else {
            contentText.setMaxLines(8);
        }
    }

    @Override
    protected void setupMsgCenter(MsgListenerRegistry host) {
        this.host = host;
        msgCenter = new MsgSubscriber(this.host);
        msgCenter.subscribe(MsgId.MSG_TEST, this);
    }

    @Override
    public void bindItem(final FeedItem feedItem) {
        FeedImageInfo info = (FeedImageInfo) feedItem.contentForm;
        if (info.textSpan != null && !TextUtils.isEmpty(info.textSpan)) {
            contentText.setText(info.textSpan);
            // Posted so that it runs after the TextView has laid out the new text; before layout
            // getLayout can be null and the line count is not final.
            contentText.post(new Runnable() {
                @Override
                public void run() {
                    // Only text laid out in exactly eight lines is checked; getEllipsisCount(7)
                    // reads the eighth line (zero-based index 7), and a count above zero means the
                    // text was cut there.
                    if (contentText.getLineCount() == 8 && contentText.getLayout() != null) {
                        int ellipsisCount = contentText.getLayout().getEllipsisCount(7);
                        if (ellipsisCount > 0) {
                            contentText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens the single-moment page with the scene, the feed's game
                                    // id and the feed id so the full text can be shown.
                                    Intent intent = new Intent(context, SingleMomentActivity.class);
                                    intent.putExtra("scene", sectionData.sceneType);
                                    intent.putExtra("feedGameId", feedItem.f_gameId);
                                    intent.putExtra("feedId", feedItem.f_feedId);
                                    context.startActivity(intent);
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // Empty or null text takes no space, so the photo grid, which is laid out BELOW the
            // text view, moves up.
            contentText.setVisibility(GONE);
        }

        // No thumbnails means no grid is built; info.thumbs must not be null.
        if (info.thumbs.size() > 0) {
            // The reported width and height are used only when there is a single photo.
            layoutPhotos(info.thumbs.size(), info.width, info.height, info.thumbs, info.originals);
        }
    }


    @Override
    public void onMessage(MsgId msgId, Object message) {

    }

    @Override
    public void onClick(View view) {
        ArrayList<ImgUri> imgs = imageUris;
        // 图片id从10000开始，减去后得到下标
        CommonUtils.openPhotoViewer(context, imgs, view.getId() - 10000, 2, false, false);
    }

    /**
     * total must be between 1 and 9 to match a case. The container width is columns × cell +
     * (columns − 1) × margin, and the height uses the same rule for rows. Example: a 90dp cell at
     * density 3 is 270px; with a 12px margin, three columns give 3 × 270 + 2 × 12 = 834px.
     */
    private void layoutPhotos(int total, int wors, int hai, List<String> thumbs, List<String> originals) {
        photoViews = new ImageView[total];
        photoParams = new RelativeLayout.LayoutParams[total];
        // Grid spacing comes from a dimension resource and is truncated to whole pixels.
        int margin = (int) context.getResources().getDimension(R.dimen.moment_gridview_space);

        photoWidth = ImageOptions.dp2px(context, 90);
        photoHeight = photoWidth;

        // A copy of the container's current params, placed below the text view, is resized per
        // case and then set back on the container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(picContainer.getLayoutParams());
        layoutParams.addRule(RelativeLayout.BELOW, R.id.textView_content);

        switch (total) {
            case 1:
                // Only a single photo keeps its aspect ratio, so it is fitted before the view is
                // created with that size.
                fitPhotoSize(wors, hai);
                addFirstPhoto();
                layoutParams.width = photoWidth;
                layoutParams.height = photoHeight;
                picContainer.setLayoutParams(layoutParams);
                break;
            case 2:
                addSecondPhoto(margin);
                layoutParams.width = photoWidth * 2 + margin;
                layoutParams.height = photoHeight;
                picContainer.setLayoutParams(layoutParams);
                break;
            case 3:
                addThirdPhoto(margin);
                layoutParams.width = photoWidth * 3 + margin * 2;
                layoutParams.height = photoHeight;
                picContainer.setLayoutParams(layoutParams);
                break;
            // Four photos form a 2×2 grid, so the container is two cells wide and two cells high.
            case 4:
                addPhotosUpTo4(margin);
                layoutParams.width = photoWidth * 2 + margin;
                layoutParams.height = photoHeight * 2 + margin;
                picContainer.setLayoutParams(layoutParams);
                break;
            case 5:
                // Five photos are laid out as a row of three over a row of two, so the container
                // keeps the three-column width.
                addPhotosUpTo5(margin);
                layoutParams.width = photoWidth * 3 + margin * 2;
                layoutParams.height = photoHeight * 2 + margin;
                picContainer.setLayoutParams(layoutParams);
                break;
            case 6:
                addPhotosUpTo6(margin);
                layoutParams.width = photoWidth * 3 + margin * 2;
                layoutParams.height = photoHeight * 2 + margin;
                picContainer.setLayoutParams(layoutParams);
                break;
            case 7:
                // Seven to nine photos use three rows, and the third row is anchored below photo
                // index 3.
                addPhotosUpTo7(margin);
                layoutParams.width = photoWidth * 3 + margin * 2;
                layoutParams.height = photoHeight * 3 + margin * 2;
                picContainer.setLayoutParams(layoutParams);
                break;
            case 8:
                addPhotosUpTo8(margin);
                layoutParams.width = photoWidth * 3 + margin * 2;
                layoutParams.height = photoHeight * 3 + margin * 2;
                picContainer.setLayoutParams(layoutParams);
                break;
            case 9:
                addPhotosUpTo9(margin);
                layoutParams.width = photoWidth * 3 + margin * 2;
                layoutParams.height = photoHeight * 3 + margin * 2;
                picContainer.setLayoutParams(layoutParams);
                break;
        }
        // Every cell gets this view as its click listener and a center-crop scale. It loads its
        // thumbnail, and its original URL is inserted at the same index; originals must have at
        // least total entries.
        for (int i = 0; i < total; ++i) {
            photoViews[i].setOnClickListener(this);
            photoViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(thumbs.get(i), photoViews[i], MyImageLoader.defaultOptions);
            imageUris.add(i, new ImgUri("" + i, originals.get(i)));
        }
    }

    /**
     * 调整photo的宽和高
     */
    private void fitPhotoSize(int worin, int haiin) {
        // Scales the longer side down to at most 260dp while keeping the ratio, and floors the
        // shorter side at 45dp. Example at density 1: 1000×200 becomes 260×52, and 1000×100
        // becomes 260×45.
        int maxWH = ImageOptions.dp2px(context, 260);
        int minWH = ImageOptions.dp2px(context, 90);

        photoWidth = worin;
        photoHeight = haiin;
        if (worin > haiin) { //横着的照片
            if (worin > maxWH) {
                photoWidth = maxWH;
                photoHeight = (int) ((double) photoWidth / worin * haiin);
                if (photoHeight < minWH / 2) {
                    photoHeight = minWH / 2;
                }
            }
        } else {
            // Portrait and square images land here, with height as the side that is capped.
            if (haiin > maxWH) {
                photoHeight = maxWH;
                photoWidth = (int) ((double) photoHeight / haiin * worin);
                if (photoWidth < minWH / 2) {
                    photoWidth = minWH / 2;
                }
            }
        }
        // Grows the photo to a 90dp square only when both sides are under 90dp. For example, 60×40
        // becomes 90×90, but 200×50 stays 200×50.
        if (photoWidth < minWH && photoHeight < minWH) {
            photoWidth = minWH;
            photoHeight = minWH;
        }
    }

    /**
     * Photo 0 sits at the top-left with id 10000; every other cell's RIGHT_OF or BELOW rule leads
     * back to it.
     */
    private void addFirstPhoto() {
        photoViews[0] = new ImageView(context);
        photoViews[0].setId(10000);
        photoParams[0] = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        photoViews[0].setLayoutParams(photoParams[0]);
        picContainer.addView(photoViews[0], photoParams[0]);
    }

    /**
     * Builds photo 0 first so that the RIGHT_OF rule can reference its id.
     */
    private void addSecondPhoto(int margin) {
        addFirstPhoto();
        photoViews[1] = new ImageView(context);
        photoViews[1].setId(10001);
        photoParams[1] = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        photoParams[1].leftMargin = margin;
        photoParams[1].addRule(RelativeLayout.RIGHT_OF, photoViews[0].getId());
        photoViews[1].setLayoutParams(photoParams[1]);
        picContainer.addView(photoViews[1], photoParams[1]);
    }

    /**
     * Completes a row of three, each cell one margin right of the previous one.
     */
    private void addThirdPhoto(int margin) {
        addSecondPhoto(margin);
        photoViews[2] = new ImageView(context);
        photoViews[2].setId(10002);
        photoParams[2] = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        photoParams[2].leftMargin = margin;
        photoParams[2].addRule(RelativeLayout.RIGHT_OF, photoViews[1].getId());
        photoViews[2].setLayoutParams(photoParams[2]);
        picContainer.addView(photoViews[2], photoParams[2]);
    }

    /**
     * Reuses the first row of two and starts a second row: index 2 sits below photo 0, and index 3
     * sits below photo 0 and right of index 2.
     */
    private void addPhotosUpTo4(int margin) {
        addSecondPhoto(margin);
        photoViews[2] = new ImageView(context);
        photoViews[2].setId(10002);
        photoParams[2] = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        photoParams[2].topMargin = margin;
        photoParams[2].addRule(RelativeLayout.BELOW, photoViews[0].getId());
        photoViews[2].setLayoutParams(photoParams[2]);
        picContainer.addView(photoViews[2], photoParams[2]);

        photoViews[3] = new ImageView(context);
        photoViews[3].setId(10003);
        photoParams[3] = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        photoParams[3].topMargin = margin;
        photoParams[3].leftMargin = margin;
        photoParams[3].addRule(RelativeLayout.BELOW, photoViews[0].getId());
        photoParams[3].addRule(RelativeLayout.RIGHT_OF, photoViews[2].getId());
        photoViews[3].setLayoutParams(photoParams[3]);
        picContainer.addView(photoViews[3], photoParams[3]);
    }

    /**
     * Builds a full first row of three, then starts a second row below photo 0 with indexes 3 and
     * 4.
     */
    private void addPhotosUpTo5(int margin) {
        addThirdPhoto(margin);
        photoViews[3] = new ImageView(context);
        photoViews[3].setId(10003);
        photoParams[3] = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        photoParams[3].topMargin = margin;
        photoParams[3].addRule(RelativeLayout.BELOW, photoViews[0].getId());
        photoViews[3].setLayoutParams(photoParams[3]);
        picContainer.addView(photoViews[3], photoParams[3]);

        photoViews[4] = new ImageView(context);
        photoViews[4].setId(10004);
        photoParams[4] = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        photoParams[4].topMargin = margin;
        photoParams[4].leftMargin = margin;
        photoParams[4].addRule(RelativeLayout.BELOW, photoViews[0].getId());
        photoParams[4].addRule(RelativeLayout.RIGHT_OF, photoViews[3].getId());
        photoViews[4].setLayoutParams(photoParams[4]);
        picContainer.addView(photoViews[4], photoParams[4]);
    }

    /**
     * Completes the second row by adding index 5 right of index 4.
     */
    private void addPhotosUpTo6(int margin) {
        addPhotosUpTo5(margin);
        photoViews[5] = new ImageView(context);
        photoViews[5].setId(10005);
        photoParams[5] = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        photoParams[5].topMargin = margin;
        photoParams[5].leftMargin = margin;
        photoParams[5].addRule(RelativeLayout.BELOW, photoViews[0].getId());
        photoParams[5].addRule(RelativeLayout.RIGHT_OF, photoViews[4].getId());
        photoViews[5].setLayoutParams(photoParams[5]);
        picContainer.addView(photoViews[5], photoParams[5]);
    }

    /**
     * Starts a third row with index 6 below index 3; all cells share one height, so that row is
     * one cell and one margin below the second row.
     */
    private void addPhotosUpTo7(int margin) {
        addPhotosUpTo6(margin);
        photoViews[6] = new ImageView(context);
        photoViews[6].setId(10006);
        photoParams[6] = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        photoParams[6].topMargin = margin;
        photoParams[6].addRule(RelativeLayout.BELOW, photoViews[3].getId());
        photoViews[6].setLayoutParams(photoParams[6]);
        picContainer.addView(photoViews[6], photoParams[6]);
    }

    /**
     * Adds index 7 to the third row, right of index 6 and below index 3.
     */
    private void addPhotosUpTo8(int margin) {
        addPhotosUpTo7(margin);
        photoViews[7] = new ImageView(context);
        photoViews[7].setId(10007);
        photoParams[7] = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        photoParams[7].topMargin = margin;
        photoParams[7].leftMargin = margin;
        photoParams[7].addRule(RelativeLayout.BELOW, photoViews[3].getId());
        photoParams[7].addRule(RelativeLayout.RIGHT_OF, photoViews[6].getId());
        photoViews[7].setLayoutParams(photoParams[7]);
        picContainer.addView(photoViews[7], photoParams[7]);
    }

    /**
     * Adds index 8 to finish the 3×3 grid, right of index 7 and below index 3.
     */
    private void addPhotosUpTo9(int margin) {
        addPhotosUpTo8(margin);
        photoViews[8] = new ImageView(context);
        photoViews[8].setId(10008);
        photoParams[8] = new RelativeLayout.LayoutParams(photoWidth, photoHeight);
        photoParams[8].topMargin = margin;
        photoParams[8].leftMargin = margin;
        photoParams[8].addRule(RelativeLayout.BELOW, photoViews[3].getId());
        photoParams[8].addRule(RelativeLayout.RIGHT_OF, photoViews[7].getId());
        photoViews[8].setLayoutParams(photoParams[8]);
        picContainer.addView(photoViews[8], photoParams[8]);
    }
}
