/*
 * Static helpers for chat messages and sessions. They turn a record's numeric type into summary or
 * display text, and read and build the f_emojiLinks JSON: an array whose first entry is itself an
 * array of type, start, removed, a payload JSON string and an optional extra. They also measure
 * UTF-8 lengths adjusted for emoji items, and create MsgInfo, EmojiItem2 and Intent objects.
 * getMsgLinkPayload and getSessionLinkPayload read the payload that the summary methods and
 * saveRemindMsg need. saveRemindMsg stores type-40 reminder messages, merges unread ones that
 * share a group into a single message built from templates, writes the merged payload back through
 * mergeEmojiParams, and posts ON_REMIND_MSG_RECEIVE.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RemindMsg;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.RemindMsgStorage;
import com.tencent.gamehelper.ui.chat.emoji.EmojiItem2;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.chat.image.ImageMsgHelper;
import com.tencent.gamehelper.ui.chat.pkg.CurrencyNames;
import com.tencent.gamehelper.utils.DisplayUtil;
import com.tencent.gamehelper.utils.BitmapUtil;
import com.tencent.gamehelper.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息相关工具
 */
public class ChatMsgHelper2 {
    /**
     * 根据MsgInfo对象获取消息概要
     *
     * @param msgInfo MsgInfo对象
     * @return 概要
     */
    public static String getMsgSummary(MsgInfo msgInfo) {
        // A null message yields null rather than an empty string, so callers must check before
        // displaying.
        if (msgInfo == null) {
            return null;
        }
        String summary;
        // Type 0 strips emoji markup to plain text using the message's own links. Type 2 gives a
        // fixed bracketed label. Type 3 and every unlisted type fall back to the raw content.
        switch (msgInfo.f_type) {
            case 0:
                summary = EmojiParser.getPlainText(msgInfo.f_content, msgInfo.f_emojiLinks);
                break;
            case 2:
                summary = "[\u94fe\u63a5]";
                // The title comes from the payload string stored at index 3 of the first links
                // entry. When there are no links or the payload does not parse, the label is used
                // alone.
                JSONObject jsonObject = ChatMsgHelper2.getMsgLinkPayload(msgInfo);
                if (jsonObject != null) {
                    summary += jsonObject.optString("title", "");
                }
                break;
            case 3:
                // String concatenation turns a null content into the text "null" instead of
                // throwing.
                summary = "" + msgInfo.f_content;
                break;
            default:
                summary = "" + msgInfo.f_content;
                break;
        }

        return summary;
    }

    /**
     * 根据Session对象拿到概要消息
     *
     * @param session Session对象
     * @return 概要
     */
    public static CharSequence getSessionSummary(Session session, int width, int height) {
        // The return type is a CharSequence so that type 0 can carry emoji spans rendered at the
        // given width and height. The other types return plain strings.
        if (session == null) {
            return null;
        }
        CharSequence summary;
        switch (session.f_msgType) {
            case 0:
                summary = EmojiParser.parse(session.f_msgContent,
                        session.f_emojiLinks, width, height);
                break;
            case 1:
            case 11:
                summary = "[\u56fe\u7247]";
                break;
            case 2:
                summary = "[\u94fe\u63a5]";
                JSONObject jsonObject = ChatMsgHelper2.getSessionLinkPayload(session);
                if (jsonObject != null) {
                    summary += jsonObject.optString("title", "");
                }
                break;
            case 3:
                // Unlike types 7, 9, 10 and 12, this returns the content as it is, so a null
                // content stays null here.
                summary = session.f_msgContent;
                break;
            case 7:
            case 9:
            case 10:
            case 12:
                summary = "" + session.f_msgContent;
                break;
            case 8:
                summary = "[\u770b\u770b\u6211\u4eec\u7684\u8ddd\u79bb]";
                break;
            case 4:
                summary = "[\u7ea2\u5305]";
                // Red-packet sessions append the payload's "message" field rather than its
                // "title".
                JSONObject jsonObject1 = ChatMsgHelper2.getSessionLinkPayload(session);
                if (jsonObject1 != null) {
                    summary += jsonObject1.optString("message", "");
                }
                break;
            case 5:
                // Type 5 builds the received-red-packet sentence only when a payload parses.
                // Otherwise the summary is null.
                if (ChatMsgHelper2.getSessionLinkPayload(session) != null) {
                    String senderName = "";
                    String receiverName = "";
                    Role role = AccountMgr.getInstance().getCurrentRole();
                    // Without a current role both names stay empty, and the sentence is still
                    // assembled from the fixed text around them.
                    if (role != null) {
                        // A group id of 0 is handled as a one-to-one session, where the only
                        // question is whether the session's sender is the current role.
                        if (session.f_groupId == 0) {
                            if (session.f_fromRoldId != role.f_roleId) {
                                senderName = session.f_roleName;
                                receiverName = "\u4f60";
                            } else {
                                senderName = "\u4f60";
                                receiverName = session.f_roleName;
                            }
                        } else {
                            // 群聊需根据最后一条消息确定领取双方的名称
                            String selectStr = "f_groupId = ?";
                            // Orders by creation time descending with a limit of "1" to fetch only
                            // the newest row of this group.
                            String selectArgs[] = new String[]{session.f_groupId + ""};
                            List<MsgInfo> msgInfoList = MsgStorage.getInstance().
                                    getSelectItemList(selectStr, selectArgs, "f_createTime DESC", "1");
                            if (msgInfoList != null && msgInfoList.size() > 0) {
                                // 查询出群聊最后一条消息
                                MsgInfo lastMsgInfo = msgInfoList.get(0);

                                // 从本条红包领取消息的附属信息中获取红包发送者名称
                                JSONObject payloads = ChatMsgHelper2.getMsgLinkPayload(lastMsgInfo);
                                // In the group branch receiverName first holds the red-packet
                                // owner's name. That is the last message's sender name, replaced
                                // by the payload's senderName when that is non-empty; later
                                // branches may move it into senderName.
                                receiverName = lastMsgInfo.f_fromRoleName;
                                boolean isReceived = false;
                                if (payloads != null) {
                                    String sender = payloads.optString("senderName");
                                    receiverName = TextUtils.isEmpty(sender) ? receiverName : sender;
                                    isReceived = payloads.optBoolean("isReceived");
                                }

                                // Equal from and to ids mean the owner claimed their own packet.
                                // The only choice left is whether the owner is the current role.
                                if (lastMsgInfo.f_fromRoleId == lastMsgInfo.f_toRoleId) {
                                    // 发送者和接收者相同, 说明领取了自己的红包
                                    if (role.f_roleId == lastMsgInfo.f_fromRoleId) {
                                        senderName = "\u4f60";
                                        receiverName = "\u81ea\u5df1";
                                    } else {
                                        senderName = receiverName;
                                        receiverName = "\u81ea\u5df1";
                                    }
                                } else {
                                    if (lastMsgInfo.f_fromRoleId == role.f_roleId) {
                                        // When the current role sent the last message and
                                        // isReceived is false, the other party is looked up by the
                                        // to id. An unknown role gives an empty name.
                                        if (!isReceived) {
                                            Role toRole = RoleManager.getInstance().getRoleByRoleId(lastMsgInfo.f_toRoleId);
                                            receiverName = null == toRole ? "" : toRole.f_roleName;
                                        }
                                        senderName = "\u4f60";
                                    } else {
                                        // 需要根据from和to字段确认领取消息里的名称
                                        Role fromRole = RoleManager.getInstance().getRoleByRoleId(lastMsgInfo.f_fromRoleId);
                                        if (null != fromRole) {
                                            // With a known sender role, isReceived makes that role
                                            // the claimer while the payload owner name stays as
                                            // receiver. Otherwise the owner name moves to the
                                            // sender slot and the to role becomes the receiver.
                                            if (isReceived) {
                                                senderName = fromRole.f_roleName;
                                            } else {
                                                Role toRole = RoleManager.getInstance().getRoleByRoleId(lastMsgInfo.f_toRoleId);
                                                String toName;
                                                if (lastMsgInfo.f_toRoleId == role.f_roleId) {
                                                    toName = "\u4f60";
                                                } else {
                                                    toName = null == toRole ? "" : toRole.f_roleName;
                                                }
                                                senderName = receiverName;
                                                receiverName = toName;
                                            }
                                        } else {
                                            // When the from role is not known locally, only the to
                                            // id decides the receiver. It is the current role's
                                            // fixed pronoun if it matches, or else the looked-up
                                            // to role's name.
                                            if (lastMsgInfo.f_toRoleId == role.f_roleId) {
                                                senderName = receiverName;
                                                receiverName = "\u4f60";
                                            } else {
                                                Role toRole = RoleManager.getInstance().getRoleByRoleId(lastMsgInfo.f_toRoleId);
                                                String toName = null == toRole ? "" : toRole.f_roleName;
                                                senderName = receiverName;
                                                receiverName = toName;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The sentence is the sender name, fixed text, the receiver name, fixed text,
                    // the configured currency name and closing fixed text.
                    summary = senderName + "\u9886\u53d6\u4e86"
                            + receiverName + "\u7684" + CurrencyNames.getCurrencyName()
                            + "\u7ea2\u5305";
                } else {
                    summary = null;
                }

                break;
            case 6:
            case 15:
                // Types 6 and 15 also return the content as it is, possibly null.
                summary = session.f_msgContent;
                break;
            case 36:
                summary = "[\u6211\u63b7\u4e86\u4e00\u4e2a\u9ab0\u5b50]";
                break;

            case 17:
                summary = "[\u5f00\u9ed1\u9080\u8bf7]";
                break;
            case 18:
                summary = "[\u6218\u62a5]";
                break;
            default:
                // Any other session type shows its content, with null rendered as "null".
                summary = "" + session.f_msgContent;
                break;
        }

        return summary;
    }

    // 获取JSONObject格式链接数据
    public static JSONObject getMsgLinkPayload(MsgInfo info) {
        if (info == null) {
            return null;
        }
        // Only JSONException is handled and turned into null. The first entry must be an array
        // whose index 3 holds the payload as a JSON string.
        try {
            JSONArray jsonArray = new JSONArray(info.f_emojiLinks);
            if (jsonArray.length() > 0) {
                JSONArray item = jsonArray.optJSONArray(0);
                String content = (String) item.get(3);
                return new JSONObject(content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取JSONObject格式链接数据
    public static JSONObject getSessionLinkPayload(Session session) {
        if (session == null) {
            return null;
        }
        // Mirrors getMsgLinkPayload but reads the links stored on the Session.
        try {
            JSONArray jsonArray = new JSONArray(session.f_emojiLinks);
            if (jsonArray.length() > 0) {
                JSONArray item = jsonArray.optJSONArray(0);
                String content = (String) item.get(3);
                return new JSONObject(content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decodeUtf8(byte[] content, int start, int end) {
        String result = "";
        // Copies the half-open range from start to end, so 0 <= start <= end <= content.length is
        // required. For example, start 3 and end 6 decode exactly three bytes.
        byte[] bytes = new byte[end - start];
        int index = 0;
        for (int i = start; i < end; i++) {
            bytes[index++] = content[i];
        }
        try {
            // Malformed UTF-8 sequences are replaced, not rejected. The catch is reached only if
            // the charset name were unsupported, which leaves the result empty.
            result = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Starts from the full UTF-8 byte length and subtracts each emoji's byte length until an emoji
     * starts at or past the running offset. So emojiList must be sorted by position. E.g. 10 bytes
     * with one type 5 mention of 4 bytes at position 2 gives 10 - 2 = 8.
     */
    public static int getUtf8Length(CharSequence content, List<EmojiItem2> emojiList) {
        // Begins from the byte length of the whole text. The emoji list is then walked in order,
        // stopping at the first item whose position is at or past the running total.
        int finalOffset = getUtf8Length(content);
        for (EmojiItem2 item2 : emojiList) {
            if (item2.position >= finalOffset) {
                break;
            }
            finalOffset -= getEmojiByteLength(item2);
        }

        return finalOffset;
    }

    public static String getRoleNameFromJson(String json) {
        String roleName = "";
        try {
            // Any parse failure, including null input, leaves the empty default. A missing
            // "roleName" key also yields "" through optString.
            JSONObject jsonObject = new JSONObject(json);
            roleName = jsonObject.optString("roleName");
        } catch (Exception e) {
        }
        return roleName;
    }

    public static int getUtf8Length(CharSequence emojiContent) {
        int length = 0;
        // Null or empty input counts as 0 bytes. Otherwise each character counts its UTF-8 width,
        // so "ab" plus one CJK character is 2 + 3 = 5.
        if (emojiContent != null && !TextUtils.isEmpty(emojiContent)) {
            String emojiStr = emojiContent.toString();
            try {
                length = emojiStr.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return length;
    }

    /**
     * Type 1 counts as the two-byte "em", type 5 as its role name, and any other type as nothing,
     * minus its length. E.g. a three-CJK-character name is 9 bytes, so with length 1 this gives 8.
     * The result can go negative.
     */
    public static int getEmojiByteLength(EmojiItem2 item) {
        String str = "";

        if (item.type == 1) {
            str = "em";
        } else if (item.type == 5) {
            // For mentions, the item's content is parsed as JSON and only its roleName is
            // measured.
            str = getRoleNameFromJson(item.content);
        }

        return getUtf8Length(str) - item.length;
    }

    /**
     * Same rule in chars instead of bytes: the three-character name with length 1 gives 2.
     */
    public static int getEmojiCharLength(EmojiItem2 item) {
        String str = "";

        if (item.type == 1) {
            str = "em";
        } else if (item.type == 5) {
            str = getRoleNameFromJson(item.content);
        }
        return str.length() - item.length;
    }

    public static String buildEmojiLinks(int type, int start, int removed, Map<String, Object> infoMap) {
        String emojiStr = "";
        try {
            // Produces a one-entry array of the form [[type,start,removed,"{...}"]] with the map
            // serialized to a string at index 3. This is exactly the layout that getMsgLinkPayload
            // and parseEmojiInfo read. For example, type 5, start 2, removed 4 and map roleName=x
            // give [[5,2,4,"{\"roleName\":\"x\"}"]].
            JSONArray emojiArray = new JSONArray();
            JSONArray infoArray = new JSONArray();

            // 添加emoji属性
            infoArray.put(0, type);
            infoArray.put(1, start);
            infoArray.put(2, removed);

            // 组合emoji的相关信息
            JSONObject infoObject = new JSONObject();
            for (Map.Entry<String, Object> entry : infoMap.entrySet()) {
                infoObject.put(entry.getKey(), entry.getValue());
            }
            infoArray.put(3, infoObject.toString());
            emojiArray.put(0, infoArray);
            emojiStr = emojiArray.toString();
        } catch (JSONException e) {
            // A JSONException discards everything built so far and returns the empty string.
            e.printStackTrace();
        }
        return emojiStr;
    }

    public static EmojiItem2 parseEmojiInfo(MsgInfo info) {
        if (info == null) {
            return null;
        }

        try {
            JSONArray jsonArray = new JSONArray(info.f_emojiLinks);
            if (jsonArray.length() > 0) {
                JSONArray item = jsonArray.optJSONArray(0);
                // Indexes 0 to 2 are unboxed straight to int. Index 3 is read with opt, so a
                // missing payload becomes null content.
                int type = (int) item.get(0);
                int start = (int) item.get(1);
                int removed = (int) item.get(2);
                String extra = null;
                String content = (String) item.opt(3);
                EmojiItem2 item2 = new EmojiItem2(type, start, removed, content);
                // The extra string is read only when the entry has exactly five elements.
                if (item.length() == 5) {
                    extra = (String) item.opt(4);
                    item2.extra = extra;
                }

                return item2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static CharSequence getMsgDisplayText(MsgInfo info) {
        if (info == null) {
            return null;
        }
        CharSequence text;
        switch (info.f_type) {
            case 0:
                // Emojis in text messages are drawn as 18dp squares, converted to pixels with the
                // application context.
                int drawableSize = DisplayUtil.dp2px(AppInitializer.getInstance().getContext(), 18);
                text = EmojiParser.parse("" + info.f_content,
                        info.f_emojiLinks, drawableSize, drawableSize);
                break;
            case 1:
            case 11:
                text = "[\u56fe\u7247]";
                break;
            case 2:
                // Outgoing display text uses fixed labels for link, red-packet, red-packet-claim
                // and distance types. It does not read the link payload the way the summary
                // methods do.
                text = "[\u6211\u5206\u4eab\u4e86\u4e00\u4e2a\u8fde\u63a5]";
                break;
            case 3:
                text = "" + info.f_content;
                break;
            case 5:
                text = "[\u7ea2\u5305\u9886\u53d6\u63d0\u793a]";
                break;
            case 4:
                text = "[\u6211\u53d1\u4e86\u4e00\u4e2a\u7ea2\u5305]";
                break;
            case 8:
                text = "[\u770b\u770b\u6211\u4eec\u7684\u8ddd\u79bb]";
                break;
            default:
                text = "" + info.f_content;
                break;
        }
        return text;
    }

	public static void openRoleAttribute(Context context, long roleId, boolean newTask) {
		Intent i = new Intent();
		// The new-task flag lets this run from a context that is not an activity.
		if (newTask) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

        Role currentRole = AccountMgr.getInstance().getCurrentRole();

        // Passes -1 as the self id when no role is current.
        long selfUin = -1;

        if (null != currentRole){
            selfUin = currentRole.f_roleId;
        }

        RoleAttributeActivity.launch(context, roleId,selfUin, i);
	}

    public static Intent createChatIntent(Context context, long contactId, long fromRoleId, int sessionType) {
        // A null context or a negative id gives null, while zero ids are accepted. The extras
        // carry the chat scene, the session type and both primary keys.
        if (context == null || contactId < 0 || fromRoleId < 0) {
            return null;
        }
        Intent i = new Intent(context, ChatActivity.class);
        i.putExtra("KEY_CHAT_SCENES", "GAME_CHAT_SCENES");
        i.putExtra("key_chat_type", sessionType);
        i.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", contactId);
        i.putExtra("KEY_CHAT_ROLE_PRIMARY_KEY", fromRoleId);
        return i;
    }

    public static MsgInfo createMsgInfo(long senderId, long receiverId, long groupId, int msgType) {
        MsgInfo info = new MsgInfo();
        info.f_fromRoleId = senderId;
        info.f_toRoleId = receiverId;
        info.f_groupId = groupId;
        info.f_type = msgType;
        // Every message created here is marked with origin value 2.
        info.f_from = 2;
        long longTimeStampDiff = AppPrefs.getInstance().getLong("long_time_stamp");
        // The stored millisecond offset corrects the device clock before converting to seconds.
        // For example, 1,000,000 ms plus an offset of 5,000 gives a creation time of 1005.
        info.f_createTime = (System.currentTimeMillis() + longTimeStampDiff) / 1000;

        return info;
    }

    public static EmojiItem2 createEmojiInfo(int type, int start, int removed, Map<String, Object> infoMap) {
        String infoStr = "";
        // A null or empty map leaves the item content as the empty string.
        if (infoMap != null && infoMap.size() > 0) {
            try {
                JSONObject infoObject = new JSONObject();
                for (Map.Entry<String, Object> entry : infoMap.entrySet()) {
                    infoObject.put(entry.getKey(), entry.getValue());
                }

                infoStr = infoObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        EmojiItem2 item2 = new EmojiItem2(type, start, removed, infoStr);
        return item2;
    }

    public static EmojiItem2 createImageEmojiInfo(String path) {
        String infoStr = "";

        int[] size = BitmapUtil.getImageSize(path);
        EmojiItem2 item2;
        if (size != null) {
            float width = 450f;
            float height = 450f;

            float scaleWidth = 1;
            float scaleHeight = 1;
            // Scale factors only ever shrink, so the image fits within 450 by 450 and keeps its
            // aspect. For example, 900 by 300 gives a width scale of 0.5 and a height scale of 1,
            // so the scale is 0.5.
            if (size[1] > height) {
                scaleHeight = height / size[1];
            }
            if (size[0] > width) {
                scaleWidth = width / size[0];
            }

            // 将最小的缩放值传入内部运算
            float scale = Math.min(scaleWidth, scaleHeight);
            JSONObject jsonObject = ImageMsgHelper.buildImageInfo(path, size[0], size[1], scale);
            if (jsonObject != null) {
                infoStr = jsonObject.toString();
            }
        }

        // Image items always use type 7 with position and length 0. When the size is unknown the
        // content stays empty.
        item2 = new EmojiItem2(7, 0, 0, infoStr);
        return item2;
    }

    public static boolean dispatchRemindMsg(MsgInfo msgInfo, JSONObject payloadObject, int gameId) {
        boolean result = false;
        if (null == msgInfo) {
            return result;
        }
        // Only type 40 is handled as a reminder; every other type returns false without side
        // effects.
        switch (msgInfo.f_type) {
            case 40:
                result = saveRemindMsg(msgInfo, payloadObject, gameId);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Being static synchronized, concurrent callers are serialized on the class, so the duplicate
     * check and the store-then-search sequence do not interleave.
     */
    public synchronized static boolean saveRemindMsg(MsgInfo msgInfo, JSONObject payloadObject, int gameId) {
        boolean result = false;
        if (null == payloadObject) {
            return result;
        }

        if (null != msgInfo) {
            // 防止同一消息被重复处理
            if (RemindMsgStorage.getInstance().isRemindMsgExist(msgInfo.f_svrId)) {
                return true;
            }
        }

        // With a null message there is no duplicate check, and the payload lookup returns null, so
        // the result is false.
        JSONObject attributeObject = getMsgLinkPayload(msgInfo);
        if (null == attributeObject) {
            return result;
        }
        JSONObject paramObject = attributeObject.optJSONObject("param");
        if (null == paramObject) {
            return result;
        }

        String eventType = paramObject.optString("remindType");

        JSONObject mergeRuleObject = paramObject.optJSONObject("mergeRule");
        // Without a merge rule nothing is stored. The event is posted with gameId added, yet the
        // method still returns false.
        if (null == mergeRuleObject) {
            try {
                payloadObject.put("gameId", gameId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventCenter.getInstance().postEvent(EventId.ON_REMIND_MSG_RECEIVE, payloadObject);
            return result;
        }

        JSONArray groupArray = mergeRuleObject.optJSONArray("group");
        JSONArray countArray = mergeRuleObject.optJSONArray("count");
        JSONArray selectArray = mergeRuleObject.optJSONArray("select");

        // 占位替换规则
        String messageTemplate = mergeRuleObject.optString("message");
        String contentTemplate = mergeRuleObject.optString("content");

        // 合并分组
        String groupStr = "";
        // Group values are joined with underscores, so ["a","b","c"] becomes "a_b_c". This string
        // is the key under which reminders are stored and searched.
        if (null != groupArray && groupArray.length() > 0) {
            for (int i = 0; i < groupArray.length(); i++) {
                groupStr += groupArray.optString(i);
                if (i < (groupArray.length() - 1)) {
                    groupStr += "_";
                }
            }
        }

        // 计数替换key
        List<String> countList = new ArrayList<>();
        if (null != countArray && countArray.length() > 0) {
            for (int i = 0; i < countArray.length(); i++) {
                countList.add(countArray.optString(i));
            }
        }

        // 选择替换key
        List<JSONArray> selectList = new ArrayList<>();
        if (null != selectArray && selectArray.length() > 0) {
            for (int i = 0; i < selectArray.length(); i++) {
                selectList.add(selectArray.optJSONArray(i));
            }
        }

        // The reminder is saved before the search, so the search result already includes this
        // message.
        RemindMsg remindMsg = new RemindMsg();
        remindMsg.f_group = groupStr;
        remindMsg.f_message = messageTemplate;
        remindMsg.f_cotent = contentTemplate;
        remindMsg.f_json = paramObject.toString();

        remindMsg.f_svrId = msgInfo.f_svrId;
        remindMsg.f_remindType = eventType;
        remindMsg.f_gameId = gameId;

        remindMsg.f_singleEvent = paramObject.optString("event");
        remindMsg.f_combineEvent = mergeRuleObject.optString("event");

        remindMsg.f_messageType = payloadObject.optString("messageType");
        RemindMsgStorage.getInstance().addOrUpdate(remindMsg);

        // 查询相同分组的提醒消息
        List<RemindMsg> remindMsgList = RemindMsgStorage.getInstance().search(groupStr, eventType, 0);
        // 从已收到的本地消息和数量判断是否需要自动合并
        if (null == remindMsgList || remindMsgList.size() <= 1) {
            try {
                payloadObject.put("gameId", gameId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventCenter.getInstance().postEvent(EventId.ON_REMIND_MSG_RECEIVE, payloadObject);
            return result;
        }

        int count = remindMsgList.size();

        // 处理选择替换
        int selectCount = selectList.size();
        for (int i = 0; i < selectCount; i++) {
            JSONArray joArray = selectList.get(i);
            // Each select rule is [key, showCount]. Entries with fewer than two elements are
            // skipped.
            if (joArray.length() <= 1) {
                continue;
            }

            try {
                // 去重维度
                String key = joArray.optString(0);
                // 显示数量
                int showCount = joArray.optInt(1);

                List<String> selectedList = new ArrayList<>();
                // Only the first showCount reminders in search order are examined, and repeated
                // values are kept once. For example, with showCount 2 and values A, A, B, the
                // placeholder becomes just "A".
                for (int k = 0; k < showCount && k < count; k++) {
                    RemindMsg rm = remindMsgList.get(k);
                    JSONObject jsonObject = new JSONObject(rm.f_json);
                    if (!jsonObject.has(key)) {
                        continue;
                    }
                    String value = jsonObject.optString(key);
                    if (!selectedList.contains(value)) {
                        selectedList.add(value);
                    }
                }

                String allValue = StringUtils.join(selectedList, "\u3001");
                // 占位符序号从1开始
                String id = "{select$" + (i + 1) + "}";

                messageTemplate = messageTemplate.replace(id, allValue);
                contentTemplate = contentTemplate.replace(id, allValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 处理计数替换
        int countKeyCount = countList.size();
        for (int i = 0; i < countKeyCount; i++) {
            // 去重维度
            String key = countList.get(i);
            // 计数
            int dc = 0;
            List<String> keyList = new ArrayList<>();
            // Counts distinct non-empty values of the key across all matching reminders. For
            // example, A, B, A and "" give 2, which replaces {count$1}.
            for (int j = 0; j < count; j++) {
                try {
                    RemindMsg rm = remindMsgList.get(j);
                    JSONObject jsonObject = new JSONObject(rm.f_json);
                    String value = jsonObject.optString(key);
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }

                    if (!keyList.contains(value)) {
                        keyList.add(value);
                        ++dc;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String id = "{count$" + (i + 1) + "}";
            messageTemplate = messageTemplate.replace(id, "" + dc);
            contentTemplate = contentTemplate.replace(id, "" + dc);
        }

        // The incoming message is rewritten into the merged message. Its content becomes the
        // filled message template, and its payload gains the filled content plus the local-combine
        // marker.
        msgInfo.f_content = messageTemplate;
        // 设置metaEntity所需属性
        Map<String, Object> map = new HashMap<>();
        map.put("content", contentTemplate);

        // 标记为本地合并消息
        map.put("isLocalCombineMsg", true);

        // mergeEmojiParams mutates attributeObject and stores every map value as a string, so the
        // marker ends up as "true".
        msgInfo.f_emojiLinks = ChatMsgHelper2.mergeEmojiParams(attributeObject, msgInfo.f_emojiLinks, map);

        // 反向查找参与当前合并的原始消息
        String a[] = {"" + groupStr, "" + eventType, "0"};
        // Joins MsgInfo rows to the RemindMsg rows with the same group, remind type and f_read of
        // "0", matching the search above.
        List<MsgInfo> oMsgList = MsgStorage.getInstance().rawQueryItemList("SELECT " +
                "M.* FROM  (SELECT f_svrId FROM RemindMsg WHERE f_group = ? AND " +
                "f_remindType = ? AND f_read = ?) R INNER JOIN MsgInfo M ON M.f_svrId = R.f_svrId", a);

        // 合并消息存储到最后一条原始消息的位置, 同时删除其余原始消息
        if (null != oMsgList && oMsgList.size() > 0) {
            int originCount = oMsgList.size();
            // The merged message takes the server id of the last row returned. All other rows are
            // deleted, and the merged message is then saved under that id.
            msgInfo.f_svrId = oMsgList.get(originCount - 1).f_svrId;
            if (oMsgList.size() > 1) {
                oMsgList.remove(originCount - 1);
                MsgStorage.getInstance().delList(oMsgList);
            }
        }

        MsgStorage.getInstance().addOrUpdate(msgInfo);
        try {
            payloadObject.put("gameId", gameId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventCenter.getInstance().postEvent(EventId.ON_REMIND_MSG_RECEIVE, payloadObject);
        // True here signals that a merge was written.
        return true;
    }

    public static String mergeEmojiParams(JSONObject paramObject, String oldParamStr, Map<String, Object> infoMap) {
        try {
            JSONArray oldArray = new JSONArray(oldParamStr);
            // With no explicit payload, the one stored in the old links is parsed and reused. An
            // empty old array returns the input unchanged.
            if (null == paramObject) {
                if (oldArray.length() > 0) {
                    JSONArray item = oldArray.optJSONArray(0);
                    String content = (String) item.get(3);
                    paramObject = new JSONObject(content);
                } else {
                    return oldParamStr;
                }
            }

            for (Map.Entry<String, Object> entry : infoMap.entrySet()) {
                // Map values are converted with toString, so non-string values lose their JSON
                // type.
                paramObject.put(entry.getKey(), entry.getValue().toString());
            }

            JSONArray item = oldArray.optJSONArray(0);
            // Only index 3 of the first entry is replaced; type, start and removed are kept.
            item.put(3, paramObject.toString());

            oldParamStr = oldArray.toString();
        } catch (Exception e) {
            // Any failure, including a null map value or an entry that is not an array, returns
            // the original string untouched, because it is reassigned only after the write
            // succeeds.
            e.printStackTrace();
        }

        return oldParamStr;
    }
}
