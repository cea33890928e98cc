/*
 * Robolectric tests that open HonorTimeActivity against a local StandInServer and check what it
 * asks for and lists. Each test sets up the app singletons and storage, points
 * AppConfig.apiBaseUrl at the stub server, and scripts a JSON answer for /game/listinfooftime
 * before building the activity with roleId and userId extras. Loading runs off the test thread, so
 * each test polls by sleeping and idling the main looper until the list changes. The second test
 * reaches into HonorTimeFragment by reflection to call loadData and read picInfos directly.
 */
package com.tencent.gamehelper.ui.auxiliary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HonorTimeActivityTest {

    /** A role's honor moments are read from the server for that user and role and listed by day. */
    @Test
    public void roleMomentsListed() throws Exception {
        // The application and storage are set up, and WelcomeActivity.isAppLaunched is set, before
        // any activity is built.
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        StorageManager.getInstance().initManual("7");
        WelcomeActivity.isAppLaunched = true;
        StandInServer server = StandInServer.start(null);
        // Set before the activity is built, so its requests reach the stub server.
        AppConfig.apiBaseUrl = server.url();
        long day = 24L * 3600 * 1000;
        // Integer division rounds the instant down to a UTC day start, then half a day is added:
        // 1700000000000 / 86400000 = 19675, times 86400000 = 1699920000000, plus 43200000 =
        // 1699963200000. The second item sits one day earlier, so the two items fall on different
        // days.
        long noon = 1_700_000_000_000L / day * day + day / 2;
        server.answer("/game/listinfooftime", "{\"result\":0,\"returnCode\":0,\"data\":{\"totalPages\":1,\"currPage\":1,\"list\":["
                + "{\"imageId\":\"x\",\"timeStamp\":" + noon + "},{\"imageId\":\"y\",\"timeStamp\":" + (noon - day) + "}]}}");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HonorTimeActivity.class);
        intent.putExtra("roleId", 5L);
        intent.putExtra("userId", "9");
        Activity activity = Robolectric.buildActivity(HonorTimeActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        // Up to 1500 rounds of a 10 ms sleep plus 10 ms of looper time. The loop stops once the
        // adapter exists and has rows, and it does not fail on timeout; the count assertion below
        // catches that case.
        for (int i = 0; i < 1500 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The stub server is stopped first; its recorded requests are still read after that.
        server.stop();

        // |= keeps asked true once any recorded request hit the path. The long roleId extra 5L is
        // expected back as the string "5".
        boolean asked = false;
        for (StandInServer.Request r : server.requests()) {
            asked |= r.path.equals("/game/listinfooftime") && "9".equals(r.params.get("userId")) && "5".equals(r.params.get("roleId"));
        }
        assertTrue(asked);
        assertEquals(2, list.getAdapter().getCount());
    }

    /** After a failed load of the next page, loading more asks the server again. */
    @Test
    public void loadMoreAfterFailedPage() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        StorageManager.getInstance().initManual("7");
        WelcomeActivity.isAppLaunched = true;
        StandInServer server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        // totalPages 2 with currPage 1 leaves a next page for loadData(false) to fetch.
        server.answer("/game/listinfooftime", "{\"result\":0,\"returnCode\":0,\"data\":{\"totalPages\":2,\"currPage\":1,\"list\":["
                + "{\"imageId\":\"x\",\"timeStamp\":1700000000000}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HonorTimeActivity.class);
        intent.putExtra("roleId", 5L);
        FragmentActivity activity = Robolectric.buildActivity(HonorTimeActivity.class, intent).setup().get();
        // Assumes the activity's first fragment is the HonorTimeFragment.
        HonorTimeFragment fragment = (HonorTimeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The loops below keep reading this one reference, so they see only changes made to this
        // same list object.
        List<?> picInfos = ReflectionHelpers.getField(fragment, "picInfos");
        for (int i = 0; i < 1500 && picInfos.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // From here on the path answers with HTTP status 500 and the body "busy".
        server.answer("/game/listinfooftime", 500, "busy");
        ReflectionHelpers.callInstanceMethod(fragment, "loadData", ClassParameter.from(boolean.class, false));
        // Waits until the failed page load has emptied picInfos.
        for (int i = 0; i < 1500 && !picInfos.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        ReflectionHelpers.callInstanceMethod(fragment, "loadData", ClassParameter.from(boolean.class, false));
        // Three requests are expected: the first page, the failed page and the retry. Only the
        // server's count is watched here, so the main looper is not idled.
        for (int i = 0; i < 1500 && server.requests().size() < 3; i++) {
            Thread.sleep(10);
        }
        server.stop();
        assertEquals(3, server.requests().size());
    }
}
