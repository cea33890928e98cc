/*
 * Default moments header. It shows a title, and on the user's own page it also shows either a
 * numeric badge or a red "new" dot. The running count field drives which indicator is visible. A
 * per-game preference flag, "HAVE_NEW_MOMENT_TIP_" plus the game id, and MessageTipManager keep
 * the home page tab bar's tip in step with the dot. onMomentSelected seeds the count from the
 * style info. The presenter callbacks onDataUpdated, onStateChanged and onTabChanged then add to
 * the count, show it or clear it.
 */
package com.tencent.gamehelper.ui.personhomepage.view.momentview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.MessageTipManager;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.moment.model.StyleInfo;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.JsonUtils;

public class CommonMomentView extends BaseMomentView
{
    private TextView typeText;
    private TextView countView;
    private View newTipView;

    /**
     * Badge count currently shown. Zero or less means no number is visible.
     */
    private int count;

    public CommonMomentView(Context context, ViewGroup root) {
        super(context, root);
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_moment_view;
    }

    @Override
    public void bindViews(View view) {
        if (view != null) {
            typeText = (TextView) view.findViewById(R.id.moment_type_text);
            countView = (TextView) view.findViewById(R.id.moment_tip_num);
            countView.setVisibility(GONE);
            newTipView = view.findViewById(R.id.new_moment_tip);
            newTipView.setVisibility(GONE);
        }
    }

    @Override
    public void onMomentSelected(StyleInfo styleInfo) {
        if (styleInfo == null) {
            return;
        }
        dataSource.setMomentStyle(styleInfo);
        // subtitleColor is used as the starting count, and also as the number shown in the badge
        // below.
        count = styleInfo.subtitleColor;
        if (styleInfo.titleColor == 1) {
            int size = ImageOptions.dp2px(AppInitializer.getInstance().getContext(), 23);
            CharSequence title = EmojiParser.parse(styleInfo.title, styleInfo.tag, size, size);
            typeText.setText(title);
            // Badges and dots are only shown when the viewed user is the signed-in user. Otherwise
            // both are hidden.
            if (pageInfo.targetUserId == pageInfo.selfUserId) {
                if (styleInfo.subtitleColor > 0) {
                    showCount("" + styleInfo.subtitleColor);
                    //小红点不显示
                    newTipView.setVisibility(GONE);
                } else {
                    countView.setVisibility(GONE);
                    if (styleInfo.tagColor == 1) {
                        //显示新消息提示（小红点）
                        AppPrefs.getInstance().putBoolean("HAVE_NEW_MOMENT_TIP_" + pageInfo.gameId, true);
                        newTipView.setVisibility(VISIBLE);
                        MessageTipManager.getInstance().addTipOnHomePageBar(pageInfo.gameId);
                    } else {
                        AppPrefs.getInstance().putBoolean("HAVE_NEW_MOMENT_TIP_" + pageInfo.gameId, false);
                        newTipView.setVisibility(GONE);
                        MessageTipManager.getInstance().hideTipOnHomePageBar(pageInfo.gameId);
                    }
                }
            } else {
                countView.setVisibility(GONE);
                newTipView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setTitleText(CharSequence text) {
        typeText.setText(text);
    }

    public void showCount(String num) {
        countView.setVisibility(VISIBLE);
        newTipView.setVisibility(GONE);
        countView.setText(num);

        // The tab bar tip is only added on the MYSELF page type, and the preference flag is set
        // with it.
        if (pageInfo.pageType == HomePageBaseFragment.HomePageType.MYSELF) {
            //tabBar上加小红点
            AppPrefs.getInstance().putBoolean("HAVE_NEW_MOMENT_TIP_" + pageInfo.gameId, true);
            MessageTipManager.getInstance().addTipOnHomePageBar(pageInfo.gameId);
        }
    }

    public int addCount(int value) {
        count += value;
        return count;
    }

    public void resetCount() {
        count = 0;
        countView.setVisibility(GONE);
    }

    @Override
    public void onClear() {
        // The dot is shown only when no count is pending, because the numeric badge takes priority
        // over it.
        if (count <= 0) {
            newTipView.setVisibility(VISIBLE);
            countView.setVisibility(GONE);
        }
    }

    @Override
    public float getScrollRatio() {
        return AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.home_page_moment_layout_height);
    }

    @Override
    public void onDataUpdated(boolean isClear, boolean needRefresh, int count) {
        if (isClear) {
            resetCount();
            onReset();
            return;
        }

        // When needRefresh is true, the incoming value is added to the running count. For example,
        // a stored 3 plus 2 gives 5. When it is false, the value is shown as an absolute count and
        // the count field is left unchanged.
        if (needRefresh) {
            count = addCount(count);
        }

        String text = JsonUtils.formatCount(count);
        if (count > 0) {
            showCount(text);
        } else {
            // A total of zero or less hides the badge. onReset then clears the dot and the tab bar
            // tip, because resetCount has already zeroed the count.
            resetCount();
            onReset();
        }
    }

    @Override
    public void onStateChanged(boolean hasNew, int count) {
        onDataUpdated(false, hasNew, count);
    }

    @Override
    public void onTabChanged(int zanCount) {
        onDataUpdated(false, false, zanCount);
    }

    @Override
    public void onReset() {
        // The tip is cleared in both branches unless the flag is set and a count above zero is
        // still pending. In that case the dot and the tab bar tip are kept.
        if (AppPrefs.getInstance().getBoolean("HAVE_NEW_MOMENT_TIP_" + pageInfo.gameId)) {
            if (count <= 0) {
                AppPrefs.getInstance().putBoolean("HAVE_NEW_MOMENT_TIP_" + pageInfo.gameId, false);
                newTipView.setVisibility(GONE);
                MessageTipManager.getInstance().hideTipOnHomePageBar(pageInfo.gameId);
            }
        } else {
            AppPrefs.getInstance().putBoolean("HAVE_NEW_MOMENT_TIP_" + pageInfo.gameId, false);
            newTipView.setVisibility(GONE);
            MessageTipManager.getInstance().hideTipOnHomePageBar(pageInfo.gameId);
        }
    }
}
