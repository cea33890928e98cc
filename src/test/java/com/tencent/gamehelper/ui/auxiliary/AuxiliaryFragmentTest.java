/*
 * Tests the helper tab, AuxiliaryFragment, hosted in a BaseActivity. open sets up the app and the
 * storage of user "7", sets MainApplication's static appContext through reflection, and commits
 * the fragment synchronously, so that its view exists when open returns. One test checks the grid
 * of switches and the toast for a game that is not installed; the other denies screen projection
 * and checks the screenshot switch.
 */
package com.tencent.gamehelper.ui.auxiliary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.GridView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.honor_img.AuxiliaryConfig;
import com.tencent.honor_img.AuxiliaryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AuxiliaryFragmentTest {

    private static AuxiliaryFragment open() {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        StorageManager.getInstance().initManual("7");
        WelcomeActivity.isAppLaunched = true;
        // Set by the app's Application (MainApplication) when the manifest names it.
        ReflectionHelpers.setStaticField(MainApplication.class, "appContext", RuntimeEnvironment.getApplication());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AuxiliaryFragment fragment = new AuxiliaryFragment();
        // commitNow, not commit, so fragment.getView() is non-null as soon as open returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The helper tab lists its five switches; starting a game that is not installed says so. */
    @Test
    public void switchesListedAndMissingGameReported() {
        AuxiliaryFragment fragment = open();

        GridView grid = fragment.getView().findViewById(R.id.function_grid);
        // Five switches; the first is the one titled 屏蔽来电, to block incoming calls.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("屏蔽来电", ((AuxiliaryItem) grid.getAdapter().getItem(0)).title);
        fragment.getView().findViewById(R.id.start_game).performClick();
        // No game package is installed in this test, so the start button only shows the
        // not-installed toast.
        assertEquals("还未安装游戏", ShadowToast.getTextOfLatestToast());
    }

    /** Turning screenshots on without the screen-capture permission leaves the switch off and saved off. */
    @Test
    public void screenshotSwitchStaysOffWithoutCapturePermission() {
        Context app = RuntimeEnvironment.getApplication();
        // OP_PROJECT_MEDIA is read through reflection. Setting it to MODE_IGNORED for this app's
        // uid denies screen capture, and it is set before open so the fragment finds it already
        // denied.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                (Integer) ReflectionHelpers.getStaticField(AppOpsManager.class, "OP_PROJECT_MEDIA"),
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        GridView grid = open().getView().findViewById(R.id.function_grid);
        int index = 0;
        // Finds the screenshot switch by its type instead of by a fixed position in the grid.
        while (((AuxiliaryItem) grid.getAdapter().getItem(index)).type != AuxiliaryItem.FUNCTION_HONOR_IMAGE) {
            index++;
        }
        // The row is built directly from the adapter because the grid has not been laid out.
        CheckBox honorSwitch = grid.getAdapter().getView(index, null, grid).findViewById(R.id.func_switch);
        honorSwitch.performClick();
        assertFalse(honorSwitch.isChecked());
        // The saved setting is the static AuxiliaryConfig.honorImageSave, which must stay false
        // after the click.
        assertFalse(AuxiliaryConfig.honorImageSave);
    }
}
