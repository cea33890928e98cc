/*
 * Feed item for a pk entry: a title prefixed by a small pk icon, above a large image whose height
 * follows an aspect ratio stored in the bean. setController builds the scaled icon span and a
 * second set of display options with a per-game large default image. updateTitle, which the base
 * setItem calls, uses both, so setController must come first. After binding, setItem clears the
 * cached height and resizes the image from the w and h values in the bean's f_param; this private
 * initDisplayOptions is separate from the base one, which still builds displayOptions.
 */
package com.tencent.gamehelper.ui.information.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.ui.information.InformationItem;
import com.tencent.gamehelper.ui.information.InformationAdapterParams;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.TagDrawable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoPkItemView extends InfoItemView {

    @ViewId(id = R.id.iv_pk)
    private ImageView pkImage;

    /**
     * Drawable span placed over the two pk characters of the title; built in setController.
     */
    private TagDrawable tagSpan;
    protected DisplayImageOptions displayOptions2;

    /**
     * Last computed image size; setItem zeroes the height so the size is computed again for every
     * bind.
     */
    private int cachedWidth;
    private int cachedHeight;

    public InfoPkItemView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_info_pk;
    }

    @Override
    protected int getTimeCommentViewId() {
        return R.id.info_time_comment_view;
    }

    @Override
    public void setItem(InformationItem item) {
        super.setItem(item);
        cachedHeight = 0;
        initDisplayOptions();
    }

    @Override
    protected void updateTitle() {
        if (item != null && item.bean != null && titleView != null) {
            InformationBean bean = item.bean;
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // tagPos and tagLen are the start and end offsets of the pk span: 0 and 2 without a
            // top tag, or 2 and 4 after the two-character top label.
            int tagPos = 0;
            int tagLen = 2;

            if (bean.f_isTop == 1) {
                //置顶
                addTopTag(ssb);
                tagPos = ssb.length();
                tagLen = tagPos + 2;
            }
            ssb.append("pk");
            ssb.setSpan(tagSpan, tagPos, tagLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The leading space separates the icon from the title and is written back into the
            // bean, so rebinding the same bean does not add a second space.
            if (!bean.f_title.startsWith(" ")) {
                bean.f_title = " " + bean.f_title;
            }

            ssb.append(bean.f_title);
            titleView.setText(ssb);
            // The large image loads with displayOptions2, so its placeholder is the large default
            // rather than the thumbnail one.
            ImageLoader.getInstance().displayImage(bean.f_icon, pkImage, displayOptions2);
        }
    }

    @Override
    public void setController(InformationAdapterParams controller) {
        super.setController(controller);

        ViewInjector.from(this).inject();
        titleView = (TextView) findViewById(R.id.title);

        Resources resources = context.getResources();
        // The pk drawable is decoded and scaled to a 15 dp square for the title tag.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.pk);
        int tagWidth = ImageOptions.dpToPx(context, 15);
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, tagWidth, tagWidth, true);
        tagSpan = new TagDrawable(context, newBitmap, 2);

        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        // Same per-game lookup as the base class, but with the def_info_large prefix and
        // def_info_large as the fallback.
        String imgName = "def_info_large_" + ((gameItem != null) ? gameItem.f_gameId : 0);
        int id = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
        if (id == 0) {
            id = R.drawable.def_info_large;
        }

        displayOptions2 = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(id)
                .showImageOnFail(id)
                .showImageOnLoading(id)
                .build();
    }

    private void initDisplayOptions() {
        if (pkImage != null) {

            try {
                LinearLayout.LayoutParams layoutParams = (LinearLayout
                        .LayoutParams) pkImage.getLayoutParams();
                // The size is computed for each bound item whose f_param has positive w and h.
                if (cachedWidth == 0 || cachedHeight == 0) {
                    // f_param must be a JSON object. Invalid JSON throws JSONException, which is
                    // caught below and leaves the layout params unchanged, and a missing or
                    // non-numeric w or h gives 0 and skips sizing.
                    JSONObject jsonObject = new JSONObject(this.item.bean.f_param);
                    int w = jsonObject.optInt("w");
                    int h = jsonObject.optInt("h");
                    if (w > 0 && h > 0) {
                        int imgWidth = pkImage.getWidth();
                        // Before layout the width is 0, so it is estimated as the screen width
                        // minus the image's horizontal margins and the container's horizontal
                        // padding.
                        if (imgWidth == 0) {
                            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                            LinearLayout containerLayout = (LinearLayout) findViewById(R.id
                                    .ll_pk_container);
                            int w2 = layoutParams.leftMargin + layoutParams.rightMargin +
                                    containerLayout.getPaddingLeft();
                            int w3 = w2 + containerLayout.getPaddingRight();
                            imgWidth = (metrics.widthPixels) - w3;
                        }
                        cachedWidth = imgWidth;
                        // The height keeps the source ratio: w 640, h 360 and a width of 1000 give
                        // 360 / 640 * 1000 = 562 after truncation.
                        cachedHeight = (int) ((1.0 * h / w) * cachedWidth);
                    }
                }
                if (cachedHeight > 0 && cachedWidth > 0) {
                    // The params are replaced when either dimension differs from the cached
                    // ones.
                    if (cachedHeight != layoutParams.height || cachedWidth != layoutParams.width)
                        {
                        layoutParams.width = cachedWidth;
                        layoutParams.height = cachedHeight;
                        pkImage.setLayoutParams(layoutParams);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
