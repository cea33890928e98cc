/*
 * Hosts one fragment in R.id.container, chosen from the starting intent. With a columninfo extra
 * it is an InformationFragment for that column; otherwise it is an InfoFragment. Before choosing,
 * it writes the current game's id into the intent as game_ID when the caller gave none.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.model.GameItem;

/**
 * Information outside the main menu: the information tab (InfoFragment, which reads this
 * intent's extras; the current game unless game_ID names one), or with "columninfo" one
 * column's items under its header.
 */
public class InfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        if (savedInstanceState != null) {
            // After recreation the fragment manager restores the fragment already in the
            // container; adding another here would stack a second one.
            return;
        }
        Intent intent = getIntent();
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        // The intent is changed in place, so fragments that read getIntent() later see the
        // filled-in game_ID.
        if (!intent.hasExtra("game_ID") && game != null) {
            intent.putExtra("game_ID", game.f_gameId);
        }
        Fragment fragment;
        ColumnInfo column = (ColumnInfo) intent.getSerializableExtra("columninfo");
        if (column != null) {
            Channel channel = new Channel();
            // The column is turned into a normal, cached channel that carries the column's id and
            // name and is marked SCENE_COLUMNINFO, so InformationFragment loads it like a channel.
            channel.channelId = column.f_columnId;
            channel.channelName = column.f_name;
            channel.type = Channel.TYPE_NORMAL;
            channel.cache = true;
            channel.buttonType = Channel.SCENE_COLUMNINFO;
            Bundle args = new Bundle();
            args.putSerializable("channel", channel);
            args.putSerializable("columninfo", column);
            // Stat ids missing from the intent default to 0.
            args.putInt("eventId", intent.getIntExtra("eventId", 0));
            args.putInt("modId", intent.getIntExtra("modId", 0));
            fragment = new InformationFragment();
            fragment.setArguments(args);
            setTitle(column.f_name);
        } else {
            fragment = new InfoFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }
}
