/*
 * Tests the picture-picking screens under Robolectric. They cover the post screen's album entry
 * opening MultiImageSelectorActivity and taking its result back, and the picker's grid with its
 * selection limit, including after recreation. They also cover the ImageScanActivity preview's
 * tick and done buttons and chat's RecentPicAdapter. picture() seeds the media store; rows whose
 * file is not created stand for entries every list is expected to leave out. Only the adapter test
 * skips setting WelcomeActivity.isAppLaunched, since it builds no activity.
 */
package com.tencent.gamehelper.ui.selectimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.ui.adapter.RecentPicAdapter;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.moment.SubmitMomentActivity;
import com.tencent.gamehelper.utils.CommonUtils;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagePickTest {

    /** Adds a picture to the media store; the file is written only if {@code onDisk}. */
    private String picture(String name, boolean onDisk) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The row is inserted and its own Uri queried straight away, to learn the file path the
        // media store assigned in the DATA column.
        Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // The result of moveToFirst is not checked; the freshly inserted row is expected to be
        // found.
        c.moveToFirst();
        File file = new File(c.getString(0));
        c.close();
        if (onDisk) {
            // mkdirs comes first because the assigned directory may not exist yet; an empty file
            // is enough for the on-disk check the screens make.
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // The path is returned even when no file was written, so callers can still refer to the
        // missing entry.
        return file.getPath();
    }

    /**
     * The post screen's album entry opens the picker with the free slots; the picker lists the
     * media store's pictures that exist on disk (camera cell first), and the ones ticked go back to
     * the post screen, which shows them before its add cell.
     */
    @Test
    public void albumPicksFromMediaStoreAndReturnsThemToThePost() throws Exception {
        WelcomeActivity.isAppLaunched = true;
        // Inserted in the order old, gone, recent; gone.jpg has no file and must not be listed.
        String old = picture("old.jpg", true);
        picture("gone.jpg", false);
        String recent = picture("recent.jpg", true);

        SubmitMomentActivity post = Robolectric.buildActivity(SubmitMomentActivity.class).setup().get();
        post.findViewById(R.id.empty_add_img).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.image_from_album).performClick();
        Intent open = shadowOf(post).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), open.getComponent().getClassName());
        // 9 free slots are expected while the post has no pictures yet.
        assertEquals(9, open.getIntExtra("EXTRA_SELECT_COUNT", 0));

        ActivityController<MultiImageSelectorActivity> picker =
                Robolectric.buildActivity(MultiImageSelectorActivity.class, open).setup();
        GridView grid = picker.get().findViewById(R.id.selector_grid);
        // Three cells: the camera cell plus old.jpg and recent.jpg, with gone.jpg left out.
        assertEquals(3, grid.getAdapter().getCount());
        // Positions 2 and 1 tick both pictures and leave the camera cell at 0 untouched; ids equal
        // positions here.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 1, 1);
        picker.get().findViewById(R.id.selector_commit).performClick();
        assertTrue(picker.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        Intent result = shadowOf(picker.get()).getResultIntent();

        ArrayList<ImgUri> picked = (ArrayList<ImgUri>) result.getSerializableExtra("EXTRA_RESULT");
        // Compared as sets, so the test does not fix the order in which the two paths come back.
        assertEquals(new HashSet<>(Arrays.asList(old, recent)),
                new HashSet<>(Arrays.asList(picked.get(0).image, picked.get(1).image)));

        // Hands the picker's result to the post screen as the answer to the very intent that
        // opened the picker.
        shadowOf(post).receiveResult(open, Activity.RESULT_OK, result);
        GridView pics = post.findViewById(R.id.pic_grid_view);
        // Three cells: the two returned pictures followed by the add cell.
        assertEquals(3, pics.getAdapter().getCount());
    }

    /** At the limit the camera cell does not open the camera, so no picture over the limit is returned. */
    @Test
    public void cameraCellKeepsTheLimit() throws Exception {
        WelcomeActivity.isAppLaunched = true;
        picture("one.jpg", true);
        // A limit of 1 with one picture on disk.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra("EXTRA_SELECT_COUNT", 1);
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, open).setup().get();
        GridView grid = picker.findViewById(R.id.selector_grid);
        // Position 1 ticks the only picture, which reaches the limit; the tap on the camera cell
        // at 0 must then only show the limit toast formatted with 1.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        assertEquals(picker.getString(R.string.moment_select_limit, 1), ShadowToast.getTextOfLatestToast());
    }

    /** Recreated (as after a rotation), the picker still has the options it was opened with. */
    @Test
    public void recreatedPickerKeepsItsOptions() throws Exception {
        WelcomeActivity.isAppLaunched = true;
        picture("one.jpg", true);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra("EXTRA_SELECT_COUNT", 1);
        // recreate() destroys and rebuilds the activity from the same intent and saved state, as a
        // rotation would.
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, open)
                .setup().recreate().get();
        GridView grid = picker.findViewById(R.id.selector_grid);
        // Two cells, the camera cell and one picture, so the grid was rebuilt after recreation.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        assertEquals(picker.getString(R.string.moment_select_limit, 1), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Preview: at the selection limit a tap on the tick adds nothing and says so; "done" with
     * nothing picked picks the page shown. Both return under IMG_RESULT_LIST with CLICK_COMMIT_BTN.
     */
    @Test
    public void previewKeepsTheLimitAndDonePicksTheShownPage() {
        WelcomeActivity.isAppLaunched = true;
        // Three preview pages; IMG_PREVIEW_INDEX 2 opens on /p/3.jpg.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/p/1.jpg", "/p/2.jpg", "/p/3.jpg"));
        ArrayList<ImgUri> chosen = new ArrayList<>();
        // One picture already chosen with a limit of 1 means the limit is already reached.
        chosen.add(new ImgUri("0", "/p/1.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageScanActivity.class)
                .putExtra("IMG_PREVIEW_DATA", paths).putExtra("IMG_PREVIEW_INDEX", 2)
                .putExtra("IMG_RESULT_LIST", chosen).putExtra("EXTRA_SELECT_COUNT", 1);
        ImageScanActivity scan = Robolectric.buildActivity(ImageScanActivity.class, intent).setup().get();
        // The tick is tapped at the limit, so the expected result is only the limit toast, with
        // nothing added.
        scan.findViewById(R.id.select_photo).performClick();
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        scan.findViewById(R.id.commit).performClick();
        Intent result = shadowOf(scan).getResultIntent();
        assertTrue(result.getBooleanExtra("CLICK_COMMIT_BTN", false));
        // The chosen list comes back as it was, holding only /p/1.jpg.
        assertEquals("[/p/1.jpg]", images(result));

        // The same intent is reused with an empty chosen list; its other extras stay, so done
        // should pick the shown page at index 2.
        intent.putExtra("IMG_RESULT_LIST", new ArrayList<ImgUri>());
        scan = Robolectric.buildActivity(ImageScanActivity.class, intent).setup().get();
        scan.findViewById(R.id.commit).performClick();
        assertEquals("[/p/3.jpg]", images(shadowOf(scan).getResultIntent()));
    }

    /**
     * Chat's recent-picture strip lists the media store's pictures on disk; one at a time is picked,
     * a second pick replaces the first, and a tap on the picked one clears it (the listener hears null).
     */
    @Test
    public void recentPicturesPickOneAtATime() throws Exception {
        // Two of the three rows have files; lost.jpg does not and must be skipped.
        picture("one.jpg", true);
        picture("lost.jpg", false);
        picture("two.jpg", true);
        // 50 is passed as the most paths to return; only the two on-disk pictures are expected.
        List<String> paths = CommonUtils.getRecentPicPaths(RuntimeEnvironment.getApplication(), 50);
        assertEquals(2, paths.size());
        RecentPicAdapter adapter = new RecentPicAdapter(RuntimeEnvironment.getApplication(), paths);
        final List<String> heard = new ArrayList<>();
        adapter.setSelectListener(new RecentPicAdapter.OnSelectListener() {
            @Override
            public void onSelect(String path) {
                heard.add(path);
            }
        });
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Each view is built once and passed back later as convertView, so the adapter rebinds the
        // same views and their checkbox state can be read.
        View first = adapter.getView(0, null, parent), second = adapter.getView(1, null, parent);
        first.findViewById(R.id.fl_touch_area).performClick();
        // Tapping a second picture while the first is picked moves the selection to it.
        adapter.getView(1, second, parent).findViewById(R.id.fl_touch_area).performClick();
        assertEquals(paths.get(1), adapter.getSelectedPath());
        // Rebinding the first view shows its box unchecked, so only one picture is ticked at a
        // time.
        assertFalse(((CheckBox) adapter.getView(0, first, parent).findViewById(R.id.cb_select)).isChecked());
        // A tap on the picked picture clears it: getSelectedPath() becomes the empty string while
        // the listener hears null.
        adapter.getView(1, second, parent).findViewById(R.id.fl_touch_area).performClick();
        assertEquals("", adapter.getSelectedPath());
        // Three notifications in order: the first path, the second path, then null for the clear.
        assertEquals(Arrays.asList(paths.get(0), paths.get(1), null), heard);
    }

    /**
     * Unwraps the IMG_RESULT_LIST extra into its image paths; ArrayList.toString gives the "[a,
     * b]" form the assertions compare against.
     */
    private static String images(Intent result) {
        ArrayList<String> out = new ArrayList<>();
        for (ImgUri uri : (ArrayList<ImgUri>) result.getSerializableExtra("IMG_RESULT_LIST")) {
            out.add(uri.image);
        }
        return out.toString();
    }
}
