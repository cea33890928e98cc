package com.tencent.gamehelper.ui.xuanwu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qqx52.supportjar.proxy.PX52GameActivity;
import com.qqx5.supportjar.proxy.PX5GameActivity;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.skin.SkinManager;

/**
 * The XuanWu tab (button type 10014) of the X5 games: a button opens the game's screen
 * (PX5GameActivity for 10020, PX52GameActivity for 10021). The first time the tab is shown for a
 * game not yet offered (XuanWuDownloadAPKManager), the game screen opens by itself.
 */
public class XuanWuFragment extends BaseContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xuanwu_fragment_layout, container, false);
        view.findViewById(R.id.xuanwu_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGame();
            }
        });
        SkinManager.getInstance().applySkin(R.layout.xuanwu_fragment_layout, view);
        return view;
    }

    @Override
    protected void onVisible() {
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        if (game != null && !XuanWuDownloadAPKManager.isHandled(game.f_gameId)) {
            XuanWuDownloadAPKManager.markHandled(game.f_gameId);
            openGame();
        }
    }

    private void openGame() {
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        if (game == null || getActivity() == null) {
            return;
        }
        Class<?> screen = game.f_gameId == 10021 ? PX52GameActivity.class : PX5GameActivity.class;
        startActivity(new Intent(getActivity(), screen));
    }
}
