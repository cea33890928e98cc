/*
 * Builds the home tab: a title with the current game's name, a button that toggles MainActivity's
 * drawer, and a grid of the buttons nested under this tab's menu entry. refreshContent rebuilds
 * the functions list from the current game's menu config. It runs once from onCreateView, after
 * the title and adapter exist, and can be called again later. Grid taps pass the tapped ButtonInfo
 * and the current game to ButtonHandler.
 */
package com.tencent.gamehelper.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.util.ButtonHandler;

/**
 * The home tab: the game's name over a grid of the home button's own buttons (its "buttons" in
 * the menu config); a tap goes to ButtonHandler, the title's left button opens the drawer.
 */
public class SlideMenuContentFragment extends BaseContentFragment implements AdapterView.OnItemClickListener {
    /**
     * Backing list shared by the adapter and onItemClick. refreshContent clears and refills it in
     * place, so the adapter keeps pointing at the same list.
     */
    private final List<ButtonInfo> functions = new ArrayList<ButtonInfo>();
    private FunctionAdapter adapter;
    private TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slide_menu_content, container, false);
        title = (TextView) view.findViewById(R.id.slide_menu_content_title);
        view.findViewById(R.id.slide_menu_content_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle works only when the host is MainActivity; under any other activity
                // the tap does nothing.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).toggleDrawer();
                }
            }
        });
        GridView grid = (GridView) view.findViewById(R.id.slide_menu_content_grid);
        adapter = new FunctionAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // getView() is still null while onCreateView runs, so refreshContent cannot skin this view
        // yet; it is skinned here instead.
        SkinManager.getInstance().applySkin(R.layout.slide_menu_content, view);
        refreshContent();
        return view;
    }

    /** Shows the current game's home buttons, under its skin's title bar. */
    @Override
    public void refreshContent() {
        if (getView() != null) {
            SkinManager.getInstance().applySkin(R.layout.slide_menu_content, getView());
        }
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        // Cleared first, so a missing game or menu entry leaves an empty grid rather than the
        // previous game's buttons.
        functions.clear();
        // title is null until onCreateView has run, so a call before the view exists only empties
        // the list.
        if (game != null && title != null) {
            title.setText(game.f_gameName);
            // buttonId is inherited. The entry found is this tab's own menu item, and its buttons
            // array holds the grid's items.
            ButtonInfo home = GameMenuManager.getInstance().findMenuItem(game.f_gameId, buttonId);
            if (home != null) {
                for (int i = 0; i < home.buttons.length(); i++) {
                    // Each element of the buttons array is wrapped in its own ButtonInfo, kept in
                    // array order.
                    functions.add(new ButtonInfo(home.buttons.opt(i)));
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes functions directly, matching getItemId, which returns the position.
        ButtonHandler.handleButtonClick(getActivity(), AccountMgr.getInstance().getCurrentGameInfo(), functions.get(position));
    }

    private class FunctionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return functions.size();
        }

        @Override
        public Object getItem(int position) {
            return functions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The skin is applied only when a row view is inflated; recycled rows keep the skin
            // they already have.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_function_item, parent, false);
                SkinManager.getInstance().applySkin(R.layout.main_function_item, convertView);
            }
            ButtonInfo item = functions.get(position);
            ((TextView) convertView.findViewById(R.id.tgt_id_main_f_name)).setText(item.name);
            // ImageLoader fetches the icon by URL and sets it on the view once it has loaded.
            ImageLoader.getInstance().displayImage(item.iconUrl, (ImageView) convertView.findViewById(R.id.main_function_icon));
            return convertView;
        }
    }
}
