/*
 * Shows a swipeable full-screen preview of chat images passed in the intent and lets the user send
 * one of them back to the caller. The pager adapter builds a PhotoView page for each ImgUri in
 * imageList, and the page listener keeps the "n/total" title in step. The check box enables or
 * disables the send button, and send returns the current page index as the activity result.
 * Tapping an image or the back control closes the screen without setting a result.
 */
package com.tencent.gamehelper.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.gamehelper.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ChatPreviewImageActivity extends Activity implements View.OnClickListener
{
    @ViewId(value = R.id.viewpager)
    private ViewPager viewPager;
    @ViewId(value = R.id.checkbox)
    private CheckBox checkBox;
    @ViewId(value = R.id.chat_action_send)
    private TextView sendButton;
    @ViewId(value = R.id.tv_title)
    private TextView titleView;

    private List<ImgUri> imageList = new ArrayList<ImgUri>();

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Send is enabled only while the box is checked.
            if (isChecked) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }
    };

    private PagerAdapter pagerAdapter = new PagerAdapter()
    {
        @Override
        public int getCount()
        {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Each page is built fresh; the inflated root is both added to the container and
            // returned as the page key, which is why isViewFromObject compares identity and
            // destroyItem removes that same view.
            final ImgUri imgUri = imageList.get(position);
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.photo_view, null);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.photoview_widget);
            imageView.setOnClickListener(photoClickListener);
            imageView.reset();
            imageView.loadImage(imgUri);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged after imageList
            // is replaced rebuilds all pages.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId()) {
                case R.id.photoview_widget:
                {
                    finish();
                    break;
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            // position is 0-based, so the third of five images shows "3/5".
            titleView.setText((position + 1) + "/" + imageList.size());
        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_chat_preview_image);
        // initViews comes first because it injects titleView and attaches the adapter, both used
        // in loadIntentData.
        initViews();
        loadIntentData();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Applying the fade here also animates the exit.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//退出时显示动画
    }

    private void initViews()
    {
        ViewInjector.inject(this).injectViews();

        checkBox.setOnCheckedChangeListener(checkedChangeListener);

        sendButton.setOnClickListener(this);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        // title_view and bottom_view are registered, but they match no case in onClick, so their
        // clicks do nothing.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.title_view).setOnClickListener(this);
        findViewById(R.id.bottom_view).setOnClickListener(this);
    }

    private void loadIntentData()
    {
        Intent intent = getIntent();
        // Replaces the initial empty list; a missing extra yields null, which is replaced below
        // with an empty list so the adapter and title never see null.
        imageList = (ArrayList<ImgUri>) intent.getSerializableExtra("CHAT_IMG_PREVIEW_DATA");
        int currentItem = intent.getIntExtra("CHAT_IMG_PREVIEW_INDEX", 0);
        // Negative indices are clamped to 0; ViewPager itself clamps an index past the end to the
        // last page.
        if (currentItem < 0) {
            currentItem = 0;
        }

        if (imageList == null) {
            imageList = new ArrayList<ImgUri>();
        }

        // The adapter must learn of the new list before setCurrentItem, or the pager would still
        // report zero pages.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentItem);
        // Read back from the pager so a clamped index is shown correctly: index 7 with 3 images
        // shows "3/3", and an empty list shows "0/0".
        int shownItem = imageList.isEmpty() ? 0 : viewPager.getCurrentItem() + 1;
        titleView.setText(shownItem + "/" + imageList.size());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.back:
            {
                finish();
                break;
            }
            case R.id.chat_action_send:
            {
                Intent intent = new Intent();
                // Returns the page being viewed as CHAT_IMG_SELECTED_INDEX with RESULT_OK.
                intent.putExtra("CHAT_IMG_SELECTED_INDEX", viewPager.getCurrentItem());
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
        }
    }
}
