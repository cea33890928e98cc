/*
 * Shows a swipeable full-screen gallery of images passed in through intent extras, opening at a
 * requested index and showing a "n / total" counter. onCreate builds the ViewPager and attaches
 * the adapter and page listener, then setupViews reads the serialized ImgUri list and the start
 * index, refreshes the adapter and moves the pager to that page. The adapter inflates one
 * PhotoView page per entry of the shared imageList, and the page listener keeps the counter in
 * step with the visible page. Tapping an image finishes the activity, and the edit and report
 * buttons each show a short toast. Contact storage events are registered on a private EventCenter2
 * and unregistered in onDestroy.
 */
package com.tencent.gamehelper.ui.main.honor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.gamehelper.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class HonnerPagerActivity extends Activity implements View.OnClickListener, EventListener{

    /**
     * Replaced in setupViews by the list from the "IMG_PREVIEW_DATA" extra, which can be null;
     * getCount reports zero pages for null, and instantiateItem and onPageSelected read the list
     * directly.
     */
    private List<ImgUri> imageList;
    private ViewPager photoPager;
    /**
     * Each page view is tagged with this prefix plus its position, so page 2 carries the tag
     * "headtag2".
     */
    private String tagPrefix = "headtag";

    private EventCenter2 eventCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These registrations last until unregisterAll in onDestroy.
        eventCenter = new EventCenter2();
        eventCenter.register(EventId.ON_STG_APPCONTACT_ADD, this);
        eventCenter.register(EventId.ON_STG_APPCONTACT_MOD, this);
        eventCenter.register(EventId.ON_STG_APPCONTACT_DEL, this);

        // Fade in for this activity and fade out for the one beneath it when the gallery opens.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setContentView(R.layout.activity_honor_photo);

        imageList = new ArrayList<>();
        photoPager = (ViewPager) findViewById(R.id.pager);
        // Ten density-independent pixels of gap between neighbouring pages, converted to pixels
        // for the current screen.
        photoPager.setPageMargin(ImageOptions.dip2px(this, 10));
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(pageChangeListener);
        // Must run after setAdapter, because setupViews notifies the adapter and moves the pager
        // to the start page.
        setupViews();
    }

    private void setupViews(){
        findViewById(R.id.rl_operate_view).setVisibility(View.VISIBLE);

        findViewById(R.id.button_report).setVisibility(View.VISIBLE);
        Button button_edit = (Button)findViewById(R.id.button_edit);
        Button button_report = (Button) findViewById(R.id.button_report);
        button_edit.setOnClickListener(this);
        button_report.setOnClickListener(this);

        // Expects an ArrayList of ImgUri; if the extra is absent the list stays null, the pager
        // shows nothing and the counter is never set.
        imageList = (ArrayList<ImgUri>) getIntent().getSerializableExtra("IMG_PREVIEW_DATA");//收到外界传入的数据列表
        if(imageList != null && imageList.size() != 0){
            pagerAdapter.notifyDataSetChanged();//列表更新提示
            int currentIndex = getIntent().getIntExtra("IMG_PREVIEW_INDEX", 0);//如果收到点击位置的数据，读取，否则默认为0
            // An index past the end falls back to the first page: index 5 with 3 images opens page
            // 0 and the title reads "1 / 3".
            if(currentIndex >= imageList.size()){
                currentIndex = 0;
            }
            photoPager.setCurrentItem(currentIndex);//从点击位置开始显示
            // The pager index is zero-based and the title is one-based.
            currentIndex = currentIndex + 1;
            updatePositionTitle(currentIndex, imageList.size());//更新位置标题
        }
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ImgUri imageUri = imageList.get(position);
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            // Inflated with no parent because container.addView attaches the page a few lines
            // below.
            View view = inflater.inflate(R.layout.photo_view, null);
            view.setTag(tagPrefix + position);
            PhotoView mPhotoView = (PhotoView) view.findViewById(R.id.photoview_widget); //显示图片
            mPhotoView.setOnClickListener(backClickListener);
            mPhotoView.reset();
            mPhotoView.loadImage(imageUri);//开始加载

            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and
            // rebuild all pages, so views built before the list arrived are not kept.
            return POSITION_NONE;//强制加载新的布局
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Position is zero-based, so selecting the third page shows "3 / total".
            updatePositionTitle(position + 1, imageList.size());//更新位置标题
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_report:
                showReportToast();
                break;
            case R.id.button_edit:
                showEditToast();
                break;
        }
    }

    //待开发
    public void showReportToast(){
        Toast.makeText(this,"待开发",Toast.LENGTH_SHORT).show();
    }

    //待开发
    public void showEditToast(){
        Toast.makeText(this,"待开发",Toast.LENGTH_SHORT).show();
    }

    private void updatePositionTitle(int position, int total){
        TextView positionTitle = (TextView) findViewById(R.id.position_title);
        positionTitle.setText(position+" / "+total);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the same fade pair as the activity pauses, which is the transition used when it
        // closes.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//设置关闭的动画效果
    }

    @Override
    public void onDestroy() {
        eventCenter.unregisterAll();
        super.onDestroy();
    }

    @Override
    public void eventProc(EventId id, Object data) {
        switch (id){
        }
    }
}
