package com.tencent.gamehelper.ui.rolecard;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.config.AppPrefs;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.personhomepage.HomePageTest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RoleCardFragmentTest {

    /** A role's card is fetched, stored and drawn by the role card fragment. */
    @Test
    public void roleCardShown() throws Exception {
        AppInitializer.getInstance().init2(RuntimeEnvironment.getApplication());
        StandInServer server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        AppPrefs.getInstance().putString2("user_id", "1001");
        AppPrefs.getInstance().putString2("token", "tk");
        StorageManager.getInstance().initManual("1001");
        server.answer("/game/rolecard", "{\"result\":0,\"returnCode\":0,\"data\":{\"roleId\":7,\"roleName\":\"Knight\",\"level\":\"30\"}}");

        Role role = new Role();
        role.f_roleId = 7;
        final RoleCardFragment fragment = new RoleCardFragment();
        fragment.setRoles(Collections.singletonList(role), 10011);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        HomePageTest.waitFor(() -> fragment.getRoleCardView(7) != null);
        server.stop();

        BaseRoleCardView card = fragment.getRoleCardView(7);
        assertEquals("Knight", ((TextView) card.findViewById(R.id.tgt_myrole_tv_role_name)).getText().toString());
        assertEquals("Lv.30", ((TextView) card.findViewById(R.id.tgt_myrole_tv_level)).getText().toString());
    }
}
