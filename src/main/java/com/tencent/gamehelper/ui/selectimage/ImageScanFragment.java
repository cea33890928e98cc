/*
 * Shows a swipeable full-screen preview of local image paths from the launching intent and lets
 * the user mark images as chosen, up to a limit. loadImages reads the intent once the views exist,
 * builds previewList with selected flags and feeds it to the pager adapter, while selectedList
 * holds the chosen entries returned as the result. Page swipes, photo taps and check-mark taps all
 * end in updateCurrentPage, which keeps the counter, commit label and check mark in step with both
 * lists. The back button, hardware back key and commit button each finish the activity with
 * RESULT_OK and selectedList.
 */
package com.tencent.gamehelper.ui.selectimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.gamehelper.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ImageScanFragment extends BaseFragment implements View.OnClickListener {
    private View topBar, bottomBar, backButton;
    private TextView photoIndicator;
    private Button commitButton;
    private ImageView selectImageView;
    private ViewPager photoPager;
    /**
     * Built in the constructor and reading previewList directly, so it must be notified after
     * previewList changes, as loadImages does.
     */
    protected PagerAdapter pagerAdapter;

    /**
     * One entry per previewed path, in intent order; the isSelected flag on these entries drives
     * the check mark.
     */
    protected ArrayList<ImgUri> previewList = new ArrayList<ImgUri>();
    /**
     * Replaced by the intent's list in loadImages and sent back under IMG_RESULT_LIST on every
     * exit.
     */
    protected ArrayList<ImgUri> selectedList = new ArrayList<ImgUri>();

    /**
     * maxSelectCount caps the size of selectedList (intent value, default 9); currentPosition is
     * the page last passed to updateCurrentPage and is the page the check mark acts on.
     */
    private int maxSelectCount, currentPosition;

    /**
     * When true the commit button is hidden and toggleBars never makes the bottom bar visible.
     */
    private boolean onlyPreview = false;

    public ImageScanFragment() {
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return previewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @SuppressLint("InflateParams")
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImgUri uri = previewList.get(position);
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.image_scan_view, container, false);
                // Each page view carries a position-based tag, e.g. photoViewTag2 for the third
                // page.
                view.setTag("photoViewTag" + position);
                final PhotoView photoView = (PhotoView) view.findViewById(R.id.photoview_widget);
                photoView.setOnClickListener(photoClickListener);
                photoView.reset();
                ImgUri uri1 = new ImgUri("0", "file://" + uri.image);
                uri1.isSelected = uri.isSelected;
                photoView.loadImage(uri1, true, ImageOptions.displayOptions);
                container.addView(view);

                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Cancels any pending ImageLoader display for this page's view before it leaves
                // the container, so a load still in flight is not delivered to a removed view.
                ImageView photoView = (ImageView) ((View) object).findViewById(R.id.photoview_widget);
                ImageLoader.getInstance().cancelDisplayTask(photoView);
                container.removeView((View) object);
            }
        };
    }

    /**
     * Tapping the photo itself shows or hides both bars.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleBars();
        }
    };

    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateCurrentPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_choose_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View view) {
        topBar = view.findViewById(R.id.top_bar);
        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        photoIndicator = (TextView) view.findViewById(R.id.photo_indicator);
        commitButton = (Button) view.findViewById(R.id.commit);
        commitButton.setOnClickListener(this);

        bottomBar = view.findViewById(R.id.bottom_bar);
        selectImageView = (ImageView) view.findViewById(R.id.select_photo);
        selectImageView.setOnClickListener(this);

        photoPager = (ViewPager) view.findViewById(R.id.photo_view_pager);
        photoPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one instantiated, so nearby images
        // stay loaded while swiping.
        photoPager.setOffscreenPageLimit(3);
        photoPager.addOnPageChangeListener(pageChangeListener);

        // Must run after the views above are bound, since it drives the pager and the bars.
        loadImages();
    }

    private void loadImages() {
        selectedList = (ArrayList<ImgUri>) getActivity().getIntent().getSerializableExtra("IMG_RESULT_LIST");
        if (selectedList == null) {
            selectedList = new ArrayList<ImgUri>();
        }
        // Paths of already chosen images; each matched path is removed so it marks at most one
        // preview entry, e.g. selected [a] with preview data [a, b, a] marks only the first a.
        List<String> tempList = new ArrayList<String>();
        if (selectedList != null && selectedList.size() > 0) {
            for (ImgUri uri : selectedList) {
                tempList.add(uri.image);
            }
        }
        ArrayList<String> dataList = getActivity().getIntent().getStringArrayListExtra("IMG_PREVIEW_DATA");
        if (dataList != null && dataList.size() > 0) {
            previewList.clear();
            for (String imgPath : dataList) {
                // Preview entries are new objects, not those in selectedList; the two lists are
                // tied together only by image path.
                ImgUri uri = new ImgUri("0", imgPath);
                if (tempList.size() > 0 && tempList.contains(imgPath)) {
                    uri.isSelected = true;
                    tempList.remove(imgPath);
                }
                previewList.add(uri);
            }
        }
        maxSelectCount = getActivity().getIntent().getIntExtra("EXTRA_SELECT_COUNT", 9);
        // With no preview data the pager stays empty and the start index, preview-only flag and
        // bars are left untouched.
        if (previewList == null || previewList.size() == 0) {
            return;
        }
        pagerAdapter.notifyDataSetChanged();
        int previewIndex = getActivity().getIntent().getIntExtra("IMG_PREVIEW_INDEX", 0);
        // An index at or past the end falls back to the first page, e.g. index 5 with 3 images
        // opens page 0.
        if (previewIndex >= previewList.size()) {
            previewIndex = 0;
        }

        photoPager.setCurrentItem(previewIndex);
        onlyPreview = getActivity().getIntent().getBooleanExtra("ONLY_PREVIEW", false);
        if (onlyPreview) {
            commitButton.setVisibility(View.GONE);
        }

        // Flips both bars from their layout state and then refreshes the controls for the start
        // page.
        toggleBars();
        updateCurrentPage(previewIndex);
    }

    private void toggleBars() {
        // Each bar is flipped on its own; the bottom bar is made visible only outside preview-only
        // mode.
        if (topBar.getVisibility() == View.GONE) {
            topBar.setVisibility(View.VISIBLE);
        } else if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.GONE);
        }

        if (bottomBar.getVisibility() == View.GONE && !onlyPreview) {
            bottomBar.setVisibility(View.VISIBLE);
        } else if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
        }
        // Refreshes the controls now, since updateCurrentPage skips any bar that was hidden when
        // it last ran.
        updateCurrentPage(currentPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                Intent data = new Intent();
                data.putExtra("IMG_RESULT_LIST", selectedList);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
            break;
            case R.id.commit: {
                    // 如果没选，则先选中当前图片
                    if (selectedList.size() <= 0) {
                        // performClick runs the select_photo branch synchronously, so the current
                        // image is in selectedList, if the limit allows, before the result is
                        // built.
                        selectImageView.performClick();
                    }
                Intent resultData = new Intent();
                // Lets the caller tell a commit from a back exit, which sends the same list
                // without this flag.
                resultData.putExtra("CLICK_COMMIT_BTN", true);
                resultData.putExtra("IMG_RESULT_LIST", selectedList);
                getActivity().setResult(Activity.RESULT_OK, resultData);
                getActivity().finish();
            }
            break;
            case R.id.select_photo: {
                // Acts on the page recorded by the last updateCurrentPage call.
                ImgUri uri = previewList.get(currentPosition);
                if (uri.isSelected) {
                    // Removes the first selected entry with the same path; the loop stops right
                    // after the removal, so the list is not iterated further once modified.
                    for (ImgUri tempUri : selectedList) {
                        if (TextUtils.equals(tempUri.image, uri.image)) {
                            selectedList.remove(tempUri);
                            break;
                        }
                    }
                    uri.isSelected = false;
                    selectImageView.setBackgroundResource(R.drawable.cb_pic_normal);
                } else {
                    // With the default limit of 9, a tenth choice is refused and a toast naming
                    // the limit is shown instead.
                    if (selectedList.size() < maxSelectCount) {
                        selectedList.add(uri);
                        uri.isSelected = true;
                        selectImageView.setBackgroundResource(R.drawable.cb_pic_checked);
                    } else {
                        showToast2("最多只能选择" + maxSelectCount + "张图片");
                    }
                }
                updateCurrentPage(currentPosition);
            }
            break;
        }
    }

    private void updateCurrentPage(int position) {
        currentPosition = position;
        // Shows a 1-based counter, e.g. position 2 of 5 images is formatted with 3 and 5.
        photoIndicator.setText(getResources().getString(R.string.current_photo_indicator, (position + 1), previewList.size()));
        // Only visible bars are refreshed; hidden ones catch up when toggleBars shows them and
        // calls back here.
        if (topBar.getVisibility() == View.VISIBLE) {
            if (selectedList.size() > 0) {
                // With a selection the label carries the chosen count and the limit, e.g. 2 and 9;
                // otherwise it is the plain label.
                commitButton.setText(getString(R.string.send_button_string, "完成", selectedList.size(), maxSelectCount));
            } else {
                commitButton.setText("完成");
            }
        }
        if (bottomBar.getVisibility() == View.VISIBLE) {
            if (previewList.get(position).isSelected) {
                selectImageView.setBackgroundResource(R.drawable.cb_pic_checked);
            } else {
                selectImageView.setBackgroundResource(R.drawable.cb_pic_normal);
            }
        }
    }

    /**
     * Called by the host activity for each key-down event; only the back key ends the screen,
     * returning selectedList just as the back button does.
     */
    public void onKeyBack(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("IMG_RESULT_LIST", selectedList);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
}
