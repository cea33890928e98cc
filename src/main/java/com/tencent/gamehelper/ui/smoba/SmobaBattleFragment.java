/*
 * Shows both teams' battle rows in a list under a header with the match date, duration and map.
 * The host pushes data in through setBattles and showMatchHeader. setBattles builds the adapter
 * and its click listener on the first call and only swaps data afterwards. Row clicks expand one
 * row per team half, equipment clicks open BattleWeaponDialog, and hero and player clicks open a
 * web page or the role page. createShareBitmap renders all rows plus a footer into one image.
 */
package com.tencent.gamehelper.ui.smoba;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.chat.RoleAttributeActivity;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.smoba.data.BattleData;
import com.tencent.gamehelper.ui.smoba.data.GlobalData;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.webview.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SmobaBattleFragment extends BaseContentFragment {

    private List<BattleData> battles;
    private SmobaBattleAdapter adapter;
    private ListView listView;

    //显示比赛详细信息
    private TextView dateView,timeView,typeView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_smoba_battle,container,false);
        initViews(root);
        return root;
    }

    /**
     * A null battles list keeps the stored list. selfPos and both URL templates are used only on
     * the first call, when the adapter is built, and later calls ignore them.
     */
    public void setBattles(List<BattleData> battles,int selfPos,final String heroIconUrl,final String equiDetailUrl) {
        if(battles != null)
            this.battles = battles;
        if (adapter == null) {
            adapter = new SmobaBattleAdapter(getContext(), this.battles, R.layout.listitem_smoba_battle, new SmobaBattleAdapter.BattleItemListener() {
                @Override
                public void onRowClick(int position) {
                    List<BattleData> battles = SmobaBattleFragment.this.battles;
                    // Tapping an expanded row collapses it. Tapping any other row collapses every
                    // row in its half and then expands the tapped one.
                    if( position < battles.size()){
                        if (battles.get(position).teamEffectState) {
                            battles.get(position).teamEffectState = false;
                        } else {
                            int length = battles.size();
                            // Rows are split into halves: with 10 rows and position 7, rows 5-9
                            // are cleared and row 7 is set, so at most one row per half stays
                            // expanded.
                            if (position < length / 2) {
                                for(int i = 0;i < length/2; i++){
                                    battles.get(i).teamEffectState = false;
                                }
                            } else {
                                for(int i = length/2; i < length; i++){
                                    battles.get(i).teamEffectState = false;
                                }
                            }
                            battles.get(position).teamEffectState = true;
                        }
                        // Passing the same list back makes the adapter rebind with the changed
                        // flags.
                        adapter.setData(battles);
                    }
                }

                @Override
                public void onEquipClick(int equipType, List<Integer> equips) {
                    if(TextUtils.isEmpty(equiDetailUrl) || equips == null || equips.size() == 0){
                        return;
                    }
                    // Joins the ids with '|'; for example, [1101, 1205] gives "1101|1205".
                    StringBuffer equiIds = new StringBuffer(equips.get(0).toString());
                    for(int i = 1; i < equips.size(); i++){
                        equiIds.append("|"+String.valueOf(equips.get(i)));
                    }
                    String equiIdsStr = equiIds.toString();
                    try {
                        // '|' is encoded, giving "1101%7C1205"; if encoding fails, the raw joined
                        // ids are used.
                        equiIdsStr = URLEncoder.encode(equiIdsStr, "utf8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // No separator is added before equipType, so the base must already end where
                    // the type goes; type 2 gives base + "2/1101%7C1205".
                    String equiPath = equiDetailUrl + equipType+"/"+equiIdsStr;
                    BattleWeaponDialog battleWeaponDialog = new BattleWeaponDialog(getActivity());
                    // The URL is set before show(), because the dialog loads it in onShow.
                    battleWeaponDialog.setUrl(equiPath);
                    battleWeaponDialog.show();
                }

                @Override
                public void onHeroClick(int heroId) {
                    // Every '*' in the template becomes the hero id; heroIconUrl must not be null
                    // here.
                    String url = heroIconUrl.replace("*",String.valueOf(heroId));
                    WebViewActivity.launch(getContext(),url);
                }

                @Override
                public void onPlayerClick(int roleId) {
                    RoleAttributeActivity.launch(getContext(),roleId);
                }
            });
            adapter.setSelectedPosition(selfPos);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(this.battles);
        }
    }

    public void showMatchHeader(GlobalData data){
        if (data != null) {
            dateView.setText(data.eventTime);
            // usedTime is shown with a minutes suffix.
            timeView.setText(String.valueOf(data.usedTime) + "分钟");
            typeView.setText(data.mapName);
        }
    }

    @Override
    public void refresh() {
        if (adapter != null) {
            // refresh and onVisible only enable animation; the data itself comes from setBattles.
            adapter.enableAnimation();
        }
    }

    @Override
    protected void onVisible() {
        if (adapter != null) {
            adapter.enableAnimation();
        }
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        // Inflated against listView without attaching, so it gets ListView layout params. It is
        // added as a header here, before setBattles sets the adapter, which older ListView
        // versions require.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.layout_smoba_battle_head,listView,false);
        dateView = (TextView) headView.findViewById(R.id.tv_match_date);
        timeView = (TextView) headView.findViewById(R.id.tv_match_time);
        typeView = (TextView) headView.findViewById(R.id.tv_match_type);
        listView.addHeaderView(headView);
    }

    public Bitmap createShareBitmap() {
        // adapter stays null until the first setBattles call.
        if (listView == null || adapter == null) {
            return null;
        } else {
            //获取Listview中的所有子项视图,并计算总高度 再高宽创建bitmap
            int width = listView.getWidth();
            int itemcount = adapter.getCount();
            List<View> itemViewList = new ArrayList<>(itemcount);
            for (int i = 0; i < itemcount; i++) {
                // Only adapter rows are drawn, so the match header view is not part of the image.
                View view = adapter.getView(i, null, null);
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),0);
                view.layout(0,0,width,view.getMeasuredHeight());
                itemViewList.add(view);
            }
            int height = 0;
            for (int i = 0; i < itemViewList.size(); i++) {
                View itemView = itemViewList.get(i);
                height += itemView.getMeasuredHeight();
            }
            // Leaves 128dp below the rows for the share footer.
            height += ImageOptions.dpToPx(getContext(),128);
            Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.RGB_565);
            if (bitmap == null) {
                TGTToast.showToast("内存不够,生成分享图片错误！");
                return null;
            } else {
                //绘制底部分享视图
                Context context = getContext();
                LinearLayout shareLayout = new LinearLayout(context);
                shareLayout.setOrientation(LinearLayout.VERTICAL);
                shareLayout.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width + View.MeasureSpec.EXACTLY,ImageOptions.dpToPx(context,128));
                shareLayout.addView(new BattleBottomShareView(context),params);
                shareLayout.measure(0,0);
                shareLayout.layout(0,0,shareLayout.getMeasuredWidth(),shareLayout.getMeasuredHeight());
                //逐个画进bitmap
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                for (int i = 0; i < itemViewList.size(); i++) {
                    View itemView = itemViewList.get(i);
                    itemView.draw(canvas);
                    // Each translate moves the next row below the previous one, and the footer
                    // lands under the last row.
                    canvas.translate(0,itemView.getMeasuredHeight());
                }
                shareLayout.draw(canvas);
                return bitmap;
            }
        }
    }
}
