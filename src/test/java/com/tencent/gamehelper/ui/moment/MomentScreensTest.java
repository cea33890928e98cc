/*
 * Robolectric tests for the moment screens: the friends' feed, a rebuilt feed, posting with
 * pictures, likes and comments on one moment, notices, one person's moments, the cover change,
 * reloads, deleted moments and refused posts and comments. setUp starts a new server and logs in
 * user 3001 with current role 700 in game 20001. It opens storage under a new key for each test,
 * so cached moments do not carry over between tests. Server replies are JSON built by moment().
 * Tests then wait with waitFor, read list rows through texts() and check what was sent with
 * request().
 */
package com.tencent.gamehelper.ui.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.FeedStorage;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.moment.message.MessageMomentActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import com.tencent.gamehelper.ui.selectimage.MultiImageSelectorActivity;
import com.tencent.gamehelper.view.photoview.ImgUri;

import java.awt.image.BufferedImage;
import java.io.File;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/**
 * The moment screens against the server stand-in: the user 3001 plays role 700 in game 20001.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentScreensTest {
    /**
     * Static, so it keeps counting across the new instance JUnit builds for each test. Each setUp
     * increments it, so storage keys run "30011", "30012" and so on.
     */
    private static int run;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        server = StandInServer.start(null);
        AppConfig.apiBaseUrl = server.url();
        WelcomeActivity.isAppLaunched = true;
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.userId = "3001";
        info.token = "tk";
        info.nickName = "Me";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        // A storage key unique to this test, so feeds, games and roles cached by earlier tests are
        // not visible.
        StorageManager.getInstance().initManual("3001" + (++run));
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        game.f_gameName = "Game";
        // Added without clearing, since this test's storage is new.
        GameStorage.getInstance().add(game);
        AccountMgr.getInstance().setCurrentGame(20001, false);
        Role me = new Role();
        me.f_roleId = 700;
        me.f_gameId = 20001;
        me.f_roleName = "Me";
        me.f_isMainRole = true;
        // Role 700 is stored and made current; the tests expect "700" as roleId in the feedlist
        // and publish requests.
        RoleStorage.getInstance().addOrUpdate(me);
        AccountMgr.getInstance().setCurrentRole(me, false);
    }

    /** Later test classes in this JVM read the account and role from their own setup or prefs. */
    @After
    public void tearDown() {
        server.stop();
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        AccountMgr.getInstance().setCurrentRole(null, false);
    }

    /**
     * Up to 1500 rounds. Each round runs the tasks queued on the main looper, checks the
     * condition, then sleeps 10 ms so background requests can finish. That gives roughly 15 s of
     * real time before the test fails.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The last request the stand-in got on a path. */
    private StandInServer.Request request(String path) {
        // Keeps the last match, so after repeated requests, such as two likes, the newest
        // parameters are returned; null means the path was never hit.
        StandInServer.Request last = null;
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                last = r;
            }
        }
        return last;
    }

    /** The texts of one view id over the rows below the list's header. */
    private static List<String> texts(ListView list, int id) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // Starts after the header views so row indices match data rows; rows without a view of
        // that id add nothing.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            // Each row view is built fresh through getView with no recycled view, rather than read
            // from the on-screen children.
            TextView text = (TextView) adapter.getView(i, null, list).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * roleId copies userId, and time is 2000 − id, so moment 12 gets 1988 and moment 11 gets 1989.
     * The like, comment and content lists are JSON strings holding empty arrays.
     */
    private static String moment(long id, long userId, String name, String text) {
        return "{\"momentId\":" + id + ",\"userId\":" + userId + ",\"gameId\":20001,\"roleId\":" + userId
                + ",\"version\":1,\"type\":1,\"name\":\"" + name + "\",\"text\":\"" + text
                + "\",\"time\":" + (2000 - id) + ",\"likeTotal\":\"0\",\"commentTotal\":\"1\",\"likeList\":\"[]\",\"commentList\":\"[]\",\"content\":\"[]\"}";
    }

    /** J16: friends' moments open from one's own home page and list the feed the server sends. */
    @Test
    public void friendFeedListed() throws Exception {
        server.answer("/moment/feedlist", "{\"result\":0,\"returnCode\":0,\"data\":{\"list\":["
                + moment(12, 11, "Ann", "hello") + "," + moment(11, 12, "Bob", "gg") + "]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentMainActivity.class);
        // sourceType 5 is the value these tests use for the friends' feed; 1 opens one's own
        // moments and 2 opens one person's, as onePersonsMomentsListed checks.
        intent.putExtra("sourceType", 5);
        MomentMainActivity activity = Robolectric.buildActivity(MomentMainActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.moment_listview);
        waitFor(() -> texts(list, R.id.feed_title_name).size() == 2);
        assertEquals("[Ann, Bob]", texts(list, R.id.feed_title_name).toString());
        assertEquals("[hello, gg]", texts(list, R.id.textView_content).toString());
        // The feed request carries the current role from setUp.
        assertEquals("700", request("/moment/feedlist").params.get("roleId"));
    }

    /** The friends' feed is listed again after the page is rebuilt from saved state. */
    @Test
    public void recreatedFeedListed() throws Exception {
        server.answer("/moment/feedlist", "{\"result\":0,\"returnCode\":0,\"data\":{\"list\":["
                + moment(12, 11, "Ann", "hello") + "]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentMainActivity.class);
        intent.putExtra("sourceType", 5);
        // recreate() destroys the activity and rebuilds it from saved state before get(), so the
        // list is found on the rebuilt instance.
        MomentMainActivity activity = Robolectric.buildActivity(MomentMainActivity.class, intent).setup().recreate().get();
        final ListView list = activity.findViewById(R.id.moment_listview);
        assertTrue(list != null);
        waitFor(() -> texts(list, R.id.feed_title_name).size() == 1);
    }

    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Uses the JVM's javax.imageio, not Android, to write a real 40×30 JPEG; its absolute path
        // stands in the picker result.
        javax.imageio.ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getAbsolutePath();
    }

    /** J16: the post screen from the friends' feed sends the text and two pictures from the picker. */
    @Test
    public void momentPostedWithTwoPictures() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentMainActivity.class);
        intent.putExtra("sourceType", 5);
        MomentMainActivity feed = Robolectric.buildActivity(MomentMainActivity.class, intent).setup().get();
        // On the friends' feed, the function button opens SubmitMomentActivity.
        feed.findViewById(R.id.function).performClick();
        Intent post = shadowOf(feed).getNextStartedActivity();
        assertEquals(SubmitMomentActivity.class.getName(), post.getComponent().getClassName());

        SubmitMomentActivity submit = Robolectric.buildActivity(SubmitMomentActivity.class, post).setup().get();
        ((EditText) submit.findViewById(R.id.moment_et_content)).setText("first win");
        // Adding an image opens a popup window; its album entry starts the multi-image picker.
        submit.findViewById(R.id.empty_add_img).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.image_from_album).performClick();
        Intent pick = shadowOf(submit).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(9, pick.getIntExtra("EXTRA_SELECT_COUNT", 0));
        ArrayList<ImgUri> picked = new ArrayList<>();
        picked.add(new ImgUri("1", picture("a.jpg")));
        picked.add(new ImgUri("2", picture("b.jpg")));
        // The picker's result hands back two images with the ids "1" and "2".
        shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT", picked));

        // Answered before the send click. The signList keys "1" and "2" match the picked images'
        // ids, one signature for each upload.
        server.answer("/moment/sign", "{\"result\":0,\"returnCode\":0,\"data\":{\"appId\":\"app1\",\"bucket\":\"moment\","
                + "\"signList\":{\"1\":{\"sign\":\"s1\",\"expired\":0},\"2\":{\"sign\":\"s2\",\"expired\":0}}}}");
        submit.findViewById(R.id.funcation).performClick();
        waitFor(() -> request("/moment/publish") != null);
        StandInServer.Request sent = request("/moment/publish");
        assertEquals("first win", sent.params.get("text"));
        assertEquals("700", sent.params.get("roleId"));
        assertEquals(2, new org.json.JSONArray(sent.params.get("content")).length());
        // One upload request per picture, under the /cos/ path prefix.
        assertEquals(2, server.requests().stream().filter(r -> r.path.startsWith("/cos/")).count());
        waitFor(submit::isFinishing);
    }

    /** J18: one moment opened from the feed; a like and a comment reach the server and show. */
    @Test
    public void likeAndCommentOnOneMoment() throws Exception {
        // A cached copy with the text "hello" exists before the page opens; the server's detail
        // says "hello!", which is how the wait below tells the two apart.
        FeedStorage.getInstance().addOrUpdate(FeedItem.initFromJson(new org.json.JSONObject(moment(12, 11, "Ann", "hello"))), false);
        server.answer("/moment/detail", "{\"result\":0,\"returnCode\":0,\"data\":" + moment(12, 11, "Ann", "hello!") + "}");
        server.answer("/moment/commentlist", "{\"result\":0,\"returnCode\":0,\"data\":{\"list\":["
                + "{\"commentId\":5,\"userId\":12,\"name\":\"Bob\",\"text\":\"nice\",\"time\":1}]}}");
        server.answer("/moment/addcomment", "{\"result\":0,\"returnCode\":0,\"data\":{\"commentId\":6}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleMomentActivity.class)
                .putExtra("feedGameId", 20001).putExtra("feedId", 12L);
        SingleMomentActivity activity = Robolectric.buildActivity(SingleMomentActivity.class, intent).setup().get();
        final ListView list = activity.findViewById(R.id.moment_listview);
        // The server's copy replaces the cached one before the like, so its answer cannot undo the like.
        waitFor(() -> texts(list, R.id.feed_comment_content).size() == 1
                && "hello!".equals(((TextView) activity.findViewById(R.id.textView_content)).getText().toString()));
        assertTrue(texts(list, R.id.feed_comment_content).get(0).contains("nice"));

        final TextView like = activity.findViewById(R.id.feed_attach_like);
        like.performClick();
        waitFor(() -> "1".equals(like.getText().toString()));
        // The first click sends type "1" for moment 12; the second, below, sends type "0", and the
        // count drops back to 0.
        assertEquals("1", request("/moment/like").params.get("type"));
        assertEquals("12", request("/moment/like").params.get("momentId"));
        like.performClick();
        waitFor(() -> "0".equals(like.getText().toString()));
        assertEquals("0", request("/moment/like").params.get("type"));

        // The comment button opens the input dialog, taken as the latest shown dialog.
        activity.findViewById(R.id.feed_attach_comment).performClick();
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.moment_input_text)).setText("well played");
        input.findViewById(R.id.moment_input_send).performClick();
        // The new comment joins the list as a second row once /moment/addcomment answers with
        // commentId 6.
        waitFor(() -> texts(list, R.id.feed_comment_content).size() == 2);
        assertEquals("well played", request("/moment/addcomment").params.get("text"));
        assertTrue(texts(list, R.id.feed_comment_content).get(1).contains("well played"));
    }

    /** J19: the notices open from one's own moments and list the likes and comments the server sends. */
    @Test
    public void noticesListed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentMainActivity.class);
        // Own moments (sourceType 1), where the function button opens the notices screen instead
        // of the post screen.
        intent.putExtra("sourceType", 1);
        MomentMainActivity mine = Robolectric.buildActivity(MomentMainActivity.class, intent).setup().get();
        mine.findViewById(R.id.function).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(MessageMomentActivity.class.getName(), next.getComponent().getClassName());

        // Three notices: two on moment 12, which momentList carries, and one on moment 99, which
        // it does not. Only two rows are expected, and each one's summary is moment 12's text.
        server.answer("/moment/unreadmsglist", "{\"result\":0,\"returnCode\":0,\"data\":{\"hasMore\":0,"
                + "\"momentList\":[" + moment(12, 3001, "Me", "my win") + "],\"list\":["
                + "{\"momentId\":12,\"userId\":11,\"name\":\"Ann\",\"type\":1,\"time\":3},"
                + "{\"momentId\":12,\"userId\":12,\"name\":\"Bob\",\"type\":2,\"text\":\"gg\",\"commentId\":7,\"time\":2},"
                + "{\"momentId\":99,\"userId\":12,\"name\":\"Gone\",\"type\":1,\"time\":1}]}}");
        MessageMomentActivity notices = Robolectric.buildActivity(MessageMomentActivity.class, next).setup().get();
        final ListView list = notices.findViewById(R.id.message_listview);
        waitFor(() -> texts(list, R.id.message_title_name).size() == 2);
        assertEquals("[Ann, Bob]", texts(list, R.id.message_title_name).toString());
        assertEquals("[my win, my win]", texts(list, R.id.summary).toString());
        // The notices request carries the current game.
        assertEquals("20001", request("/moment/unreadmsglist").params.get("gameId"));
    }

    /** J17: a name in the friends' feed opens that person's moments, listed from the server. */
    @Test
    public void onePersonsMomentsListed() throws Exception {
        server.answer("/moment/feedlist", "{\"result\":0,\"returnCode\":0,\"data\":{\"list\":["
                + moment(12, 11, "Ann", "hello") + "]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentMainActivity.class);
        intent.putExtra("sourceType", 5);
        MomentMainActivity feed = Robolectric.buildActivity(MomentMainActivity.class, intent).setup().get();
        final ListView list = feed.findViewById(R.id.moment_listview);
        waitFor(() -> texts(list, R.id.feed_title_name).size() == 1);
        // The name view of the first row below the header is clicked on a freshly built row, so
        // the click listener must be set when the row is created.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.feed_title_name).performClick();
        Intent next = shadowOf(feed).getNextStartedActivity();
        // The person's page is a MomentMainActivity with sourceType 2 and the clicked user's id,
        // 11.
        assertEquals(2, next.getIntExtra("sourceType", 0));
        assertEquals(11, next.getLongExtra("friendUserId", 0));

        server.answer("/moment/usermoments", "{\"result\":0,\"returnCode\":0,\"data\":{\"list\":["
                + moment(21, 11, "Ann", "mvp") + "," + moment(20, 11, "Ann", "hello") + "]}}");
        MomentMainActivity hers = Robolectric.buildActivity(MomentMainActivity.class, next).setup().get();
        final ListView mine = hers.findViewById(R.id.moment_listview);
        waitFor(() -> texts(mine, R.id.textView_content).size() == 2);
        assertEquals("[mvp, hello]", texts(mine, R.id.textView_content).toString());
        // The person's moments are requested with the friend's user id.
        assertEquals("11", request("/moment/usermoments").params.get("friendUserId"));
    }

    /** J16: a new cover is picked from the gallery, clipped, uploaded and set on the server. */
    @Test
    public void coverChanged() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentMainActivity.class);
        intent.putExtra("sourceType", 5);
        MomentMainActivity feed = Robolectric.buildActivity(MomentMainActivity.class, intent).setup().get();
        // The header background opens a dialog; its photograph entry starts an ACTION_GET_CONTENT
        // pick.
        feed.findViewById(R.id.header_background).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
        Intent gallery = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        String picked = picture("cover.jpg");
        // The gallery result is a file URI; the screen passes its path on to the clipping screen.
        shadowOf(feed).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new File(picked))));
        Intent clip = shadowOf(feed).getNextStartedActivity();
        assertEquals(picked, clip.getStringExtra("KEY_CROP_IMAGE_ORIGIN_PATH"));

        // One signature, keyed "1", for the single cover upload.
        server.answer("/moment/sign", "{\"result\":0,\"returnCode\":0,\"data\":{\"appId\":\"app1\",\"bucket\":\"moment\","
                + "\"signList\":{\"1\":{\"sign\":\"s1\",\"expired\":0}}}}");
        shadowOf(feed).receiveResult(clip, Activity.RESULT_OK, new Intent().putExtra("KEY_CROP_IMAGE_RESULT_PATH", picture("clipped.jpg")));
        waitFor(() -> request("/moment/setbackground") != null);
        assertEquals("3001", request("/moment/setbackground").params.get("userId"));
        // The upload path is built from the sign answer's appId and bucket, then user 3001 and
        // game 20001.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.startsWith("/cos/gz/app1/moment/3001/20001/")));
    }

    /** Reloading the feed drops the cached moments the server no longer lists. */
    @Test
    public void reloadDropsMomentsGoneFromServer() throws Exception {
        server.answer("/moment/feedlist", "{\"result\":0,\"returnCode\":0,\"data\":{\"list\":["
                + moment(12, 11, "Ann", "hello") + "," + moment(11, 12, "Bob", "gg") + "]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentMainActivity.class).putExtra("sourceType", 5);
        org.robolectric.android.controller.ActivityController<MomentMainActivity> feed =
                Robolectric.buildActivity(MomentMainActivity.class, intent).setup();
        final ListView list = feed.get().findViewById(R.id.moment_listview);
        waitFor(() -> texts(list, R.id.feed_title_name).size() == 2);

        // Replaces the earlier feedlist answer, so the next load lists only moment 12.
        server.answer("/moment/feedlist", "{\"result\":0,\"returnCode\":0,\"data\":{\"list\":[" + moment(12, 11, "Ann", "hello") + "]}}");
        // Pause then resume is what makes the feed load again.
        feed.pause().resume();
        waitFor(() -> texts(list, R.id.feed_title_name).size() == 1);
        assertEquals("[Ann]", texts(list, R.id.feed_title_name).toString());
        // Moment 11 is gone from FeedManager too, not only from the list.
        assertNull(com.tencent.gamehelper.manager.FeedManager.getInstance().getItemById(11));
    }

    /** A moment the server reports deleted, with no cached copy, shows the deleted notice. */
    @Test
    public void deletedMomentShowsNotice() throws Exception {
        // An error answer for the detail. Feed 40 has no cached copy, since this test's storage is
        // new.
        server.answer("/moment/detail", "{\"result\":1,\"returnCode\":-31007,\"returnMsg\":\"gone\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleMomentActivity.class).putExtra("feedId", 40L);
        SingleMomentActivity activity = Robolectric.buildActivity(SingleMomentActivity.class, intent).setup().get();
        final android.view.ViewGroup content = activity.findViewById(R.id.single_moment_content);
        // The content area is expected to hold just one TextView with the deleted notice.
        waitFor(() -> content.getChildCount() == 1 && content.getChildAt(0) instanceof TextView);
        assertEquals(activity.getString(R.string.moment_content_delete), ((TextView) content.getChildAt(0)).getText().toString());
    }

    /** One's own moment opened on its page offers Delete. */
    @Test
    public void ownMomentOffersDelete() throws Exception {
        // The cached moment's userId is 3001, the logged-in user.
        FeedStorage.getInstance().addOrUpdate(FeedItem.initFromJson(new org.json.JSONObject(moment(13, 3001, "Me", "my win"))), false);
        server.answer("/moment/detail", "{\"result\":0,\"returnCode\":0,\"data\":" + moment(13, 3001, "Me", "my win") + "}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleMomentActivity.class).putExtra("feedId", 13L);
        SingleMomentActivity activity = Robolectric.buildActivity(SingleMomentActivity.class, intent).setup().get();
        // One looper pass only; the test does not wait for the server's reply before checking
        // Delete.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.feed_attach_delete).getVisibility());
    }

    /** A picture post needs a picture: without one nothing is uploaded or published. */
    @Test
    public void postWithoutPictureRefused() throws Exception {
        SubmitMomentActivity submit = Robolectric.buildActivity(SubmitMomentActivity.class).setup().get();
        ((EditText) submit.findViewById(R.id.moment_et_content)).setText("only words");
        submit.findViewById(R.id.funcation).performClick();
        // The sleep lets any background work post first; the idle then delivers the toast.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("必须选择一张图片！", ShadowToast.getTextOfLatestToast());
        // Nothing under /moment/ or /cos/ was requested, so neither the sign step nor the upload
        // began.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.startsWith("/moment/") || r.path.startsWith("/cos/")));
    }

    /** A comment shorter than the configured minimum is refused before it is sent. */
    @Test
    public void shortCommentRefused() throws Exception {
        // The minimum lives in shared prefs that outlast the test, so the finally block sets it
        // back to 0.
        com.tencent.gamehelper.config.AppPrefs.getInstance().putInt("MOMENT_COMMENT_MIN_LIMIT_LENGTH", 5);
        try {
            FeedStorage.getInstance().addOrUpdate(FeedItem.initFromJson(new org.json.JSONObject(moment(12, 11, "Ann", "hello"))), false);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleMomentActivity.class).putExtra("feedId", 12L);
            SingleMomentActivity activity = Robolectric.buildActivity(SingleMomentActivity.class, intent).setup().get();
            activity.findViewById(R.id.feed_attach_comment).performClick();
            android.app.Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.moment_input_text)).setText("gg");
            input.findViewById(R.id.moment_input_send).performClick();
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            // The refusal toast is the string formatted with the minimum, 5.
            assertEquals(activity.getString(R.string.moment_comment_min_limit, 5), ShadowToast.getTextOfLatestToast());
            assertNull(request("/moment/addcomment"));
        } finally {
            com.tencent.gamehelper.config.AppPrefs.getInstance().putInt("MOMENT_COMMENT_MIN_LIMIT_LENGTH", 0);
        }
    }
}
