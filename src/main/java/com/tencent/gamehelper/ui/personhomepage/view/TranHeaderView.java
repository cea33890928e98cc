/*
 * Header made of one transparent view, used as a spacer in lists. When currentRoleIndex is
 * positive, initView sets that view's height to it in pixels; zero or a negative value keeps the
 * layout's own height.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;

// 和 header 一样高度的 透明view，用于列表
public class TranHeaderView extends BaseHomeHeaderView {

    private View tranView;

    /**
     * Every base field is given null, zero or false here, so currentRoleIndex has to be set
     * elsewhere before initView for the height to change.
     */
    protected TranHeaderView() {
        super(null, 0, 0L, false);
    }

    @Override
    public void initView(View view) {
        tranView = view.findViewById(R.id.tran_view);

        if (currentRoleIndex > 0) {
            // 增加角色卡高度
            ViewGroup.LayoutParams params = tranView.getLayoutParams();
            params.height = currentRoleIndex;
            tranView.setLayoutParams(params);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_page_tran_header_view;
    }
}
