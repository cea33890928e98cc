/*
 * Fills a list with role cards, one per role id string, all of the card type given at
 * construction. getView asks BaseRoleCardView.create for a card and remembers the class it
 * returned for that card type in cardClasses. A recycled view is reused only when it is an
 * instance of that class. Each card is then bound to its role id, the list size and its position,
 * and rendered.
 */
package com.tencent.gamehelper.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.gamehelper.ui.rolecard.BaseRoleCardView;
import com.tencent.gamehelper.utils.LogUtil2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class RoleCardAdapter extends BaseAdapter {

    private Context context;

    /** 卡类型 */
    private int cardType;

    private List<String> items;

    private Map<Integer, Class<? extends BaseRoleCardView>> cardClasses = new HashMap<Integer, Class<? extends BaseRoleCardView>>();

    /** 支持焦点 */
    private boolean focusEnabled;

    public RoleCardAdapter(Context context, int cardType, List<String> items) {
        this.context = context;
        this.cardType = cardType;
        this.items = items;
    }

    @Override
    public int getCount() {
        LogUtil2.d(items.size() + "");
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        String roleId = (String)getItem(position);

        Class<? extends BaseRoleCardView> cardView = cardClasses.get(this.cardType);
        // A recycled view is reused only when it matches the remembered class; on the first call
        // no class is known yet, so a new card is created.
        if (v == null || cardView == null || !cardView.isInstance(v)) {
            v = BaseRoleCardView.create(this.cardType, 0, context);
            if (!cardClasses.containsKey(this.cardType)) {
                cardClasses.put(this.cardType, (Class<? extends BaseRoleCardView>) v.getClass());
            }
        }

        if (cardView == null) {
            cardView = cardClasses.get(this.cardType);
        }
        if (cardView != null) {
            BaseRoleCardView cardOld = cardView.cast(v);
            // bind receives the total count and the position along with the role id, and render
            // follows bind to draw the new data.
            cardOld.bind(roleId, cardType, items.size(), position, null); cardOld.render();
        }

        // Child views cannot take focus, so focus and clicks go to the card row itself.
        if (v instanceof ViewGroup) {
            ((ViewGroup)v).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        return v;
    }

    public void setFocusEnabled(boolean focusEnabled) {
        this.focusEnabled = focusEnabled;
    }
}
