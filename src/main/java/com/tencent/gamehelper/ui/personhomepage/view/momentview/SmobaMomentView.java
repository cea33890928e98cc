/*
 * Moments header used for another user's page when the type code is not 1. It only renders the
 * selected style's title, with emoji at 23 dp, when titleColor is 1. The style is always passed on
 * to the presenter. getScrollRatio returns this layout's height dimension in pixels for the
 * fragment's header scrolling.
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

public class SmobaMomentView extends BaseMomentView
{
    private TextView typeText;

    public SmobaMomentView(Context context, ViewGroup root) {
        super(context, root);
    }
    @Override
    public int getLayoutId() {
        return R.layout.smoba_moment_view;
    }

    @Override
    public void bindViews(View view) {
        typeText = (TextView) view.findViewById(R.id.moment_type_text);
    }

    @Override
    public void onMomentSelected(StyleInfo styleInfo) {
        if (styleInfo == null) {
            return;
        }

        dataSource.setMomentStyle(styleInfo);
        if (styleInfo.titleColor == 1) {
            int size = ImageOptions.dp2px(AppInitializer.getInstance().getContext(), 23);
            CharSequence title = EmojiParser.parse(styleInfo.title, styleInfo.tag, size, size);
            typeText.setText(title);
        }
    }

    @Override
    public float getScrollRatio() {
        return AppInitializer.getInstance().getContext().getResources().getDimension(R.dimen.smoba_friend_moment_layout_height);
    }
}
