/*
 * Keeps a person home page view in step with friendship, game-friend and match-visibility events.
 * The constructor builds the presenter through HomePagePresenter2 and then registers this object
 * for five event ids on a new EventCenter2. eventProc later receives each event and posts the view
 * work to mainHandler, so the view calls run on that handler rather than on the caller's thread.
 * Friendship and game-friend changes ask the view to reload through onReady, while a visibility
 * change passes values read from a Bundle to updateState.
 */
package com.tencent.gamehelper.ui.chat;

import android.os.Bundle;

import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.battle.HomePagePresenter2;

public class HomePageEventHandler extends HomePagePresenter2 implements EventListener {
    public HomePageEventHandler(HomePageBaseFragment fragment) {
        super(fragment);
        registerEvents();
    }

    private void registerEvents() {
        eventCenter = new EventCenter2();
        eventCenter.register(EventId.ON_STG_ROLEFRIENDSHIP_ADD, this);
        eventCenter.register(EventId.ON_STG_ROLEFRIENDSHIP_DEL, this);
        eventCenter.register(EventId.ON_STG_ROLEFRIENDSHIP_MOD, this);
        eventCenter.register(EventId.ON_GAMEFRIEND_UPDATE, this);
        eventCenter.register(EventId.ON_MATCH_VISIBLE_CHANGE, this);
    }

    @Override
    public void eventProc(EventId emId, Object obj) {
        switch (emId) {
            case ON_STG_ROLEFRIENDSHIP_ADD:
            case ON_STG_ROLEFRIENDSHIP_DEL:
            case ON_STG_ROLEFRIENDSHIP_MOD:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // homePageView is checked inside the posted task because it is read only
                        // when the task runs, which can be later than when the event arrived.
                        if (homePageView != null) {
                            homePageView.onReady();
                        }
                    }
                });
                break;
            case ON_GAMEFRIEND_UPDATE:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (homePageView != null) {
                            homePageView.onReady();
                        }
                    }
                });
                break;
            case ON_MATCH_VISIBLE_CHANGE:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Payloads that are not a Bundle are ignored. Missing keys fall back to
                        // false, false and 0, so a Bundle holding only ROLE_ID set to 42 calls
                        // updateState(false, false, 42).
                        if (obj != null && obj instanceof Bundle) {
                            Bundle bundle = (Bundle) obj;
                            boolean isFroceRole = bundle.getBoolean("FROM_OTHERS", false);
                            boolean isMatchHidden = bundle.getBoolean("IS_MATCH_HIDDEN", false);
                            long roleId = bundle.getLong("ROLE_ID", 0);
                            if (homePageView != null) {
                                homePageView.updateState(isFroceRole, isMatchHidden, roleId);
                            }
                        }
                    }
                });
                break;
        }
    }
}
