/*
 * Placeholder chat row that inflates an empty layout and binds nothing, whatever message it is
 * given.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;

import com.tencent.gamehelper.dnf.R;

public class EmptyChatItemView extends ChatItemView {
    public EmptyChatItemView(Context context) {
        super(context);
    }

    @Override
    protected void updateView() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_empty_view;
    }

    @Override
    protected void initView() {
    }
}
