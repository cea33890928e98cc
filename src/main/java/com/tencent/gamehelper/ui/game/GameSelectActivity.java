/*
 * Shows every stored game as a multiple-choice list, with each row pre-checked from the game's
 * f_isSelected flag. On OK, the ids of the checked games are sent to the server in one
 * GameSubscribeScene. List positions follow the order of games, so position i always maps back to
 * games.get(i). The reply is posted to the main thread. Success closes the screen with RESULT_OK;
 * failure keeps it open and shows the server's message.
 */
package com.tencent.gamehelper.ui.game;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.GameSubscribeScene;
import com.tencent.gamehelper.netscene.NetSceneQueue;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.storage.GameStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Choose the games to follow when the account has none. The chosen games are subscribed on the
 * server; RESULT_OK once it agrees, the screen stays with the error otherwise.
 */
public class GameSelectActivity extends BaseActivity {
    private ListView listView;
    /**
     * Kept so subscribe() can map checked positions back to game ids; it has the same order as the
     * adapter's names.
     */
    private List<GameItem> games;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_select);
        setTitle(R.string.game_select_title);
        games = GameStorage.getInstance().getAllItem();
        // A null from storage becomes an empty list, so the loops below and subscribe() need no
        // null check; the screen then just lists nothing.
        if (games == null) {
            games = new ArrayList<GameItem>();
        }
        List<String> names = new ArrayList<String>();
        for (GameItem item : games) {
            names.add(item.f_gameName);
        }
        listView = (ListView) findViewById(R.id.game_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Runs after the choice mode is set; with the default mode the list view keeps no checks
        // at all.
        for (int i = 0; i < games.size(); i++) {
            listView.setItemChecked(i, games.get(i).f_isSelected);
        }
        findViewById(R.id.game_select_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe();
            }
        });
    }

    private void subscribe() {
        ArrayList<Integer> gameIds = new ArrayList<Integer>();
        // Sparse array: positions that were never checked return false from get(i), so looping
        // over games.size() covers unchecked rows too.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < games.size(); i++) {
            if (checked.get(i)) {
                gameIds.add(games.get(i).f_gameId);
            }
        }
        // No request goes out for an empty choice; unchecking every row shows the toast and leaves
        // the screen as it was.
        if (gameIds.isEmpty()) {
            showToast(getString(R.string.game_select_none));
            return;
        }
        showProgress(getString(R.string.loading));
        GameSubscribeScene scene = new GameSubscribeScene(gameIds);
        scene.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int flag, final int errCode, final String errMsg, JSONObject responseJson, Object extras) {
                // The progress, result and toast all touch the UI, so the handling is posted to
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Both the transport flag and the server error code must be 0; any other
                        // pair keeps the screen open so the user can change the choice and press
                        // OK again.
                        if (flag == 0 && errCode == 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast(errMsg);
                        }
                    }
                });
            }
        });
        NetSceneQueue.getInstance().send(scene);
    }
}
