/*
 * Lists roles with an amount left that the current role can pick up, and lets it exchange them.
 * loadData clears the list and queues a list request. listCallback parses the entries, then on the
 * UI thread appends them, shows the maxExchange note and refreshes the adapter. A row button sends
 * an exchange with confirm 0. exchangeCallback reloads and opens the detail screen on success; for
 * one error pair it shows a NoteDialog, whose confirm resends with confirm 1. maxExchange is
 * shared by the note and the detail screen.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.PkgExchangeScene;
import com.tencent.gamehelper.netscene.PkgPickListScene;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.utils.ViewId;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkgPickActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(R.id.pick_listview)
    private ListView listView;
    /**
     * Created in initViews and read by every later loadData and list refresh.
     */
    private PkgPickAdapter adapter;
    /**
     * Backs the adapter; changed only in loadData and in the runnable posted to the UI thread,
     * both on the UI thread.
     */
    private List<PkgPickItem> items = new ArrayList<PkgPickItem>();
    /**
     * Null until the first list reply, set from "maxExchange", then used both in the note and as
     * an extra for the detail screen.
     */
    private String maxExchange;
    // 显示图片的配置
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_avatar_icon)
            .showImageOnFail(R.drawable.default_avatar_icon)
            .showImageForEmptyUri(R.drawable.default_avatar_icon)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();

    private OnNetEndListener listCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int requestId, int errCode, String errMsg, JSONObject responseObj, Object cookie) {
            // A first argument of 0 with errCode 0 is success; anything else only shows a toast of
            // errMsg.
            if (requestId == 0 && errCode == 0) {
                JSONObject data = responseObj.optJSONObject("data");
                JSONArray array = data.optJSONArray("list");
                maxExchange = data.optString("maxExchange");
                final List<PkgPickItem> parsed = new ArrayList<PkgPickItem>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // An entry that fails to parse is skipped and the rest are still kept.
                        try {
                            JSONObject object = array.getJSONObject(i);
                            PkgPickItem item = new PkgPickItem();
                            item.remain = object.optInt("remain");
                            // roleId arrives as a string and is parsed to a long; it later serves
                            // as the row button tag and the exchange id.
                            item.roleId = JsonUtils.parseLong(object.optString("roleId"));
                            item.roleIcon = object.optString("roleIcon");
                            item.roleName = object.optString("roleName");
                            item.roleJob = object.optString("roleJob");
                            item.level = object.optInt("level");
                            item.areaName = object.optString("areaName");
                            item.serverName = object.optString("serverName");
                            parsed.add(item);
                        } catch (Exception e) {
                        }
                    }
                }
                // Appends rather than replaces, which relies on loadData having cleared items
                // before the request went out.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        items.addAll(parsed);
                        showExchangeNote(maxExchange);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                showToast(errMsg);
            }
        }
    };

    private OnNetEndListener exchangeCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(int requestId, int errCode, String errMsg, JSONObject responseObj, Object cookie) {
            if (requestId == 0 && errCode == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a successful exchange the list is fetched again so that the
                        // remaining amounts are refreshed, and the detail screen opens.
                        loadData();
                        openPickDetail();
                    }
                });
            } else if(requestId == 1 && errCode == -30116) {
                JSONObject data = responseObj.optJSONObject("data");
                // The cookie is the tag set in requestExchange, i.e. the id boxed as a Long.
                final long exchangeId = (Long)cookie;
                final String max = data.optString("max");
                final int remain = data.optInt("remain");
                if(PkgPickActivity.this != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NoteDialog dialog = new NoteDialog();
                            // The dialog gets the remain and max values from this reply along with
                            // noteCallback, which resends on confirm.
                            dialog.setData(noteCallback, exchangeId, remain, max);
                            dialog.show(getSupportFragmentManager(), "note_dialog");
                        }
                    });
                }
            } else{
                showToast(errMsg);
            }
        }
    };

    private NoteDialog.NoteDialogCallback noteCallback = new NoteDialog.NoteDialogCallback() {
        @Override
        public void onConfirm(DialogFragment dialog, long exchangeId, int number) {
            // 二次弹窗确定
            if(number > 0) {
                // number only decides whether to resend; the new request carries the id and
                // confirm 1, not the number.
                requestExchange(exchangeId, 1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pkg_pick);

        // initViews must run first because loadData calls notifyDataSetChanged on the adapter that
        // initViews creates.
        initViews();
        loadData();

        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        if (currentRole != null) {
            StatReporter.reportPickPageShow(currentRole.f_gameId, currentRole.f_roleId);
        }
    }

    private void initViews() {

        // Fills listView through its @ViewId annotation, which must happen before setAdapter uses
        // it.
        ViewInjector.from(this).inject();

        getSupportActionBar().setCustomView(R.layout.pkg_action_bar_layout);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.pkg_pick);
        TextView pkg_record = (TextView) findViewById(R.id.tv_pkg_record);
        pkg_record.setText(R.string.pkg_pick_detail);
        findViewById(R.id.tv_safty_pay).setVisibility(View.GONE);
        // The note stays hidden until showExchangeNote runs on the first list reply.
        findViewById(R.id.note_text).setVisibility(View.GONE);
        pkg_record.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        adapter = new PkgPickAdapter();
        listView.setAdapter(adapter);
    }

    private void loadData() {
        // Clears the list and refreshes right away, so the list shows empty while the new request
        // is pending.
        items.clear();
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        PkgPickListScene getPriList = new PkgPickListScene(gameId);
        getPriList.setCallback(listCallback);
        NetSceneQueue.getInstance().enqueue(getPriList);
        adapter.notifyDataSetChanged();
    }

    private void showExchangeNote(String max) {
        TextView note_text = (TextView)findViewById(R.id.note_text);
        note_text.setVisibility(View.VISIBLE);
        // The format receives the currency name, the max value, then the currency name again.
        note_text.setText(getResources().getString(R.string.pkg_exchange_note, CurrencyNames.getCurrencyName(), max, CurrencyNames.getCurrencyName()));
    }

    @Override
    public void onClick(View v) {
        Role currentRole = AccountMgr.getInstance().getCurrentRole();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pkg_button:
                try {
                    // The tag is the row's roleId as a Long, set only on enabled rows. A missing
                    // tag fails the unboxing and is caught, and the click is still reported below.
                    requestExchange((Long) v.getTag(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (currentRole != null) {
                    StatReporter.reportPickButtonClick(currentRole.f_gameId, currentRole.f_roleId);
                }
                break;
            case R.id.tv_pkg_record:
                openPickDetail();
                if (currentRole != null) {
                    StatReporter.reportPickRecordClick(currentRole.f_gameId, currentRole.f_roleId);
                }
                break;
        }
    }

    /**
     * Ids of 0 or below send nothing. confirm is 0 on a first tap and 1 after the note dialog. The
     * tag returns as the callback cookie, which is how exchangeCallback learns the id.
     */
    private void requestExchange(long remainId, int confirm) {
        if (remainId > 0) {
            int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
            PkgExchangeScene exchange = new PkgExchangeScene(gameId, remainId, confirm);
            exchange.setCallback(exchangeCallback);
            exchange.setTag(remainId);
            NetSceneQueue.getInstance().enqueue(exchange);
        }
    }

    private class PkgPickAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are reused when Android passes a convertView, so every view below is set again
            // for this item.
            if (convertView == null) {
                convertView = LayoutInflater.from(PkgPickActivity.this).inflate(R.layout.item_pkg_pick, null);
            }

            PkgPickItem item = items.get(position);

            ImageView pkg_avatar = (ImageView) ViewUtils.findView(convertView, R.id.pkg_avatar);
            TextView pkg_name = (TextView) ViewUtils.findView(convertView, R.id.pkg_name);
            TextView pkg_role = (TextView) ViewUtils.findView(convertView, R.id.pkg_role);
            TextView pkg_money = (TextView) ViewUtils.findView(convertView, R.id.pkg_money);
            View pkg_button = ViewUtils.findView(convertView, R.id.pkg_button);

            ImageLoader.getInstance().displayImage(item.roleIcon, pkg_avatar, imageOptions);
            pkg_name.setText(item.roleName);
            pkg_role.setText(item.getRoleDesc());
            // Fills the pkg_money format with the remaining amount and the currency name.
            pkg_money.setText(String.format(getResources().getString(R.string.pkg_money), item.remain, CurrencyNames.getCurrencyName()));
            // Only rows with remain above 0 get a click listener and the enabled background. With
            // remain 0 the listener is removed, so any tag left from an earlier use of a reused
            // row is never read.
            if (item.remain > 0) {
                pkg_button.setTag(item.roleId);
                pkg_button.setOnClickListener(PkgPickActivity.this);
                pkg_button.setBackgroundResource(R.drawable.pkg_btn_selector);
            } else {
                pkg_button.setOnClickListener(null);
                pkg_button.setBackgroundResource(R.drawable.pkg_btn_disable_selector);
            }

            return convertView;
        }
    }

    private void openPickDetail() {
        Intent intent = new Intent(this, PkgPickDetailActivity.class);
        // If the list reply has not arrived yet, as when the record button is tapped early, null
        // is passed as maxExchange.
        intent.putExtra("maxExchange", maxExchange);
        startActivity(intent);
    }
}
