/*
 * Builds a confirmation dialog that shows a chosen sex and, when a positive count is given, a
 * message that includes that count. Both buttons forward to a listener supplied by the caller.
 * setData must be called before the dialog is shown, because onCreateDialog reads sexType, count
 * and listener, and the button handlers call listener with no null check. The host activity is
 * captured in onAttach and is later used to theme the builder and to inflate the layout.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;

public class DialogConfirmSex extends DialogFragment {
	/**
	 * Both callbacks receive this fragment itself, so the caller can dismiss it or tell instances
	 * apart.
	 */
	public interface ConfirmListener{
		void onConfirm(DialogFragment dialog);
		void onCancel(DialogFragment dialog);
	}

	private Activity activity;
	private int sexType;
	private int count;
	private ConfirmListener listener;

	/**
	 * Values are kept only in instance fields, not in the fragment arguments, so nothing here
	 * restores them if the framework recreates the fragment.
	 */
	public void setData(int sexType, int count, ConfirmListener listener)
	{
		this.sexType = sexType;
		this.count = count;
		this.listener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The positive button label is coloured red across its whole length by a span.
		String text = getResources().getString(R.string.ok);
		Spannable span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, com.tencent.common.log.R.style.AppBaseTheme));
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_confirm_sex, null);
		TextView desc = (TextView) view.findViewById(R.id.desc);
		ImageView sexId = (ImageView) view.findViewById(R.id.sex_id);
		TextView sexText = (TextView) view.findViewById(R.id.sex_text);
		builder.setView(view)
			.setPositiveButton(span, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onConfirm(DialogConfirmSex.this);
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onCancel(DialogConfirmSex.this);
				}
			});
		// With count above zero, the number is coloured red and put into the sex_confirm1 format
		// as HTML. With zero or a negative count, the description is cleared, confirm_sex_layout
		// is hidden and the footer switches to sex_confirm3.
		if(count > 0){
			Spannable text1 = new SpannableString(String.valueOf(count > 0 ? count : 0));
			text1.setSpan(new ForegroundColorSpan(Color.RED), 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			desc.setText(Html.fromHtml(String.format(getResources().getString(R.string.sex_confirm1), text1)));
		} else {
			desc.setText("");
			view.findViewById(R.id.confirm_sex_layout).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.confirm_footer)).setText(getResources().getString(R.string.sex_confirm3));
		}
		// sexType 1 and 2 pick the icon and label for each sex; any other value leaves the
		// layout's default icon and text.
		if(sexType == 1){
			sexId.setImageResource(R.drawable.contact_male);
			sexText.setText(getResources().getString(R.string.sex_text, "男"));
		} else if(sexType == 2){
			sexId.setImageResource(R.drawable.contact_female);
			sexText.setText(getResources().getString(R.string.sex_text, "女"));
		}
		return builder.create();
	}
}
