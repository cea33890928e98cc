/*
 * A guide screen whose open button collects the account's roles of game 20001 into an id array,
 * passes them with a package name to HelperService as extras, then confirms with a toast.
 */
package com.tencent.gamehelper.ui.window;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.service.HelperService;
import com.tencent.gamehelper.ui.main.BaseContentFragment;

import java.util.List;

/**
 * The battle-info tab (button type 10022): explains the floating battle report and turns it on,
 * starting HelperService for the game with the account's roles of game 20001.
 */
public class BattleInfoGuideFragment extends BaseContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.battle_info_guide_layout, container, false);
        view.findViewById(R.id.battle_info_guide_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty role list yields an empty array, and the service is still started.
                List<Role> roles = RoleManager.getInstance().getRolesByGameId(20001);
                long[] roleIds = new long[roles.size()];
                for (int i = 0; i < roleIds.length; i++) {
                    roleIds[i] = roles.get(i).f_roleId;
                }
                Intent intent = new Intent(getContext(), HelperService.class);
                intent.putExtra("gamePackageName", "com.tencent.tmgp.sgame");
                // Both extra keys must match what HelperService reads.
                intent.putExtra("rolesId", roleIds);
                getContext().startService(intent);
                // The toast follows the startService call without checking any result.
                showToast(getString(R.string.battle_info_guide_opened));
            }
        });
        return view;
    }
}
