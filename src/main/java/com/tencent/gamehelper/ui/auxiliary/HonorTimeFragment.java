/*
 * Shows a user's honor-time pictures fetched from the server a page at a time, instead of reading
 * them from the host activity. loadData takes a role id and a user id from the arguments, falling
 * back to the main role of the selected game and to the logged-in account, then queues a
 * TimeListScene with a time cursor from getPageIndex. The reply is handled on the UI thread:
 * picInfos is replaced with the received page, the inherited buildItems makes the rows, and
 * load-more stays on while pages remain. Clicking a picture opens its detail page rather than the
 * photo viewer.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.util.UiHandler;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.TimeListScene;
import com.tencent.gamehelper.ui.information.InformationDetailActivity;
import com.tencent.honor_img.HonorImageItemBean;
import com.tencent.honor_img.HonorPicInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HonorTimeFragment extends HonorPicFragment implements EventListener {

    private long roleId;
    private String userId;

    @Override
    protected void onItemClick(HonorPicInfo honorPicInfo) {
        EventCenter.getInstance().postEvent(EventId.ON_CLOSE_INFORMATION_DETAIL, (Object) null);
        Intent intent = new Intent(getActivity(), InformationDetailActivity.class);
        intent.putExtra("information_detail_bean", honorPicInfo.convert());
        intent.putExtra("information_detail_type", -2);
        intent.putExtra("information_comment_target_id", honorPicInfo.targetId);
        intent.putExtra("information_comment_amount", honorPicInfo.commentNum);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("information_detail_title", honorPicInfo.title);
        getActivity().startActivity(intent);
    }

    @Override
    public void eventProc(EventId eventId, Object eventParams) {

    }

    @Override
    public void onReload() {

    }

    @Override
    protected void initList() {
        super.initList();

        // Turns pull-to-refresh back on after the superclass turned it off; its load listener
        // calls loadData.
        refreshLayout.setEnabled(true);
    }

    @Override
    public int getPageIndex() {
        long nowTime = System.currentTimeMillis() + AppPrefs.getInstance().getLong("long_time_stamp");
        return (int)((refresh || listAdapter.isEmpty() || picInfos.isEmpty() ? nowTime:picInfos.get(picInfos.size() - 1).f_timeStamp)/ 1000);
    }

    @Override
    protected void loadData(boolean fs) {
        super.loadData(fs);
        Bundle bundle = getArguments();
        // Read on every load; a missing roleId reads as 0, which triggers the main-role fallback
        // below.
        if (bundle != null) {
            roleId = bundle.getLong("roleId");
            userId = bundle.getString("userId");
        }
        if (roleId <= 0) {
            int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
            Role currentRole = RoleManager.getInstance().getMainRoleByGameId(gameId);
            if (currentRole == null) {
                TLog.e("HonorTimeFragment", "role is null");
                // Without a role, no request is sent.
                return;
            }
            roleId = currentRole.f_roleId;
        }
        if (TextUtils.isEmpty(userId)) {
            AccountMgr.PlatformAccountInfo myAccount = AccountMgr.getInstance().getPlatformAccountInfo();
            if (myAccount != null) {
                userId = myAccount.userId;
            }
        }
        TimeListScene scene = new TimeListScene(userId, roleId, getPageIndex());
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int flag, final int errCode, final String errMsg, final JSONObject jo,
                                 Object reqContext) {
                // The network callback may run off the main thread, so the result is handled
                // through UiHandler.
                UiHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (AppConfig.debugMode) {
                            TLog.d("HonorTimeFragment", "data:" + String.valueOf(jo));
                        }
                        onTimeListResult(flag, errCode, jo);
                    }
                });
            }
        });
        NetSceneQueue.getInstance().addScene(scene);
    }

    /**
     * A failed request replaces the list with nothing and leaves load-more on. On success the
     * finally block runs even when data or list is missing, so those cases also publish an empty
     * page. When data is missing, noMore stays false and load-more stays on; missing page numbers
     * both default to -1, which counts as no more.
     */
    private void onTimeListResult(int flag, int errCode, JSONObject jo) {
        List<HonorPicInfo> honorPicList = new ArrayList<>();
        if (errCode != 0 || flag != 0 ) {
            picInfos.clear();
            picInfos.addAll(honorPicList);
            final List<HonorImageItemBean> allItems = buildItems(honorPicList);
            onDataLoaded(allItems);
            updateLoadState(true);
            return;
        }
        boolean noMore = false;
        try {
            JSONObject data = jo.optJSONObject("data");
            if (data == null) {
                return;
            }
            int totalPages = data.optInt("totalPages", -1);
            int curPage = data.optInt("currPage", -1);
            // Example: currPage 3 of totalPages 3 sets noMore, which turns load-more off.
            noMore = curPage>=totalPages;

            JSONArray array = data.optJSONArray("list");
            if (array == null || array.length() == 0) {
                return;
            }
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.optJSONObject(i);
                HonorPicInfo honorPicInfo = new HonorPicInfo();
                honorPicInfo.init(obj);
                honorPicList.add(honorPicInfo);
            }
        }finally {
            picInfos.clear();
            picInfos.addAll(honorPicList);
            final List<HonorImageItemBean> allItems = buildItems(honorPicList);
            onDataLoaded(allItems);
            updateLoadState(!noMore);
        }
    }

    /**
     * Turns on disk caching for this tab's images; it is read once, when the display options are
     * first built.
     */
    @Override
    protected boolean isDiskCacheEnabled() {
        return true;
    }

    @Override
    protected String getEmptyText() {
        return "暂无英雄时刻";
    }
}
