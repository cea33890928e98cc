/*
 * Hosts one user's personal home page, picking one of two fragment classes by game id and passing
 * back presses, saved state and activity results on to that fragment. On creation it registers a
 * local receiver, then broadcasts its user id and hashCode; any other instance showing the same
 * user finishes, so only the newest page per user stays open. startHomePageWithIntent is the entry
 * point: it resolves the target user and, for anyone but the signed-in account, checks three
 * friend lists before launching, or shows a toast instead.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SnsFriendShipManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.List;

public class HomePageActivity extends BaseActivity {
    private HomePageBaseFragment fragment;
    private long personalUserId;
    private Bundle savedFragmentState;
    private BackPressHandler backPressHandler;

    // 同一用户的主页只保留最新打开的一个
    private BroadcastReceiver userChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long userId = intent.getLongExtra("personal_homepage_user_id", 0);
            int hashcode = intent.getIntExtra("KEY_HASHCODE", 0);
            // This instance also receives its own broadcast; the hashCode check keeps it alive.
            // Example: page A shows user 42, page B for 42 is created and sends (42, hashB); A
            // sees a different hash and the same id, so A finishes.
            if (HomePageActivity.this.hashCode() != hashcode && personalUserId == userId) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_content);
        // Only game id 20001 gets HomePageFragmentV2.
        if(AppConfig.gameId > 0 && AppConfig.gameId == 20001) {
            fragment = new HomePageFragmentV2();
        } else {
            fragment = new HomePageFragment();
        }
        // The fragment handles back presses itself through interceptBackPress.
        backPressHandler = fragment;
        // An absent extra gives 0; the fragment's initPage then treats the page as the signed-in
        // user's own.
        personalUserId = getIntent().getLongExtra("personal_homepage_user_id", 0);
        // commitAllowingStateLoss lets the add go through even if the activity's state was already
        // saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commitAllowingStateLoss();

        IntentFilter intentFilter = new IntentFilter(HomePageActivity.class.getName());
        // Registered before the broadcast below is sent, on the application context's manager;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).registerReceiver(userChangeReceiver, intentFilter);

        Intent intent = new Intent();
        intent.setAction(HomePageActivity.class.getName());
        intent.putExtra("personal_homepage_user_id", personalUserId);
        intent.putExtra("KEY_HASHCODE", hashCode());
        LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        if(backPressHandler != null) {
            // true means the fragment consumed the press; false falls through to the default
            // handling.
            if(!backPressHandler.interceptBackPress()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        if (fragment != null) {
            // Snapshot taken on pause so onActivityResult, which runs before the activity resumes,
            // has a bundle to give the fragment.
            savedFragmentState = fragment.saveState();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(fragment != null) {
            savedFragmentState = fragment.saveState();
            // Stored under the key that onRestoreInstanceState reads back.
            outState.putBundle("PersonalHomePageFragment", savedFragmentState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            savedFragmentState = savedInstanceState.getBundle("PersonalHomePageFragment");
            if(fragment != null && savedFragmentState != null) {
                fragment.restoreState(savedFragmentState);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the fragment only once a snapshot exists, after a pause or a restore;
        // otherwise only the default handling runs.
        if (fragment != null && savedFragmentState != null) {
            fragment.onResult(savedFragmentState, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        try {
            // Guarded so a failing unregister cannot crash teardown.
            LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).unregisterReceiver(userChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by HomePageBaseFragment; true from interceptBackPress stops the activity's
     * default back action.
     */
    public interface BackPressHandler {
        boolean interceptBackPress();
    }

    public static void startHomePage(Context context, long userId) {
        startHomePageWithIntent(context, null, userId);
    }

    public static void startHomePageWithIntent(Context context, Intent intent, long userId) {
        if (context == null) return;
        boolean canStart = true;
        if(intent == null) {
            intent = new Intent(context, HomePageActivity.class);
        }

        // Stays -1 when there is no account or its id is empty or not all digits.
        long pfId = -1;
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.userId) && TextUtils.isDigitsOnly(accountInfo.userId)) {
            pfId = JsonUtils.parseLong(accountInfo.userId);
        }
        // 0 means "my own page", so the signed-in id is used.
        if (userId == 0) {
            userId = pfId;
        }
        // Opening one's own page skips every check and always starts.
        if (pfId != userId) {
            // When checkFunctionLimit(9) returns true, the friend checks are skipped and the page
            // opens.
            boolean functionClosedForPrivacy = RoleManager.getInstance().checkFunctionLimit(9);
            Role role = AccountMgr.getInstance().getCurrentRole();
            if (!functionClosedForPrivacy) {
                // First source: app friends of the signed-in user; a match also needs f_isInteract
                // == 1.
                List<AppContact> appContacts = AppContactManager.getInstance().getAppFriendsByUserId(pfId);
                boolean found = false;
                if (appContacts != null) {
                    for (AppContact appContact : appContacts) {
                        if (appContact != null && appContact.f_userId == userId && appContact.f_isInteract == 1) {
                            found = true;
                            break;
                        }
                    }
                }
                boolean friend = false;
                // Second source, tried only without an app-friend match and only when a current
                // role exists.
                if (!found) {
                    if (role != null) {
                        List<Contact> contacts = ContactManager.getInstance().getFriendsByRole(role);
                        if (contacts != null) {
                            for (Contact contact : contacts) {
                                if (contact != null && contact.f_userId == userId) {
                                    friend = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                boolean integralFindFriend = false;
                // Third source, the SNS friends of the role, tried when the role-friend check did
                // not match.
                if (!friend) {
                    if (role != null) {
                        List<Contact> contacts = SnsFriendShipManager.getInstance().getSnsFriend(role);
                        if (contacts != null) {
                            for (Contact contact : contacts) {
                                if (contact != null && contact.f_userId == userId) {
                                    integralFindFriend = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // One match in any source allows the start. Example: target 7 not in app friends
                // but in role friends, so friend is true and the page opens.
                if (found || friend || integralFindFriend) {
                    canStart = true;
                } else {
                    canStart = false;
                }
            } else {
                canStart = true;
            }
        }
        if (canStart) {
            // The resolved id is passed, so a 0 request arrives as the signed-in id, or as -1 when
            // no numeric account id exists.
            intent.putExtra("personal_homepage_user_id", userId);
            context.startActivity(intent);
        } else {
            // Shown in place of launching when no friend list contains the target.
            TGTToast.showToast(AppInitializer.getInstance().getContext().getResources().getString(R.string.function_limit), Toast.LENGTH_SHORT);
        }
    }
}
