package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.model.MsgInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of a chat list: a message, or a time divider. type is the row kind that
 * ChatItemView.create2 builds for it, chosen from the message type, the sender (left for others,
 * right for one's own) and viewType: 0 the compact rows of a room's second list, 1 chat bubbles,
 * 2 live-room rows.
 */
public class ChatItem {
    public MsgInfo msgInfo;
    public int type;
    public int viewType = 1;
    public boolean fromSelf;
    /** Time of a divider row, in seconds. */
    public long time;

    /** A time divider. */
    public ChatItem(long time) {
        this.type = 1;
        this.time = time;
    }

    public ChatItem(MsgInfo msgInfo, long selfId) {
        this(1, msgInfo, selfId);
    }

    public ChatItem(int viewType, MsgInfo msgInfo, long selfId) {
        this.viewType = viewType;
        update(msgInfo, selfId);
    }

    public void update(MsgInfo msgInfo, long selfId) {
        this.msgInfo = msgInfo;
        this.fromSelf = msgInfo.f_fromRoleId == selfId;
        this.type = rowType(msgInfo);
    }

    public MsgInfo getMsgInfo() {
        return msgInfo;
    }

    public boolean isTimeItem() {
        return type == 1;
    }

    /** A row that shows no message: a divider or an empty row. */
    public boolean isPlaceholder() {
        return type == 0 || type == 1;
    }

    /** A notice line rather than a bubble. */
    public boolean isTip() {
        return type == 2 || type == 9 || type == 12 || type == 13 || type == 14 || type == 32;
    }

    public boolean isSystemTip() {
        return type == 2;
    }

    private int rowType(MsgInfo msg) {
        switch (msg.f_type) {
            case 0:
                return viewType == 0 ? 19 : viewType == 2 ? 37 : side(4, 3);
            case 1:
            case 11:
                if (isLocalImage(msg)) {
                    return viewType == 0 ? 20 : side(6, 5);
                }
                return viewType == 0 ? 24 : viewType == 2 ? side(40, 38) : side(18, 17);
            case 2:
                return viewType == 0 ? 21 : side(8, 7);
            case 3:
            case 6:
            case 16:
                return 13;
            case 4:
                return viewType == 0 ? 22 : side(11, 10);
            case 5:
                return 12;
            case 7:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
                return 14;
            case 8:
                return viewType == 0 ? 23 : viewType == 2 ? 39 : side(16, 15);
            case 15:
                return 2;
            case 17:
                return side(30, 29);
            case 18:
                return 28;
            case 28:
                return 31;
            case 33:
                return 9;
            case 36:
                return viewType == 0 ? 35 : viewType == 2 ? 42 : side(34, 33);
            case 39:
                return 36;
            case 40:
                return 41;
            case 41:
            case 42:
                return 32;
            default:
                return 0;
        }
    }

    private int side(int own, int other) {
        return fromSelf ? own : other;
    }

    /** An image still on this device: its payload names a local file. */
    private static boolean isLocalImage(MsgInfo msg) {
        try {
            JSONArray link = new JSONArray(msg.f_emojiLinks).getJSONArray(0);
            return new JSONObject(link.getString(3)).optString("local").length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
