/*
 * Checks that resource ids from the log library's R and the R2 styleable arrays are the same
 * integers as the app's own, so they resolve to the app's resources.
 */
package com.tencent.gamehelper;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void trackedIdsResolveToTheAppsResources() {
        Application app = RuntimeEnvironment.getApplication();
        // Equal ints mean the library's app_name id looks up the app's string.
        assertEquals(com.tencent.gamehelper.dnf.R.string.app_name, com.tencent.common.log.R.string.app_name);
        assertEquals("Game Helper", app.getString(com.tencent.common.log.R.string.app_name));
        // the last entry of this R2 array is the pinned normalFillColor attribute
        int[] circle = R2.styleable.attrs_WeApiCircleLoadingView;
        assertEquals(com.tencent.gamehelper.dnf.R.attr.normalFillColor, circle[circle.length - 1]);
    }
}
