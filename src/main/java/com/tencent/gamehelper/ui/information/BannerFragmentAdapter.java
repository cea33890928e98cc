/*
 * Feeds a view pager with one fragment per banner. Each fragment's arguments are a copy of the
 * shared base bundle plus the banner's JSON and its one-based indicator index. With two or more
 * banners the pager reports a million pages and maps each position back with a modulo, so swiping
 * seems endless; with one or none it reports the real count. getRealPosition picks the banner and
 * getPagePosition picks the indicator dot; the two differ only when the list is duplicated.
 */
package com.tencent.gamehelper.ui.information;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.stats.StatReporter;

import java.util.List;

import master.flame.danmaku.danmaku.util.ButtonHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages the banners above an information list, looping when there is more than one. The banners
 * list may hold the real banners twice (setDuplicated), so a two-banner loop has pages to swipe
 * through; the indicator then counts the real ones.
 */
public class BannerFragmentAdapter extends FragmentStatePagerAdapter implements CirclePagerAdapter {

    private List<JSONObject> banners;
    private Bundle baseArguments;
    /**
     * True when banners holds the real banners twice; getPageCount then halves the size, so the
     * indicator shows the real count.
     */
    private boolean duplicated;

    public BannerFragmentAdapter(FragmentManager fm, List<JSONObject> banners, Bundle baseArguments) {
        super(fm);
        this.banners = banners;
        this.baseArguments = baseArguments;
    }

    public void setDuplicated(boolean duplicated) {
        this.duplicated = duplicated;
    }

    /**
     * Width of the indicator drawn over the banners; the banner title keeps clear of it.
     */
    public void setIndicatorWidth(int width) {
        // Written into the shared base bundle, so it reaches only fragments created after this
        // call; each fragment adds it to its title's right padding.
        baseArguments.putInt("indicatorWidth", width);
    }

    @Override
    public int getRealPosition(int position) {
        int count = banners.size();
        // The zero check guards the modulo against an empty list. Example: with 3 banners,
        // position 7 gives 1.
        return count == 0 ? 0 : position % count;
    }

    @Override
    public int getPagePosition(int position) {
        int count = getPageCount();
        // Example: 4 entries duplicated from 2 banners, position 7: real position 3, page 3 % 2 =
        // 1, so a copy lights the same dot as its original.
        return count == 0 ? 0 : getRealPosition(position) % count;
    }

    @Override
    public int getPageCount() {
        return duplicated ? banners.size() / 2 : banners.size();
    }

    @Override
    public int getCount() {
        // Makes the loop practically endless for two or more banners, because positions past the
        // list wrap through getRealPosition. A single banner gets one page and does not scroll.
        return banners.size() > 1 ? 1000000 : banners.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the pager to drop and rebuild every page on notifyDataSetChanged, so new banners
        // replace old fragments instead of keeping their stale arguments.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        BannerFragment fragment = new BannerFragment();
        // A copy of the base bundle, so one page's data and index never leak into other pages.
        Bundle args = new Bundle(baseArguments);
        // Passed as a JSON string because a bundle cannot hold a JSONObject; the fragment parses
        // it back.
        args.putString("data", String.valueOf(banners.get(getRealPosition(position))));
        // One-based index; it is reported with the click stats.
        args.putInt("index", getPagePosition(position) + 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * One banner: its image ("icon") and title ("title"); a tap runs its button action.
     */
    public static class BannerFragment extends Fragment implements View.OnClickListener {
        /**
         * Parsed in onCreateView and read again by onClick, so a click depends on the view having
         * been created.
         */
        private JSONObject banner;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.information_banner_item, container, false);
            Bundle args = getArguments();
            try {
                banner = new JSONObject(args.getString("data"));
            } catch (JSONException | NullPointerException e) {
                banner = new JSONObject();
            }
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(banner.optString("title"));
            // Keeps the title text clear of the indicator by adding indicatorWidth, which is 0
            // when never set, to the layout's right padding.
            title.setPadding(title.getPaddingLeft(), title.getPaddingTop(),
                    title.getPaddingRight() + args.getInt("indicatorWidth"), title.getPaddingBottom());
            ImageView image = (ImageView) view.findViewById(R.id.image);
            ImageLoader.getInstance().displayImage(banner.optString("icon"), image);
            image.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            Bundle args = getArguments();
            // The stat ids and positions come from the base arguments the adapter's creator
            // supplied; any missing one reads as 0.
            StatReporter.reportClick(args.getInt("eventId"), args.getInt("modId"), args.getInt("pos1"),
                    args.getInt("pos2"), args.getInt("index"), args.getLong("channelId"), banner.optString("title"));
            // The whole banner JSON is passed as the button description, so the banner's own
            // fields decide what the tap does.
            ButtonHandler.handleButtonClick(getActivity(), AccountMgr.getInstance().getCurrentGameInfo(),
                    new ButtonInfo(banner.toString()));
        }
    }
}
