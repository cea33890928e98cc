/*
 * Shows a user who was removed from a group room a dialog that gives the punishment reason from
 * the launching intent and offers to cancel or to appeal. The activity hides its action bar and
 * shows no content of its own. It lives only as long as the dialog, because ClosingDialog finishes
 * it on any dismiss or cancel.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.feedback.AppealActivity;
import com.tencent.gamehelper.view.CustomDialogFragment;

public class KickOutUserActivity extends BaseActivity {

    /**
     * Read from the "GROUP_ID" extra, 0 when absent, and passed on to the appeal screen under the
     * same key.
     */
    private long groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // If the extra is missing this is null, and the string concatenation below then shows the
        // text "null" inside the brackets.
        String reason = getIntent().getStringExtra("punish_reason");
        groupId = getIntent().getLongExtra("GROUP_ID", 0);

        final CustomDialogFragment dialog = new ClosingDialog();
        dialog.setTitleLayoutVisibility(View.GONE);
        dialog.setMessageText("您因【" + reason + "】已被管理员踢出房间。什么！无故被踢？我要申述！");
        dialog.setLeftText("取消");
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        // The span runs from 0 to the label's length, so the whole appeal label is drawn in the
        // fixed orange color.
        SpannableString content = new SpannableString("去申述");
        content.setSpan(new ForegroundColorSpan(0xFFF95A08), 0, content.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        dialog.setRightText(content);
        dialog.setRightTextColor(com.tencent.gamehelper.dnf.R.color.r_btn_black_orange);
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(KickOutUserActivity.this, AppealActivity.class);
                // The appeal screen receives the same room id this screen was given.
                intent.putExtra("GROUP_ID", groupId);
                startActivity(intent);
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "appeal_dialog");
    }

    /**
     * Both hooks finish, so dismissing by button, back key or outside touch all close the
     * activity. The fragment manager adds only public static fragment classes.
     */
    public static class ClosingDialog extends CustomDialogFragment {
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            getActivity().finish();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            getActivity().finish();
        }
    }
}
