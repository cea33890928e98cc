/*
 * Full-screen advertisement carousel built from a JSON array string in the "AD_JSON" intent extra.
 * onCreate parses each ad, records a frequency code per buttonId and requires every ad image from
 * BitmapUtils. An empty extra, bad JSON or a missing image closes the page before any layout is
 * set. Otherwise it connects an AdFragmentAdapter and an indicator to an auto-scrolling pager, and
 * writes per-game preference keys that mark the ads as shown. The select button sets or clears the
 * once-only flags, and onStop and onDestroy stop the auto scrolling.
 */
package com.tencent.gamehelper.ui.advertisement;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.utils.AlarmUtil;
import com.tencent.gamehelper.utils.BitmapUtils;
import com.tencent.gamehelper.view.pagerindicator.RectanglePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 广告页
 */
public class AdvertisementActivity extends BaseActivity {
    private AutoScrollViewPager adPager;
    private RectanglePageIndicator indicator;
    private ImageView closeButton;
    private ImageView selectButton;

    private AdFragmentAdapter adapter;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private List<JSONObject> adObjects = new ArrayList<>();
    /**
     * Maps buttonId to frequency code; if two ads share a buttonId, the later one wins.
     */
    private SparseIntArray frequencies = new SparseIntArray();
    /**
     * Stays 0 when there is no current game, so the preference keys then contain 0.
     */
    private int gameId = 0;
    private boolean selected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        if (item != null) {
            gameId = item.f_gameId;
        }
        String ads = getIntent().getStringExtra("AD_JSON");
        if (TextUtils.isEmpty(ads)) {
            finish();
            return;
        }

        JSONArray array = null;
        // A JSONException sets found false, so malformed ad JSON closes the page.
        boolean found = true;
        bitmaps.clear();
        adObjects.clear();
        try {
            array = new JSONArray(ads);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                adObjects.add(obj);
                int buttonId = obj.optInt("buttonId");
                String param = obj.optString("param");
                // The frequency sits inside a nested JSON string, "param". For example,
                // {"frequent":2} gives 2, while an empty param or a missing field gives 1. A
                // malformed param throws and closes the page.
                int frequent = TextUtils.isEmpty(param) ? 1 : new JSONObject(param).optInt("frequent", 1);
                frequencies.put(buttonId, frequent);

                String url = obj.optString("sAdvertisementUrl");
                Bitmap bitmap = BitmapUtils.getBitmap(url);
                // A single ad without a bitmap stops the loop and closes the page, so the carousel
                // only appears when every image is already available.
                if (bitmap == null) {
                    found = false;
                    break;
                }
                bitmaps.add(bitmap);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            found = false;
        }

        if (found == false) {
            finish();
            return;
        }

        // The layout is set only after validation, so an early finish leaves adPager null.
        setContentView(R.layout.advertisement_layout);
        adPager = (AutoScrollViewPager) findViewById(R.id.ad_viewpager);
        adPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
        // Five seconds between automatic page turns.
        adPager.setInterval(5000);
        adPager.setAutoScrollDurationFactor(3.0);


        indicator = (RectanglePageIndicator) findViewById(R.id.ad_indicator);
        adapter = new AdFragmentAdapter(getSupportFragmentManager(), adObjects);
        adPager.setAdapter(adapter);
        indicator.setViewPager(adPager);
        adPager.startAutoScroll();

        // A single ad needs no scrolling or indicator, so both are turned off and the first page
        // is shown.
        if (array == null || array.length() <= 1) {
            adPager.stopAutoScroll();
            adPager.setCurrentItem(0);
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
            adPager.startAutoScroll();
            // Must match the virtual count returned by AdFragmentAdapter.getCount.
            int AD_COUNT = 1000000;
            // Starts near the middle of the virtual pages at a multiple of the ad count, so the
            // first ad shows and swiping works both ways. Example with 3 ads: 1000000/3 = 333333,
            // halved to 166666, times 3 gives 499998, and 499998 % 3 = 0.
            int mid = AD_COUNT / array.length();
            mid /= 2;
            adPager.setCurrentItem(mid * array.length());
        }

        // 设置不再弹出提示
        selectButton = (ImageView)findViewById(R.id.select);
        selectButton.setImageResource(R.drawable.btn_unselect);
        selected = false;
        // Opening the page records each ad as shown. Frequency 1 means once, 2 means daily (stores
        // today's date), 3 means per app start. Any other value records nothing.
        for (int i=0; i<frequencies.size(); i++) {
            int key = frequencies.keyAt(i);
            int frequeny = frequencies.get(key);
            if (frequeny == 1) {
                AppPrefs.getInstance().putBoolean("ADVERTISEMENT_ONCE_" + gameId + "_" + key, true);
            } else if (frequeny == 2) {
                AppPrefs.getInstance().putString("ADVERTISEMENT_DAILY_" + gameId + "_" + key, AlarmUtil.getTodayKey());
            } else if (frequeny == 3) {
                AppPrefs.getInstance().putBoolean("ADVERTISEMENT_START_APP_" + gameId + "_" + key, true);
            }
        }

        closeButton = (ImageView)findViewById(R.id.closebtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking marks every ad as once-only shown for this game. Unticking sets those
                // flags to false, including the ones just written on open for frequency-1 ads.
                selected = !selected;
                if (selected) {
                    selectButton.setImageResource(R.drawable.btn_select);
                    for (int i=0; i<frequencies.size(); i++) {
                        int key = frequencies.keyAt(i);
                        AppPrefs.getInstance().putBoolean("ADVERTISEMENT_ONCE_"+ gameId + "_" + key, true);
                    }
                } else {
                    selectButton.setImageResource(R.drawable.btn_unselect);
                    for (int i=0; i<frequencies.size(); i++) {
                        int key = frequencies.keyAt(i);
                        AppPrefs.getInstance().putBoolean("ADVERTISEMENT_ONCE_"+ gameId + "_" + key, false);
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // adPager is null when onCreate finished early.
        if (adPager != null) {
            adPager.stopAutoScroll();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (adPager != null) {
            adPager.stopAutoScroll();
        }
        super.onDestroy();
    }
}
