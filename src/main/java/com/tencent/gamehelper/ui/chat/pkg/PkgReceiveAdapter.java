/*
 * Binds a list of PkgReceiveItem to item_pkg_receive rows: the avatar through the image loader,
 * then name, time, and the amount followed by the currency name. The list is kept by reference, so
 * a caller that changes it must call notifyDataSetChanged. setReceiverType also redraws the rows,
 * because the best-receiver mark depends on that type.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.ImageOptions;

import java.util.List;

/**
 * Rows of a red packet's receivers. In a luck packet (receiver type 3) the one who got the most is
 * marked.
 */
public class PkgReceiveAdapter extends BaseAdapter {
    private Context context;
    private List<PkgReceiveItem> items;
    /**
     * Starts at 0, so no mark shows until setReceiverType(3) is called.
     */
    private int receiverType;

    public PkgReceiveAdapter(Context context, List<PkgReceiveItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setReceiverType(int receiverType) {
        this.receiverType = receiverType;
        // Redraws the visible rows so the mark follows the new type at once.
        notifyDataSetChanged();
    }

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
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pkg_receive, parent, false);
        }
        PkgReceiveItem item = items.get(position);
        ImageLoader.getInstance().displayImage(item.roleIcon, (ImageView) convertView.findViewById(R.id.pkg_avatar), ImageOptions.avatarOptions);
        ((TextView) convertView.findViewById(R.id.pkg_name)).setText(item.roleName);
        ((TextView) convertView.findViewById(R.id.pkg_role)).setText(item.time);
        ((TextView) convertView.findViewById(R.id.pkg_money)).setText(item.currency + CurrencyNames.getName());
        // Set on every bind, GONE included, so a recycled row never keeps the mark from its
        // previous item.
        convertView.findViewById(R.id.iv_pkg_ping).setVisibility(receiverType == 3 && item.best ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
