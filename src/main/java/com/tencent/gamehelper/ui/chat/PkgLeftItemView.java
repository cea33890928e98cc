package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.pkg.PkgOpenDialog;

import org.json.JSONObject;

/**
 * A red packet someone sent: a bubble on the left with the packet's message.
 */
public class PkgLeftItemView extends TextLeftChatItemView {
    public PkgLeftItemView(Context context) {
        super(context);
    }

    @Override
    protected void updateView() {
        super.updateView();
        showPacket(this);
    }

    /**
     * The bubble of a red packet row says so, with the sender's message from the payload; a tap
     * opens the packet.
     */
    static void showPacket(final ChatItemView row) {
        if (row.chatData == null || row.chatData.msgInfo == null) {
            return;
        }
        JSONObject payload = ChatMsgHelper2.getMsgLinkPayload(row.chatData.msgInfo);
        String message = payload == null ? "" : payload.optString("message");
        TextView text = (TextView) row.findViewById(R.id.chat_text);
        text.setText(row.getResources().getString(R.string.chat_pkg_text, message));
        final MsgInfo msgInfo = row.chatData.msgInfo;
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PkgOpenDialog.open(v.getContext(), msgInfo);
            }
        });
    }
}
