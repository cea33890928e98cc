package master.flame.danmaku.danmaku.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.utils.LogUtil2;
import com.tencent.gamehelper.utils.WebJumpUtil;
import com.tencent.gamehelper.view.CustomDialogFragment;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Opens what a server button (menu, slide menu, ad, banner, push, splash) points at. The app's own
 * class; its callers import it from this package. Types 10003, 10004 and 10009 are web pages (plain,
 * with the account's cookies, with the role's parameters; 10009 needs a bound role), 10005 is an
 * activity of the app named by className or target with the params as extras, and the tab types
 * switch MainActivity to the menu's tab of that type.
 */
public class ButtonHandler {
    private static final String TAG = "ButtonHandler";

    public static void handleButtonClick(Context context, GameItem gameItem, ButtonInfo buttonInfo) {
        if (context == null || buttonInfo == null) {
            return;
        }
        int gameId = gameItem != null ? gameItem.f_gameId : 0;
        switch (buttonInfo.type) {
            case 10003:
            case 10004:
            case 10009: {
                if (buttonInfo.type == 10009 && !isBindRole(gameItem, context instanceof Activity ? (Activity) context : null)) {
                    return;
                }
                String url = !TextUtils.isEmpty(buttonInfo.target) ? buttonInfo.target : buttonInfo.params.optString("url");
                int kind = buttonInfo.type == 10003 ? 1 : buttonInfo.type == 10004 ? 2 : 3;
                WebJumpUtil.openUrl(context, url, buttonInfo.title, gameId, kind != 1, kind == 2, 0, 0, false, "0", true, true);
                break;
            }
            case 10005: {
                String className = !TextUtils.isEmpty(buttonInfo.className) ? buttonInfo.className : buttonInfo.target;
                try {
                    Intent intent = new Intent(context, Class.forName(className));
                    putExtras(intent, buttonInfo.params);
                    intent.putExtra("game_ID", gameId);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    LogUtil2.e(TAG, "no activity for button " + className);
                }
                break;
            }
            default: {
                // A tab type: the main screen switches to the menu's tab of that type.
                GameMenuManager menu = GameMenuManager.getInstance();
                if (menu != null) {
                    for (ButtonInfo item : menu.loadMenuItems(gameId)) {
                        if (item.type == buttonInfo.type) {
                            EventCenter.getInstance().postEvent(EventId.ON_SWITCH_TABBAR, item);
                            return;
                        }
                    }
                }
                LogUtil2.e(TAG, "unhandled button type " + buttonInfo.type);
                break;
            }
        }
    }

    private static void putExtras(Intent intent, JSONObject params) {
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = params.opt(key);
            if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value != null) {
                intent.putExtra(key, value.toString());
            }
        }
    }

    /**
     * True when the current role belongs to the game; otherwise the user is asked to bind a role
     * (the dialog opens account management) and the answer is false.
     */
    public static boolean isBindRole(GameItem gameItem, final Activity activity) {
        Role role = AccountMgr.getInstance().getCurrentRole();
        if (role != null && (gameItem == null || role.f_gameId == gameItem.f_gameId)) {
            return true;
        }
        if (activity instanceof FragmentActivity && !activity.isFinishing()) {
            final CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setTitleText(activity.getString(R.string.tips));
            dialog.setMessageText(activity.getString(R.string.main_bind_role_first));
            dialog.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    activity.startActivity(new Intent(activity, AccountManageActivity2.class));
                }
            });
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "bind_role");
        }
        return false;
    }
}
