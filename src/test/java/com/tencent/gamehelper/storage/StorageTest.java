/*
 * Tests the per-account storage layer through GameStorage and MsgStorage, recording the storage
 * events it fires. The test class is itself the EventListener. setUp registers it for game add,
 * modify and delete events, and tearDown removes it. eventProc appends each event's name and
 * parameter to two parallel lists, so events.get(i) and params.get(i) describe the same event.
 * Each test calls initManual with its own account name, which selects that account's database.
 */
package com.tencent.gamehelper.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest implements EventListener {
    /**
     * Kept in step with params; both grow together in eventProc.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();

    @Before
    public void setUp() {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        for (EventId id : new EventId[]{EventId.ON_STG_GAME_ADD, EventId.ON_STG_GAME_MOD, EventId.ON_STG_GAME_DEL}) {
            EventCenter.getInstance().registerListener(id, this);
        }
    }

    @After
    public void tearDown() {
        for (EventId id : new EventId[]{EventId.ON_STG_GAME_ADD, EventId.ON_STG_GAME_MOD, EventId.ON_STG_GAME_DEL}) {
            EventCenter.getInstance().removeListener(id, this);
        }
    }

    @Override
    public void eventProc(EventId eventId, Object param) {
        events.add(eventId.name());
        params.add(param);
    }

    private static GameItem game(int gameId, String name) {
        GameItem game = new GameItem();
        game.f_gameId = gameId;
        game.f_gameName = name;
        game.f_chat = true;
        return game;
    }

    @Test
    public void gameRoundTripThroughTheUserSchemaFiresStorageEvents() {
        StorageManager.getInstance().initManual("storage-user-a");
        GameStorage storage = GameStorage.getInstance();

        GameItem game = game(11, "first");
        // add returns a positive value and also writes the new row id into the passed object's
        // f_Id.
        assertTrue(storage.add(game) > 0);
        assertTrue(game.f_Id > 0);
        assertEquals("ON_STG_GAME_ADD", events.get(0));
        // The ADD event's parameter is a list whose first element is the very instance that was
        // added.
        assertSame(game, ((List<?>) params.get(0)).get(0));

        List<GameItem> read = storage.getSelectItemList("f_gameId = ?", new String[]{"11"});
        assertEquals(1, read.size());
        assertEquals("first", read.get(0).f_gameName);
        assertTrue(read.get(0).f_chat);
        assertEquals(game.f_Id, read.get(0).f_Id);

        // Writing the same values changes no row and tells nobody.
        assertEquals(0, storage.update(read.get(0)));
        // Still only the ADD from above: a write that changed no row fired nothing.
        assertEquals(1, events.size());

        // A parsed copy without row id is matched by its game id: an update, not a new row.
        GameItem copy = game(11, "renamed");
        // Row id unknown, game id 11 already stored: addOrUpdate returns true, fires MOD, and the
        // table still has one row.
        assertTrue(storage.addOrUpdate(copy));
        assertEquals("ON_STG_GAME_MOD", events.get(1));
        assertEquals(1, storage.getAllItem().size());
        assertEquals("renamed", storage.getAllItem().get(0).f_gameName);

        // Game 12 is new and game 11 is unchanged, so only one ADD fires, its list holds just game
        // 12, and game 11 adds no event: three events in all.
        storage.addOrUpdateList(java.util.Arrays.asList(game(12, "second"), game(11, "renamed")));
        assertEquals("ON_STG_GAME_ADD", events.get(2));
        assertEquals(1, ((List<?>) params.get(2)).size());
        assertEquals(3, events.size());

        // delAll returns 2, the number of rows removed, and fires one DEL whose list holds both
        // games.
        assertEquals(2, storage.delAll());
        assertEquals("ON_STG_GAME_DEL", events.get(3));
        assertEquals(2, ((List<?>) params.get(3)).size());
        assertTrue(storage.getAllItem().isEmpty());
        // Deleting a game that is no longer stored returns 0 and fires no event, so the count
        // stays at four.
        assertEquals(0, storage.del(game(11, "gone")));
        assertEquals(4, events.size());
    }

    @Test
    public void eachAccountHasItsOwnDatabase() {
        StorageManager.getInstance().initManual("storage-user-b");
        GameStorage.getInstance().add(game(21, "b's game"));
        assertNotNull(StorageManager.getInstance().getCurDb());

        // Switching to another account shows an empty game table, and game 21 does not exist
        // there.
        StorageManager.getInstance().initManual("storage-user-c");
        assertTrue(GameStorage.getInstance().getAllItem().isEmpty());
        assertFalse(GameStorage.getInstance().exist(game(21, "b's game")));

        // Switching back finds b's row again, so each account's data outlasts switching to another
        // account.
        StorageManager.getInstance().initManual("storage-user-b");
        assertEquals("b's game", GameStorage.getInstance().getItemByGameId(21).f_gameName);
    }

    /** Dropping the other copies of a sent message reports only those copies as deleted, not the kept one. */
    @Test
    public void duplicateDropReportsOnlyTheDroppedCopies() {
        StorageManager.getInstance().initManual("storage-user-d");
        MsgStorage storage = MsgStorage.getInstance();
        MsgInfo kept = new MsgInfo();
        kept.f_svrId = 9;
        // Both rows are inserted straight through the database, not through MsgStorage, so two
        // rows share f_svrId 9; setRowId gives each object its row id.
        kept.setRowId(StorageManager.getInstance().getCurDb().insert(MsgInfo.dbInfo.tableName, null, kept.getContentValues()));
        MsgInfo copy = new MsgInfo();
        copy.f_svrId = 9;
        copy.setRowId(StorageManager.getInstance().getCurDb().insert(MsgInfo.dbInfo.tableName, null, copy.getContentValues()));
        // Registered for message deletes only around this call. Since no game events fire in this
        // test, params.get(0) is the deletion list.
        EventCenter.getInstance().registerListener(EventId.ON_STG_MSG_DEL, this);
        storage.deleteDuplicateMsgBySvrId(kept);
        EventCenter.getInstance().removeListener(EventId.ON_STG_MSG_DEL, this);
        List<?> deleted = (List<?>) params.get(0);
        assertEquals(1, deleted.size());
        // The one deleted entry is the copy, not the kept message passed in.
        assertEquals(copy.f_msgId, ((MsgInfo) deleted.get(0)).f_msgId);
    }
}
