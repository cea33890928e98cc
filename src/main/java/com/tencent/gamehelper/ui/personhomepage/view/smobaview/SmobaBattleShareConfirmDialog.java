/*
 * A full-width dialog pinned to the top of the screen that asks the user to confirm a share and
 * reports the answer to a ShareConfirmListener. A button click reports its result and then
 * dismisses. Any other dismissal goes through onDismiss and reports false. notifyResult clears the
 * listener after one call, so each listener receives at most one result.
 */
package com.tencent.gamehelper.ui.personhomepage.view.smobaview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.gamehelper.dnf.R;

public class SmobaBattleShareConfirmDialog extends Dialog implements DialogInterface.OnDismissListener {

	private Activity activity;

	private String shareText = null;
	private ShareConfirmListener listener = null;

	public SmobaBattleShareConfirmDialog(Activity activity) {
		super(activity, R.style.smoba_dialog);
		this.activity = activity;
		setContentView(R.layout.smoba_battle_share_top);
		initViews();
		// Translucent status and navigation bars are requested only on API 19 and above, and any
		// exception from adding the flags is ignored.
		if (Build.VERSION.SDK_INT >= 19) {
			try {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 设置结果监听器
	 * @param listener
     */
	public void setShareConfirmListener(ShareConfirmListener listener) {
		this.listener = listener;
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		findViewById(R.id.btn_share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyResult(false);
				// Dismissing fires onDismiss, which calls notifyResult(false), but the listener
				// was already cleared above, so the true result is not followed by a false one.
				dismiss();
			}
		});
		findViewById(R.id.btn_share_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyResult(true);
				dismiss();
			}
		});
		setOnDismissListener(this);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// A width of -1 makes the window fill the screen width, and the gravity keeps it at the
		// top.
		lp.width = -1;
		window.setGravity(Gravity.TOP);
		window.setAttributes(lp);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		notifyResult(false);
	}

	private void notifyResult(boolean clickConfirm) {
		if (listener != null) {
			listener.onResult(clickConfirm);
		}
		// Clearing the listener means a reused dialog reports nothing until
		// setShareConfirmListener is called again.
		listener = null;
	}

	/**
	 * 分享确认监听器
	 */
	public interface ShareConfirmListener{
		/**
		 * 监听是否点击了确认分享。
		 * @param clickConfirm
         */
		void onResult(boolean clickConfirm);
	}
}
