/*
 * Robolectric tests that run picture handling through the app's own screens and managers: tab
 * icons loaded from file URIs into MainActivity's bar, JPEG re-encoding by CompressPicManager, a
 * head picture picked, clipped and posted from PrivateInfoActivity, and compression of a file that
 * does not exist. setUp initialises the app, points every API call at a fresh StandInServer, logs
 * in platform user 14001 and opens that user's storage, and tearDown undoes the login and stops
 * the server. The picture helper writes blank bitmaps of a chosen size and format. waitFor polls
 * while advancing the main looper, because the work finishes off the test thread.
 */
package com.tencent.gamehelper.imagesave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.CompressPicManager;
import com.tencent.gamehelper.model.CompressImg;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.clipimage.ClipImageActivity;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.personhomepage.PrivateInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StandInServer;

/** Pictures loaded for the screens, compressed, and uploaded to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaveTest {
    /**
     * Created again for each test; its requests list records what the app sent.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        WelcomeActivity.isAppLaunched = true;
        server = StandInServer.start(null);
        // Every API request the app makes in these tests goes to this server.
        AppConfig.apiBaseUrl = server.url();
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.userId = "14001";
        info.token = "tk";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        // Opens storage for the same user id as the login above, so the GameStorage rows written
        // later belong to this account.
        StorageManager.getInstance().initManual("14001");
    }

    @After
    public void tearDown() {
        // AccountMgr is a singleton, so the login is cleared to keep it from reaching other test
        // classes.
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        server.stop();
    }

    /**
     * Only the size and encoding matter: a new ARGB_8888 bitmap of w by h pixels is compressed at
     * quality 90 into the app's files dir, and the absolute path is returned.
     */
    private static String picture(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * Waits at most 300 rounds, each sleeping 10 ms of real time for background threads and then
     * running 50 ms of main-looper time so posted and delayed tasks execute; the final assertion
     * fails if the condition never held.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.call());
    }

    /** The server's tab icons are loaded and scaled to the bar's height, the width following each picture. */
    @Test
    public void tabIconsKeepTheirAspect() throws Exception {
        // The normal icon is 40 by 20, a 2:1 picture, and the selected icon is a 20 by 20 square,
        // so a scale that keeps the aspect shows up in the widths.
        String icon = Uri.fromFile(new File(picture("tab.png", 40, 20, Bitmap.CompressFormat.PNG))).toString();
        String on = Uri.fromFile(new File(picture("tab_on.png", 20, 20, Bitmap.CompressFormat.PNG))).toString();
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        game.f_gameName = "Game";
        game.f_menu = true;
        // One menu button whose icon and selectedIcon URLs point at the two files just written.
        game.f_menuConfig = "[{\"buttonId\":11,\"type\":10010,\"name\":\"Home\",\"icon\":\"" + icon
                + "\",\"selectedIcon\":\"" + on + "\"}]";
        game.f_isSelected = true;
        // Clears stored games so this selected game is the only one MainActivity can show.
        GameStorage.getInstance().delAll();
        GameStorage.getInstance().add(game);
        AccountMgr.getInstance().setCurrentGame(20001, false);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final RadioButton tab = (RadioButton) ((RadioGroup) main.get().findViewById(R.id.main_tab)).getChildAt(0);
        // Index 1 of getCompoundDrawables is the top drawable; the wait ends once it has become a
        // StateListDrawable.
        waitFor(() -> tab.getCompoundDrawables()[1] instanceof StateListDrawable);
        // getCurrent is the drawable for the tab's present state, which the assertions below show
        // is the 40 by 20 icon.
        Bitmap shown = ((BitmapDrawable) tab.getCompoundDrawables()[1].getCurrent()).getBitmap();
        int height = (int) main.get().getResources().getDimension(R.dimen.game_bar_img_height);
        assertEquals(height, shown.getHeight());
        // A 40 by 20 icon scaled to height h gets width 40 * h / 20, which is 2h.
        assertEquals(2 * height, shown.getWidth());
        // The state drawable at index 1 is the square icon, so its width equals the bar height.
        Bitmap selected = ((BitmapDrawable) ((StateListDrawable) tab.getCompoundDrawables()[1]).getStateDrawable(1)).getBitmap();
        assertEquals(height, selected.getWidth());
        main.pause().stop().destroy();
    }

    /**
     * A picture the compressor re-encodes is cut down by a power of two toward 80% of the screen,
     * fitting the side that is longer for the screen's shape, and keeps its aspect.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void jpegCompressKeepsAspect() throws Exception {
        // Screen size is read as width then height, and the box is 80% of each side.
        int[] screen = DeviceInfo.getInstance().getScreenSize();
        float boxW = screen[0] * 0.8f, boxH = screen[1] * 0.8f;
        // Narrower than the screen's shape but still portrait: the width is the side to fit.
        int w = (int) (boxW * 4.3f) / 4 * 4, h = (int) (w * (boxH / boxW + 1f) / 8f) * 4;
        String src = picture("big.jpg", w, h, Bitmap.CompressFormat.JPEG);
        String dst = new File(RuntimeEnvironment.getApplication().getFilesDir(), "small.jpg").getAbsolutePath();

        // A return of 0 is what the assertion takes as success.
        assertEquals(0, CompressPicManager.getInstance().compressImgWithJpeg(src, dst));
        BitmapFactory.Options out = new BitmapFactory.Options();
        // Only the output file's dimensions are read; no pixels are decoded.
        out.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dst, out);
        // The 5152 by 3712 example comes out at 1288 by 928: a quarter of each side, with the
        // aspect kept.
        assertEquals(w / 4, out.outWidth);
        assertEquals(h / 4, out.outHeight);
    }

    /** A new head picture picked from the album and clipped is posted to the server, then the profile is fetched again. */
    @Test
    public void headPictureUploaded() throws Exception {
        // setup drives the activity through create, start and resume, so its views can be clicked.
        PrivateInfoActivity profile = Robolectric.buildActivity(PrivateInfoActivity.class).setup().get();
        ((ViewGroup) profile.findViewById(R.id.headicon_view)).getChildAt(0).performClick();
        profile.findViewById(R.id.image_select_album).performClick();
        // The album button must start a pick intent, which the test answers below as if a picture
        // had been chosen.
        Intent album = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        String picked = picture("head.jpg", 60, 60, Bitmap.CompressFormat.JPEG);
        // Returning the file URI makes the activity start ClipImageActivity with it.
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
        Intent clip = shadowOf(profile).getNextStartedActivity();
        assertEquals(ClipImageActivity.class.getName(), clip.getComponent().getClassName());

        // Requests sent so far are counted, so that only a profile fetch made after the clip
        // result ends the wait.
        int before = server.requests().size();
        // The clip result hands back the unclipped file under the path extra the activity reads.
        shadowOf(profile).receiveResult(clip, Activity.RESULT_OK, new Intent().putExtra("KEY_CROP_IMAGE_RESULT_PATH", picked));
        // Waits for the profile re-fetch, which follows the upload.
        waitFor(() -> server.requests().stream().skip(before).anyMatch(r -> r.path.equals("/user/getuserinfo")));
        // The first uploadavatar request in the log is the one the assertions check.
        StandInServer.Request sent = server.requests().stream().filter(r -> r.path.equals("/user/uploadavatar")).findFirst().get();
        assertEquals("14001", sent.params.get("userId"));
        assertEquals("image/jpeg", sent.headers.get("Content-Type"));
        assertTrue(sent.body.length() > 0);
    }

    /** A picked picture that is gone when the post is sent ends the compression with a failure. */
    @Test
    public void missingPictureFailsCompression() throws Exception {
        CompressImg img = new CompressImg();
        // The file is never written, so the compressor starts with a missing source.
        img.srcPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.jpg").getAbsolutePath();
        List<CompressImg> images = new ArrayList<>();
        images.add(img);
        // An array lets the anonymous listener write the result. 0 means no callback yet, and
        // onSuccess writes -1 so that a success fails the assertion.
        final int[] code = {0};
        CompressPicManager.getInstance().compressFromTim(images, RuntimeEnvironment.getApplication().getFilesDir() + "/",
                new CompressPicManager.OnCompressListener() {
                    @Override
                    public void onSuccess(List<CompressImg> list) {
                        code[0] = -1;
                    }

                    @Override
                    public void onFailed(List<CompressImg> list, int errorcode, String errormsg) {
                        code[0] = errorcode;
                    }
                });
        waitFor(() -> code[0] != 0);
        // The missing source is reported through onFailed with error code 1.
        assertEquals(1, code[0]);
    }
}
