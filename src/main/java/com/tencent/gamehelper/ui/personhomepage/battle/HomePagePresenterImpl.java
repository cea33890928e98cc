/*
 * Redraws parts of the home page when the storage and match-visibility events it registers for
 * fire. The constructor creates its own EventCenter2 and registers this presenter for six events.
 * eventProc does not act on the calling thread; it posts a Runnable to mainHandler. That Runnable
 * checks that the page still has an activity, then picks the refresh that fits the event.
 */
package com.tencent.gamehelper.ui.personhomepage.battle;

import android.os.Bundle;

import com.tencent.gamehelper.event.EventCenter2;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;

/**
 * The home page's presenter: HomePagePresenter2 plus the storage events that redraw the page (the
 * user's profile, friends and blacklist, hidden battle records).
 */
public class HomePagePresenterImpl extends HomePagePresenter2 implements EventListener {

    public HomePagePresenterImpl(HomePageBaseFragment fragment) {
        super(fragment);
        // The new EventCenter2 goes into the inherited eventCenter field before the six
        // registrations, so every listener below is bound to this instance's center.
        eventCenter = new EventCenter2();
        eventCenter.register(EventId.ON_STG_APPCONTACT_ADD, this);
        eventCenter.register(EventId.ON_STG_APPCONTACT_MOD, this);
        eventCenter.register(EventId.ON_STG_APPFRIENDSHIP_ADD, this);
        eventCenter.register(EventId.ON_STG_APPFRIENDSHIP_DEL, this);
        eventCenter.register(EventId.ON_STG_APPFRIENDSHIP_MOD, this);
        eventCenter.register(EventId.ON_MATCH_VISIBLE_CHANGE, this);
    }

    @Override
    public void eventProc(final EventId id, final Object param) {
        // id and param are final so the anonymous Runnable can capture them, because the switch
        // runs later through mainHandler.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The page may have lost its activity by the time the Runnable runs; the event is
                // then dropped and nothing is redrawn.
                if (homePageView.getActivity() == null) {
                    return;
                }
                switch (id) {
                    case ON_STG_APPCONTACT_ADD:
                    case ON_STG_APPCONTACT_MOD:
                        // nickNameView and headerView can be null, so each is checked before use.
                        if (nickNameView != null) {
                            nickNameView.setSelectedFlag(false);
                        }
                        break;
                    case ON_STG_APPFRIENDSHIP_ADD:
                    case ON_STG_APPFRIENDSHIP_DEL:
                    case ON_STG_APPFRIENDSHIP_MOD:
                        if (headerView != null) {
                            headerView.refresh();
                        }
                        // onReady is called even when headerView is null, so a friendship change
                        // always reaches the page view.
                        homePageView.onReady();
                        break;
                    case ON_MATCH_VISIBLE_CHANGE:
                        // A param that is not a Bundle is ignored. Missing keys fall back to their
                        // defaults: a Bundle holding only ROLE_ID 7 gives updateState(false,
                        // false, 7).
                        if (param instanceof Bundle) {
                            Bundle bundle = (Bundle) param;
                            homePageView.updateState(bundle.getBoolean("FROM_OTHERS", false),
                                    bundle.getBoolean("IS_MATCH_HIDDEN", false), bundle.getLong("ROLE_ID", 0));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
