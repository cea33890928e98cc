/*
 * Builds and shows a popup of actions for one chat message. The constructors keep only the context
 * and the message, plus the role a resend needs in a game chat. show() inflates a shared five-slot
 * layout and hides the fourth and fifth slots. It shows copy only for f_type 0 and resend only for
 * f_status 2; delete is always shown. One click listener serves all three slots and dismisses the
 * popup first. Dismissing also clears the pressed state of the row passed to setItemView, which is
 * read when the menu shows and again when it closes.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.OfficialAccountsItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu a long press on a message opens over it: copy its text, send it again when it failed,
 * delete it from this device.
 */
public class MsgActionMenu {
    private final Context context;
    private final MsgInfo msgInfo;
    /**
     * This is set only by the game-chat constructor and stays null otherwise. It is read only by
     * resend() for f_msgType 0.
     */
    private Role role;
    /**
     * This field is optional; every use checks it for null.
     */
    private View itemView;

    /** A message of a game chat; role is the sender's own role, for a resend. */
    public MsgActionMenu(Context context, MsgInfo msgInfo, Contact contact, Role role, RoleFriendShip friendShip) {
        this.context = context;
        this.msgInfo = msgInfo;
        this.role = role;
    }

    /** A message between app friends. */
    public MsgActionMenu(Context context, MsgInfo msgInfo, AppContact self, AppContact other, AppFriendShip friendShip) {
        this.context = context;
        this.msgInfo = msgInfo;
    }

    /** A message to or from an official account. */
    public MsgActionMenu(Context context, MsgInfo msgInfo, AppContact self, OfficialAccountsItem account) {
        this.context = context;
        this.msgInfo = msgInfo;
    }

    /** The row is shown pressed while the menu is open. */
    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

    public void show(View anchor) {
        View menu = LayoutInflater.from(context).inflate(R.layout.chat_action_layout, null);
        // The last argument makes the popup focusable so it takes touches. The fully transparent
        // ColorDrawable(0) set below gives the window a background, which older platforms need
        // before an outside touch can dismiss it.
        final PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        TextView copy = (TextView) menu.findViewById(R.id.funtion1);
        TextView resend = (TextView) menu.findViewById(R.id.funtion2);
        TextView delete = (TextView) menu.findViewById(R.id.funtion3);
        // This menu never uses the layout's fourth and fifth actions or their dividers.
        for (int id : new int[]{R.id.funtion4, R.id.funtion5, R.id.divider3, R.id.divider4}) {
            menu.findViewById(id).setVisibility(View.GONE);
        }
        copy.setText(R.string.chat_action_copy);
        resend.setText(R.string.chat_resend);
        delete.setText(R.string.chat_action_delete);
        boolean text = msgInfo.f_type == 0;
        boolean failed = msgInfo.f_status == 2;
        // Each optional action hides its divider along with it. A failed picture message, for
        // example, shows only resend, divider2 and delete.
        copy.setVisibility(text ? View.VISIBLE : View.GONE);
        menu.findViewById(R.id.divider1).setVisibility(text ? View.VISIBLE : View.GONE);
        resend.setVisibility(failed ? View.VISIBLE : View.GONE);
        menu.findViewById(R.id.divider2).setVisibility(failed ? View.VISIBLE : View.GONE);
        View.OnClickListener action = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs the dismiss listener, so the row is unpressed before the
                // action runs.
                popup.dismiss();
                if (v.getId() == R.id.funtion1) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard gets the content with its emoji links turned into plain text
                    // by EmojiParser.
                    clipboard.setPrimaryClip(ClipData.newPlainText("message",
                            EmojiParser.getPlainText(msgInfo.f_content, msgInfo.f_emojiLinks)));
                } else if (v.getId() == R.id.funtion2) {
                    resend();
                } else {
                    List<MsgInfo> list = new ArrayList<>();
                    list.add(msgInfo);
                    MsgStorage.getInstance().delList(list);
                }
            }
        };
        copy.setOnClickListener(action);
        resend.setOnClickListener(action);
        delete.setOnClickListener(action);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (itemView != null) {
                    itemView.setPressed(false);
                }
            }
        });
        if (itemView != null) {
            itemView.setPressed(true);
        }
        // Measuring before showing gives the menu's natural size, which the offsets below need.
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // showAsDropDown places the menu below the anchor's left edge. An x of (anchor width −
        // menu width)/2 centres it, and a y of −(anchor height + menu height) lifts it above. For
        // a 300×100 anchor and a 200×60 menu, the offsets are 50 and −160.
        popup.showAsDropDown(anchor, (anchor.getWidth() - menu.getMeasuredWidth()) / 2,
                -anchor.getHeight() - menu.getMeasuredHeight());
    }

    private void resend() {
        // The send path is chosen by f_msgType: type 0 uses the kept role, and types 1 and 3 need
        // none. Any other type is not resent.
        if (msgInfo.f_msgType == 0) {
            ChatMsgHelper.resendRoleMsg(msgInfo, role);
        } else if (msgInfo.f_msgType == 1) {
            ChatMsgHelper.resendFriendMsg(msgInfo);
        } else if (msgInfo.f_msgType == 3) {
            ChatMsgHelper.resendOfficialMsg(msgInfo);
        }
    }
}
