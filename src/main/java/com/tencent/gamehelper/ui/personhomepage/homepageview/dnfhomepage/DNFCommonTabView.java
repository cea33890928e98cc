/*
 * A strip of three tab buttons that drives a ViewPager. Each button has a selection indicator and
 * a text label. The constructors inflate the layout into this view and fill the @ViewId fields
 * through ViewInjector. bindViewPager makes button clicks change the page, but a click does not
 * call selectTab, so the caller must call selectTab (for example when the page changes) for the
 * highlight and currentTab to follow. setTabTitle shows a button and sets its label, and
 * hideTabButtons hides all three.
 */
package com.tencent.gamehelper.ui.personhomepage.homepageview.dnfhomepage;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.utils.ViewId;

/**
 * DNF主页通用tab控件
 */

public class DNFCommonTabView extends LinearLayout {

    /**
     * These fields are filled by ViewInjector.inject in initView, which every constructor calls,
     * so they can be used once construction returns.
     */
    @ViewId(id = R.id.tab_button_0)
    private View tabButton0;

    @ViewId(id = R.id.tag_select_0)
    private View tabSelect0;

    @ViewId(id = R.id.tab_button_1)
    private View tabButton1;

    @ViewId(id = R.id.tag_select_1)
    private View tabSelect1;

    @ViewId(id = R.id.tab_button_2)
    private View tabButton2;

    @ViewId(id = R.id.tag_select_2)
    private View tabSelect2;

    @ViewId(id = R.id.tag_select_text_0)
    private TextView tabText0;

    @ViewId(id = R.id.tag_select_text_1)
    private TextView tabText1;

    @ViewId(id = R.id.tag_select_text_2)
    private TextView tabText2;

    /**
     * Changes only through selectTab. It starts at 0 while no tab is highlighted, and it also
     * stores an out-of-range index.
     */
    private int currentTab;  // 当前选中tab

    private int selectedColor;       // 选中颜色
    private int unselectedColor;     // 未选中颜色

    public DNFCommonTabView(Context context) {
        super(context);
        // The same two colors are set in all three constructors; selectTab and resetTabColors
        // apply them.
        selectedColor = Color.parseColor("#f95a08");
        unselectedColor = Color.parseColor("#575757");
        initView(context);
    }

    public DNFCommonTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColor = Color.parseColor("#f95a08");
        unselectedColor = Color.parseColor("#575757");
        initView(context);
    }

    public DNFCommonTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        selectedColor = Color.parseColor("#f95a08");
        unselectedColor = Color.parseColor("#575757");
        initView(context);
    }

    /**
     * 隐藏tab按钮
     */
    public void hideTabButtons() {
        // After this, a button reappears only through setTabTitle for its index.
        tabButton0.setVisibility(GONE);
        tabButton1.setVisibility(GONE);
        tabButton2.setVisibility(GONE);
    }

    /**
     * 设置tab标题
     * @param tabIndex  具体哪一个tab
     * @param title     标题
     */
    public void setTabTitle(int tabIndex, String title) {
        // Indices other than 0, 1 or 2 are ignored, leaving all buttons unchanged.
        switch (tabIndex) {
            case 0:
                tabButton0.setVisibility(VISIBLE);
                tabText0.setText(title);
                break;
            case 1:
                tabButton1.setVisibility(VISIBLE);
                tabText1.setText(title);
                break;
            case 2:
                tabButton2.setVisibility(VISIBLE);
                tabText2.setText(title);
                break;
            default:
                break;
        }
    }

    /**
     * 绑定页面
     */
    public void bindViewPager(final ViewPager viewPager) {
        tabButton0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is set only when it differs from the current one, so tapping the
                // current tab does nothing.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
            }
        });

        tabButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
            }
        });

        tabButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem() != 2) {
                    viewPager.setCurrentItem(2);
                }
            }
        });
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * 选中当前tab
     */
    public void selectTab(int tabIndex) {
        // Resetting first means at most one tab is highlighted; an index outside 0 to 2 leaves
        // none highlighted.
        resetTabColors();
        currentTab = tabIndex;

        switch (tabIndex) {
            case 0:
                tabSelect0.setVisibility(VISIBLE);
                tabText0.setTextColor(selectedColor);
                break;
            case 1:
                tabSelect1.setVisibility(VISIBLE);
                tabText1.setTextColor(selectedColor);
                break;
            case 2:
                tabSelect2.setVisibility(VISIBLE);
                tabText2.setTextColor(selectedColor);
                break;
            default:
                break;
        }
    }

    /**
     * 重置tab颜色
     */
    private void resetTabColors() {
        tabSelect0.setVisibility(GONE);
        tabSelect1.setVisibility(GONE);
        tabSelect2.setVisibility(GONE);

        tabText0.setTextColor(unselectedColor);
        tabText1.setTextColor(unselectedColor);
        tabText2.setTextColor(unselectedColor);
    }

    private void initView(Context context) {

        // Inflating with this as the root adds the layout's children to this LinearLayout. The
        // injection must follow the inflation because the ids are looked up among those children.
        LayoutInflater.from(context).inflate(R.layout.layout_dnf_common_tab_view,
                this);

        ViewInjector.inject(this, this);
    }
}
