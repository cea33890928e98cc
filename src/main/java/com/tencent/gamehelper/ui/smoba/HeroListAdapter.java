/*
 * Turns a list of SmobaHero items into rows showing name, job, win rate, battle rate, avatar and a
 * focus button. getCount, getItem and getView all read the inherited dataList by position. The
 * paging hooks load nothing: they return no net scene, report no more pages and parse to an empty
 * list.
 */
package com.tencent.gamehelper.ui.smoba;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.SmobaHero;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.pagerlistview.PagerListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HeroListAdapter extends PagerListAdapter<SmobaHero> implements View.OnClickListener {

    public HeroListAdapter(Context context) {
        super(context);
    }

    /**
     * With no net scene, hasMore false and an empty parseItems, these paging hooks add no items of
     * their own.
     */
    @Override
    public BaseNetScene createNetScene() {
        return null;
    }

    @Override
    public boolean hasMore(JSONObject jSONObject) {
        return false;
    }

    @Override
    public List<SmobaHero> parseItems(JSONObject jSONObject) {
        return new ArrayList<>();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {

    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row order rather than the hero.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given. Otherwise one is inflated with no parent, so parent
        // layout params are not applied to it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_all_hero, null);
        }
        TextView tv_hero_name = (TextView) ViewUtils.findView(convertView,R.id.tv_hero_name);
        TextView tv_job = (TextView) ViewUtils.findView(convertView,R.id.tv_job);
        TextView tv_win_rate = (TextView) ViewUtils.findView(convertView,R.id.tv_win_rate);
        TextView tv_battle_rate = (TextView) ViewUtils.findView(convertView,R.id.tv_battle_rate);
        TextView tv_focus = (TextView) ViewUtils.findView(convertView,R.id.tv_focus);
        ImageView iv_avatar = (ImageView) ViewUtils.findView(convertView,R.id.iv_avatar);
        SmobaHero hero = (SmobaHero)getItem(position);
        tv_hero_name.setText(hero.name);
        tv_job.setText(hero.job);
        tv_win_rate.setText(hero.winRate);
        tv_battle_rate.setText(hero.battleRate);
        // A focus of 1 makes the button selected, labelled "关注", tagged with the hero and
        // clickable. Any other value shows "已关注", unselected, and clears the listener, so a
        // recycled row from a focus-1 hero does not stay clickable.
        if(hero.focus == 1) {
            tv_focus.setSelected(true);
            tv_focus.setText("关注");
            tv_focus.setTag(hero);
            tv_focus.setOnClickListener(this);
        } else {
            tv_focus.setSelected(false);
            tv_focus.setText("已关注");
            tv_focus.setOnClickListener(null);
        }
        // The avatar is loaded asynchronously by Universal Image Loader into the recycled image
        // view.
        ImageLoader.getInstance().displayImage(hero.avatar,iv_avatar);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_focus:
                break;
        }
    }
}
