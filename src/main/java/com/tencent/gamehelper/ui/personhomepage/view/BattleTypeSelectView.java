/*
 * Wheel picker that lets the user choose a battle type from the options of the fragment's first
 * role. initView copies those options into a BattleTypeAdapter, wires the cancel, confirm and
 * shadow views, and installs a listener that restyles the wheel rows and records the chosen
 * position in the adapter. That selected position is the shared state: getBattleType and the
 * confirm click both read it, and setSelectedOption moves the wheel onto an option by key. Every
 * click closes through fragment.onPageSelected(8), and only confirm also passes the chosen option
 * to fragment.setBanner.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.feedback.WheelAdapter;
import com.tencent.gamehelper.feedback.WheelView;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.data.BattleTypeOption;
import com.tencent.gamehelper.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BattleTypeSelectView extends BaseBattleTypeSelectView implements View.OnClickListener{


    /**
     * Keep these fields without initializers: initView runs inside the super constructor, before
     * this class's field initializers, and an initializer would overwrite what initView stored.
     */
    private List<BattleTypeOption> options;
    private WheelView wheelView;
    private BattleTypeAdapter adapter;
    private View shadowView;
    private View cancelView;
    private View confirmView;


    public BattleTypeSelectView(Context context, HomePageBaseFragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.battle_type_layout;
    }

    @Override
    public void initView(View layout) {
        options = new ArrayList<>();
        RoleModel roleModel = null;
        // Only the first role is consulted, and it is cast to RoleModel; with no roles, or no
        // options on that role, the wheel starts empty.
        List<Role> roles = fragment.getRoles();
        if (roles.size() > 0) {
            roleModel = (RoleModel) roles.get(0);
        }
        if (roleModel != null && roleModel.mBattleTypeOptionsList != null && roleModel.mBattleTypeOptionsList.size() > 0) {
            for (BattleTypeOption option : roleModel.mBattleTypeOptionsList) {
                options.add(option);
            }
        }
        shadowView = layout.findViewById(R.id.battle_type_shadow);
        cancelView = layout.findViewById(R.id.battle_type_cancel);
        confirmView = layout.findViewById(R.id.battle_type_confirm);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        shadowView.setOnClickListener(this);

        wheelView = layout.findViewById(R.id.wheel_view);
        wheelView.setWheelBackground(R.drawable.wheel_bg);  //滚轮背景
        wheelView.setWheelForeground(R.drawable.wheel_val); //滚轮选择的按钮
        wheelView.setVisibleItems(4);
        wheelView.setShadowColor(0xEEFFFFFF, 0xCCFFFFFF, 0x55FFFFFF);
        adapter = new BattleTypeAdapter(options);
        wheelView.setViewAdapter(adapter);
        // When the wheel settles, every cached row resets to color c4 at size 18 and the row at
        // the chosen position becomes c2 at size 20, the same styling getItem uses; the position
        // is then saved as the adapter's selection.
        wheelView.setOnWheelSelectListener(new WheelView.OnWheelSelectListener() {
            @Override
            public void onSelected(WheelView wheelView, int item, int position) {
                View[] itemViews = adapter.getItemViews();
                for (View view : itemViews) {
                    TextView textView = (TextView)view;
                    textView.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c4));
                    textView.setTextSize(18);
                }
                ((TextView)itemViews[position]).setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c2));
                ((TextView)itemViews[position]).setTextSize(20);
                adapter.setSelectedPosition(position);
            }
        });
    }

    @Override
    public void setSelectedOption(BattleTypeOption option) {
        // A null wheel means initView has not run. The option is stored even when no entry matches
        // its key, and with duplicate keys the wheel ends on the last match.
        if (wheelView != null && option != null) {
            this.selectedOption = option;
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i).key == option.key) {
                    wheelView.setCurrentItem(i);
                }
            }
        }
    }

    @Override
    public int getBattleType() {
        // Returns the key of the option at the adapter's current position, which stays 0 until the
        // wheel reports a selection.
        return adapter.getOptions().get(adapter.getSelectedPosition()).key;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the shadow or cancel closes the picker without changing the banner.
            case R.id.battle_type_shadow:
            case R.id.battle_type_cancel:
                fragment.onPageSelected(8);
                break;
            case R.id.battle_type_confirm:
                fragment.onPageSelected(8);
                // The empty check guards the position lookup when the first role offered no
                // options.
                if (!adapter.getOptions().isEmpty()) {
                    BattleTypeOption option = adapter.getOptions().get(adapter.getSelectedPosition());
                    fragment.setBanner(option);
                }
                break;
        }
    }

    /**
     * Keeps its own copy of the options and an array of the text views it last rendered, indexed
     * by position, so the selection listener can restyle rows without rebinding them.
     */
    private class BattleTypeAdapter extends WheelAdapter {

        public BattleTypeAdapter(List<BattleTypeOption> options) {
            if (options != null) {
                this.options.clear();
                this.options.addAll(options);
                // The view cache is sized to the option count; with a null list the cache stays
                // null and the option list stays empty.
                itemViews = new View[options.size()];
            }

        }

        private List<BattleTypeOption> options = new ArrayList<>();

        private int selectedPosition = 0;

        public List<BattleTypeOption> getOptions() {
            return options;
        }

        private View[] itemViews;

        public View[] getItemViews() {
            return itemViews;
        }

        @Override
        public int getItemsCount() {
            return options.size();
        }

        @Override
        public View getItem(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(BattleTypeSelectView.this.context).inflate(R.layout.battle_type_item, parent, false);
            }
            TextView textView = (TextView) ViewUtils.findView(convertView, R.id.battle_type_view);
            textView.setText(options.get(position).value);
            if (position == selectedPosition) {
                textView.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c2));
                textView.setTextSize(20);
            } else {
                textView.setTextColor(AppInitializer.getInstance().getContext().getResources().getColor(R.color.c4));
                textView.setTextSize(18);
            }
            // Each render replaces the cached view for this position, and the selection listener
            // later restyles that view.
            itemViews[position] = textView;
            return convertView;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public int getSelectedPosition() {
            return this.selectedPosition;
        }
    }
}
