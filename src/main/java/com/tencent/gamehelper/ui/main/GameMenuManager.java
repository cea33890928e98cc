/*
 * Builds and switches the main screen's bottom-tab content for the current game. Menu entries come
 * from the game's stored menu config JSON, or from a built-in default, and at most five are read.
 * Each entry's type maps to a string key, and that key picks a fragment class. TabHolder records
 * keep one fragment per tab that has been shown; showTab creates them lazily, adds or shows them
 * in the container while hiding the previous one, and asks for a data refresh when a tab is shown
 * again. refreshTabs must supply a FragmentManager before showTab can attach anything, and on a
 * game change it keeps old tabs whose key reappears and removes the rest.
 */
package com.tencent.gamehelper.ui.main;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.stats.StatReporter;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.entity.MenuButton;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.auxiliary.AuxiliaryFragment;
import com.tencent.gamehelper.ui.chat.MessageFragment;
import com.tencent.gamehelper.ui.discover.DiscoverFragment;
import com.tencent.gamehelper.ui.information.InfoFragment;
import com.tencent.gamehelper.ui.personhomepage.HomePageFragment;
import com.tencent.gamehelper.ui.personhomepage.HomePageFragmentV2;
import com.tencent.gamehelper.ui.rolecard.RoleCardFragment;
import com.tencent.gamehelper.ui.toolbox.ToolboxFragment;
import com.tencent.gamehelper.ui.window.BattleInfoGuideFragment;
import com.tencent.gamehelper.ui.xuanwu.XuanWuFragment;
import com.tencent.gamehelper.webview.WebViewFragment;
import com.tencent.gamehelper.webview.WebViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameMenuManager {
    /**
     * View id of the container every tab fragment is added into; set once in the constructor.
     */
    private int containerId;
    /**
     * Null until refreshTabs first runs; while it is null, showTab can still create and record a
     * TabHolder but performs no fragment transaction.
     */
    private FragmentManager fragmentManager;
    /**
     * Per-tab state: selected marks the visible tab, initialized separates the first show (no
     * refresh) from later ones, and loaded is cleared by refreshTabs so the next show calls
     * refreshData.
     */
    public static class TabHolder {
        public BaseContentFragment fragment;
        public int tabId;
        public String key;
        public boolean loaded;
        public boolean selected;
        public boolean initialized;

        public TabHolder(int tabId, String key, BaseContentFragment fragment) {
            this.tabId = tabId;
            this.key = key;
            this.loaded = false;
            this.selected = false;
            this.initialized = false;
            this.fragment = fragment;
        }
    }

    /**
     * Tabs created so far, in creation order; searched by tabId and scanned for the selected flag.
     */
    private List<TabHolder> tabs = new ArrayList<>();

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed object to
     * other threads.
     */
    private static volatile GameMenuManager instance = null;
    /**
     * Game whose config is cached; refreshTabs compares it with the current game to detect a
     * switch.
     */
    private int gameId;
    /**
     * Full ButtonInfo entries of the cached config; findFirstSelectableButtonId overwrites this
     * list with the one for the game it is given.
     */
    private List<ButtonInfo> menuItems;
    /**
     * Id and fragment-key pairs built from the same config, in the same order; showTab and
     * refreshTabs look buttons up here.
     */
    private List<MenuButton> menuButtons;
    /**
     * Tab id from the last showTab call that had a fragment manager and a tab; it is not cleared
     * when tabs change.
     */
    private int selectedId;

    /**
     * Returns null while no current game is set; since instance then stays null, a later call
     * tries again.
     */
    public static GameMenuManager getInstance() {
        if (instance == null) {
            synchronized (GameMenuManager.class) {
                if (instance == null) {
                    instance = createInstance();
                }
            }
        }

        return instance;
    }

    private static GameMenuManager createInstance() {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        return gameItem != null ? new GameMenuManager() : null;
    }

    /**
     * Requires a current game, which createInstance checks before calling this.
     */
    private GameMenuManager() {
        this.containerId = R.id.content_frame;
        loadConfig();
    }

    /**
     * The stored config is parsed twice here, because loadButtons calls loadMenuItems on its own.
     */
    private void loadConfig() {
        gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
        menuItems = loadMenuItems(gameId);
        menuButtons = loadButtons(gameId);
    }

    /**
     * Always stores the fragment manager and reloads config. Only when the game changed and tabs
     * exist does it match old tabs to new buttons by key. Example: old tabs [home_btn, msg_btn,
     * webview_btn] and new buttons [home_btn, role_btn] keep index 0 with its new buttonId and
     * drop the other two.
     */
    public void refreshTabs(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;

        int currentGameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
        // Captured before loadConfig overwrites gameId, otherwise the two ids would always be
        // equal.
        int lastGameId = gameId;
        loadConfig();
        if (currentGameId != lastGameId && tabs.size() != 0) {
            List<Integer> reservedTabs = new ArrayList<>();
            for (MenuButton menuButton : menuButtons) {
                for (int index = 0; index < tabs.size(); ++index) {
                    TabHolder tab = tabs.get(index);
                    if (TextUtils.equals(menuButton.key, tab.key)) {
                        // Each old tab can be claimed by one button only, so two new buttons
                        // sharing a key take two different old tabs, in list order.
                        if (!reservedTabs.contains(index)) {
                            reservedTabs.add(index);
                            // Clearing loaded makes the next showTab of this already-initialized
                            // tab call refreshData for the new game.
                            tab.loaded = false;
                            tab.tabId = menuButton.buttonId;
                            tab.fragment.buttonId = menuButton.buttonId;
                            break;
                        }
                    }
                }
            }

            // A new list is built instead of removing in place, so the reserved indices still
            // point at the right entries while looping.
            List<TabHolder> updatedTabs = tabs;
            tabs = new ArrayList<>();
            boolean needCommit = false;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < updatedTabs.size(); ++i) {
                TabHolder tab = updatedTabs.get(i);
                if (reservedTabs.contains(i)) {
                    tabs.add(tab);
                } else {
                    // Fragments that were never attached are simply dropped; only attached ones
                    // are released and removed in the transaction.
                    if (tab.fragment.isAdded()) {
                        tab.fragment.release();
                        transaction.remove(tab.fragment);
                        needCommit = true;
                    }
                }
            }
            if (needCommit) {
                try {
                    // Allowing state loss lets this run after the activity saved its state; an
                    // IllegalStateException is only printed.
                    transaction.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the fragment for tabId, creating it from the matching menu button when no tab exists
     * yet, or null when neither a tab nor a button matches. tabId must be non-null, because it is
     * unboxed in the id comparisons.
     */
    public BaseContentFragment showTab(Integer tabId) {
        TabHolder currentTab = getCurrentTab();
        TabHolder newTab;
        if (currentTab != null && currentTab.tabId == tabId) {
            newTab = currentTab;
        } else {
            MenuButton button = findButtonById(tabId);
            newTab = findTabById(tabId);
            if (newTab == null && button != null) {
                // Every key getButtonKey produces has a branch in createFragment, so f is non-null
                // for buttons built from config.
                BaseContentFragment f = createFragment(button.key);
                f.buttonId = button.buttonId;
                ButtonInfo info = findMenuItem(gameId, button.buttonId);
                // Web tabs get their URL and mode once, at creation. The URL is info.target, or
                // the "url" entry of params when target is empty, and any type other than 10003 or
                // 10004 gets mode 3.
                if (f instanceof WebViewFragment && info != null) {
                    // Web tabs: 10003 a plain page, 10004 with the account's cookies, 10009 with
                    // the role's parameters (as ButtonHandler opens them).
                    String url = !TextUtils.isEmpty(info.target) ? info.target : info.params.optString("url");
                    WebViewUtils.setWebArguments(gameId, info.type == 10003 ? 1 : info.type == 10004 ? 2 : 3, url, f);
                }
                newTab = new TabHolder(button.buttonId, button.key, f);
                // The new tab starts unselected, unloaded and uninitialized, so the code below
                // attaches it and takes the first-show branch.
                tabs.add(newTab);
            }
        }

        if (newTab != null && fragmentManager != null) {
            selectedId = tabId;
            // An already-selected tab needs no transaction; only its load state and visibility
            // hint are touched.
            if (!newTab.selected) {
                /* Start show-hide sequence. */
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (currentTab != null) {
                    // A recorded tab may still be unattached, for example one created while
                    // fragmentManager was null, so it is added rather than shown.
                    if (newTab.fragment.isAdded()) {
                        transaction.hide(currentTab.fragment).show(newTab.fragment);
                    } else {
                        transaction.hide(currentTab.fragment).add(containerId, newTab.fragment);
                    }

                    currentTab.fragment.setUserVisibleHint(false);
                } else {
                    if (newTab.fragment.isAdded()) {
                        transaction.show(newTab.fragment);
                    } else {
                        transaction.add(containerId, newTab.fragment);
                    }
                }

                // Selection flags change before the commit, so they are updated even when the
                // commit throws.
                markSelected(tabId);
                try {
                    transaction.commitAllowingStateLoss();
                    // Running pending transactions at once attaches the fragment before
                    // refreshData and setUserVisibleHint are called below.
                    fragmentManager.executePendingTransactions();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            // On its first show a tab is only marked initialized. On a later show after
            // refreshTabs cleared loaded, it calls refreshData and sets the refreshing state,
            // which stopRefreshing clears.
            if (!newTab.loaded) {
                newTab.loaded = true;
                if (!newTab.initialized) {
                    /* Just created. */
                    newTab.initialized = true;
                } else {
                    /* Update Data. */
                    newTab.fragment.refreshData();
                    newTab.fragment.setRefreshing(true);
                }
            }

            newTab.fragment.setUserVisibleHint(true);
        }

        return newTab != null ? newTab.fragment : null;
    }

    /**
     * Linear search of the cached buttons; when ids repeat, the first match wins.
     */
    private MenuButton findButtonById(Integer tabId) {
        // 查找对应菜单
        if (menuButtons != null && menuButtons.size() > 0) {
            for (int i = 0; i < menuButtons.size(); i++) {
                if (tabId == menuButtons.get(i).buttonId) {
                    return menuButtons.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Searches only the tabs created so far; returns null for a tab never shown.
     */
    private TabHolder findTabById(int tabId) {
        TabHolder tab = null;

        for (TabHolder holder : tabs) {
            if (holder.tabId == tabId) {
                tab = holder;
                break;
            }
        }

        return tab;
    }

    /**
     * Returns null before any tab has been selected; the scan does not stop early, so the last
     * flagged tab is returned.
     */
    public TabHolder getCurrentTab() {
        TabHolder current = null;

        for (TabHolder holder : tabs) {
            if (holder.selected) {
                current = holder;
            }
        }

        return current;
    }

    /**
     * Sets the flag on every tab whose id equals tabId and clears it on all others.
     */
    private void markSelected(Integer tabId) {
        for (TabHolder holder : tabs) {
            if (tabId == holder.tabId) {
                holder.selected = true;
            } else {
                holder.selected = false;
            }
        }
    }

    /**
     * Maps a button key to a new fragment instance; a key with no branch returns null, and two
     * keys share AuxiliaryFragment.
     */
    private BaseContentFragment createFragment(final String key) {
        BaseContentFragment f = null;
        if (TextUtils.equals(key, "home_btn")) {
            f = new SlideMenuContentFragment();
        } else if (TextUtils.equals(key, "msg_btn")) {
            f = new MessageFragment();
        } else if (TextUtils.equals(key, "my_btn")) {
            f = new MyFragment();
        } else if (TextUtils.equals(key, "role_btn")) {
            f = new RoleCardFragment();
        } else if (TextUtils.equals(key, "webview_btn")) {
            f = new WebViewFragment();
        } else if (TextUtils.equals(key, "toolbox_btn")) {
            f = new ToolboxFragment();
        } else if (TextUtils.equals(key, "info_btn")) {
            f = new InfoFragment();
        } else if (TextUtils.equals(key, "xuanwu_btn")) {
            f = new XuanWuFragment();
        } else if (TextUtils.equals(key, "homepage_btn")) {
            // The homepage variant depends on the app-wide AppConfig.gameId, not on the current
            // game's id; both variants get the is_enter_from_bottom argument.
            if (AppConfig.gameId > 0 && AppConfig.gameId == 20001) {
                f = new HomePageFragmentV2();
            } else {
                f = new HomePageFragment();
            }
            Bundle args = new Bundle();
            args.putBoolean("is_enter_from_bottom", true);
            f.setArguments(args);
        } else if (TextUtils.equals(key, "empty_btn")) {
            f = new EmptyFragment();
        } else if (TextUtils.equals(key, "discover_btn")) {
            f = new DiscoverFragment();
        } else if (TextUtils.equals(key, "battle_info_guide")) {
            f = new BattleInfoGuideFragment();
        } else if (TextUtils.equals(key, "prevent_call_notification")) {
            f = new AuxiliaryFragment();
        } else if (TextUtils.equals(key, "auxiliary")) {
            f = new AuxiliaryFragment();
        }

        return f;
    }

    /**
     * 加载菜单
     */
    public List<ButtonInfo> loadMenuItems(int gameId) {
        // Parses the stored config for gameId into at most five ButtonInfo entries; a game missing
        // from storage yields an empty list.
        List <ButtonInfo>  menuItems = new ArrayList<>();
        GameItem gameItem = GameStorage.getInstance().getItemByGameId(gameId);
        if (gameItem != null) {

            final String menuConfig = gameItem.f_menuConfig;
            JSONArray buttons = new JSONArray();
            if (!TextUtils.isEmpty(menuConfig)) {
                try {
                    // Malformed JSON is printed and treated as empty, which sends the code on to
                    // the default menu.
                    buttons = new JSONArray(menuConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The default menu replaces the stored config whenever the game's f_menu flag is off,
            // even if a config exists; the same flag chooses between a one-button and a
            // three-button default.
            if (!gameItem.f_menu || buttons.length() == 0) {
                buttons = buildDefaultMenu(gameItem.f_menu);
            }

            for (int i = 0; i < buttons.length(); ++i) {
                // Only the first five entries are read, and an entry that fails to parse is
                // skipped yet still counts: seven entries with the second one malformed give four
                // items.
                if (i >= 5) {
                    break;
                }
                try {
                    menuItems.add(new ButtonInfo(buttons.get(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return menuItems;
    }

    /**
     * Builds id and key pairs from a fresh loadMenuItems call, in the same order; an unmapped type
     * becomes empty_btn.
     */
    public List<MenuButton> loadButtons(int gameId) {
        List <MenuButton>  buttons = new ArrayList<>();
        List <ButtonInfo> menuItems_ = loadMenuItems(gameId);
        for (ButtonInfo buttonInfo : menuItems_) {
            int id = buttonInfo.buttonId;
            String key = getButtonKey(buttonInfo.type);
            buttons.add(new MenuButton(id, key));
        }

        return buttons;
    }
    /**
     * Repeats the default-menu test of loadMenuItems. gameId must be known to GameStorage, as
     * gameItem is dereferenced directly.
     */
    public boolean usesDefaultMenu(int gameId) {
        GameItem gameItem = GameStorage.getInstance().getItemByGameId(gameId);
        final String menuConfig = gameItem.f_menuConfig;
        JSONArray buttons = new JSONArray();
        if (!TextUtils.isEmpty(menuConfig)) {
            try {
                buttons = new JSONArray(menuConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return !gameItem.f_menu || buttons.length() == 0;
    }

    /**
     * Reloads and parses the config on each call instead of using the cached lists, so it works
     * for any game id.
     */
    public ButtonInfo findMenuItem(int gameId, int buttonId) {
        List <ButtonInfo>  buttons = loadMenuItems(gameId);

        for (int i = 0; i < buttons.size(); ++i) {
            ButtonInfo button = buttons.get(i);
            if (button.buttonId == buttonId) {
                return button;
            }
        }

        return null;
    }

    /**
     * Same lookup as findButtonById, but against a freshly loaded button list for the given game.
     */
    public MenuButton findButton(int gameId, int buttomId) {
        List <MenuButton> menuButtons = loadButtons(gameId);
        // 查找对应菜单
        if (menuButtons != null && menuButtons.size() > 0) {
            for (int i = 0; i < menuButtons.size(); i++) {
                if (buttomId == menuButtons.get(i).buttonId) {
                    return menuButtons.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Types that findFirstSelectableButtonId skips; getButtonKey maps them to webview_btn, msg_btn
     * and role_btn.
     */
    public List<Integer> getDefaultButtonTypes() {
        List<Integer> types = Arrays.asList(10009, 10011, 10012);
        return types;
    }

    /**
     * Returns the id of the first button whose type is not skipped, or 0 when none qualifies. With
     * f_menu on and no stored config, the default types are 10010, 10011 and 10012, so the result
     * is 0, the home button. It also overwrites the cached menuItems.
     */
    public int findFirstSelectableButtonId(int gameId) {
        menuItems = getInstance().loadMenuItems(gameId);
        List<Integer> types = getDefaultButtonTypes();
        if (menuItems != null && menuItems.size() > 0) {
            for (ButtonInfo buttonInfo : menuItems) {
                if (!types.contains(buttonInfo.type)) {
                    /* Found first selectable tab. */
                    return buttonInfo.buttonId;
                }
            }
        }

        return 0;
    }

    public int getSelectedId() {
        return this.selectedId;
    }

    /**
     * Clears the refreshing state that showTab set, on every recorded tab still showing it.
     */
    public void stopRefreshing() {
        if (tabs != null && tabs.size() > 0) {
            for (TabHolder tab : tabs) {
                if (tab.fragment.refreshing) {
                    tab.fragment.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Drops the tab records and the singleton, so the next getInstance builds an instance for the
     * current game; fragments are not removed from the FragmentManager here.
     */
    public void reset() {
        if (instance != null) {
            tabs.clear();
            instance = null;
        }
    }

    /**
     * Maps a config button type to a key that createFragment understands; unknown types fall back
     * to empty_btn.
     */
    private String getButtonKey(int type) {
        String btnKey = "empty_btn";
        switch (type) {
            case 10002:
                btnKey = "info_btn";
                break;
            case 10003:
            case 10004:
            case 10009:
                btnKey = "webview_btn";
                break;
            case 10010:
                btnKey = "home_btn";
                break;
            case 10011:
                btnKey = "msg_btn";
                break;
            case 10012:
                btnKey = "role_btn";
                break;
            case 10013:
                btnKey = "toolbox_btn";
                break;
            case 10014:
                btnKey = "xuanwu_btn";
                break;
            case 10015:
                btnKey = "homepage_btn";
                break;
            case 10017:
                btnKey = "discover_btn";
                break;
            case 10022:
                btnKey = "battle_info_guide";
                // Reported each time this type is mapped, which means on every loadButtons call
                // whose config contains it.
                StatReporter.reportEvent("22197", null);
                break;
            case 10023:
                btnKey = "prevent_call_notification";
                break;
            default:
                btnKey = "empty_btn";
                break;
        }

        return btnKey;
    }

    /**
     * Builds a home button with id 0 and type 10010; when the flag is true, it also adds buttons
     * with ids 1 and 2 and types 10011 and 10012. A JSON error is printed and the buttons built so
     * far are returned.
     */
    private JSONArray buildDefaultMenu(boolean isZltGame) {
        JSONArray buttonList = new JSONArray();
        try {
            // 首页
            JSONObject home = new JSONObject();
            home.put("buttonId", 0);
            home.put("type", 10010);
            home.put("name", "首页");
            home.put("icon", "session_home_selector");
            buttonList.put(home);
            // 消息, 我
            if (isZltGame) {
                JSONObject messages = new JSONObject();
                messages.put("buttonId", 1);
                messages.put("type", 10011);
                messages.put("name", "聊天");
                messages.put("icon", "session_msg_selector");
                buttonList.put(messages);
                JSONObject me = new JSONObject();
                me.put("buttonId", 2);
                me.put("type", 10012);
                me.put("name", "我");
                me.put("icon", "session_me_selector");
                buttonList.put(me);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buttonList;
    }
}
