/*
 * Three steps make up the screen. prepare asks the user whether to share a location. start picks
 * one location message from each side of a chat and packs their sender and coordinates into "MY_"
 * and "OTHER_" extras, along with the opener's hash code. onCreate reads those extras back, shows
 * both sides, and computes the distance. The update button broadcasts RESEND_DISTANCE_ACTION
 * carrying that same hash, then closes the screen.
 */
package com.tencent.gamehelper.ui.distance;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.AppFriendShip;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper2;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.CustomDialogFragment;

import org.json.JSONObject;

import java.util.List;

/**
 * "See how far apart we are": the distance between the last places the user and the other side
 * shared in a chat (location messages). The user can share a fresh place, which the chat sends.
 */
public class ChatDistanceActivity extends BaseActivity {

    /**
     * Told which button of the share dialog was tapped.
     */
    public interface DistanceSelectListener {
        void onConfirm();

        void onCancel();
    }

    /** Asks whether to share the user's location. */
    public static void prepare(BaseActivity activity, final DistanceSelectListener listener) {
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setTitleLayoutVisibility(View.GONE);
        dialog.setMessageText(activity.getString(R.string.chat_distance_ask));
        dialog.setLeftText(activity.getString(R.string.cancel));
        dialog.setRightText(activity.getString(R.string.chat_distance_share));
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener can open other
                // UI.
                dialog.dismiss();
                listener.onCancel();
            }
        });
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onConfirm();
            }
        });
        // Shown through the activity's support fragment manager under the tag "share_location".
        dialog.show(activity.getSupportFragmentManager(), "share_location");
    }

    /**
     * Opens the distance between the places of one location message and the latest one of the
     * other side of the chat (a RoleFriendShip or an AppFriendShip).
     */
    public static void start(Activity activity, MsgInfo msg, Object ship) {
        long selfId;
        List<MsgInfo> located;
        // The relation's owner id tells the user's own messages from the other side's. For a role
        // chat this is the owning role, for an app chat the owning user.
        if (ship instanceof RoleFriendShip) {
            selfId = ((RoleFriendShip) ship).f_belongToRoleId;
            located = ChatMsgHelper.listRoleTypedMsgs((RoleFriendShip) ship, 20, 0, 8);
        } else if (ship instanceof AppFriendShip) {
            selfId = ((AppFriendShip) ship).f_belongToUserId;
            located = ChatMsgHelper.listFriendTypedMsgs((AppFriendShip) ship, 20, 0, 8);
        } else {
            // Any other relation object opens nothing.
            return;
        }
        // The given message fills its sender's side, and the loop fills the other. For example, if
        // msg came from the other side, other is msg and the loop only looks for the user's first
        // message.
        MsgInfo mine = msg.f_fromRoleId == selfId ? msg : null;
        MsgInfo other = mine == null ? msg : null;
        // Newest first, so the first of each side is its latest place.
        for (MsgInfo m : located) {
            // Only the first message found for each side is kept. Later, older ones never replace
            // it.
            if (m.f_fromRoleId == selfId && mine == null) {
                mine = m;
            } else if (m.f_fromRoleId != selfId && other == null) {
                other = m;
            }
        }
        Intent intent = new Intent(activity, ChatDistanceActivity.class);
        // A side with no message, or whose message yields no payload, gets no extras. onCreate
        // then shows the unknown distance.
        putPlace(intent, "MY_", mine);
        putPlace(intent, "OTHER_", other);
        // The opener's hash travels along so the resend broadcast can name the chat that opened
        // this screen.
        intent.putExtra("KEY_ACTIVITY_HASH", activity.hashCode());
        activity.startActivity(intent);
    }

    private static void putPlace(Intent intent, String side, MsgInfo msg) {
        // Extras are written only when a payload is found. Latitude and longitude stay strings,
        // and optString gives "" when a key is missing.
        JSONObject place = ChatMsgHelper2.getMsgLinkPayload(msg);
        if (place != null) {
            intent.putExtra(side + "NAME", msg.f_fromRoleName);
            intent.putExtra(side + "ICON", msg.f_fromRoleIcon);
            intent.putExtra(side + "LATITUDE", place.optString("latitude"));
            intent.putExtra(side + "LONGITUDE", place.optString("longitude"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_distance);
        setTitle(getString(R.string.chat_distance_title));
        final Intent intent = getIntent();
        showSide(intent, "MY_", R.id.distance_my_avatar, R.id.distance_my_name);
        showSide(intent, "OTHER_", R.id.distance_other_avatar, R.id.distance_other_name);
        TextView distanceView = (TextView) findViewById(R.id.distance_text);
        try {
            float[] meters = new float[1];
            // A missing extra makes parseDouble throw NullPointerException, and an empty one
            // throws NumberFormatException. Both land in the catch below.
            Location.distanceBetween(Double.parseDouble(intent.getStringExtra("MY_LATITUDE")),
                    Double.parseDouble(intent.getStringExtra("MY_LONGITUDE")),
                    Double.parseDouble(intent.getStringExtra("OTHER_LATITUDE")),
                    Double.parseDouble(intent.getStringExtra("OTHER_LONGITUDE")), meters);
            // Under 1000 m the meters are truncated to an int: 850.7 becomes 850. Otherwise
            // kilometres are shown: 2345 m becomes 2.345, formatted by the string resource.
            distanceView.setText(meters[0] < 1000 ? getString(R.string.chat_distance_meters, (int) meters[0])
                    : getString(R.string.chat_distance_km, meters[0] / 1000));
        } catch (NullPointerException | NumberFormatException e) {
            // one side has shared no place yet
            distanceView.setText(R.string.chat_distance_unknown);
        }
        findViewById(R.id.distance_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat that opened this screen sends the user's place again.
                Intent resend = new Intent("RESEND_DISTANCE_ACTION");
                // The stored hash is passed on unchanged. It is 0 if the extra is missing.
                resend.putExtra("KEY_ACTIVITY_HASH", intent.getIntExtra("KEY_ACTIVITY_HASH", 0));
                LocalBroadcastManager.getInstance(ChatDistanceActivity.this).sendBroadcast(resend);
                // The screen closes after asking for the resend, which returns the user to the
                // chat.
                finish();
            }
        });
    }

    private void showSide(Intent intent, String side, int avatarId, int nameId) {
        String name = intent.getStringExtra(side + "NAME");
        ((TextView) findViewById(nameId)).setText(TextUtils.isEmpty(name) ? "" : name);
        // Avatars load with the shared avatar image options.
        ImageLoader.getInstance().displayImage(intent.getStringExtra(side + "ICON"),
                (ImageView) findViewById(avatarId), ImageOptions.avatarOptions);
    }
}
