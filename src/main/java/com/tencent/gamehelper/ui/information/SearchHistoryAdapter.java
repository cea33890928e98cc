/*
 * Backs a list of saved search keywords that mixes real entries with placeholder rows marked by
 * negative ids: a searching row, an empty-history row and a trailing clear row. The adapter
 * changes the list it was given in place, and each change ends in notifyDataSetChanged, which
 * re-adds the empty or clear placeholder as needed before the list view redraws. One shared click
 * listener handles clearing every key, deleting a single key from the list and through
 * SearchKeyManager, and passing a tapped keyword to an OnSearchKeyListener. showSearching and
 * removeSearching put the searching row at the top of the list and take it away.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.SearchKeyManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.SearchKey;
import com.tencent.gamehelper.storage.SearchKeyStorage;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索关键词列表数据适配器
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared with the caller and changed in place; placeholder rows live in it beside real keys,
     * so getCount includes them.
     */
    private List<SearchKey> keys;

    /**
     * View types returned by getItemViewType; getViewTypeCount returns 4 to cover all of them.
     */
    private final int typeHistory = 0;
    private final int typeClear = 1;
    private final int typeEmpty = 2;
    private final int typeSearching = 3;

    /**
     * Sentinel f_id values for placeholder rows; notifyDataSetChanged only appends a clear row
     * when the first entry's id is positive.
     */
    private final int idSearching = -1;
    private final int idEmpty = -2;
    private final int idClear = -3;

    private OnSearchKeyListener keyListener;

    public SearchHistoryAdapter(Context context, List<SearchKey> keys) {
        this.context = context;
        this.keys = keys;
        if (this.keys == null) {
            this.keys = new ArrayList<SearchKey>();
        }
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        SearchKey searchKey = keys.get(position);
        // Any id other than the three sentinels is treated as a real history entry.
        if (searchKey.f_id == idClear) {
            return typeClear;
        } else if (searchKey.f_id == idEmpty) {
            return typeEmpty;
        } else if (searchKey.f_id == idSearching) {
            return typeSearching;
        }
        return typeHistory;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.item_clear:
                    // Removes every stored key, then empties the list; notifyDataSetChanged then
                    // inserts the empty-history row.
                    SearchKeyStorage.getInstance().delAll();
                    keys.clear();
                    notifyDataSetChanged();
                    break;
                case R.id.iv_delete:
                    // The position was tagged on the delete icon in getView and indexes the list
                    // as it was when that row was built.
                    int pos = (int) v.getTag(R.id.position);
                    String key = keys.get(pos).f_key;
                    keys.remove(pos);
                    // If only the clear row remains, it is dropped too, so notifyDataSetChanged
                    // shows the empty row instead of a lone clear button.
                    if (keys.size() == 1 && keys.get(0).f_id == idClear) {
                        keys.clear();
                    }
                    GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                    // Falls back to game id 0 when no current game is known.
                    int gameId = 0;
                    if(gameItem != null) {
                        gameId = gameItem.f_gameId;
                    }
                    SearchKeyManager.getInstance().deleteKey(key, gameId);
                    notifyDataSetChanged();
                    break;
                case R.id.tgt_id_item:
                    // The row position tagged in getView picks the keyword handed to the listener;
                    // nothing happens when no listener is set.
                    int index = (int) v.getTag(R.id.position);
                    if (null != keyListener) {
                        keyListener.onSearchKeySelected(keys.get(index).f_key);
                    }
                    break;
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case typeClear: {
                // Each call builds a new view and ignores convertView, so the position tags set
                // below always match the row being shown.
                convertView = new TextView(context);
                int padding = ImageOptions.dpToPx(context, 15);
                convertView.setPadding(0, padding, 0, padding);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize_24px));
                convertView.setBackgroundColor(Color.WHITE);
                ((TextView) convertView).setTextColor(Color.parseColor("#24baf6"));
                ((TextView) convertView).setText(context.getString(R.string.clear));
                ((TextView) convertView).setGravity(Gravity.CENTER);
                // This id routes the row's clicks to the clear-all branch of clickListener.
                convertView.setId(R.id.item_clear);
                convertView.setOnClickListener(clickListener);
                break;
            }
            case typeEmpty: {
                convertView = new TextView(context);
                convertView.setPadding(0, ImageOptions.dpToPx(context, 50), 0, 0);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textsize_24px));
                ((TextView) convertView).setTextColor(Color.parseColor("#575757"));
                ((TextView) convertView).setText(context.getString(R.string.empty_history));
                ((TextView) convertView).setGravity(Gravity.CENTER);
                break;
            }
            case typeSearching: {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_searching, null);
                // The searching row does not react to taps.
                convertView.setOnClickListener(null);
                break;
            }
            case typeHistory: {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, null);
                ImageView delView = (ImageView) ViewUtils.findView(convertView, R.id.iv_delete);
                delView.setTag(R.id.position, position);
                delView.setOnClickListener(clickListener);
                TextView textView = (TextView) ViewUtils.findView(convertView, R.id.tv_key);
                textView.setText(keys.get(position).f_key);

                // The id and position tag let clickListener tell a row tap from a delete-icon tap
                // and find the keyword.
                convertView.setId(R.id.tgt_id_item);
                convertView.setTag(R.id.position, position);
                convertView.setOnClickListener(clickListener);
                break;
            }
        }
        return convertView;
    }

    public void setOnSearchKeyListener(OnSearchKeyListener listener) {
        keyListener = listener;
    }

    public void showSearching() {
        // Does nothing on an empty list or when the searching row is already first; an
        // empty-history row at the top is replaced rather than left below it.
        if (keys.size() > 0) {
            SearchKey key = keys.get(0);
            if (key.f_id != idSearching) {
                if (key.f_id == idEmpty) {
                    keys.remove(0);
                }

                // Inserted at index 0; its negative id keeps notifyDataSetChanged from appending a
                // new clear row while it is showing.
                SearchKey searchKey = new SearchKey();
                searchKey.f_id = idSearching;
                keys.add(0, searchKey);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The row is removed only when it is at index 0, where showSearching puts it.
     */
    public void removeSearching() {
        if (keys.size() > 0) {
            SearchKey key = keys.get(0);
            if (key.f_id == idSearching) {
                keys.remove(0);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public synchronized void notifyDataSetChanged() {
        // Keeps the list from being empty by adding a lone empty-history row; otherwise a clear
        // row is appended when the first entry is a real key and the last is not already a clear
        // row, e.g. [a, b] becomes [a, b, clear], while [searching, a] stays unchanged.
        if (keys.size() == 0) {
            SearchKey empty = new SearchKey();
            empty.f_id = idEmpty;
            keys.add(empty);
        } else if (keys.get(0).f_id > 0 && keys.get(keys.size() - 1).f_id != idClear) {
            SearchKey clear = new SearchKey();
            clear.f_id = idClear;
            keys.add(clear);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Receives the keyword text of a tapped history row.
     */
    public interface OnSearchKeyListener {
        void onSearchKeySelected(String text);
    }
}
