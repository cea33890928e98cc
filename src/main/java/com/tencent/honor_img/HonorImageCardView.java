package com.tencent.honor_img;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A card of one honor picture: the small image (the local screenshot when there is one), the
 * hero's name and the time it was taken. choiceIcon is the selection mark the list shows in
 * manage and share modes.
 */
public class HonorImageCardView extends FrameLayout {
    public ImageView choiceIcon;
    private ImageView image;
    private TextView title;
    private TextView time;

    public HonorImageCardView(Context context) {
        this(context, null);
    }

    public HonorImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_honor_image_card, this);
        image = (ImageView) findViewById(R.id.honor_card_image);
        title = (TextView) findViewById(R.id.honor_card_title);
        time = (TextView) findViewById(R.id.honor_card_time);
        choiceIcon = (ImageView) findViewById(R.id.honor_card_choice);
    }

    public void bindData(HonorPicInfo info, DisplayImageOptions options) {
        String url = !TextUtils.isEmpty(info.f_imageSmallUrl) ? info.f_imageSmallUrl : info.f_imageUrl;
        ImageLoader.getInstance().displayImage(url, image, options);
        title.setText(!TextUtils.isEmpty(info.title) ? info.title : info.f_heroName);
        time.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(info.f_timeStamp)));
    }
}
