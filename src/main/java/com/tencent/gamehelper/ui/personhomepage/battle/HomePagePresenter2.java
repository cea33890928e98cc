/*
 * Requests go out through model, and their answers come back to onSceneResult, which posts them to
 * the main looper. Each scene kind there updates state or the role data, then calls the matching
 * fragment or header hook. roleList, roleGroups (keyed by game id) and gameItems are filled
 * together by setRoles, either from the local store in loadCachedRoles or from the all-roles
 * answer. setRoles also moves selectedGameId to a game that has roles. Header views come in
 * through registerView and are dropped in destroy, so answers that arrive later find them null and
 * skip them.
 */
package com.tencent.gamehelper.ui.personhomepage.battle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.netscene.GetUserInfoScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.RoleCardScene;
import com.tencent.gamehelper.ui.clipimage.ImageCropper;
import com.tencent.gamehelper.ui.clipimage.ImageSelectCallback;
import com.tencent.gamehelper.ui.clipimage.ImageSelectLayout;
import com.tencent.gamehelper.ui.moment.model.StyleInfo;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.data.HomePageState;
import com.tencent.gamehelper.ui.personhomepage.model.HomePageModel;
import com.tencent.gamehelper.ui.personhomepage.model.RoleListModel;
import com.tencent.gamehelper.ui.personhomepage.presenter.HomePageScenePresenter;
import com.tencent.gamehelper.ui.personhomepage.view.BaseHomeHeaderView;
import com.tencent.gamehelper.ui.personhomepage.view.gameselectview.BaseGameSelectView;
import com.tencent.gamehelper.ui.personhomepage.view.momentview.BaseMomentView;
import com.tencent.gamehelper.ui.personhomepage.view.nicknameview.BaseNickNameView;
import com.tencent.gamehelper.upload.ImageUploadTask;
import com.tencent.gamehelper.upload.ImageUploader;
import com.tencent.gamehelper.upload.UploadCallback;
import com.tencent.gamehelper.utils.JsonUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The page-level presenter of a person's home page (HomePageBaseFragment.presenter): it holds the
 * page state, the user's roles grouped by game, the games they play and the moment strip, and
 * sends the page's requests through HomePageModel. Answers reach the fragment through its hooks
 * (hasMoreData/onCollapse after roles, onMomentChanged, onPageStateChanged, setTitle for the QR
 * code...). The per-game list content is the job of HomePagePresenter.create's presenters.
 */
public class HomePagePresenter2 implements HomePageScenePresenter {
    protected HomePageBaseFragment homePageView;
    /**
     * Can be replaced through setPageState; methods read the field each time, so a new object
     * applies to later calls and answers.
     */
    protected HomePageState state = new HomePageState();
    protected HomePageModel model;
    protected EventCenter2 eventCenter;
    /**
     * Answers from model are posted here, so fragment and view calls run on the main thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    protected List<Role> roleList = new ArrayList<>();
    /**
     * Maps a game id to that game's roles; any game present here is one the user has roles in.
     */
    protected SparseArray<List<Role>> roleGroups = new SparseArray<>();
    protected List<GameItem> gameItems = new ArrayList<>();
    protected List<Integer> gameIds = new ArrayList<>();
    protected boolean gameChanged;
    protected StyleInfo momentStyle;

    protected BaseNickNameView nickNameView;
    protected BaseMomentView momentView;
    protected BaseGameSelectView gameSelectView;
    protected BaseHomeHeaderView headerView;

    public HomePagePresenter2(HomePageBaseFragment fragment) {
        this.homePageView = fragment;
        this.model = new HomePageModel(this);
        // The page starts on the signed-in account's current game, or on the app's configured game
        // when there is none.
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        state.gameId = gameItem != null ? gameItem.f_gameId : AppConfig.gameId;
        state.selectedGameId = state.gameId;
    }

    public HomePageState getPageState() {
        return state;
    }

    public void setPageState(HomePageState state) {
        this.state = state;
    }

    public HomePageModel getModel() {
        return model;
    }

    public void setPageUserId(long userId) {
        state.targetUserId = userId;
    }

    /** Keeps the header parts the answers update. */
    public void registerView(View view) {
        // The else-if chain keeps only the first type a view matches. A view of none of the four
        // types is ignored, and a second view of the same type replaces the first.
        if (view instanceof BaseNickNameView) {
            nickNameView = (BaseNickNameView) view;
        } else if (view instanceof BaseMomentView) {
            momentView = (BaseMomentView) view;
        } else if (view instanceof BaseGameSelectView) {
            gameSelectView = (BaseGameSelectView) view;
        } else if (view instanceof BaseHomeHeaderView) {
            headerView = (BaseHomeHeaderView) view;
        }
    }

    public void clearData() {
        // State ids, the registered views and gameChanged are kept; only role, game and moment
        // data and loadFailed are reset.
        roleList.clear();
        roleGroups.clear();
        gameItems.clear();
        gameIds.clear();
        momentStyle = null;
        state.loadFailed = false;
    }

    // ---- roles and games ----

    public List<Role> getRoleList() {
        return roleList;
    }

    public SparseArray<List<Role>> getRoleGroups() {
        return roleGroups;
    }

    public List<GameItem> getGameItems() {
        return gameItems;
    }

    public List<Integer> getGameIds() {
        return gameIds;
    }

    public void setGameIds(List<Integer> gameIds) {
        this.gameIds = gameIds;
    }

    public void resetGameData() {
        // A new list is assigned rather than the old one cleared, so a list handed out by
        // getGameIds or taken in by setGameIds is left as it was.
        gameIds = new ArrayList<>();
    }

    public void setGameChanged(boolean gameChanged) {
        this.gameChanged = gameChanged;
    }

    /** A main tab shows one game only; so does a user with roles in one game. */
    public boolean shouldHideGameSelect(boolean inMainTab, int gameId) {
        // gameId is not read. Outside a main tab, two games show the selector, while one game or
        // none hides it.
        return inMainTab || gameItems.size() <= 1;
    }

    /** The signed-in user's roles as stored locally (only the page's game on a main tab). */
    public void loadCachedRoles() {
        List<GameItem> games = new ArrayList<>();
        // Entering from the bottom tab shows only the page's own game; otherwise every selected
        // game, in the user's order. A game GameManager does not know is skipped.
        if (state.enterFromBottom) {
            GameItem item = GameManager.getInstance().getGameItemById(state.gameId);
            if (item != null) {
                games.add(item);
            }
        } else {
            List<GameItem> selected = GameManager.getInstance().getSelectedGameListByOrder();
            if (selected != null) {
                games.addAll(selected);
            }
        }
        List<Role> roles = new ArrayList<>();
        SparseArray<List<Role>> groups = new SparseArray<>();
        List<GameItem> items = new ArrayList<>();
        for (GameItem game : games) {
            // A game without local roles is left out of all three collections, so gameItems lists
            // only games with roles.
            List<Role> gameRoles = new RoleListModel(null).getRoleModels(game.f_gameId);
            if (gameRoles.size() > 0) {
                groups.put(game.f_gameId, gameRoles);
                roles.addAll(gameRoles);
                items.add(game);
            }
        }
        setRoles(roles, groups, items);
    }

    /** Asks the server for the page user's info and roles; the answers refresh the page. */
    public void requestRoles(boolean self) {
        // self picks selfUserId, otherwise targetUserId; the user info and the role list go out as
        // two separate requests.
        long userId = self ? state.selfUserId : state.targetUserId;
        model.loadUserInfo(userId);
        model.loadAllRoleList(userId);
    }

    public void requestUserRoles(long userId) {
        state.targetUserId = userId;
        requestRoles(false);
    }

    protected void setRoles(List<Role> roles, SparseArray<List<Role>> groups, List<GameItem> items) {
        // roleList and gameItems are refilled in place, so lists handed out by the getters stay
        // current, while roleGroups is replaced by the given map.
        roleList.clear();
        roleList.addAll(roles);
        roleGroups = groups;
        gameItems.clear();
        gameItems.addAll(items);
        // The picked game must be one the user plays, else the first of them is shown.
        if (items.size() > 0 && groups.get(state.selectedGameId) == null) {
            state.selectedGameId = items.get(0).f_gameId;
        }
    }

    /** {"data": [role, ...]}: each role carries its "gameId". */
    private void parseAllRoles(JSONObject response) {
        // A null response or a missing array yields empty lists, which still pass through setRoles
        // and clear the old roles.
        JSONArray array = response != null ? response.optJSONArray("data") : null;
        List<Role> roles = new ArrayList<>();
        SparseArray<List<Role>> groups = new SparseArray<>();
        List<GameItem> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            RoleModel role = new RoleModel();
            // roleId is read through JsonUtils.getLong, and the other fields through opt getters,
            // so absent fields take their defaults.
            role.f_roleId = JsonUtils.getLong(obj, "roleId");
            role.f_gameId = obj.optInt("gameId");
            role.f_roleName = obj.optString("roleName");
            role.f_roleIcon = obj.optString("roleIcon");
            role.f_areaName = obj.optString("areaName");
            role.f_serverName = obj.optString("serverName");
            role.f_stringLevel = obj.optString("level");
            role.f_roleJob = obj.optString("roleJob");
            role.f_isMainRole = obj.optBoolean("isMainRole");
            // The first role seen for a game creates its group and its GameItem, so gameItems
            // follows the order in which games first appear in the answer.
            List<Role> group = groups.get(role.f_gameId);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(role.f_gameId, group);
                GameItem game = GameManager.getInstance().getGameItemById(role.f_gameId);
                // A game GameManager does not know gets a bare GameItem carrying the answer's
                // gameName.
                if (game == null) {
                    game = new GameItem();
                    game.f_gameId = role.f_gameId;
                    game.f_gameName = obj.optString("gameName");
                }
                items.add(game);
            }
            // The main role leads its game's list.
            if (role.f_isMainRole) {
                // Example: roles A, M (main) and B of one game give the group M, A, B, while
                // roleList keeps the answer order A, M, B.
                group.add(0, role);
            } else {
                group.add(role);
            }
            roles.add(role);
        }
        setRoles(roles, groups, items);
    }

    /** After the roles are known: the game tabs when there are roles, else the page's content. */
    protected void onRolesReady() {
        if (homePageView.hasMoreData()) {
            if (gameSelectView != null) {
                gameSelectView.onHeaderShown();
            }
        } else {
            homePageView.onCollapse();
        }
    }

    // ---- game tab picked (CommonGameSelectView) ----

    public void refreshGameInfo() {
        homePageView.onHeaderShown();
        homePageView.onHeaderHidden();
    }

    public void refreshRoleInfo() {
        homePageView.onCollapse();
    }

    public void refreshMomentInfo() {
        homePageView.setCollapsed(true);
    }

    /** The nickname view shows key (a remark) beside the name. */
    public void updateKeyword(String key) {
        if (nickNameView != null) {
            nickNameView.onKeywordSet(key);
        }
    }

    // ---- moment strip ----

    public void loadMoments(int gameId, long userId, HomePageBaseFragment.HomePageType pageType) {
        model.loadLastMoment(gameId, userId, 1);
    }

    public void setMomentStyle(StyleInfo styleInfo) {
        this.momentStyle = styleInfo;
    }

    public void setMomentTipVisible(boolean visible) {
        if (momentView != null) {
            momentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ---- list scrolling (HomePageBaseListView) ----

    public void setRefreshEnabled(boolean enabled) {
        homePageView.setEditable(enabled);
    }

    public boolean isRefreshing() {
        return homePageView.isEmpty();
    }

    // ---- header heights ----

    public float getHeaderHeight() {
        // These three getters each read one registered header view and fall back to 0 when that
        // view is not registered or was dropped by destroy.
        return nickNameView != null ? nickNameView.getProgress() : 0;
    }

    public float getContentOffset() {
        return momentView != null ? momentView.getScrollRatio() : 0;
    }

    public float getMaxOffset() {
        return gameSelectView != null ? gameSelectView.getHeaderOffset() : 0;
    }

    // ---- relation ----

    public void addFriend(long userId, String progressText) {
        // onSceneResult hides this progress again when an ADD_FRIEND or DEL_BLACLLIST answer
        // arrives.
        homePageView.showProgress(progressText);
        model.addFriend(userId);
    }

    public void removeBlacklist(long userId, String progressText) {
        homePageView.showProgress(progressText);
        model.removeFromBlacklist(userId, null);
    }

    /**
     * Same as removeBlacklist, but the caller's listener is passed to the model as well.
     */
    public void removeFromBlacklist(long userId, String progressText, OnNetEndListener listener) {
        homePageView.showProgress(progressText);
        model.removeFromBlacklist(userId, listener);
    }

    public void refreshQrCode() {
        model.loadTwoDimension();
    }

    // ---- avatar and role pictures ----

    /** A picked avatar is uploaded and added to the user's avatars. */
    public ImageSelectCallback createHeadImageCallback(final Activity activity) {
        return new ImageSelectCallback() {
            @Override
            public void onImageSelected(int code, String filePath) {
                ImageUploader uploader = new ImageUploader(activity, filePath);
                uploader.setCallback(new UploadCallback() {
                    @Override
                    public void onUploadSuccess() {
                        // After a successful upload the signed-in user's info is requested again;
                        // cancel and raw results are ignored.
                        NetSceneQueue.getInstance().add(new GetUserInfoScene(state.selfUserId));
                    }

                    @Override
                    public void onUploadCancel() {
                    }

                    @Override
                    public void onUploadResult(JSONObject result) {
                    }
                });
                uploader.start();
            }
        };
    }

    /** A picked picture becomes the role card's picture; the card is fetched again after. */
    public ImageSelectCallback createRoleImageCallback(final Activity activity, final String roleId) {
        return new ImageSelectCallback() {
            @Override
            public void onImageSelected(int code, String filePath) {
                // roleId arrives as a string: the upload task gets it as is, and the card request
                // gets it through JsonUtils.toLong.
                ImageUploadTask task = new ImageUploadTask(activity, filePath, roleId);
                task.setCallback(new UploadCallback() {
                    @Override
                    public void onUploadSuccess() {
                        NetSceneQueue.getInstance().add(new RoleCardScene(state.selectedGameId, JsonUtils.toLong(roleId), 3));
                        // The page reloads right after the card request is queued, without waiting
                        // for that request's answer.
                        homePageView.onReload();
                    }

                    @Override
                    public void onUploadCancel() {
                    }

                    @Override
                    public void onUploadResult(JSONObject result) {
                    }
                });
                task.start();
            }
        };
    }

    /** Hands a picker or crop result to the layout's cropper, with the path saved before. */
    public void handleImageResult(ImageSelectLayout layout, Bundle saved, int requestCode, int resultCode, Intent data) {
        ImageCropper cropper = layout.getImageCropper();
        // Without a cropper nothing happens; a saved bundle sets the cropper's image path before
        // the result is handed over.
        if (cropper != null) {
            if (saved != null) {
                cropper.setImagePath(saved.getString("KEY_CROP_IMAGE_RESULT_PATH"));
            }
            cropper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void destroy() {
        if (eventCenter != null) {
            eventCenter.unregisterAll();
        }
        // Later answers check each view for null, so after this they skip the header updates.
        nickNameView = null;
        momentView = null;
        gameSelectView = null;
        headerView = null;
    }

    @Override
    public void onSceneResult(final int errType, final int errCode, final String errMsg, final JSONObject response,
                              final Object reserves, final HomePageModel.HomePageScene scene) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the fragment has no activity by the time the post runs, the answer is
                // dropped.
                if (homePageView.getActivity() == null) {
                    return;
                }
                boolean ok = errType == 0 && errCode == 0;
                JSONObject data = response != null ? response.optJSONObject("data") : null;
                switch (scene) {
                    case USER_INFO:
                        if (ok && data != null) {
                            // The answer tells what the viewer may do with the page's user.
                            state.canChat = data.optBoolean("canChat");
                            state.canAdd = data.optBoolean("canAdd");
                            if (nickNameView != null) {
                                nickNameView.setSelectedFlag(true);
                            }
                            if (headerView != null) {
                                headerView.onPageStateUpdated(state);
                            }
                            homePageView.onPageStateChanged(state);
                        }
                        break;
                    case GAME_ALL_ROLE_LIST:
                        // loadFailed follows every all-roles answer. On failure the old roles
                        // stay, and onRolesReady still runs, so the fragment's hooks fire for
                        // failed answers too.
                        state.loadFailed = !ok;
                        if (ok) {
                            parseAllRoles(response);
                        }
                        onRolesReady();
                        break;
                    case ADD_FRIEND:
                    case DEL_BLACLLIST:
                        homePageView.hideProgress();
                        if (ok) {
                            if (data != null) {
                                // canChat and canAdd change only when the answer carries data; a
                                // success without data keeps the old values.
                                state.canChat = data.optBoolean("canChat");
                                state.canAdd = data.optBoolean("canAdd");
                            }
                            // The relation lists are fetched again before the buttons change.
                            model.loadStrangers(state.gameId, state);
                        } else {
                            TGTToast.showToast(errMsg);
                        }
                        break;
                    case USER_STRANGER:
                        // This is the last step of a relation change: the header and the fragment
                        // get the updated state, then onReady is called.
                        if (headerView != null) {
                            headerView.refresh();
                            headerView.onPageStateUpdated(state);
                        }
                        homePageView.onPageStateChanged(state);
                        homePageView.onReady();
                        break;
                    case LAST_MOMENT:
                        // A failed or empty answer leaves styleInfo null, and null is what the
                        // fragment and the moment view receive.
                        StyleInfo styleInfo = null;
                        if (ok && data != null) {
                            styleInfo = new StyleInfo();
                            styleInfo.title = data.optString("title");
                            styleInfo.subtitle = data.optString("subtitle");
                            styleInfo.tag = data.optString("tag");
                            // Colors are read with optInt, so a missing color reads as 0.
                            styleInfo.titleColor = data.optInt("titleColor");
                            styleInfo.subtitleColor = data.optInt("subtitleColor");
                            styleInfo.tagColor = data.optInt("tagColor");
                        }
                        homePageView.onMomentChanged(styleInfo);
                        if (momentView != null) {
                            momentView.onMomentSelected(styleInfo);
                        }
                        break;
                    case TWO_DIMENSION:
                        if (ok && response != null) {
                            // Here data is read as a plain string rather than an object, and it
                            // becomes the fragment's title.
                            homePageView.setTitle(response.optString("data"));
                        }
                        break;
                }
            }
        });
    }
}
