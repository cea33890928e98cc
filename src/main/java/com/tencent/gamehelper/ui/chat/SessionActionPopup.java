/*
 * Builds and shows a small popup of actions for one chat session: pin or unpin, delete, and, for
 * private sessions, set a remark. The constructor inflates the shared action layout, hides the
 * slots it does not use, wires each visible button to a click handler and prepares the
 * PopupWindow. showAt then places the popup centred above an anchor view. Pinning changes the
 * session's f_pushTopTime, stores the session through SessionStorage, saves a preference and sends
 * the change through sendTopUpdate. The remark action may first fetch a missing contact over the
 * network, with showProgress and dismissProgress showing a dialog while it waits.
 */
package com.tencent.gamehelper.ui.chat;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Session;
import com.tencent.gamehelper.netscene.ContactFetchScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SetChatTopScene;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.storage.SessionStorage;
import com.tencent.gamehelper.ui.personhomepage.RemarkActivity;
import com.tencent.gamehelper.utils.Callback;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.view.TGTProgressDialog;
import com.tencent.gamehelper.view.TGTToast;

import org.json.JSONObject;

public class SessionActionPopup {
    /**
     * Every action handler sets this to null after it runs, so any code that needs the context
     * later must copy it first.
     */
    private Context context;
    private Session session;
    private PopupWindow popupWindow;

    /**
     * Called only by the delete handler, with the deleted session, and only when it is non-null.
     */
    private Callback callback;
    /**
     * Holds the one dialog that showProgress has shown, so that a later show or dismiss can cancel
     * it.
     */
    private TGTProgressDialog progressDialog;

    public SessionActionPopup(final Context context, final Session session) {
        this.context = context;
        this.session = session;
        View view = LayoutInflater.from(this.context).inflate(R.layout.chat_action_layout, null);
        // Slots four and five and their dividers are hidden. Slot three becomes the right-hand end
        // of the row, with a matching background and padding.
        view.findViewById(R.id.divider3).setVisibility(View.GONE);
        view.findViewById(R.id.funtion4).setVisibility(View.GONE);
        view.findViewById(R.id.divider4).setVisibility(View.GONE);
        view.findViewById(R.id.funtion5).setVisibility(View.GONE);
        view.findViewById(R.id.funtion3).setBackgroundResource(R.drawable.chat_action_right_selector);
        // The 7 dp padding is converted to pixels using the application context, not the context
        // passed in.
        int imageOption = ImageOptions.dip2px(AppInitializer.getInstance().getContext(), 7);
        view.findViewById(R.id.funtion3).setPadding(imageOption, imageOption, imageOption, imageOption);

        // The true flag makes the window focusable. The transparent background drawable lets
        // touches outside the window dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        TextView top = (TextView) view.findViewById(R.id.funtion1);
        // A positive f_pushTopTime means the session is pinned, so the button offers removal; zero
        // means it offers pinning.
        if (this.session.f_pushTopTime > 0) {
            top.setText(this.context.getResources().getString(R.string.session_remove_top));
        } else {
            top.setText(this.context.getResources().getString(R.string.session_make_top));
        }
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionActionPopup.this.session != null) {
                    if (SessionActionPopup.this.session.f_pushTopTime > 0) {
                        // Unpinning resets the time to 0 and sends 0. Pinning stores the current
                        // time in seconds and sends 1; for example, 1234567 ms is stored as 1234.
                        SessionActionPopup.this.session.f_pushTopTime = 0;
                        sendTopUpdate(0);
                        // The preference key joins the fixed prefix with the session's role id,
                        // e.g. pushUpOfficialMsg_42, and stores the new pinned state.
                        AppPrefs.getInstance().putBoolean("pushUpOfficialMsg_" + SessionActionPopup.this.session.f_roleId, false);
                    } else {
                        SessionActionPopup.this.session.f_pushTopTime = System.currentTimeMillis() / 1000;
                        sendTopUpdate(1);
                        AppPrefs.getInstance().putBoolean("pushUpOfficialMsg_" + SessionActionPopup.this.session.f_roleId, true);
                    }
                    // The toggled session is written back here, after both branches, so storage
                    // matches the in-memory state.
                    SessionStorage.getInstance().update(SessionActionPopup.this.session);

                    popupWindow.dismiss();
                    SessionActionPopup.this.context = null;
                }
            }
        });

        view.findViewById(R.id.funtion2).setVisibility(View.GONE);
        view.findViewById(R.id.divider2).setVisibility(View.GONE);

        // Folder sessions get only the pin action. The arrow, the first divider and the delete
        // slot are hidden, and the pin button takes the single-item background.
        if (SessionMgr.getInstance().isFolder(session.f_sessionType)) {
            view.findViewById(R.id.triangle).setVisibility(View.GONE);
            view.findViewById(R.id.divider1).setVisibility(View.GONE);
            view.findViewById(R.id.funtion3).setVisibility(View.GONE);
            view.findViewById(R.id.funtion1).setBackgroundResource(R.drawable.chat_action_single);
        } else {
            TextView del = (TextView) view.findViewById(R.id.funtion3);
            del.setText(this.context.getString(R.string.chat_delete));
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SessionActionPopup.this.session != null) {
                        // Messages are deleted before the session row. The callback receives the
                        // session passed to the constructor.
                        MsgStorage.getInstance().delMsgBySession(SessionActionPopup.this.session);
                        SessionStorage.getInstance().del(SessionActionPopup.this.session);
                        if (callback != null) {
                            callback.callback(session);
                        }
                        popupWindow.dismiss();
                        SessionActionPopup.this.context = null;
                    }
                }
            });

            // Remark is offered only for private sessions; it shows slot two and its divider again
            // after they were hidden above.
            if (SessionMgr.getInstance().isPrivateSession(session)) {
                TextView remark = (TextView) view.findViewById(R.id.funtion2);
                remark.setVisibility(View.VISIBLE);
                view.findViewById(R.id.divider2).setVisibility(View.VISIBLE);
                remark.setText("备注");
                remark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (session.f_sessionType == 0) {
                            Contact contact = ContactManager.getInstance().getContact(session.f_roleId);
                            if (contact == null) {
                                // The context is copied first because this handler clears the
                                // field right after queuing the fetch, long before the network
                                // reply arrives.
                                final Context remarkContext = SessionActionPopup.this.context;
                                showProgress(remarkContext, "操作中...");
                                ContactFetchScene scene = new ContactFetchScene(session.f_roleId);
                                scene.setOnNetEndListener(new OnNetEndListener() {
                                    @Override
                                    public void onNetEnd(int errType, int errCode, String errMsg, JSONObject data1, Object data2) {
                                        dismissProgress();
                                        // Both error values must be zero. On success the contact
                                        // is read again, and the remark screen opens only if the
                                        // contact is now present; on failure the returned message
                                        // is shown as a toast.
                                        if (errType == 0 && errCode == 0) {
                                            Contact contact1 = ContactManager.getInstance().getContact(session.f_roleId);
                                            if (contact1 != null) {
                                                RemarkActivity.startRoleRemark(remarkContext, contact1.f_userId, session.f_roleId);
                                            }
                                        } else {
                                            TGTToast.showToast(remarkContext, errMsg, Toast.LENGTH_SHORT);
                                        }
                                    }
                                });
                                NetSceneQueue.getInstance().enqueue(scene);
                            } else {
                                RemarkActivity.startRoleRemark(SessionActionPopup.this.context, contact.f_userId, session.f_roleId);
                            }
                        } else if (session.f_sessionType == 1) {
                            // Type 1 sessions open the remark screen with user id 0 and the role
                            // id. Other types only dismiss the window.
                            RemarkActivity.startRoleRemark(SessionActionPopup.this.context, 0, session.f_roleId);
                        }
                        popupWindow.dismiss();
                        SessionActionPopup.this.context = null;
                    }
                });
            }
        }
    }

    private void showProgress(final Context ctx, final String message) {
        // Work is posted to the application handler. A dialog that is still showing is cancelled
        // first, so only one is open at a time, and any exception is printed rather than thrown.
        AppInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    progressDialog = TGTProgressDialog.showProgress(ctx, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void dismissProgress() {
        // Posted to the same handler as showProgress, so it runs after any show that was posted
        // before it.
        AppInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showAt(View anchor) {
        final View contentView = popupWindow.getContentView();
        // The content is measured with unspecified sizes to get its natural width and height
        // before it appears on screen.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // xoff centres the popup on the anchor: an anchor 200 px wide and a popup 120 px wide give
        // 40. yoff moves the popup from below the anchor to above it: with an anchor 100 px high
        // and a popup 60 px high it is -160, which puts the popup's bottom at the anchor's top.
        int xoff = (anchor.getWidth() - contentView.getMeasuredWidth()) / 2;
        int yoff = 0 - anchor.getHeight() - contentView.getMeasuredHeight();
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public void sendTopUpdate(final int isTop) {
        int gameId = 0;
        long roleId = 0;
        // Only type 0 sessions send the game id from user config and the owning role id; other
        // types send 0 for both. The request is queued without a completion listener, so its
        // result is not checked here.
        if (session.f_sessionType == 0) {
            gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
            roleId = session.f_belongRoleId;
        }
        SetChatTopScene scene = new SetChatTopScene(gameId, roleId, session.f_roleId, isTop);
        NetSceneQueue.getInstance().enqueue(scene);
    }
}
