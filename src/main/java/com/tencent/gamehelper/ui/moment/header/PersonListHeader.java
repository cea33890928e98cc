/*
 * Subclass of the horizontal header that lists persons fetched by MomentPersonListScene for the
 * host's userId and roleId. parseItems turns each element of the response's "data" array into a
 * PersonInfo. When there are one to three persons, it also computes the left margins that bindItem
 * later applies, so that the few cards spread across the screen width. A tap opens the person
 * through MomentJumpHelper and reports a stat.
 */
package com.tencent.gamehelper.ui.moment.header;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.netscene.MomentPersonListScene;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.moment.MomentJumpHelper;
import com.tencent.gamehelper.utils.DisplayUtil;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonListHeader extends HorizontalListHeader {
    /**
     * Results of this size or smaller get the spread-out layout. Larger results scroll using the
     * default margin.
     */
    private final int maxItemCount = 3;

    private int contentPadding;
    private int itemWidth;
    private int availableWidth;

    private int itemSpacing = 0;
    private int firstItemMargin = 0;
    private int itemMargin = 0;

    public PersonListHeader(Activity activity) {
        super(activity);

        itemWidth = activity.getResources().getDimensionPixelSize(R.dimen.moment_person_width);
        contentPadding = activity.getResources().getDimensionPixelSize(R.dimen.feed_content_padding);
        // Screen width minus the padding on both sides, for example 1080 - 2*30 = 1020.
        availableWidth = DisplayUtil.getScreenWidth(activity) - contentPadding * 2;
        // Default gap between cards. It stays in effect when the count exceeds maxItemCount,
        // because parseItems then leaves the margins untouched.
        itemMargin = contentPadding / 2;
    }

    @Override
    protected BaseNetScene createScene() {
        // Reads momentHost, so setMomentHost must be called before loadData.
        return new MomentPersonListScene(momentHost.userId, momentHost.roleId);
    }

    @Override
    public List<Object> parseItems(JSONObject jsonObject) {
        List<Object> list = new ArrayList<>();
        try {
            // A missing "data" key or a non-object element throws JSONException, which is caught.
            // The list then keeps whatever persons were parsed before the error.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object1 = jsonArray.getJSONObject(i);
                PersonInfo person = new PersonInfo(object1);
                list.add(person);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With only a few persons, spread them across the available width
        int itemCount = list.size();
        if (itemCount > 0 && itemCount <= maxItemCount) {
            int extraWidth = availableWidth - itemWidth * itemCount;
            // Two items share the spare width as three gaps and other counts as two. For example,
            // with availableWidth 1020 and itemWidth 200: two items give extraWidth 620 and
            // spacing 206, three give 420 and 210, and one gives 820 and 410.
            itemSpacing = itemCount == 2 ? extraWidth / 3 : extraWidth / 2;
            // A gap narrower than the content padding is dropped to 0. The first card then sits at
            // just contentPadding when there are two or fewer.
            itemSpacing = (itemSpacing >= contentPadding) ? itemSpacing : 0;

            // One or two items push the first card in by spacing plus padding (two items: 206+30 =
            // 236, one item: 440). Three items start at the edge and use 210 between cards.
            firstItemMargin = itemCount <= 2 ? itemSpacing + contentPadding : 0;
            itemMargin = itemCount >= 2 ? itemSpacing : 0;
        }
        return list;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.moment_person_header;
    }

    @Override
    public AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = adapter.getItem(position);
                // instanceof already rejects null, so this check alone guards the cast.
                if (item != null && item instanceof PersonInfo) {
                    PersonInfo p = (PersonInfo) item;
                    MomentJumpHelper.jumpToPerson(activity, momentHost, p.userId, p.jumpType);
                }
                // Reported on every tap, even when the item is not a PersonInfo.
                StatReporter.onMomentPersonClick();
            }
        };
    }

    @Override
    protected void bindItem(int position, View view, Object item) {
        if (item == null || !(item instanceof PersonInfo)) {
            return;
        }

        PersonInfo p = (PersonInfo) item;
        ImageView avatarIcon = (ImageView) ViewUtils.findView(view, R.id.avatar);
        ImageView cornerIcon = (ImageView) ViewUtils.findView(view, R.id.corner);
        ImageView sexImage = (ImageView) ViewUtils.findView(view, R.id.sex);
        TextView nameText = (TextView) ViewUtils.findView(view, R.id.name);
        RelativeLayout contentView = (RelativeLayout) ViewUtils.findView(view, R.id.content);

        nameText.setText(p.nickname);
        ImageLoader.getInstance().displayImage(p.avatar, avatarIcon, DisplayUtil.avatarOptions);
        ImageLoader.getInstance().displayImage(p.corner, cornerIcon, DisplayUtil.cornerOptions);
        // Sex 1 shows contact_male and 2 shows contact_female. Any other value clears the icon so
        // that a recycled view does not keep an old one.
        if (p.sex == 1) {
            sexImage.setImageResource(R.drawable.contact_male);
        } else if (p.sex == 2) {
            sexImage.setImageResource(R.drawable.contact_female);
        } else {
            sexImage.setImageDrawable(null);
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // A margin is written only when the relevant value is positive. Otherwise the leftMargin
        // already on the view, possibly from an earlier binding, is kept.
        if (position == 0 && firstItemMargin > 0) {
            lp.leftMargin = firstItemMargin;
        } else if (position > 0 && itemMargin > 0){
            lp.leftMargin = itemMargin;
        }
        contentView.setLayoutParams(lp);
    }

    public static class PersonInfo {
        public long userId;
        public String avatar;
        public String corner;
        public String nickname;
        public int sex;
        public int jumpType;

        /**
         * Missing keys fall back to the opt defaults of 0 and the empty string, so construction
         * never throws on absent fields.
         */
        public PersonInfo(JSONObject json) {
            userId = json.optLong("userId");
            avatar = json.optString("avatar");
            nickname = json.optString("nickname");
            sex = json.optInt("sex");
            corner = json.optString("corner");
            jumpType = json.optInt("jumpType");
        }
    }
}
