/*
 * Lists zone and server pairs as text rows, optionally with a state icon. The displayMode given at
 * construction decides the icon: 0 hides it, and 1 shows one chosen from the server state or, when
 * that is unset, from the zone state. Other modes leave the icon as it was inflated or recycled.
 * The holder field is shared by every call and holds only the row built by the latest getView.
 */
package com.tencent.gamehelper.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ZoneServer;

import java.util.List;

public class ZoneServerAdapter extends BaseAdapter {
    
    /**
     * Caches the two child views of a row so they need not be looked up again.
     */
    static class ViewHolder {
        // 大区、服务器名称View
        public TextView nameView;
        // 服务器状态图标View
        public ImageView stateIcon;
    }
    
    private Context context;
    private List<ZoneServer> zones;
    
    /**
     * 0 hides the state icon and 1 shows it; other values leave it untouched.
     */
    private int displayMode;
    
    private ViewHolder holder;
    
    public ZoneServerAdapter(Context context, List<ZoneServer> zones, int displayMode) {
        this.context = context;
        this.zones = zones;
        this.displayMode = displayMode;
    }
    
    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
        return zones == null ? 0 : zones.size();
    }
    
    @Override
    public Object getItem(int position) {
        return getZone(position);
    }
    
    public ZoneServer getZone(int position) {
        return zones.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when its tag is a ViewHolder; otherwise a new row is
        // inflated and its views are looked up.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.zone_state_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tgt_id_zone_name);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.tgt_id_zone_state);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        ZoneServer zone = zones.get(position);
        // A null entry leaves the row's text and icon as they were.
        if (zone != null) {
            // Zone and server names are joined by a single space.
            holder.nameView.setText(zone.zoneName + " " + zone.serverName);
            if (displayMode == 0) {
                holder.stateIcon.setVisibility(View.GONE);
            } else if (displayMode == 1) {
                // 优先使用服务器状态，未设置(-1)时使用大区状态
                if (zone.serverState != -1) {
                    // States 0 to 3 each have their own icon, and any other value shows the state
                    // 1 icon; a serverState of 2 shows the new2 icon whatever the zoneState is.
                    switch (zone.serverState) {
                        case 0: {
                            holder.stateIcon.setImageResource(R.drawable.zone_server_state_new0);
                            break;
                        }
                        case 1: {
                            holder.stateIcon.setImageResource(R.drawable.zone_server_state_new1);
                            break;
                        }
                        case 2: {
                            holder.stateIcon.setImageResource(R.drawable.zone_server_state_new2);
                            break;
                        }
                        case 3: {
                            holder.stateIcon.setImageResource(R.drawable.zone_server_state_new3);
                            break;
                        }
                        default: {
                            holder.stateIcon.setImageResource(R.drawable.zone_server_state_new1);
                            break;
                        }
                    }
                } else {
                    // The same mapping applies to the zone state when the server state is -1.
                    switch (zone.zoneState) {
                        case 0: {
                            holder.stateIcon.setImageResource(R.drawable.zone_server_state_new0);
                            break;
                        }
                        case 1: {
                            holder.stateIcon.setImageResource(R.drawable.zone_server_state_new1);
                            break;
                        }
                        case 2: {
                            holder.stateIcon.setImageResource(R.drawable.zone_server_state_new2);
                            break;
                        }
                        case 3: {
                            holder.stateIcon.setImageResource(R.drawable.zone_server_state_new3);
                            break;
                        }
                        default: {
                            holder.stateIcon.setImageResource(R.drawable.zone_server_state_new1);
                            break;
                        }
                    }
                }
            }
        }
        
        return convertView;
    }
    
}
