/*
 * Tests how HonorPicActivity lists and picks saved screenshots. setUp selects game 20001 and
 * stores role 5 with open id "me" as the main role. It clears the stored pictures, then stores
 * four: a and b on the same day, c one day earlier, all three for "me", and d for another open id.
 * Each test counts the rows of the first tab's list, where each row holds one day. firstTabList
 * idles the main looper first, so that loading work posted to it has run before the count.
 */
package com.tencent.gamehelper.ui.auxiliary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.game.pluginmanager.screenshot.CaptureManager;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.HonorPicStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.honor_img.HonorPicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class HonorPicActivityTest {
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Integer division drops the time to the start of its UTC day, and half a day is then added:
     * 1,700,000,000,000 becomes 19,675 × 86,400,000 + 43,200,000 = 1,699,963,200,000. b, one
     * minute later, stays on the same day.
     */
    private static final long NOON = 1_700_000_000_000L / DAY * DAY + DAY / 2;

    @Before
    public void setUp() {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        StorageManager.getInstance().initManual("7");
        WelcomeActivity.isAppLaunched = true;
        UserConfigManager.getInstance().putInt("key_current_selected_game_id", 20001);
        Role role = new Role();
        role.f_gameId = 20001;
        role.f_roleId = 5;
        role.f_openId = "me";
        role.f_isMainRole = true;
        RoleStorage.getInstance().addOrUpdate(role);
        HonorPicStorage.getInstance().delAll();
        pic("a", "me", NOON);
        pic("b", "me", NOON + 60_000);
        pic("c", "me", NOON - DAY);
        pic("d", "other", NOON);
    }

    private static void pic(String id, String openId, long time) {
        HonorPicInfo info = new HonorPicInfo();
        info.f_imageId = id;
        info.f_openId = openId;
        info.f_timeStamp = time;
        // Only the path string is stored; no file is written.
        info.f_honorPicPath = "/sdcard/honor/" + id + ".png";
        HonorPicStorage.getInstance().add(info);
    }

    private static ListView firstTabList(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.listview);
    }

    /** The main role's saved screenshots are listed by day: two the same day share a row. */
    @Test
    public void mainRolePicturesListedByDay() {
        Activity activity = Robolectric.buildActivity(HonorPicActivity.class).setup().get();
        // One row for a and b, one row for c; d belongs to another open id and is not listed.
        assertEquals(2, firstTabList(activity).getAdapter().getCount());
    }

    /** A highlight the capture saves (the game's open id is its session) is listed on a day of its own. */
    @Test
    public void savedHighlightListed() throws Exception {
        // CaptureRequest and SaveRunnable are nested classes of CaptureManager reached through
        // reflection. The runnable runs on the test thread with a 4x4 bitmap, so the save is
        // finished before the activity opens.
        Class<?> requestClass = Class.forName(CaptureManager.class.getName() + "$CaptureRequest");
        Object request = ReflectionHelpers.callConstructor(requestClass);
        ReflectionHelpers.setField(request, "gameId", "20001");
        ReflectionHelpers.setField(request, "sessionId", "me");
        ReflectionHelpers.setField(request, "event", "PentaKill");
        ((Runnable) ReflectionHelpers.callConstructor(Class.forName(CaptureManager.class.getName() + "$SaveRunnable"),
                ClassParameter.from(CaptureManager.class, CaptureManager.getInstance()),
                ClassParameter.from(Bitmap.class, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)),
                ClassParameter.from(requestClass, request))).run();
        Activity activity = Robolectric.buildActivity(HonorPicActivity.class).setup().get();
        assertEquals(3, firstTabList(activity).getAdapter().getCount());
    }

    /** With no main role, a role picked from the switch dialog gets its pictures listed. */
    @Test
    public void rolePickedWithoutMainRole() {
        // Selects game 20002, so role 5, stored for 20001, is not the main role for the selected
        // game.
        UserConfigManager.getInstance().putInt("key_current_selected_game_id", 20002);
        Role other = new Role();
        other.f_gameId = AppInitializer.getInstance().getGameId();
        other.f_roleId = 6;
        other.f_openId = "me";
        RoleStorage.getInstance().addOrUpdate(other);
        Activity activity = Robolectric.buildActivity(HonorPicActivity.class).setup().get();
        activity.findViewById(R.id.honor_role_container).performClick();
        // The dialog's layout root is the first child of its content view; its child at index 1 is
        // the role list, and position 0 is clicked with no row view.
        ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) dialog.getChildAt(1)).performItemClick(null, 0, 0);
        // The picked role's open id is "me", so a, b and c are listed again in two day rows.
        assertEquals(2, firstTabList(activity).getAdapter().getCount());
    }

    /** Picking for a post: the ticked picture's file goes back as sharePicPath. */
    @Test
    public void pickedPictureReturnedForPost() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HonorPicActivity.class);
        intent.putExtra("share_action", true);
        // share_action puts the activity in picking mode, and choice_limit allows up to two
        // pictures.
        intent.putExtra("choice_limit", 2);
        Activity activity = Robolectric.buildActivity(HonorPicActivity.class, intent).setup().get();
        ListView list = firstTabList(activity);
        // Row 1 is the earlier day, holding only c, which is why c.png is the expected result.
        list.getAdapter().getView(1, null, list).findViewById(R.id.honor_card_choice).performClick();
        activity.findViewById(R.id.honor_action_button).performClick();
        // The action button finishes with RESULT_OK and the ticked file path in sharePicPath.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new String[]{"/sdcard/honor/c.png"},
                shadowOf(activity).getResultIntent().getStringArrayExtra("sharePicPath"));
    }
}
