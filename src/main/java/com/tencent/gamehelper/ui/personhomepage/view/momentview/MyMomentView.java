/*
 * Moments header for the user's own page. It shows a tip text built from the selected style and
 * lets the presenter hide or show that tip. The tip is hidden by the close button and by scroll
 * position 8, and shown again at position 0. The style is always passed to the presenter, but the
 * tip text is replaced only when titleColor is 1.
 */
package com.tencent.gamehelper.ui.personhomepage.view.momentview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.moment.model.StyleInfo;
import com.tencent.gamehelper.utils.ImageOptions;

/**
 * 我的页面的动态view
 */
public class MyMomentView extends BaseMomentView implements View.OnClickListener
{
    private TextView tipText;
    private View closeButton;

    public MyMomentView(Context context, ViewGroup root) {
        super(context, root);
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_moment_view;
    }

    @Override
    public void bindViews(View view) {
        tipText = (TextView) view.findViewById(R.id.my_moment_tip);
        closeButton = view.findViewById(R.id.my_moment_tip_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the close button has this view as its listener, and a click on it asks the
        // presenter to hide the tip.
        switch (v.getId()) {
            case R.id.my_moment_tip_close:
                dataSource.setMomentTipVisible(false);
                break;
        }
    }

    @Override
    public void onMomentSelected(StyleInfo styleInfo) {
        if (styleInfo == null) {
            return;
        }

        dataSource.setMomentStyle(styleInfo);
        if (styleInfo.titleColor == 1) {
            int size = ImageOptions.dp2px(AppInitializer.getInstance().getContext(), 23);
            // The title is parsed with emoji images sized to 23 dp square.
            CharSequence title = EmojiParser.parse(styleInfo.title, styleInfo.tag, size, size);
            tipText.setText(title);
        }
    }

    @Override
    public float getScrollRatio() {
        return AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.smoba_my_moment_layout_height);
    }

    @Override
    public void onPositionChanged(int newPosition) {
        // Positions other than 8 and 0 leave the tip visibility unchanged.
        if (newPosition == 8) {
            dataSource.setMomentTipVisible(false);
        } else if (newPosition == 0) {
            dataSource.setMomentTipVisible(true);
        }
    }
}
