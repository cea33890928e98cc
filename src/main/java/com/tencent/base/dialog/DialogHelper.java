package com.tencent.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Builds the app's simple dialogs.
 */
public class DialogHelper {

    /**
     * A titled list; a click on a row goes to the listener. The dialog is returned unshown.
     *
     * @param cancelable whether a touch outside or Back closes it
     */
    public static CommonDialog createListDialog(Context context, String title, AdapterView.OnItemClickListener listener,
                                                ListAdapter adapter, boolean cancelable) {
        CommonDialog dialog = new CommonDialog(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding);
        content.addView(titleView);
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
        content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /**
     * Shows a dialog around the given view with a negative and a positive button; both go to the
     * listener, which tells them apart by BUTTON_NEGATIVE / BUTTON_POSITIVE.
     */
    public static Dialog showCustomViewDialog(Activity activity, View contentView, String title, String negative,
                                              String positive, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(contentView)
                .setNegativeButton(negative, listener)
                .setPositiveButton(positive, listener)
                .create();
        dialog.show();
        return dialog;
    }
}
