package com.tencent.gamehelper.ui.personhomepage.data;

import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;

/**
 * What a home page shows and how far it has got: whose page it is, who looks at it, which game
 * and role, and the relation buttons and moment strip states. Held by HomePagePresenter2.
 */
public class HomePageState {
    /** The user whose page this is. */
    public long targetUserId;
    /** The signed-in user. */
    public long selfUserId;
    /** The current game of the app. */
    public int gameId;
    /** The game whose roles the page shows (the game tab picked). */
    public int selectedGameId;
    /** The role shown first. */
    public long roleId;
    public HomePageBaseFragment.HomePageType pageType;
    public int scene;
    public boolean enterFromBottom;
    public boolean canChat;
    public boolean canAdd;
    public boolean collapsed;
    public boolean refreshAllowed;
    public boolean loadFailed;
    public boolean momentVisible;
    public boolean momentLoaded;
}
