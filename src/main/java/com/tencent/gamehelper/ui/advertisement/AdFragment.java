/*
 * Shows one advertisement image as a pager page and turns a tap on it into a button action. The
 * page's JSON arrives as the "data" argument string. loadAd runs from onActivityCreated, parses
 * that string, stores the parsed JSONObject as the ImageView's tag and loads the bitmap for the ad
 * URL. The shared click listener reads the tag back, builds a ButtonInfo from it and passes it
 * with the current game to ButtonHandler.
 */
package com.tencent.gamehelper.ui.advertisement;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.utils.BitmapUtils;

import master.flame.danmaku.danmaku.util.ButtonHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AdFragment extends Fragment {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on loadAd having stored the parsed ad JSON as this view's tag; the listener
            // is attached only after that tag is set.
            JSONObject json = (JSONObject)v.getTag();
            ButtonInfo buttonInfo = new ButtonInfo(json.toString());
            GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
            ButtonHandler.handleButtonClick(getActivity(), item, buttonInfo);
            // A tap closes the whole hosting activity once the action is dispatched, not just this
            // page.
            getActivity().finish();
        }
    };
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().
            cacheInMemory(false).
            cacheOnDisc(true).
            showImageForEmptyUri(R.drawable.default_banner).
            showImageOnFail(R.drawable.default_banner).
            showImageOnLoading(R.drawable.default_banner).
            build();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.information_ad, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // loadAd needs both the arguments and the view, and onCreateView has already returned the
        // view by this point.
        loadAd();
    }

    private void loadAd() {
        // 加载广告图
        Bundle args = this.getArguments();
        View view = this.getView();
        // Without arguments or a view, the image keeps its layout content and gets no click
        // handling.
        if (args != null && view != null) {
            try {
                ImageView image = (ImageView)view.findViewById(R.id.image);
                // The "data" string is put there by AdFragmentAdapter.getItem. A malformed string
                // throws here, which skips both the tag and the listener.
                JSONObject json = new JSONObject(args.getString("data"));
                image.setTag(json);
                image.setOnClickListener(clickListener);
                String url = json.optString("sAdvertisementUrl");
                Bitmap bitmap = BitmapUtils.getBitmap(url);
                // With no cached bitmap for the URL, the layout's own image stays.
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
