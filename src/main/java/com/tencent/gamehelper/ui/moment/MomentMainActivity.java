/*
 * Hosts one moment page, chosen from the intent's "sourceType" extra, and builds its FeedPageState
 * from the current game, the platform account, the contact record, the main role and the intent
 * extras. createFragment hands that state to the chosen fragment through its setter. A local
 * broadcast keyed on friendUserId lets a newly opened instance make older instances for the same
 * user finish; the receiver is registered in onCreate and removed in onDestroy.
 */
package com.tencent.gamehelper.ui.moment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.EmptyFragment;
import com.tencent.gamehelper.utils.JsonUtils;

public class MomentMainActivity extends BaseActivity{

    /**
     * Read from the intent in onCreate; it becomes the page's ownerUserId and is the key the
     * broadcast receiver matches on.
     */
    private long friendUserId;
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each instance also receives its own broadcast, so the hashCode comparison stops it
            // from closing itself; for example, if A is open for user 42 and B opens for 42, A
            // sees a different hashCode with the same id and finishes, while B ignores its own
            // message.
            long changeUserId = intent.getLongExtra("KEY_FRIENDUSERID",0);
            int hashCode = intent.getIntExtra("KEY_HASHCODE",0);
            if (MomentMainActivity.this.hashCode() != hashCode && friendUserId == changeUserId){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs on every start. BaseActivity saves no fragment state, so after recreation
        // the fragment is added again.
        {
            setContentView(R.layout.activity_moment_main);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            // The game id comes from the current game info, and the user id is parsed from the
            // platform account's userId string.
            int gameId =  AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
            AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
            long userId = JsonUtils.parseLong(info.userId);
            AppContact contact = AppContactManager.getInstance().getAppContact(userId);
            String nickName;
            // The contact's nickname is used when a contact record exists; otherwise the platform
            // account's nickname is used.
            if (contact != null) {
                nickName = contact.f_nickname;
            } else {
                nickName = info.nickName;
            }
            Role mainRole = RoleManager.getInstance().getMainRoleByGameId(gameId);
            Intent intent = getIntent();
            friendUserId = intent.getLongExtra("friendUserId", 0);
            int scene = intent.getIntExtra("scene", 0);
            int sourceType = intent.getIntExtra("sourceType", 0);
            FeedPageState params = new FeedPageState();
            params.sceneType = scene;
            params.pageType = sourceType;
            params.gameId = gameId;
            params.userId = userId;
            // roleGameId carries the game id only for scene 0 and is 0 otherwise; roleId falls
            // back to 0 when no main role exists for the game.
            params.roleGameId = params.sceneType == 0 ? gameId : 0;
            params.ownerUserId = friendUserId;
            params.feedGameId = 0;
            params.roleId = mainRole == null ? 0 : mainRole.f_roleId;
            params.nickName = nickName;

            // commitAllowingStateLoss lets the add go through even if state has already been
            // saved.
            BaseContentFragment momentFragment = createFragment(params);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, momentFragment)
                    .commitAllowingStateLoss();

            // Other instances showing the same user close themselves on this broadcast
            IntentFilter localIntentFilter = new IntentFilter(MomentMainActivity.class.getName());
            // The receiver is registered before sending, so this instance receives its own
            // broadcast too, which the hashCode check then ignores.
            LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).registerReceiver(localReceiver,localIntentFilter);
            Intent localIntent = new Intent();
            localIntent.setAction(MomentMainActivity.class.getName());
            localIntent.putExtra("KEY_FRIENDUSERID", friendUserId);
            localIntent.putExtra("KEY_HASHCODE",hashCode());
            LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).sendBroadcast(localIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onCreate; the try keeps any failure here from
        // escaping onDestroy.
        try{
            LocalBroadcastManager.getInstance(AppInitializer.getInstance().getContext()).unregisterReceiver(localReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * pageType 5 gives FriendMomentFragment, 1 gives MineMomentFragment, 2 gives
     * ContactMomentFragment, and any other value gives an EmptyFragment, which receives no params.
     */
    private BaseContentFragment createFragment(FeedPageState params) {
        BaseContentFragment fragment;
        switch (params.pageType) {
            case 5:
                fragment = new FriendMomentFragment();
                ((FriendMomentFragment) fragment).setMomentPresenter(params);
                break;
            case 1:
                fragment = new MineMomentFragment();
                ((MineMomentFragment) fragment).setParams(params);
                break;
            case 2:
                fragment = new ContactMomentFragment();
                ((ContactMomentFragment) fragment).setMomentPresenter(params);
                break;
            default:
                fragment = new EmptyFragment();
        }
        return fragment;
    }
}
