/*
 * Shows honor screenshots for one tab as a list whose rows hold one or two pictures from the same
 * day. The host's arguments pick the tab, and the tab picks either the host HonorPicActivity's
 * flat picture list or one game-event group from its per-openId map. loadLocalData copies that
 * group into picInfos, buildItems pairs it into rows, and PageableFragment.onDataLoaded shows
 * them. NotificationCenter messages switch manager mode (the choice icons) and drop chosen
 * pictures, and an EventCenter event reloads the list on the UI thread.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.base.annotation.view.LayoutId;
import com.tencent.base.notification.NotificationCenter;
import com.tencent.base.notification.NotificationListener;
import com.tencent.base.ui.BaseListAdapter;
import com.tencent.base.ui.BaseViewHolder;
import com.tencent.common.log.TLog;
import com.tencent.common.util.DateFormatUtil;
import com.tencent.common.util.UiHandler;
import com.tencent.game.pluginmanager.event.GameEvent;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.utils.CommonUtils;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.honor_img.HonorImageCardView;
import com.tencent.honor_img.HonorImageItemBean;
import com.tencent.honor_img.HonorPicInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HonorPicFragment extends PageableFragment<HonorImageItemBean> implements EventListener {
    /**
     * Typed reference to listAdapter, set in createAdapter; getItems, refreshAdapter and
     * managerListener use it, so createAdapter must have run before they do.
     */
    private HonorPicAdapter adapter;

    /**
     * True while choice icons are shown; it is read from the arguments, then updated by
     * managerListener.
     */
    private boolean isManager;
    /**
     * Tab taken from the TAB_ID argument; 6 marks the honor-time tab, which skips local loading.
     */
    private int tabId = 0;
    /**
     * Flat list of the loaded pictures; buildItems stores each picture's index in this list in its
     * postion, and onItemClick uses that index to open the viewer at the clicked picture.
     */
    protected final List<HonorPicInfo> picInfos = new ArrayList<>();
    /**
     * Changed only by removeChosen, which lowers it by the number of pictures removed.
     */
    private int startIndex;
    /**
     * HonorPicActivity共享choiceMap,用于响应外层的用户点击动作，初始化和移除
     */
    private Map<String, Object> choiceMap;
    /**
     * Game-event value used as the key into the per-openId picture groups; 0 means the host's flat
     * honorPicList is used instead.
     */
    private int tabValue;
    /**
     * Built lazily by getDisplayOptions, so the first call fixes whether disk caching is on.
     */
    private DisplayImageOptions displayOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each of the three registrations here is undone in onDestroy; without that, the
        // singletons would keep notifying a destroyed fragment.
        NotificationCenter.getInstance().addListener(OpenStateHelper.BoolFlag.class, managerListener);
        NotificationCenter.getInstance().addListener(OpenStateHelper.SwitchState.class,dateChoiceListener);
        EventCenter.getInstance().addListener(EventId.ON_STG_HONOR_PIC_AVAIL,this);
        TLog.d("HonorPicFragment","onRegist event, tabid"+tabId);
    }

    /**
     * Lets the host hand over the map of chosen image ids, whose keys bindCard and
     * choiceClickListener check; a CHOICEID_MAP_KEY argument found by readArguments replaces it.
     */
    public void setChoiceMap(Map<String, Object> choiceMap) {
        this.choiceMap = choiceMap;
    }

    @Override
    protected void initList() {
        super.initList();

        listView.setDividerHeight(0);
        refreshLayout.setEnabled(false);
        // Runs after super.initList has created the adapter and before any load, so tabId and
        // tabValue are set when loadData checks them.
        readArguments();
        // 王者时刻(tabId 6)不重复加载
        if (tabId != 6){
            loadData(true);
        }

    }

    @Override
    public void onReload() {

    }

    @Override
    protected BaseListAdapter createAdapter() {
        // Reuses an adapter made by an earlier call, so adapter and listAdapter refer to the same
        // object.
        if (listAdapter == null) {
            final Activity mActivity = getActivity();
            adapter = new HonorPicAdapter(mActivity);
            listAdapter = adapter;
        }
        return listAdapter;
    }

    private void readArguments() {
        Bundle param = getArguments();
        if (null != param) {
            // Only a non-null map replaces one set through setChoiceMap.
            if (param.getSerializable("CHOICEID_MAP_KEY") != null) {
                choiceMap = (Map<String, Object>) param.getSerializable("CHOICEID_MAP_KEY");
            }
            isManager = param.getBoolean("is_manager_on", false);
            tabId = param.getInt("TAB_ID", 0);
            // Tab 0 maps to 0 (all pictures), tabs 1 to 4 map to the PentaKill, QuataryKill,
            // TripleKill and Odyssey values, and any other tab, 5 and 6 included, maps to MVP.
            // With no arguments the fields keep their defaults.
            if (tabId == 0) {
                tabValue = 0;
            } else if (tabId == 1) {
                tabValue = GameEvent.PentaKill.getVal();
            } else if (tabId == 2) {
                tabValue = GameEvent.QuataryKill.getVal();
            } else if (tabId == 3) {
                tabValue = GameEvent.TripleKill.getVal();
            } else if (tabId == 4) {
                tabValue = GameEvent.Odyssey.getVal();
            }else {
                tabValue = GameEvent.MVP.getVal();
            }
        }

    }

    /**
     * Walks pics once, turning each picture into a row and pulling the next picture into the same
     * row when both format to the same yyyy-MM-dd day, so a row never holds more than two.
     * Example: days A, A, A, B give rows [0,1], [2], [3]. frontImageDate is the previous row's
     * day, so rows two and three get A, and only the first and third rows show a date header.
     */
    protected List<HonorImageItemBean> buildItems(List<HonorPicInfo> pics) {
        List<HonorImageItemBean> itemBeanList = new ArrayList<>();
        // 生成数据源
        String dateStr = "";
        String frontDayStr = "";
        int size = pics.size();
        for (int i = 0; i < size; i++) {
            HonorPicInfo honorPicInfo = pics.get(i);
            // When called from loadLocalData, pics is picInfos, so this index is the picture's
            // position in picInfos.
            honorPicInfo.postion = i;//标记下位置
            try {
                // On a parse failure, dateStr keeps the previous picture's day.
                dateStr = DateFormatUtil.format(honorPicInfo.f_timeStamp, "yyyy-MM-dd");
            } catch (ParseException e) {
                TLog.e("HonorPicFragment", e.getMessage() + "");
            }

            HonorImageItemBean bean = new HonorImageItemBean();
            // From yyyy-MM-dd, the characters from index 5 give MM-dd and the first four give the
            // year.
            bean.monDayStr = dateStr.substring(5);
            bean.yearStr = dateStr.substring(0, 4);
            bean.imageDate = dateStr;
            bean.firstItemBean = honorPicInfo;
            bean.frontImageDate = frontDayStr;
            // 同一天的下一张图放在同一行
            if (pics.size() > i + 1) {
                HonorPicInfo secondInfo = pics.get(i + 1);
                try {
                    String str2 = DateFormatUtil.format(secondInfo.f_timeStamp, "yyyy-MM-dd");
                    // The check compares formatted days, not raw timestamps, so two pictures taken
                    // hours apart on the same day share a row.
                    if (str2.equals(dateStr)) {
                        bean.secendItemBean = secondInfo;
                        // Advancing i here makes the loop skip the picture that was just paired.
                        i++;
                        secondInfo.postion = i;
                    }
                } catch (ParseException e) {
                    TLog.e("HonorPicFragment", e.getMessage() + "");
                }
            }

            frontDayStr = dateStr;
            itemBeanList.add(bean);

        }
        return itemBeanList;
    }

    @Override
    public void eventProc(EventId eventId, Object eventParams) {
        TLog.d("HonorPicFragment", "receive refresh notification, tabId:"+tabId);
        UiHandler.getInstance();
        // The event is handled by reloading on the UI thread because loadLocalData updates views;
        // tab 6 ignores it.
        UiHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tabId != 6){
                    loadData(true);
                }
            }

        });

    }

    @Override
    protected void loadData(boolean fs) {
        // The superclass stores fs as refresh and resets paging before the local list is read.
        super.loadData(fs);
        // 王者时刻(tabId 6)不加载本地数据
        if (tabId != 6){
            loadLocalData();
        }
    }

    /**
     * Reads from the host, which must be a HonorPicActivity. A tab value of 0 copies its
     * honorPicList; other values take groupedPics for the role's openId and this tab's event type.
     * Missing groups, role or list end early without calling onDataLoaded. The finally block still
     * runs in those cases and shows the empty text when the host reports dataLoaded and the
     * adapter has no rows.
     */
    void loadLocalData(){
        HonorPicActivity activity = (HonorPicActivity) getActivity();

        try {
            if (activity.groupedPics == null
                || activity.groupedPics.isEmpty()) {
                TLog.i("HonorPicFragment", "imageInfosMap is empty");
                return;
            }
            Role roleInfo = activity.resolveRole();
            if (roleInfo == null) {
                TLog.i("HonorPicFragment", "no role available");
                return;
            }
            // Once this runs, an early return below leaves picInfos empty while the rows on screen
            // are not rebuilt.
            picInfos.clear();
            Map<Integer, ArrayList<HonorPicInfo>> imageType2HonorPic = null;
            String openId = activity.getOpenId(roleInfo);
            if (tabValue == 0) {
                if(activity.honorPicList == null){
                    TLog.w("HonorPicFragment", "no image with openid:"+ roleInfo.f_openId+", roleId:" + roleInfo.f_roleId);
                    return;
                }
                picInfos.addAll(activity.honorPicList);
            }else {
                imageType2HonorPic = activity.groupedPics.get(openId);

                if (imageType2HonorPic == null) {
                    TLog.w("HonorPicFragment", "imgType2HonorPic is null");
                    return;
                }

                // A missing event type still builds an empty item list, so the tab shows no rows
                // rather than old ones.
                List<HonorPicInfo> gamePics = imageType2HonorPic.get(tabValue);
                if (gamePics != null) {
                    picInfos.addAll(gamePics);
                }else {
                    TLog.w("HonorPicFragment", "null image info");
                }
            }

            List<HonorImageItemBean> items = buildItems(picInfos);
            onDataLoaded(items);
        }finally {
            TLog.i("HonorPicFragment", "loaded:"+activity.dataLoaded+", empty:"+adapter.isEmpty()+", tabId:"+tabId
                +", isDestroyed:"+isFragmentDestroyed()
                +", "+ this);
            // showError(0) takes its text from getEmptyText, so this shows the empty message only
            // after the host's dataLoaded is true.
            if (activity.dataLoaded && adapter.isEmpty()) {
                showError(0);
            }
        }
    }

    @Override
    protected String getEmptyText() {
        return "暂无荣誉截图";
    }

    /**
     * Returns rows as the adapter holds them, not the flat picInfos list.
     */
    public List<HonorImageItemBean> getItems() {
        return adapter.getData();
    }

    public void refreshAdapter(){
        adapter.notifyDataSetChanged();
    }


    /**
     * One list row: a date header plus two picture cards, filled in by HonorPicAdapter.bindView.
     */
    @LayoutId(R.layout.layout_honor_image_item)
    public static class ItemViewHolder extends BaseViewHolder {
        @ViewId(R.id.rl_time_info)
        ViewGroup timeInfoLayout;
        @ViewId(R.id.tv_image_mon_day)
        TextView monDayText;
        @ViewId(R.id.tv_image_year)
        TextView yearText;

        @ViewId(R.id.hi_image_info_card1)
        HonorImageCardView card1;
        @ViewId(R.id.hi_image_info_card2)
        HonorImageCardView card2;

        public ItemViewHolder(ViewGroup parent) {
            super(parent);
        }
    }

    /**
     * Declared as an inner class so bindCard can read the fragment's choiceMap, isManager and
     * click listeners.
     */
    public class HonorPicAdapter extends BaseListAdapter<ItemViewHolder, HonorImageItemBean> {


        public HonorPicAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public void bindView(ItemViewHolder itemHolder, HonorImageItemBean data, int position) {
            if (data == null) {
                return;
            }

            // The header shows only on the first row of a day; INVISIBLE rather than GONE keeps
            // its space in the layout.
            if (data.imageDate != null && !data.imageDate.equals(data.frontImageDate)) {
                itemHolder.timeInfoLayout.setVisibility(View.VISIBLE);
                itemHolder.monDayText.setText(data.monDayStr);
                itemHolder.yearText.setText(data.yearStr);
            } else {
                itemHolder.timeInfoLayout.setVisibility(View.INVISIBLE);
            }

            bindCard(itemHolder.card1, data.firstItemBean);
            bindCard(itemHolder.card2, data.secendItemBean);
        }

        @Override
        protected boolean isSectioned() {
            return true;
        }

        /**
         * A null picture hides the card and clears both listeners, so a recycled row can't open or
         * select the picture it showed before. Otherwise the picture becomes the tag of the card
         * and of its choice icon, which is how the click listeners find it.
         */
        protected void bindCard(HonorImageCardView cardHolder, HonorPicInfo honorPicInfo) {
            if (honorPicInfo != null) {
                cardHolder.setVisibility(View.VISIBLE);
                cardHolder.bindData(honorPicInfo,
                        getDisplayOptions());
                // The icon shows whether the image id is a key of the shared choiceMap.
                if (choiceMap != null && choiceMap.containsKey(honorPicInfo.f_imageId)) {
                    cardHolder.choiceIcon.setImageResource(R.drawable.honor_image_card_nchoice);
                } else {
                    cardHolder.choiceIcon.setImageResource(R.drawable.honor_image_card_non_choice);
                }
                if (isManager) {
                    cardHolder.choiceIcon.setVisibility(View.VISIBLE);
                } else {
                    cardHolder.choiceIcon.setVisibility(View.GONE);
                }
                cardHolder.choiceIcon.setTag(honorPicInfo);
                cardHolder.choiceIcon.setOnClickListener(choiceClickListener);
                cardHolder.setTag(honorPicInfo);
                cardHolder.setOnClickListener(itemClickListener);
            } else {
                cardHolder.setVisibility(View.INVISIBLE);
                cardHolder.choiceIcon.setOnClickListener(null);
                cardHolder.setOnClickListener(null);
            }
        }
    }

    /**
     * RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha, and dithering
     * smooths the reduced colours; EXACTLY scales each image to its target size.
     */
    private DisplayImageOptions.Builder buildDisplayOptions(boolean cacheOnDisk) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .decodingOptions(options).imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true).cacheOnDisc(cacheOnDisk);
        return builder;
    }

    /**
     * Built once per fragment; subclasses switch on disk caching by overriding isDiskCacheEnabled,
     * as HonorTimeFragment does.
     */
    protected DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            final boolean diskCacheEnabled = isDiskCacheEnabled();
            final DisplayImageOptions.Builder builder = buildDisplayOptions(diskCacheEnabled);
            displayOptions = builder.build();
        }
        return displayOptions;
    }

    protected boolean isDiskCacheEnabled() {
        return false;
    }

    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HonorPicInfo honorPicInfo = (HonorPicInfo) view.getTag();
            onItemClick(honorPicInfo);
        }
    };

    /**
     * Opens the photo viewer over every picture in picInfos, with ids "0", "1" and so on, starting
     * at the clicked picture's postion; this works because buildItems set postion to the index in
     * that same list.
     */
    protected void onItemClick(HonorPicInfo honorPicInfo) {
        ArrayList<ImgUri> urls = new ArrayList<>();
        int i=0;
        for (HonorPicInfo info: picInfos){
            ImgUri imgUri = new ImgUri(String.valueOf(i),info.f_imageUrl);
            urls.add(imgUri);
            i++;
        }
        CommonUtils.openPhotoViewer(getActivity(), urls, honorPicInfo.postion, 2, false, false);
    }

    /**
     * Ignores views whose tag isn't a HonorPicInfo. A picture already chosen gets the unchosen
     * icon. Otherwise, when the host reports a share action and isOverLimit returns false, a toast
     * names choiceLimit and nothing is posted; in the remaining case the chosen icon is set. A
     * KeyIndex with the image id and type is then posted, and this listener never edits choiceMap
     * itself.
     */
    private View.OnClickListener choiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null || !(view.getTag() instanceof HonorPicInfo)) {
                return;
            }
            HonorPicInfo honorPicInfo = (HonorPicInfo) view.getTag();
            if (view instanceof ImageView) {
                if (choiceMap != null && choiceMap.containsKey(honorPicInfo.f_imageId)) {
                    ((ImageView) view).setImageResource(R.drawable.honor_image_card_non_choice);
                } else {
                    HonorPicActivity mActivity = (HonorPicActivity)getActivity();
                    if (mActivity.isShareAction() && !mActivity.isOverLimit()) {
                        TGTToast.showToast("最多可选择" + HonorPicActivity.choiceLimit + "张图片");
                        return;
                    }
                    ((ImageView) view).setImageResource(R.drawable.honor_image_card_nchoice);
                }
            }
            NotificationCenter.getInstance().post(new OpenStateHelper.KeyIndex(honorPicInfo.f_imageId, honorPicInfo.f_imageType));
        }
    };

    /**
     * Only an enabled SwitchState removes pictures, treating the keys of its extras as image ids;
     * the rows on screen are not rebuilt here.
     */
    NotificationListener<OpenStateHelper.SwitchState> dateChoiceListener = new NotificationListener<OpenStateHelper.SwitchState>() {
        @Override
        public void onNotification(OpenStateHelper.SwitchState switchEvent) {
            boolean flag = switchEvent != null && switchEvent.enabled;
            if (flag) {
                removeChosen(switchEvent.extras);
            }
        }
    };

    /**
     * A null message counts as false. Only a change rebinds every card, showing or hiding its
     * choice icon, and then calls the onManagerChanged hook.
     */
    NotificationListener<OpenStateHelper.BoolFlag> managerListener = new NotificationListener<OpenStateHelper.BoolFlag>() {
        @Override
        public void onNotification(OpenStateHelper.BoolFlag packageManagerEvent) {
            boolean news = packageManagerEvent == null ? false : packageManagerEvent.flag;
            if (isManager != news) {
                isManager = news;
                adapter.notifyDataSetChanged();
                onManagerChanged(news);
            }
        }
    };

    /**
     * Deletes through the iterator, which lets it remove from picInfos while walking it without a
     * ConcurrentModificationException. Example: three matching ids remove three pictures and lower
     * startIndex by 3.
     */
    protected void removeChosen(Map<String, Object> extras) {
        int countCount = 0;
        int begingIndex = 0;
        Iterator<HonorPicInfo> iterator = picInfos.iterator();
        while (iterator.hasNext()) {
            if (extras.containsKey(iterator.next().f_imageId)) {
                iterator.remove();
                if(begingIndex == 0) begingIndex++;
                countCount++;
            }
        }
        TLog.d("HonorPicFragment", "begingIndex="+begingIndex+";delCount="+countCount);
        startIndex = startIndex - countCount;
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    protected void onManagerChanged(boolean news) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().removeListener(OpenStateHelper.BoolFlag.class, managerListener);
        NotificationCenter.getInstance().removeListener(OpenStateHelper.SwitchState.class, dateChoiceListener);
        EventCenter.getInstance().removeListener(EventId.ON_STG_HONOR_PIC_AVAIL,this);
        TLog.d("HonorPicFragment","onDestroy event "+tabId);
    }

}
