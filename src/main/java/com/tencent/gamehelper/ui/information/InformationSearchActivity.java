/*
 * A search screen with two lists in one place: the history of SearchKey rows for the current game,
 * and a result list of InformationBean rows shown through InformationAdapter. search() records the
 * keyword, reloads the history and asks for page 1; scrolling to the end of the results asks for
 * the next page. A single loading flag keeps requests from overlapping, and page, noMore and
 * results carry the paging state between replies. showResults switches which list, or the empty
 * view, is visible, and back returns from the results to the history.
 */
package com.tencent.gamehelper.ui.information;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.SearchKeyManager;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.model.SearchKey;
import com.tencent.gamehelper.netscene.InfoSearchScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.storage.SearchKeyStorage;
import com.tencent.gamehelper.ui.adapter.InformationAdapter;
import com.tencent.gamehelper.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the current game's information. Before a search it lists the game's search history,
 * newest first; a keyword from the history searches again. Results show as information rows,
 * page by page.
 */
public class InformationSearchActivity extends BaseActivity implements SearchHistoryAdapter.OnSearchKeyListener {

    /**
     * Limit on history rows read per game; passed to storage as the query's limit string.
     */
    private static final int HISTORY_SIZE = 20;

    private EditText searchEdit;
    private ListView historyList;
    private ListView resultList;
    private View emptyView;
    private SearchHistoryAdapter historyAdapter;
    private InformationAdapter resultAdapter;
    private final List<SearchKey> keys = new ArrayList<SearchKey>();
    private final List<InformationBean> results = new ArrayList<InformationBean>();
    /**
     * A bare channel of normal type, used to work out each result row's type and handed to the
     * adapter.
     */
    private Channel channel;
    private int gameId;
    private String keyword;
    private int page;
    /**
     * Set when the last reply's page reached totalPages; it stops loading on scroll.
     */
    private boolean noMore;
    /**
     * True from requestPage until its reply arrives; it blocks new searches and further pages in
     * the meantime.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_search);
        setTitle(getString(R.string.info_search_title));
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        // Without a current game, id 0 keys both the history and the results.
        gameId = game != null ? game.f_gameId : 0;

        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions get the default handling because false is returned.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchEdit.getText().toString());
            }
        });

        historyList = (ListView) findViewById(R.id.listview);
        historyAdapter = new SearchHistoryAdapter(this, keys);
        historyAdapter.setOnSearchKeyListener(this);
        historyList.setAdapter(historyAdapter);
        loadHistory();

        channel = new Channel();
        channel.type = Channel.TYPE_NORMAL;
        InformationAdapterParams params = new InformationAdapterParams();
        params.gameItem = game;
        params.infoList = results;
        params.channel = channel;
        // Result rows open details without a channel name in the title.
        params.hideChannelName = true;
        resultAdapter = new InformationAdapter(this, params);
        resultList = (ListView) findViewById(R.id.info_search_result_list);
        resultList.setAdapter(resultAdapter);
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked on every scroll state change. The last row must be visible, more pages
                // must remain, no request may be running, and there must be results. Example: page
                // 1 shown with noMore false, so reaching the end asks for page 2.
                if (view.getLastVisiblePosition() >= view.getCount() - 1 && !noMore && !loading && results.size() > 0) {
                    page++;
                    requestPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        emptyView = findViewById(R.id.info_search_empty);
    }

    private void loadHistory() {
        keys.clear();
        // Filters by game, orders by f_id descending so the newest insert comes first, and limits
        // to HISTORY_SIZE; every argument is passed as a string.
        List<SearchKey> stored = SearchKeyStorage.getInstance().getSelectItemList("f_gameId = ?",
                new String[]{"" + gameId}, "f_id DESC", "" + HISTORY_SIZE);
        if (stored != null) {
            keys.addAll(stored);
        }
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchKeySelected(String text) {
        searchEdit.setText(text);
        search(text);
    }

    /**
     * Puts the keyword on top of the history and asks for its first page of results.
     */
    private void search(String text) {
        // Whitespace-only text trims to empty and is ignored, and so is any search started while a
        // page is loading.
        text = text == null ? "" : text.trim();
        if (TextUtils.isEmpty(text) || loading) {
            return;
        }
        KeyboardUtil.hideKeyboard(searchEdit);
        keyword = text;
        // deleteKey runs before the add, so the re-added keyword gets the newest f_id and is
        // listed first.
        SearchKeyManager.getInstance().deleteKey(text, gameId);
        SearchKey key = new SearchKey();
        key.f_key = text;
        key.f_gameId = gameId;
        SearchKeyStorage.getInstance().add(key);
        loadHistory();
        // Marks the history list as searching until the reply removes the mark.
        historyAdapter.showSearching();
        // A new search always restarts from page 1, whose reply replaces the previous results.
        page = 1;
        requestPage();
    }

    private void requestPage() {
        // Set before sending; every reply path clears it first.
        loading = true;
        InfoSearchScene scene = new InfoSearchScene(keyword, page);
        scene.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int type, int errCode, String errMsg, JSONObject responseJson, Object data) {
                loading = false;
                historyAdapter.removeSearching();
                JSONObject dataJson = responseJson != null ? responseJson.optJSONObject("data") : null;
                if (type != 0 || errCode != 0 || dataJson == null) {
                    // A failed next page rolls page back so the next scroll retries it; a failed
                    // page 1 keeps the old results and the visible list.
                    if (page > 1) {
                        page--;
                    }
                    showToast(TextUtils.isEmpty(errMsg) ? getString(R.string.info_search_failed) : errMsg);
                    return;
                }
                if (page == 1) {
                    results.clear();
                }
                JSONArray list = dataJson.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    InformationBean bean = new InformationBean(list.optJSONObject(i));
                    // The row type comes from the channel type and the item's info type, and the
                    // current game id is attached.
                    bean.f_type = InformationItem.getItemType(channel.type, bean.f_infoType);
                    bean.f_gameId = gameId;
                    results.add(bean);
                }
                // When both fields are missing they read -1, which gives true and ends paging.
                // Example: currPage 2 of totalPages 5 keeps loading; 5 of 5 stops.
                noMore = dataJson.optInt("currPage", -1) >= dataJson.optInt("totalPages", -1);
                showResults(true);
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }

    private void showResults(boolean show) {
        resultAdapter.notifyDataSetChanged();
        historyList.setVisibility(show ? View.GONE : View.VISIBLE);
        // Empty results show the empty view instead of the list; hiding the results hides both.
        resultList.setVisibility(show && results.size() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(show && results.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Back from the results returns to the history.
     */
    @Override
    public void onBackPressed() {
        // While the results or the empty view are up, back hides them and shows the history again;
        // only from the history does back leave the screen.
        if (historyList.getVisibility() != View.VISIBLE) {
            showResults(false);
            return;
        }
        super.onBackPressed();
    }
}
