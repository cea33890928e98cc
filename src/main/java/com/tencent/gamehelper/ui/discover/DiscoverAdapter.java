/*
 * Each group becomes one list row, chosen by its view type. Buttons and grids are rebuilt on every
 * getView call. setData and setTopSpace both call notifyDataSetChanged, so a new list or a new
 * spacer height redraws the rows. Clicks read the current gameItem when they happen.
 */
package com.tencent.gamehelper.ui.discover;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.model.GameItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.danmaku.util.ButtonHandler;

/**
 * The Discover tab's groups, as DiscoverFragment builds them: maps with a "style" of 1 (a row of
 * buttons, view type 0), 6 (a named grid of image buttons two per row, view type 1, with the
 * cell "height") or 2 (the spacer heading the list, view type 2). The spacer is as tall as the
 * transparent top space DiscoverListView sets plus one grid gap. A tap on a button opens it
 * through ButtonHandler for the shown game.
 */
public class DiscoverAdapter extends BaseAdapter {
    private final Context context;
    private GameItem gameItem;
    /**
     * Never null, because setData swaps a null list for an empty one, so getCount and getItem need
     * no check.
     */
    private List<Object> groups = new ArrayList<Object>();
    /**
     * Pixels added to the spacer row's height. It is 0 until setTopSpace is called.
     */
    private int topSpace;

    public DiscoverAdapter(Context context) {
        this.context = context;
    }

    public void setData(GameItem gameItem, List<Object> groups) {
        this.gameItem = gameItem;
        this.groups = groups == null ? new ArrayList<Object>() : groups;
        notifyDataSetChanged();
    }

    public void setTopSpace(int topSpace) {
        // Notifying only when the value changes means repeated calls with the same height do not
        // redraw the list.
        if (this.topSpace != topSpace) {
            this.topSpace = topSpace;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns, so the ListView only hands getView
        // a recycled view of the same kind.
        return 3;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getItemViewType(int position) {
        // Comparing with boxed Integers means a missing style, or one that is not an Integer,
        // falls through to the spacer type 2. For example, style 6 gives view type 1.
        Object style = ((Map<String, Object>) groups.get(position)).get("style");
        if (Integer.valueOf(1).equals(style)) {
            return 0;
        } else if (Integer.valueOf(6).equals(style)) {
            return 1;
        }
        return 2;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, Object> group = (Map<String, Object>) groups.get(position);
        Resources res = context.getResources();
        int type = getItemViewType(position);
        if (type == 2) {
            // A recycled spacer is resized on each call. For example, topSpace 100 and
            // dc_grid_space 12 give a row 112 px tall.
            View space = convertView != null ? convertView : new View(context);
            space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    topSpace + (int) res.getDimension(R.dimen.dc_grid_space)));
            return space;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = convertView != null ? convertView
                : inflater.inflate(type == 0 ? R.layout.discover_group_horizontal : R.layout.discover_group_grid, parent, false);
        LinearLayout buttons = (LinearLayout) view.findViewById(R.id.discover_group_buttons);
        // A recycled view still holds the previous group's buttons, so they are cleared before the
        // new ones are added.
        buttons.removeAllViews();
        // Both button styles iterate this list directly, so every such group needs a "content"
        // list.
        List<ButtonInfo> content = (List<ButtonInfo>) group.get("content");
        if (type == 0) {
            for (ButtonInfo button : content) {
                View item = inflater.inflate(R.layout.discover_button_item, buttons, false);
                ((TextView) item.findViewById(R.id.discover_button_name)).setText(button.title);
                ImageLoader.getInstance().displayImage(button.iconUrl, (ImageView) item.findViewById(R.id.discover_button_icon));
                bindClick(item, button);
                buttons.addView(item);
            }
        } else {
            ((TextView) view.findViewById(R.id.discover_group_name)).setText((String) group.get("name"));
            // For example, a 1080 px screen with 30 px margins and a 20 px gap gives cells (1080 -
            // 60 - 20) / 2 = 500 px wide.
            int ml = (int) res.getDimension(R.dimen.dc_content_ml);
            int gridSpace = (int) res.getDimension(R.dimen.dc_grid_space);
            // Two cells and one gap fill the width between the margins, as DiscoverFragment
            // measured the cell height.
            int width = (DeviceInfo.getInstance().getScreenSize()[0] - 2 * ml - gridSpace) / 2;
            // A group without "height" gets cells 0 px tall.
            Integer height = (Integer) group.get("height");
            LinearLayout row = null;
            for (int i = 0; i < content.size(); i++) {
                // Each even index opens a new row, and the row's bottom padding is the gap to the
                // next row. Five buttons give rows of 2, 2 and 1, and the last row holds only a
                // left cell.
                if (i % 2 == 0) {
                    row = new LinearLayout(context);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setPadding(0, 0, 0, gridSpace);
                    buttons.addView(row);
                }
                ButtonInfo button = content.get(i);
                ImageView cell = new ImageView(context);
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.setContentDescription(button.title);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height == null ? 0 : height);
                // Only the right cell gets the gap, so two cells plus one gap fill the width
                // computed above.
                if (i % 2 == 1) {
                    lp.leftMargin = gridSpace;
                }
                row.addView(cell, lp);
                // The image URL is used when it is non-empty, otherwise the icon URL. imageUrl
                // must be non-null, since its length is read.
                ImageLoader.getInstance().displayImage(button.imageUrl.length() > 0 ? button.imageUrl : button.iconUrl, cell);
                bindClick(cell, button);
            }
        }
        return view;
    }

    private void bindClick(View view, final ButtonInfo button) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gameItem is read at click time, so a setData made after the row was built sends
                // clicks to the new game.
                ButtonHandler.handleButtonClick(context, gameItem, button);
            }
        });
    }
}
