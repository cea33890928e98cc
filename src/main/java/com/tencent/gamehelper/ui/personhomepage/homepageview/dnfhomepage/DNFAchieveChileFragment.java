/*
 * Shows a role's achievement list on the DNF personal page. requestAchieve() runs when the view is
 * built and on refreshData, onRoleChanged and onRefresh. It sends a GetAchieveScene for the base
 * class's userId and roleId, or shows the empty image when either is 0. The reply is handled on
 * the UI thread: each entry of its "data" array becomes an AchieveItem, the adapter is refilled,
 * and the ListView's height is set to the sum of its rows. Each row shows three icon/label/value
 * slots, a date, a grade icon and a percentage, and a tap reports the item's url.
 */
package com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.base.annotation.view.LayoutId;
import com.tencent.base.ui.BaseListAdapter;
import com.tencent.base.ui.BaseViewHolder;
import com.tencent.common.log.TLog;
import com.tencent.common.util.UiHandler;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.netscene.GetAchieveScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.utils.CardReporter;
import com.tencent.gamehelper.utils.ViewId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 名称：DNFAchieveChileFragment
 * 描述：DNF个人中心的成就界面
 */
public class DNFAchieveChileFragment extends DNFBaseChileFragment {

    private static final String TAG2 = "jdoe|" + DNFAchieveChileFragment.class.getSimpleName();

    private ListView listView;
    private AchieveAdapter adapter;
    /**
     * Created in onCreate, before onCreateView sends the first request. It is cleared and refilled
     * on each successful reply and handed to the adapter.
     */
    private List<AchieveItem> achieveList;
    private ImageView emptyView;
    private TextView bottomText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        achieveList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dnf_achieve, container, false);

        listView = (ListView) root.findViewById(R.id.lv_achieve);
        emptyView = (ImageView) root.findViewById(R.id.iv_empty);
        adapter = new AchieveAdapter();
        listView.setAdapter(adapter);

        bottomText = (TextView) root.findViewById(R.id.tv_bottom);

        // The first request is sent here rather than in onCreate because the zero-id branch of
        // requestAchieve touches emptyView, listView and bottomText, which exist only after
        // inflation.
        requestAchieve();

        return root;
    }

    @Override
    public void refreshData() {
        requestAchieve();
    }

    @Override
    public void onRoleChanged() {
        requestAchieve();
    }

    @Override
    public void onRefresh() {
        requestAchieve();
    }

    private void requestAchieve() {
        // Both ids come from the fragment arguments or from later updateRole and setUserId calls.
        // If either is 0, the empty image is shown and no request is made.
        if (userId == 0 || roleId == 0) {
            TLog.e(TAG2, "user id or role id = 0");
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            bottomText.setVisibility(View.GONE);
            return;
        }
        GetAchieveScene scene = new GetAchieveScene(userId, roleId);
        scene.setCallback(achieveCallback);
        TLog.d(TAG2, "DNFGetAchieveScene begin request, userid =" + userId + " roleid="+roleId);
        NetSceneQueue.getInstance().enqueue(scene);
    }

    /**
     * Kept as a field so every request reuses the same listener; each reply replaces the whole
     * list.
     */
    OnNetEndListener achieveCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int netType, final int errCode, final String errMsg, final JSONObject rsp, Object data) {
            //切到UI线程刷新列表
            UiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // When isDetached() or isDestroyedOrFinishing() reports true, the reply is
                    // dropped and the views are left alone.
                    if (isDetached() || isDestroyedOrFinishing()) {
                        return;
                    }

                    // On a network or server error, the rows already shown stay and only errMsg is
                    // shown as a toast.
                    if (netType != 0 || errCode != 0) {
                        showToast(errMsg);
                        return;
                    }

                    JSONArray list = rsp.optJSONArray("data");
                    // A reply without a "data" array also keeps the rows already shown. An empty
                    // array, by contrast, clears the list and shows the empty image.
                    if (list == null) {
                        TLog.w(TAG2, "DNFGetAchieveScene rsp, data is null");
                        return;
                    }

                    TLog.d(TAG2, "DNFGetAchieveScene rsp, data="+list.toString());

                    achieveList.clear();

                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        // A non-object entry still adds an AchieveItem with null fields and value
                        // 0, so the row count always equals the array length.
                        AchieveItem aItem = new AchieveItem(item);
                        achieveList.add(aItem);
                    }

                    if (achieveList.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        bottomText.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        bottomText.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                    adapter.setData(achieveList);

                    //以下处理适应高度
                    int totalHeight = 0;
                    // Each row is built through the adapter and measured with spec 0, which is
                    // MeasureSpec.UNSPECIFIED with size 0, and the heights are summed. Giving the
                    // ListView that total lays out every row at once instead of scrolling inside
                    // it. For three rows of 120 px, the list becomes 360 px tall.
                    for (int i = 0, len = adapter.getCount(); i < len; i++) { //len = count of ListView
                        View listItem = adapter.getView(i, null, listView);
                        listItem.measure(0, 0); //计算子项View 的宽高
                        totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
                    }

                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = totalHeight;
                    listView.setLayoutParams(params);
                }
            });
        }
    };

    /**
     * Maps a grade string to its drawable. Any other value, including null or empty, gives 0; the
     * isEmpty check keeps a null string out of the switch.
     */
    private int getGradeIcon(String rank) {
        int res = 0;
        if (!TextUtils.isEmpty(rank)) {
            switch (rank) {
                case "A":
                    res = R.drawable.dnf_num_a;
                    break;
                case "B":
                    res = R.drawable.dnf_num_b;
                    break;
                case "C":
                    res = R.drawable.dnf_num_c;
                    break;
                case "S":
                    res = R.drawable.dnf_num_s;
                    break;
                case "SS":
                    res = R.drawable.dnf_num_ss;
                    break;
                case "SSS":
                    res = R.drawable.dnf_num_sss;
                    break;
            }
        }
        return res;
    }

    /**
     * One achievement row parsed from a reply entry. Slots 1 to 3 take the first three objects of
     * its "list" array in order. Missing entries leave their slots null and extra entries are
     * ignored. date, level and url are empty strings and value is 0 when their keys are absent, as
     * optString and optInt give. A null entry leaves every field unset.
     */
    private static class AchieveItem {
        String url;
        String icon1;
        String text1;
        String name1;
        String icon2;
        String text2;
        String name2;
        String icon3;
        String text3;
        String name3;
        String date;
        String level;
        int value;

        public AchieveItem(JSONObject item) {
            if (item == null) {
                return;
            }
            JSONArray list = item.optJSONArray("list");
            if (list != null) {
                if (list.length() >= 1) {
                    icon1 = list.optJSONObject(0).optString("icon");
                    text1 = list.optJSONObject(0).optString("text");
                    name1 = list.optJSONObject(0).optString("name");
                }
                if (list.length() >= 2) {
                    icon2 = list.optJSONObject(1).optString("icon");
                    text2 = list.optJSONObject(1).optString("text");
                    name2 = list.optJSONObject(1).optString("name");
                }
                if (list.length() >= 3) {
                    icon3 = list.optJSONObject(2).optString("icon");
                    text3 = list.optJSONObject(2).optString("text");
                    name3 = list.optJSONObject(2).optString("name");
                }
            }
            date = item.optString("date");
            level = item.optString("level");
            value = item.optInt("val");
            url = item.optString("url");
        }
    }

    /**
     * Slot 1 goes to the equip views, slot 2 to gold and slot 3 to enhance. value is shown with a
     * percent sign, so 85 becomes "85%".
     */
    private class AchieveAdapter extends BaseListAdapter<AchieveViewHolder, AchieveItem> {
        @Override
        public void bindView(AchieveViewHolder vh, final AchieveItem data, int position) {
            if (vh == null || data == null) {
                return;
            }

            ImageLoader.getInstance().displayImage(data.icon1, vh.equipIcon);
            vh.equipLabel.setText(data.text1);
            vh.equipValue.setText(data.name1);

            ImageLoader.getInstance().displayImage(data.icon2, vh.goldIcon);
            vh.goldLabel.setText(data.text2);
            vh.goldValue.setText(data.name2);

            ImageLoader.getInstance().displayImage(data.icon3, vh.enhanceIcon);
            vh.enhanceLabel.setText(data.text3);
            vh.enhanceValue.setText(data.name3);

            vh.date.setText(data.date);
            vh.levelIcon.setImageResource(getGradeIcon(data.level));
            vh.rate.setText(data.value + "%");

            // The report depends on who owns the page. On the user's own page, url and roleId are
            // sent; on another user's page, roleData is sent as well.
            vh.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMyHomepage()) {
                        CardReporter.reportSelf(data.url, roleId);
                    } else {
                        CardReporter.reportOther(roleData, data.url, roleId);
                    }
                }
            });
        }
    }

    @LayoutId(value = R.layout.layout_dnf_achieve_node)
    public static class AchieveViewHolder extends BaseViewHolder {
        @ViewId(value = R.id.ll_item)
        public ViewGroup itemLayout;

        @ViewId(value = R.id.iv_equip)
        public ImageView equipIcon;
        @ViewId(value = R.id.tv_equip_string)
        public TextView equipLabel;
        @ViewId(value = R.id.tv_equip)
        public TextView equipValue;

        @ViewId(value = R.id.iv_gold)
        public ImageView goldIcon;
        @ViewId(value = R.id.tv_gold_string)
        public TextView goldLabel;
        @ViewId(value = R.id.tv_gold)
        public TextView goldValue;

        @ViewId(value = R.id.iv_enhance)
        public ImageView enhanceIcon;
        @ViewId(value = R.id.tv_enhance_string)
        public TextView enhanceLabel;
        @ViewId(value = R.id.tv_enhance)
        public TextView enhanceValue;

        @ViewId(value = R.id.tv_date)
        public TextView date;

        @ViewId(value = R.id.iv_level)
        public ImageView levelIcon;

        @ViewId(value = R.id.tv_rate)
        public TextView rate;
    }
}
