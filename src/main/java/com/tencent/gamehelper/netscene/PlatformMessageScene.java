/*
 * Receives pushed platform chat messages and stores the new ones addressed to the local user from
 * senders already known locally, adding a friendship record if one is missing. A message from an
 * unknown sender triggers one user-info lookup, after which that message alone is reprocessed.
 * Stored one-to-one messages are acknowledged in a single read receipt. When the server sets the
 * notify flag, a chat notification is shown per message, throttled for sound through a timestamp
 * shared by all instances.
 */
package com.tencent.gamehelper.netscene;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.AppFriendShipManager;
import com.tencent.gamehelper.manager.ContactPropertiesManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.ContactProperties;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.storage.AppFriendShipStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.ChatActivity;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformMessageScene extends BaseNetScene {
    private Context context;

    private NotificationManager notificationManager;

    /**
     * Static, so the 3-second sound throttle applies across every instance of this scene.
     */
    private static long lastNotifyTime;

    public PlatformMessageScene() {
        context = AppInitializer.getInstance().getContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected String getRequestPath() {
        return "platformmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        return null;
    }

    @Override
    public int handleResponse(int nSvrRet, int nModuleRet, String strMsg, JSONObject data) {
        // Both return codes must be zero; notify is on only when "notify" equals 1, and
        // request=true allows one sender lookup per unknown message.
        if (nSvrRet == 0 && nModuleRet == 0) {
            JSONArray messageList = data.optJSONArray("param");
            if (messageList != null) {
                saveAndNotify(data.optInt("notify") == 1, messageList, true);
            }
        }
        return 0;
    }

    private void saveAndNotify(final boolean notify, final JSONArray messageList, final boolean request) {
        List<MsgInfo> msgList = new ArrayList<MsgInfo>();
        for (int index = 0, length = messageList.length(); index < length; index++) {
            try {
                final JSONObject object = messageList.getJSONObject(index);
                final MsgInfo msg = ChatMsgHelper.parseFriendMsg(object);
                if (msg != null) {
                    // Already-stored messages are skipped, so a re-delivered message is not saved,
                    // acknowledged or notified again.
                    if (!MsgStorage.getInstance().exist(msg)) {
                        String typeName = object.optString("typeName", "");
                        boolean knownRole = false;
                        AppContact validRole  =null;
                        AppContact contact = AppContactManager.getInstance().getMySelfContact();
                        // Sender details are copied in only when the message is addressed to the
                        // local user's own contact and the sender is found locally; otherwise
                        // knownRole stays false.
                        if (contact != null && msg.f_toRoleId == contact.f_userId) {
                            AppContact fromRole = AppContactManager.getInstance().getAppContact(msg.f_fromRoleId);
                            if (fromRole != null) {
                                knownRole = true;
                                validRole = fromRole;
                                msg.f_fromRoleIcon = fromRole.f_avatar;
                                msg.f_fromRoleName = fromRole.f_nickname;
                                msg.f_sex = fromRole.f_sex;
                                //与对方建立好友关系
                                boolean shipExist = AppFriendShipManager.getInstance().shipExist(msg.f_fromRoleId, msg.f_toRoleId);
                                // The new record belongs to the recipient and points at the
                                // sender, with order 0 and type 1.
                                if (!shipExist) {
                                    AppFriendShip shipNew = new AppFriendShip();
                                    shipNew.f_belongToUserId = msg.f_toRoleId;
                                    shipNew.f_order = 0;
                                    shipNew.f_type = 1;
                                    shipNew.f_userId = msg.f_fromRoleId;
                                    AppFriendShipStorage.getInstance().addOrUpdate(shipNew);
                                }
                            }
                        }
                        // Messages from unknown senders are not stored in this pass.
                        if (knownRole) {
                            msgList.add(msg);
                            if (notify && validRole != null) showNotification(msg, validRole, typeName);
                        } else if (request) {
                            GetUserInfoScene getAppRoleInfo = new GetUserInfoScene(msg.f_fromRoleId);
                            getAppRoleInfo.setOnNetEndListener(new OnNetEndListener() {
                                @Override
                                public void onNetEnd(int cmdId, int errCode, String errMsg, JSONObject responseData, Object reserved) {
                                    if (cmdId == 0 && errCode == 0) {
                                        JSONArray dataxxx = new JSONArray();
                                        dataxxx.put(object);
                                        // The second pass uses request=false, so it never triggers
                                        // another lookup; if the sender is still unknown, the
                                        // message is dropped.
                                        saveAndNotify(notify, dataxxx, false);
                                    }
                                }
                            });
                            NetSceneQueue.getInstance().enqueue(getAppRoleInfo);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // The whole batch is stored first, and only then is the read receipt built.
        if (msgList.size() > 0) {
            //消息入库
            MsgStorage.getInstance().addOrUpdateList(msgList);
            //消息回执
            StringBuffer m = new StringBuffer("");
            for (int j = 0; j < msgList.size(); j++) {
                final MsgInfo info = msgList.get(j);
                // Group messages (f_groupId > 0) are left out of the receipt. Example: one-to-one
                // ids 101 and 205 plus one group message give "101|205".
                if (info.f_groupId <= 0) {
                    if (m.length() > 0) {
                        m.append("|");
                    }
                    m.append("" + info.f_svrId);
                }
            }
            // No receipt is sent when every stored message belonged to a group.
            if (!TextUtils.isEmpty(m.toString())) {
                MessageReadScene scene = new MessageReadScene(m.toString());
                NetSceneQueue.getInstance().enqueue(scene);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void showNotification(MsgInfo info, AppContact friendRole, String typeName) {
        boolean chatting = AppPrefs.getInstance().getBoolean("KEY_STATE_PLATFORM_CHATTING", false);
        long userId = AppPrefs.getInstance().getLong("KEY_CHATTING_PLATFORM_FRINED_ROLE_ID");
        // The notification is suppressed while the user is chatting with this same friend, as
        // recorded in preferences.
        if (friendRole != null && info != null && !(chatting && userId == friendRole.f_userId)) {
            String content = typeName;
            // Uses the server-provided typeName when present, and otherwise a summary built from
            // the message.
            if (TextUtils.isEmpty(typeName)) {
                content = ChatMsgHelper2.getMsgSummary(info);
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_notification_large);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.app_notification)
                    .setContentTitle(friendRole.f_nickname)
                    .setTicker(info.f_fromRoleName + ": " + content)
                    .setLargeIcon(bitmap)
                    .setAutoCancel(true);
            Intent intent = new Intent(context, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("KEY_CHAT_SCENES", "APP_CHAT_SCENES");
            intent.putExtra("KEY_CHAT_CONTACT_PRIMARY_KEY", friendRole.f_userId);
            intent.putExtra("XGPUSH", "XGPUSH");
            mBuilder.setContentText(content);
            // The friend's user id cast to int serves as both request code and notification id, so
            // each friend has one notification slot. A newer message replaces the old one, and
            // FLAG_UPDATE_CURRENT refreshes the extras.
            PendingIntent contentPendingIntent = PendingIntent.getActivity(context, (int) friendRole.f_userId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentPendingIntent);
            String dir = AppPrefs.getInstance().getString("account_name");
            // The sound preference key is suffixed with the stored account name, so each account
            // keeps its own setting, which defaults to on.
            boolean sound = AppPrefs.getInstance().getBoolean("global_message_notification_sound" + dir, true);
            long timenow = System.currentTimeMillis();
            // Sound and lights need more than 3000 ms since the last notification. Example: last
            // at 8000, now 10000 gives 2000, so it stays silent. Math.abs also covers a clock that
            // moved backward.
            if (sound && Math.abs(timenow - lastNotifyTime) > 3000) {
                AppContact appContact = AppContactManager.getInstance().getMySelfContact();
                if (appContact != null) {
                    ContactProperties contactProperties = ContactPropertiesManager.getInstance().getContactProperties(friendRole.f_userId, appContact.f_userId, 1);
                    // A friend with no stored properties, or with f_notifyUnSound equal to 0, gets
                    // sound.
                    if (contactProperties == null || contactProperties.f_notifyUnSound == 0) {
                        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                    }
                }
            }
            // Updated even for silent notifications, so a stream of messages arriving under 3
            // seconds apart stays silent throughout.
            lastNotifyTime = timenow;
            notificationManager.notify((int) friendRole.f_userId, mBuilder.build());
        }
    }
}
