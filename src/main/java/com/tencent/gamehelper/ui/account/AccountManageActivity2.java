/*
 * An Android screen for managing the accounts and roles linked to one game. It picks the game from
 * the "current_gameId" extra, or else from the account manager's current game. It then builds two
 * lists: the games, with the chosen one first, and a flat role list in which account header rows
 * (negative f_roleId) are each followed by that account's roles. Row actions and the add-account
 * flow queue network scenes on NetSceneQueue, and their callbacks change the UI. The role list is
 * rebuilt when a game is picked and when role storage events arrive. currentGameId must be set
 * before initData, and initData must run before initViews.
 */
package com.tencent.gamehelper.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AddAccountScene;
import com.tencent.gamehelper.netscene.DeleteAccountScene;
import com.tencent.gamehelper.netscene.LoadRolesScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.NetSceneRoleOperate;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SetMainRoleScene;
import com.tencent.gamehelper.netscene.SetRoleReceiveScene;
import com.tencent.gamehelper.netscene.SetRoleVestScene;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.ui.login.WxAuthCallback;
import com.tencent.gamehelper.utils.AccountUtil;
import com.tencent.gamehelper.utils.ImageOptions;
import com.tencent.gamehelper.utils.KeyboardUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.utils.WebJumpUtil;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.tools.util;

import org.json.JSONObject;

public class AccountManageActivity2 extends BaseActivity implements OnClickListener, EventListener {

    /**
     * Static, so the value is shared by every instance and outlives the activity. It is
     * overwritten in onCreate and each time a game is picked from the list.
     */
    public static int currentGameId = -1;
    private GameItem currentGame;
    private List<GameItem> gameList;
    private List<Role> roleList;
    private EventCenter2 eventCenter;
    /**
     * Set just before a WeChat auth request is sent. If the user comes back without either
     * callback firing, onResume still clears the progress dialog.
     */
    private boolean waitingWxAuth;
    /**
     * Upper bound on roles that may have f_receive == 1 in the current role list. It is enforced
     * in onSetChatRoleClick.
     */
    private int maxChatRoleNum = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage2);
        // A null intent ends the screen without registering listeners. That leaves eventCenter
        // null, which onDestroy checks for.
        if (getIntent() == null) {
            finish();
        } else {
            currentGameId = getIntent().getIntExtra("current_gameId", -1);
            // With no game id in the extra, the account manager's current game is used. If there
            // is none either, the activity finishes and returns before any list is built.
            if (currentGameId == -1) {
                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                if (gameItem == null) {
                    finish();
                    return;
                } else {
                    currentGameId = gameItem.f_gameId;
                }
            }
            // Only a positive stored value replaces the default. For example, 0 keeps the limit at
            // 4, while 6 raises it to 6.
            int myMaxChat = AppPrefs.getInstance().getInt("MAX_CHAT_ROLE_NUM");
            if (myMaxChat > 0) {
                maxChatRoleNum = myMaxChat;
            }

            // Each of the three role storage events leads to refreshRoleList through eventProc.
            // All registrations are removed in onDestroy.
            eventCenter = new EventCenter2();
            eventCenter.register(EventId.ON_STG_ROLE_ADD, this);
            eventCenter.register(EventId.ON_STG_ROLE_MOD, this);
            eventCenter.register(EventId.ON_STG_ROLE_DEL, this);

            // The order matters: initViews reads gameList.size() and currentGame, and the role
            // adapter reads roleList as soon as it is attached.
            initData();
            initViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress dialog shown before a WeChat auth request is hidden here when the user
        // returns while the request is still pending.
        if (waitingWxAuth) {
            hideProgress();
            waitingWxAuth = false;
            KeyboardUtil.hideSoftInput(findViewById(R.id.select_game_layout));
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the paths in onCreate that finish before eventCenter is created.
        if (eventCenter != null) {
            eventCenter.unregisterAll();
        }
    }

    private void initData() {
        gameList = buildGameList();
        roleList = buildRoleList();
    }

    @Override
    public void eventProc(final EventId id, Object object) {
        switch (id) {
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_MOD:
            case ON_STG_ROLE_DEL:
                if (AccountManageActivity2.this != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshRoleList();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void refreshRoleList() {
        // The adapter reads the roleList field on every call, so replacing the field and then
        // notifying is enough to show the new rows.
        roleList = buildRoleList();
        roleAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the game matching currentGameId first and then adds the ordered selected games while
     * skipping that id, so it never appears twice. For example, order [A, B, C] with current B
     * gives [B, A, C]. As side effects it sets the currentGame field and rewrites f_isSelected on
     * the GameItem objects it gets back. currentGameId must match a known game, because
     * currentGame is dereferenced straight away.
     */
    private List<GameItem> buildGameList() {
        List<GameItem> retGames = new ArrayList<GameItem>();
        List<GameItem> orderGames = GameManager.getInstance().getSelectedGameListByOrder();
        currentGame = GameManager.getInstance().getGameItemById(currentGameId);
        currentGame.f_isSelected = true;
        retGames.add(currentGame);
        for (GameItem game : orderGames) {
            if (game.f_gameId != currentGame.f_gameId) {
                game.f_isSelected = false;
                retGames.add(game);
            }
        }
        return retGames;
    }

    private void initViews() {
        setTitle("大小号管理");
        TextView tv = getFunctionView();
        tv.setText("角色移除库");
        tv.setOnClickListener(this);
        tv.setVisibility(View.VISIBLE);

        TextView tipTv = (TextView) findViewById(R.id.account_tips);
        String tips = getResources().getString(R.string.account_manage_tips);
        // The leading space is a placeholder character. The ImageSpan covering index 0 to 1 draws
        // the loudspeaker icon in its place, in front of the tip text.
        SpannableString ss = new SpannableString(" " + tips);
        Drawable dr = ContextCompat.getDrawable(this, R.drawable.loudspeaker);
        // ImageSpan sizes itself from the drawable's bounds, so without these bounds the icon
        // would take no space.
        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(dr, ImageSpan.ALIGN_BASELINE);
        ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tipTv.setText(ss);

        // The game selector is wired only when there is more than one game. Otherwise
        // gameListView, gameLogoView and gameNameView stay null and the selector layout gets no
        // click listener.
        if (gameList.size() > 1) {
            View selectLayout = findViewById(R.id.select_game_layout);
            selectLayout.setVisibility(View.VISIBLE);
            selectLayout.setOnClickListener(this);
            gameLogoView = (ImageView) findViewById(R.id.game_logo);
            gameNameView = (TextView) findViewById(R.id.game_name);
            ImageLoader.getInstance().displayImage(currentGame.f_gameLogo, gameLogoView, ImageOptions.defaultOptions);
            gameNameView.setText(currentGame.f_gameName);

            gameListView = (ListView) findViewById(R.id.gamelist);
            gameListView.setAdapter(gameAdapter);
            gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position < gameList.size()) {
                        // Picking a game updates currentGameId first, because buildGameList and
                        // buildRoleList both read it. The game list is then rebuilt so the choice
                        // moves to the top, the header is updated, the dropdown is collapsed with
                        // its arrow reset, and the roles for the new game are loaded.
                        currentGameId = gameList.get(position).f_gameId;
                        gameList = buildGameList();
                        ImageLoader.getInstance().displayImage(currentGame.f_gameLogo, gameLogoView, ImageOptions.defaultOptions);
                        gameNameView.setText(currentGame.f_gameName);
                        gameAdapter.notifyDataSetChanged();
                        findViewById(R.id.listframe).setVisibility(View.GONE);
                        ImageView flag = (ImageView) findViewById(R.id.select_game_flag);
                        flag.setImageResource(R.drawable.role_manager_select_game);

                        refreshRoleList();
                    }
                }
            });
        }

        roleListView = (ListView) findViewById(R.id.role_list);
        roleListView.setAdapter(roleAdapter);
        // The add-account footer is not part of roleList, so adapter positions still match
        // roleList indices.
        View addFootView = LayoutInflater.from(this).inflate(R.layout.account_add_foot, null);
        roleListView.addFooterView(addFootView);
        addFootView.findViewById(R.id.account_add_btn).setOnClickListener(this);
    }

    private ListView gameListView;
    private ImageView gameLogoView;
    private TextView gameNameView;

    @Override
    public void onClick(View v) {
        // Clicks come from the views that registered this activity in initViews and are told apart
        // by view id.
        switch (v.getId()) {
            case R.id.select_game_layout:
                toggleGameList();
                break;
            case R.id.funcation:
                openRemovedRoleList();
                break;
            case R.id.account_add_btn:
                openLoginForAdd();
                break;
            default:
                break;
        }
    }

    private void toggleGameList() {
        View listFrame = findViewById(R.id.listframe);
        // The arrow icon is switched together with the visibility so that it always shows whether
        // the list is open.
        if (listFrame.getVisibility() == View.VISIBLE) {
            listFrame.setVisibility(View.GONE);
            ImageView flag = (ImageView) findViewById(R.id.select_game_flag);
            flag.setImageResource(R.drawable.role_manager_select_game);
        } else {
            listFrame.setVisibility(View.VISIBLE);
            ImageView flag = (ImageView) findViewById(R.id.select_game_flag);
            flag.setImageResource(R.drawable.role_manager_select_game_up);
        }
    }

    private void openRemovedRoleList() {
        Intent intent = new Intent(this, RemovedRoleActivity.class);
        // The removed-roles screen gets the game under the key "KEY_GAME_ID".
        intent.putExtra("KEY_GAME_ID", currentGameId);
        startActivity(intent);
    }

    /**
     * Starts LoginActivity with request code 100, which onActivityResult checks. Game type 0 sends
     * REQUEST_TYPE 7 and type 1 sends REQUEST_TYPE 4. Any other type, or an unknown game id,
     * starts nothing.
     */
    private void openLoginForAdd() {
        GameItem gameItem = GameManager.getInstance().getGameItemById(currentGameId);
        if (gameItem == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("HAS_BACK", 1);
        if (gameItem.f_gameType == 0) {
            intent.putExtra("REQUEST_TYPE", 7);
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, 100);
        } else if (gameItem.f_gameType == 1) {
            intent.putExtra("REQUEST_TYPE", 4);
            intent.setClass(this, LoginActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The REQUEST_TYPE read here comes from the result data, not from the request that was
        // sent. Type 1 returns an account name and type 2 returns a WeChat auth code. Other
        // values, cancelled results and missing data are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            int type = data.getIntExtra("REQUEST_TYPE", -1);
            if (type == 1) {
                // 登录获取的账号名称
                String account = data.getStringExtra("account_name");
                String uin = "";
                // 根据account找到uin去调用登录接口
                WtloginHelper helper = new WtloginHelper(getApplicationContext());
                List<WloginLoginInfo> appInfo = helper.GetAllLoginInfo();
                if (appInfo != null) {
                    for (WloginLoginInfo wloginAppInfo : appInfo) {
                        // Every saved wtlogin entry is checked and the last match wins. For
                        // example, account "foo" matching an entry whose mUin is 12345 gives
                        // "12345". With no match the account name itself is sent.
                        if (account.equals(wloginAppInfo.mAccount)) {
                            uin = "" + wloginAppInfo.mUin;
                        }
                    }
                }
                loginAccount(TextUtils.isEmpty(uin) ? account : uin, 1, false);
            } else if (type == 2) {
                String token = data.getStringExtra("WX_AUTH_CODE");
                if (!TextUtils.isEmpty(token)) {
                    loginAccount(token, 2, false);
                } else {
                    showToast("添加失败，请稍候重试");
                }
            }
        }
    }

    /**
     * Queues an AddAccountScene for the current game with loginCallback attached. The account
     * string is stored as the scene's extra so that the -30005 branch of the callback can retry
     * with isConfirm set to true. Account type 1 sends locally stored tickets, type 2 sends the
     * auth code in the third argument with an empty account, and any other type does nothing.
     */
    private void loginAccount(String account, int accountType, boolean isConfirm) {
        if (accountType == 1) {
            // A ticket missing from AppPrefs becomes an empty string. The two tickets are turned
            // into strings differently, util.buf_to_string for one and new String for the other.
            Ticket t64 = AppPrefs.getInstance().getLocalTicket("" + account, 64);
            Ticket t4096 = AppPrefs.getInstance().getLocalTicket("" + account, 4096);
            AddAccountScene scene = new AddAccountScene(currentGameId, account,
                    t64 == null ? "" : util.buf_to_string(t64._sig),
                    t4096 == null ? "" : new String(t4096._sig),
                    isConfirm,
                    accountType);
            scene.setCallback(loginCallback);
            scene.setExtra(account);
            NetSceneQueue.getInstance().addScene(scene);
        } else if (accountType == 2) {
            AddAccountScene scene = new AddAccountScene(currentGameId, "", account, "", isConfirm, accountType);
            scene.setCallback(loginCallback);
            scene.setExtra(account);
            NetSceneQueue.getInstance().addScene(scene);
        }
    }

    /**
     * Builds the rows in two groups. Accounts with f_main come first, each followed by its roles,
     * and then all the other accounts with their roles, keeping the order RoleManager returns
     * within each group. For example, accounts [X, M] where only M has f_main gives [M, M's roles,
     * X, X's roles].
     */
    private List<Role> buildRoleList() {
        List<Role> retAccounts = new ArrayList<Role>();
        List<Role> commonRoles = new ArrayList<Role>();
        List<Role> roles = RoleManager.getInstance().getAccountsByGameId(currentGameId);
        for (Role role : roles) {
            if (role.f_main) {
                retAccounts.add(role);
                retAccounts.addAll(getRolesForUin(role.f_uin));
            } else {
                commonRoles.add(role);
                commonRoles.addAll(getRolesForUin(role.f_uin));
            }
        }
        retAccounts.addAll(commonRoles);
        return retAccounts;
    }

    /**
     * Within one account, a role flagged f_isMainRole is moved to the front. For example, [a, b*,
     * c] gives [b*, a, c]. If several roles are flagged, the last flagged one ends up first.
     */
    private List<Role> getRolesForUin(String uin) {
        List<Role> ret = new ArrayList<Role>();
        List<Role> roles = RoleManager.getInstance().getRoleByGameIdAndUin(currentGameId, uin);
        for (Role role : roles) {
            if (role.f_isMainRole) {
                ret.add(0, role);
            } else {
                ret.add(role);
            }
        }
        return ret;
    }

    private ListView roleListView;

    private OnNetEndListener loginCallback = new OnNetEndListener() {

        @Override
        public void onNetEnd(int flowId, final int netId, final String netSceneName, JSONObject jsonObject, Object extra) {

            // Success (both ids zero) needs no action here. On failure the text in netSceneName is
            // shown, except for -30005, which asks the user to confirm a rebind.
            if (flowId != 0 || netId != 0) {
                switch (netId) {
                    case -30005:
                        // 账号已绑定过，提示是否重新绑定
                        final String newAccount = (String) extra;
                        // The type is derived from the saved extra string. A QQ account is resent
                        // as is with isConfirm set to true, while a WeChat account gets a fresh
                        // auth request and its new code is sent instead.
                        final int loginType = AccountUtil.isQQAccount(newAccount) ? 1 : 2;
                        AlertDialog.Builder builder = new AlertDialog.Builder(AccountManageActivity2.this);
                        builder.setTitle("绑定提醒")
                                .setMessage("该账号已绑定到另外一个登录账号，是否确定解绑并添加?")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (loginType == 2) {
                                            showProgress(getString(R.string.login_loading));
                                            // The flag lets onResume clear the progress dialog if
                                            // the user leaves the WeChat flow without either
                                            // callback running.
                                            waitingWxAuth = true;
                                            WebJumpUtil.requestWxAuth(new WxAuthCallback() {
                                                @Override
                                                public void onSuccess(SendAuth.Resp resp) {
                                                    waitingWxAuth = false;
                                                    hideProgress();
                                                    // A null response only hides the progress dialog. An
                                                    // empty code shows the login error string instead of
                                                    // sending a request.
                                                    if (resp != null) {
                                                        String token = resp.code;
                                                        if (TextUtils.isEmpty(token)) {
                                                            showToast(getString(R.string.login_exp));
                                                        } else {
                                                            loginAccount(token, loginType, true);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(SendAuth.Resp resp) {
                                                    waitingWxAuth = false;
                                                    hideProgress();
                                                    showToast("登录账号失败");
                                                }
                                            });
                                        } else if (loginType == 1) {
                                            loginAccount(newAccount, loginType, true);
                                        }
                                    }
                                }).show();
                        break;
                    default:
                        showToast("" + netSceneName);
                        break;
                }
            }
        }
    };

    /**
     * Reads the gameList field live, so replacing that list and notifying redraws it. The check
     * mark follows currentGameId, not f_isSelected.
     */
    private BaseAdapter gameAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return gameList.size();
        }

        @Override
        public Object getItem(int position) {
            return gameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AccountManageActivity2.this).inflate(R.layout.account_gameselect_item, null);
            }
            ImageView gameLogo = (ImageView) ViewUtils.findView(convertView, R.id.icon);
            TextView gamename = (TextView) ViewUtils.findView(convertView, R.id.name);
            View selectView = ViewUtils.findView(convertView, R.id.select);

            GameItem game = gameList.get(position);
            // 图片加载
            ImageLoader.getInstance().displayImage(game.f_gameLogo, gameLogo, ImageOptions.defaultOptions);
            gamename.setText(game.f_gameName);
            if (game.f_gameId == currentGameId) {
                selectView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the marker's space, so rows stay aligned whether or not they are
                // selected.
                selectView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    };

    /**
     * The two view types keep recycled rows on the right layout. A negative f_roleId is an account
     * header, and zero or more is a role row. getView uses the same test to pick the layout, so a
     * convertView always matches its position's type.
     */
    private BaseAdapter roleAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return roleList.size();
        }

        @Override
        public Object getItem(int position) {
            return roleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return roleList.get(position).f_roleId >= 0 ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Role role = roleList.get(position);
            if (convertView == null) {
                if (role.f_roleId < 0) { // fakeRole
                    convertView = LayoutInflater.from(AccountManageActivity2.this).inflate(R.layout.account_item_view, null);
                } else {
                    convertView = LayoutInflater.from(AccountManageActivity2.this).inflate(R.layout.account_role_item_view, null);
                }
            }
            if (role.f_roleId < 0) { // fakeRole
                ImageView roleIcon = (ImageView) ViewUtils.findView(convertView, R.id.role_icon);
                TextView roleName = (TextView) ViewUtils.findView(convertView, R.id.role_name);
                ImageView roleType = (ImageView) ViewUtils.findView(convertView, R.id.role_type);
                ImageView roleMain = (ImageView) ViewUtils.findView(convertView, R.id.role_main);
                TextView roleSetup = (TextView) ViewUtils.findView(convertView, R.id.role_load);
                TextView roleRemove = (TextView) ViewUtils.findView(convertView, R.id.role_delete);

                ImageLoader.getInstance().displayImage(role.f_roleIcon, roleIcon, ImageOptions.defaultOptions);
                // An account header with no name shows its uin instead.
                if (!TextUtils.isEmpty(role.f_roleName)) {
                    roleName.setText(role.f_roleName);
                } else {
                    roleName.setText(role.f_uin);
                }
                // Account type 2 gets the WeChat icon, and every other type gets the default
                // account icon.
                if (role.f_accountType == 2) {
                    roleType.setImageResource(R.drawable.wx_normal);
                } else {
                    roleType.setImageResource(R.drawable.rolemanage_account_on);
                }
                // The f_main account hides its delete action, so only the other accounts can be
                // removed from this screen.
                if (role.f_main) {
                    roleMain.setVisibility(View.VISIBLE);
                    roleRemove.setVisibility(View.GONE);
                } else {
                    roleMain.setVisibility(View.GONE);
                    roleRemove.setVisibility(View.VISIBLE);
                }
                // Both buttons carry the uin as their tag, because one listener instance is shared
                // by every header row.
                roleSetup.setTag(role.f_uin);
                roleRemove.setTag(role.f_uin);
                roleSetup.setOnClickListener(onLoadRoleClick);
                roleRemove.setOnClickListener(onDeleteAccountClick);
            } else {
                TextView roleName = (TextView) ViewUtils.findView(convertView, R.id.role_name);
                ImageView roleDelete = (ImageView) ViewUtils.findView(convertView, R.id.role_delete);
                TextView roleServer = (TextView) ViewUtils.findView(convertView, R.id.role_server);
                TextView roleLevel = (TextView) ViewUtils.findView(convertView, R.id.role_level);
                roleName.setText(role.f_roleName);
                TextView fixAccount = (TextView) ViewUtils.findView(convertView, R.id.set_main);
                TextView setHidden = (TextView) ViewUtils.findView(convertView, R.id.hide_role);

                TextView setChatRole = (TextView) ViewUtils.findView(convertView, R.id.set_chat);
                Drawable dr_check = ContextCompat.getDrawable(AccountManageActivity2.this, R.drawable.icon_check_yes);
                Drawable dr_uncheck = ContextCompat.getDrawable(AccountManageActivity2.this, R.drawable.icon_check_no);
                Drawable dr_unable = ContextCompat.getDrawable(AccountManageActivity2.this, R.drawable.icon_check_unable);

                // Rows for the main role show all three toggles in the disabled state, and their
                // listeners are cleared. The listeners have to be cleared because a recycled view
                // may still hold the listeners and tags from a non-main row.
                if (role.f_isMainRole) {
                    roleDelete.setVisibility(View.GONE);
                    fixAccount.setCompoundDrawablesWithIntrinsicBounds(dr_check, null, null, null);
                    setHidden.setCompoundDrawablesWithIntrinsicBounds(dr_unable, null, null, null);

                    setChatRole.setCompoundDrawablesWithIntrinsicBounds(dr_unable, null, null, null);
                    setChatRole.setOnClickListener(null);
                    setHidden.setOnClickListener(null);
                    fixAccount.setOnClickListener(null);
                } else {
                    roleDelete.setVisibility(View.VISIBLE);
                    fixAccount.setCompoundDrawablesWithIntrinsicBounds(dr_uncheck, null, null, null);
                    // Only 0 counts as unchecked, and any other f_vest value shows the checked
                    // icon. f_receive below follows the same rule.
                    if (role.f_vest == 0) {
                        setHidden.setCompoundDrawablesWithIntrinsicBounds(dr_uncheck, null, null, null);
                    } else {
                        setHidden.setCompoundDrawablesWithIntrinsicBounds(dr_check, null, null, null);
                    }

                    if (role.f_receive == 0) {
                        setChatRole.setCompoundDrawablesWithIntrinsicBounds(dr_uncheck, null, null, null);
                    } else {
                        setChatRole.setCompoundDrawablesWithIntrinsicBounds(dr_check, null, null, null);
                    }
                    setChatRole.setOnClickListener(onSetChatRoleClick);
                    // The Role object itself is the tag, so a successful toggle writes straight
                    // into the object held in roleList.
                    setChatRole.setTag(role);

                    setHidden.setOnClickListener(onHideRoleClick);
                    setHidden.setTag(role);

                    roleDelete.setOnClickListener(onRemoveRoleClick);
                    roleDelete.setTag(role);

                    fixAccount.setOnClickListener(onSetMainRoleClick);
                    fixAccount.setTag(role);
                }

                // For example, server "S1" with f_stringLevel "50" shows as "S1 Lv50".
                roleServer.setText(role.f_serverName + " Lv" + role.f_stringLevel);
                roleLevel.setText(role.f_roleJob);
            }
            return convertView;
        }
    };

    /**
     * For game type 1, roles are loaded from the server first, and only a failed load falls
     * through to RoleServerActivity after a toast. Other game types, or an unknown game, go
     * straight to RoleServerActivity with the uin from the tag under the key "account".
     */
    private OnClickListener onLoadRoleClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            GameItem gameItem = GameManager.getInstance().getGameItemById(currentGameId);
            final String account = v.getTag().toString();
            if (gameItem != null && gameItem.f_gameType == 1) {
                showProgress("加载中...");
                LoadRolesScene scene = new LoadRolesScene(currentGameId, gameItem.f_gameName, account);
                scene.setCallback(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int flowId, final int netId, String netSceneName, JSONObject jsonObject, Object extra) {
                        hideProgress();
                        if (flowId == 0 && netId == 0) {
                            showToast("加载角色完毕");
                        } else {
                            showToast("" + netSceneName);
                            if (AccountManageActivity2.this != null) {
                                Intent intent = new Intent(AccountManageActivity2.this, RoleServerActivity.class);
                                intent.putExtra("account", account);
                                startActivity(intent);
                            }
                        }
                    }
                });
                NetSceneQueue.getInstance().addScene(scene);
            } else {
                Intent intent = new Intent(AccountManageActivity2.this, RoleServerActivity.class);
                intent.putExtra("account", account);
                startActivity(intent);
            }
        }
    };

    /**
     * Asks for confirmation, reports the attempt, then queues a DeleteAccountScene for the tagged
     * uin. Success is only reported here, and failure shows a toast and reports the error details.
     * Nothing in this callback changes roleList.
     */
    private OnClickListener onDeleteAccountClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final String uin = v.getTag().toString();
            final CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setTitleText("提示");
            dialog.setMessageText("是否确认删除小号？");
            dialog.setRightClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showProgress("删除中...");
                    StatReporter.reportDeleteAccount("" + uin);
                    DeleteAccountScene scene = new DeleteAccountScene(currentGameId, uin);
                    scene.setCallback(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int flowId, final int netId, String netSceneName, JSONObject jsonObject, Object extra) {
                            hideProgress();
                            if (flowId == 0 && netId == 0) {
                                StatReporter.reportDeleteAccountSuccess("" + uin);
                            } else {
                                showToast("" + netSceneName);
                                StatReporter.reportDeleteAccountFail("" + uin, flowId, netId, netSceneName, jsonObject);
                            }
                        }
                    });
                    NetSceneQueue.getInstance().addScene(scene);
                }
            });
            dialog.show(getSupportFragmentManager(), "del_account");
        }
    };

    private OnClickListener onSetMainRoleClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag check guards against a row whose tag is not a Role.
            if (v.getTag() == null || !(v.getTag() instanceof Role)) {
                return;
            }
            final Role newMainRole = (Role) v.getTag();
            final CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setTitleText("提示");
            dialog.setMessageText("确定把该角色设为大号吗？");
            dialog.setRightClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showProgress("请稍后...");
                    Role mainRole = null;
                    // Looks for the current main role only among real role rows. Rows with
                    // f_roleId <= 0 are skipped and the search stops at the first match. If
                    // nothing matches, mainRole stays null and is passed to the reporters as it
                    // is.
                    for (Role role : roleList) {
                        if (role.f_roleId <= 0) {
                            continue;
                        }
                        if (role.f_isMainRole) {
                            mainRole = role;
                            break;
                        }
                    }
                    StatReporter.reportChangeMainRole(mainRole, newMainRole);
                    StatReporter.logChangeMainRole(mainRole, newMainRole);
                    SetMainRoleScene changeRole = new SetMainRoleScene(currentGameId,
                            newMainRole.f_roleId,
                            newMainRole.f_uin);
                    // The loop reassigns mainRole, so a final copy is needed for the anonymous
                    // callback to capture.
                    final Role mainRole1 = mainRole;

                    changeRole.setCallback(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(final int flowId, final int netId, final String netSceneName, final JSONObject jsonObject, Object extra) {
                            if (AccountManageActivity2.this != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        if (flowId == 0 && netId == 0) {
                                            // Success is broadcast on the global EventCenter with
                                            // the new main role as payload. This screen itself
                                            // changes no rows here.
                                            EventCenter.getInstance().postEvent(EventId.ON_MAIN_ROLE_CHANGE, newMainRole);
                                            StatReporter.reportChangeMainRoleSuccess(mainRole1, newMainRole);
                                            StatReporter.logChangeMainRoleSuccess(mainRole1, newMainRole);
                                        } else {
                                            showToast(netSceneName);
                                            StatReporter.reportChangeMainRoleFail(mainRole1, newMainRole, flowId, netId, netSceneName, jsonObject);
                                            StatReporter.logChangeMainRoleFail(mainRole1, newMainRole, flowId, netId, netSceneName, jsonObject);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    NetSceneQueue.getInstance().addScene(changeRole);
                }
            });
            dialog.show(getSupportFragmentManager(), "change_main_role");
        }
    };

    private OnClickListener onSetChatRoleClick = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Toggles the "receive" flag of the tagged role. Any value other than 1 counts as off,
            // so a click turns it on.
            final Role chatRole = (Role) v.getTag();
            final boolean receive = chatRole.f_receive != 1;
            // Only turning the flag on is limited. The count covers role rows (f_roleId > 0) with
            // f_receive == 1 across every account in roleList. For example, with a limit of 4 and
            // four already on, a toast is shown and no request is sent.
            if (receive) {
                int receiveCount = 0;
                for (Role role : roleList) {
                    if (role.f_roleId > 0 && role.f_receive == 1) {
                        receiveCount += 1;
                    }
                }
                if (receiveCount >= maxChatRoleNum) {
                    if (AccountManageActivity2.this != null) {
                        Toast.makeText(AccountManageActivity2.this, "当前聊天角色数量已经是" + maxChatRoleNum + "个，不能再添加聊天角色", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            }
            SetRoleReceiveScene scene = new SetRoleReceiveScene(chatRole);
            scene.setCallback(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int flowId, final int netId, final String netSceneName,
                                     final JSONObject jsonObject, Object extra) {
                    if (AccountManageActivity2.this != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                if (flowId == 0 && netId == 0) {
                                    // The local flag changes only after the server confirms, using
                                    // the value captured before the request, and then the rows are
                                    // redrawn.
                                    chatRole.f_receive = receive ? 1 : 0;
                                    roleAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(AccountManageActivity2.this, "" + netSceneName, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            });
            NetSceneQueue.getInstance().addScene(scene);
            // The progress dialog is shown after the scene is queued, and the callback hides it on
            // the UI thread.
            showProgress("设置中，请稍候...");
        }
    };

    private OnClickListener onHideRoleClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final Role role = (Role) v.getTag();
            // Flips f_vest between 1 and 0. A role at 1 sends 0, and any other value sends 1. For
            // example, f_vest 1 shows the "cancel" progress text and sets 0 on success. Unlike
            // removal, this action has no confirmation step.
            final int type = role.f_vest == 1 ? 0 : 1;
            String text = "设置隐藏身份...";
            if (type == 0) {
                text = "取消隐藏身份...";
            }
            showProgress(text);
            SetRoleVestScene scene = new SetRoleVestScene(role, type);
            scene.setCallback(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int flowId, final int netId, final String netSceneName,
                                     final JSONObject jsonObject, Object extra) {
                    if (AccountManageActivity2.this != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                if (flowId == 0 && netId == 0) {
                                    role.f_vest = type;
                                    roleAdapter.notifyDataSetChanged();
                                } else {
                                    showToast(netSceneName);
                                }
                            }
                        });
                    }
                }
            });
            NetSceneQueue.getInstance().addScene(scene);
        }
    };

    /**
     * After confirmation, a NetSceneRoleOperate is sent with the role's id, uin, name, area,
     * server and level, and 0 as the fifth argument. On success only the existing rows are
     * redrawn, because roleList itself changes only when it is rebuilt, as eventProc does on role
     * storage events.
     */
    private OnClickListener onRemoveRoleClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final Role role = (Role) v.getTag();
            final CustomDialogFragment dialog = new CustomDialogFragment();
            dialog.setTitleText("提示");
            dialog.setMessageText("确定移除角色吗？");
            dialog.setRightClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showProgress("移除常用角色...");
                    NetSceneRoleOperate ops = new NetSceneRoleOperate(
                            currentGameId,
                            role.f_roleId,
                            role.f_uin,
                            role.f_roleName,
                            0,
                            role.f_areaId,
                            role.f_serverId,
                            role.f_stringLevel
                    );
                    ops.setCallback(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(final int flowId, final int netId, final String netSceneName,
                                             JSONObject jsonObject, Object extra) {
                            if (AccountManageActivity2.this != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        if (flowId == 0 && netId == 0) {
                                            roleAdapter.notifyDataSetChanged();
                                        } else {
                                            showToast(netSceneName);
                                        }
                                    }
                                });
                            }
                        }
                    });

                    NetSceneQueue.getInstance().addScene(ops);
                }
            });
            dialog.show(getSupportFragmentManager(), "change_common_role");
        }
    };
}
