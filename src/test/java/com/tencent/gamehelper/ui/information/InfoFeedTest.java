/*
 * Drives the news tab and the screens it opens under Robolectric, against a StandInServer that
 * answers the app's API paths with canned JSON. signIn points the app's API and comment base URLs
 * at that server, signs in a user and stores a single selected game. openTab then registers the
 * channel-list and item-list answers, starts MainActivity and advances the main looper. Each test
 * reads the resulting list rows or views, clicks them, follows the intents the activity started
 * into the detail, web, search or column screens, and checks the requests the server recorded.
 * Activities started through start go into a static list that is torn down after every test, and
 * the server is stopped after them.
 */
package com.tencent.gamehelper.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.gamehelper.config.AppConfig;
import com.tencent.gamehelper.config.AppInitializer;
import com.tencent.gamehelper.dnf.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.information.view.InfoMultiPicItemView;
import com.tencent.gamehelper.ui.information.view.InfoNormalItemView;
import com.tencent.gamehelper.ui.information.view.InfoPkItemView;
import com.tencent.gamehelper.ui.information.view.InfoVideoItemView;
import com.tencent.gamehelper.ui.information.view.InfoVoteItemView;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.webview.WebViewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InfoFeedTest {
    /**
     * Assigned by signIn or openTab in every test before tearDown stops it. openTab signs in only
     * while it is still null, so a test that called signIn first keeps the answers it already
     * registered.
     */
    private StandInServer server;
    /**
     * Static, so every test in the class shares it. finishAll empties it after each test, so
     * controllers from one test are not destroyed again in the next.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Signs in user uid (unique per test) with one game whose only tab is the news tab. */
    static StandInServer signIn(String uid) throws Exception {
        AppInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        StandInServer server = StandInServer.start(null);
        // Both base URLs point at the StandInServer's url, so requests built on either base reach
        // it, where answer supplies replies and requests() records them.
        AppConfig.apiBaseUrl = server.url();
        AppConfig.commentBaseUrl = server.url();
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.userId = uid;
        info.token = "tk";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        // Storage is opened for the given uid, which is why each test passes its own id.
        StorageManager.getInstance().initManual(uid);
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        game.f_gameName = "Game";
        game.f_menu = true;
        game.f_menuConfig = "[{\"buttonId\":15,\"type\":10002,\"name\":\"News\"}]";
        game.f_isSelected = true;
        game.f_param = "{\"search\":1}";
        // delAll before add leaves this game as the only stored one, whatever an earlier test
        // saved.
        GameStorage.getInstance().delAll();
        GameStorage.getInstance().add(game);
        AccountMgr.getInstance().setCurrentGame(20001, false);
        GameMenuManager.getInstance().reset();
        // Set to true before any activity starts.
        // StartFlowTest.screenRebuildsSessionAndClosesOnLogout shows that a screen started while
        // it is false rebuilds the saved session itself and then sets it to true.
        WelcomeActivity.isAppLaunched = true;
        return server;
    }

    /**
     * finishAll runs before server.stop, so activities are paused, stopped and destroyed while the
     * server is still up.
     */
    @After
    public void tearDown() {
        finishAll();
        server.stop();
    }

    /** Starts an activity; finishAll closes it after the test, so its listeners don't outlive it. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // the controller is recorded for teardown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Walks the list from the end, so the activity started last (such as a detail screen opened
     * over MainActivity) is paused, stopped and destroyed before the ones started earlier. clear
     * then empties the static list for the next test.
     */
    static void finishAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        started.clear();
    }

    /**
     * Each step sleeps 10 ms of real time, which lets work on other threads progress, then
     * advances the paused main looper's clock by 50 ms and runs whatever became due. The number of
     * steps is ms / 50 rounded up: idle(800) runs 16 steps, idle(100) runs two and idle(120) runs
     * three.
     */
    static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Two text channels, 101 and 102. channelItemsListedInOrderAndOneOpens checks that the item
     * list was requested with type 101, the first of them.
     */
    private static final String CHANNELS = "{\"result\":0,\"returnCode\":0,\"data\":{\"channels\":["
            + "{\"channelId\":101,\"channelName\":\"Hot\",\"type\":\"text\"},"
            + "{\"channelId\":102,\"channelName\":\"Guides\",\"type\":\"text\"}]}}";

    /**
     * Uses the default two-channel list. items is spliced into the list array of the item answer.
     */
    private MainActivity openTab(String uid, String items) throws Exception {
        return openTab(uid, CHANNELS, items);
    }

    /**
     * Answers are registered before MainActivity starts, so the tab's first channel and item
     * requests find them. items is joined into the list array as given, so an empty string yields
     * an empty list. idle(800) then runs 16 looper steps for those requests and the UI updates
     * that follow.
     */
    private MainActivity openTab(String uid, String channels, String items) throws Exception {
        if (server == null) {
            server = signIn(uid);
        }
        server.answer("/game/infochannels", channels);
        server.answer("/game/listinfov2", "{\"result\":0,\"returnCode\":0,\"data\":{\"currPage\":1,"
                + "\"totalPages\":1,\"list\":[" + items + "]}}");
        MainActivity main = start(MainActivity.class, null);
        idle(800);
        return main;
    }

    /** The news tab lists its channels from the server; the first channel's items show in order and one opens its article. */
    @Test
    public void channelItemsListedInOrderAndOneOpens() throws Exception {
        // Three items, ids 1 to 3, whose titles must appear in this order.
        MainActivity main = openTab("1101", "{\"iInfoId\":1,\"sTitle\":\"First\"},{\"iInfoId\":2,\"sTitle\":\"Second\"},"
                + "{\"iInfoId\":3,\"sTitle\":\"Third\"}");
        ListView list = main.findViewById(R.id.refreshListView);
        int headers = list.getHeaderViewsCount();
        // The adapter count includes header and footer views, so both are subtracted to count item
        // rows. With one header and one footer, for example, the adapter would report 5 for these
        // 3 items.
        assertEquals(3, list.getAdapter().getCount() - headers - list.getFooterViewsCount());
        String[] titles = {"First", "Second", "Third"};
        for (int i = 0; i < 3; i++) {
            // getView is called with no convertView, so each row is built fresh for adapter
            // position headers + i.
            View row = list.getAdapter().getView(headers + i, null, list);
            assertTrue(((TextView) row.findViewById(R.id.title)).getText().toString().contains(titles[i]));
        }
        boolean asked = false;
        for (StandInServer.Request r : server.requests()) {
            // ORs over every recorded request, so the check passes if any list request carried
            // type 101, the first channel's id, whatever else was requested.
            asked |= r.path.equals("/game/listinfov2") && "101".equals(r.params.get("type"));
        }
        assertTrue(asked);
        // Position headers + 1 is the second item, id 2, which the detail intent must carry.
        list.getAdapter().getView(headers + 1, null, list).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Skips any other activities MainActivity started on the way. If none of them is the
        // detail screen, next ends up null and the extra lookup below fails the test.
        while (next != null && !InformationDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(2, ((InformationBean) next.getSerializableExtra("information_detail_bean")).f_infoId);

        // The detail answer is registered before the detail screen starts, so its first request
        // gets it: body HTML and a comment count of 4.
        server.answer("/game/detailinfov2", "{\"result\":0,\"returnCode\":0,\"data\":{\"iCommentNum\":4,"
                + "\"sContent\":\"<p>Body two</p>\"}}");
        InformationDetailActivity detail = start(InformationDetailActivity.class, next);
        idle(300);
        // The body is checked as the data passed to loadDataWithBaseURL, not as a loaded URL, and
        // it must equal sContent exactly.
        assertEquals("<p>Body two</p>", shadowOf(webkit(detail.findViewById(R.id.tgt_id_webview))).getLastLoadDataWithBaseURL().data);
        assertTrue(((TextView) detail.findViewById(R.id.information_detail_comment_amount)).getText().toString().contains("4"));
        // Opening another article closes this one.
        list.getAdapter().getView(headers + 2, null, list).performClick();
        idle(100);
        assertTrue(detail.isFinishing());
    }

    /**
     * The view found under tgt_id_webview is cast to a container, and its child at index 0 to the
     * platform WebView, so Robolectric's WebView shadow can report what was loaded. If the first
     * child is not a WebView, the cast throws ClassCastException.
     */
    private static WebView webkit(View x5) {
        return (WebView) ((ViewGroup) x5).getChildAt(0);
    }

    /** An item that points at a web page opens it in the app's web view screen. */
    @Test
    public void redirectItemOpensWebPage() throws Exception {
        // The item is a redirect with urlType 1 and a target address, so clicking it starts
        // WebViewActivity rather than the detail screen.
        MainActivity main = openTab("1104", "{\"iInfoId\":7,\"sTitle\":\"Event\",\"sIsRedirect\":\"1\","
                + "\"urlType\":1,\"sRedirectAddress\":\"http://127.0.0.1/event.html\"}");
        ListView list = main.findViewById(R.id.refreshListView);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !WebViewActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        WebViewActivity page = start(WebViewActivity.class, next);
        // With urlType 1 the address is loaded exactly as given. The urlType 3 channel in
        // webChannelLoadsItsPage, by contrast, gets account parameters appended.
        assertEquals("http://127.0.0.1/event.html", shadowOf(webkit(page.findViewById(R.id.tgt_id_webview))).getLastLoadedUrl());
    }

    /** A link that asks for the role (a chat link with roleSwitch) opens its page with the account's parameters added. */
    @Test
    public void roleLinkOpensWithAccountParameters() throws Exception {
        // Signs in without opening the tab; the page is opened straight from an intent that
        // carries the key_open_url_with_role extra.
        server = signIn("1112");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("key_open_url_with_role", "http://127.0.0.1/role.html");
        WebViewActivity page = start(WebViewActivity.class, intent);
        String url = shadowOf(webkit(page.findViewById(R.id.tgt_id_webview))).getLastLoadedUrl();
        // The URL is the assertion message, so a failure prints it. The address had no query, so
        // the added parameters must start after a '?', including userId 1112 of the signed-in
        // user.
        assertTrue(url, url.startsWith("http://127.0.0.1/role.html?") && url.contains("userId=1112"));
    }

    /** Recreated (as after a rotation), the web view screen loads its page again. */
    @Test
    public void recreatedWebPageLoadsAgain() throws Exception {
        server = signIn("1112");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("key_open_url_with_role", "http://127.0.0.1/role.html");
        // recreate destroys the set-up activity and builds a new one from the same intent. get
        // returns the new instance, so the loaded URL read below belongs to the rebuilt screen.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().recreate().get();
        String url = shadowOf(webkit(page.findViewById(R.id.tgt_id_webview))).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1/role.html"));
    }

    /** A channel the server returns no items for shows the app's empty view. */
    @Test
    public void emptyChannelShowsEmptyView() throws Exception {
        // An empty items string makes the list answer's array empty.
        MainActivity main = openTab("1102", "");
        assertEquals(View.VISIBLE, main.findViewById(R.id.information_no_item_view).getVisibility());
    }

    /** The tab's search button opens search; a keyword's results come from the server and it joins the history. */
    @Test
    public void searchWithHistory() throws Exception {
        MainActivity main = openTab("1105", "");
        // iv_search here is the tab's search button; the search activity below has a button with
        // the same id.
        main.findViewById(R.id.iv_search).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !InformationSearchActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        // Two results for the keyword, registered before the search screen starts.
        server.answer("/game/searchinfo", "{\"result\":0,\"returnCode\":0,\"data\":{\"currPage\":1,\"totalPages\":1,"
                + "\"list\":[{\"iInfoId\":8,\"sTitle\":\"Hero guide\"},{\"iInfoId\":9,\"sTitle\":\"Hero news\"}]}}");
        InformationSearchActivity search = start(InformationSearchActivity.class, next);
        ((TextView) search.findViewById(R.id.et_search)).setText(" hero ");
        // The keyword was entered with spaces on both sides. The history row and the recorded
        // keyword parameter are both expected as "hero", so the keyword is trimmed before it is
        // used.
        search.findViewById(R.id.iv_search).performClick();
        idle(300);
        ListView results = search.findViewById(R.id.info_search_result_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(2, results.getAdapter().getCount());

        // Back from the results shows the history list, whose first row is the trimmed keyword
        // just searched.
        search.onBackPressed();
        ListView history = search.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, history.getVisibility());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("hero", ((TextView) row.findViewById(R.id.tv_key)).getText().toString());
        // Clicking the history row runs the search again.
        row.performClick();
        idle(300);
        int asked = 0;
        for (StandInServer.Request r : server.requests()) {
            asked += r.path.equals("/game/searchinfo") && "hero".equals(r.params.get("keyword")) ? 1 : 0;
        }
        // Two keyword requests are expected: one from the search button and one from the history
        // row.
        assertEquals(2, asked);
        // The repeated keyword is kept once, followed by the clear row.
        assertEquals(2, history.getAdapter().getCount());
        // Position 1 holds the clear row, recognised by its view id item_clear.
        assertEquals(R.id.item_clear, history.getAdapter().getView(1, null, history).getId());
    }

    /** A channel with sub-channels shows them as pages of their own, with the channel's banner above. */
    @Test
    public void subChannelsListTheirItems() throws Exception {
        // Channel 201 has sub-channels 211 and 212 and one banner whose subCategory is 201, the
        // parent channel's id. The single item answer serves whichever list is asked for.
        MainActivity main = openTab("1107", "{\"result\":0,\"returnCode\":0,\"data\":{\"channels\":[{\"channelId\":201,"
                + "\"channelName\":\"Heroes\",\"type\":\"text\",\"subChannels\":[{\"channelId\":211,\"channelName\":\"Tank\","
                + "\"type\":\"text\"},{\"channelId\":212,\"channelName\":\"Mage\",\"type\":\"text\"}]}],"
                + "\"banners\":[{\"subCategory\":201,\"iInfoId\":30,\"sTitle\":\"Banner\"}]}}", "{\"iInfoId\":21,\"sTitle\":\"Tank tips\"}");
        boolean asked = false;
        for (StandInServer.Request r : server.requests()) {
            // The list request expected is for sub-channel 211, not for the parent 201.
            asked |= r.path.equals("/game/listinfov2") && "211".equals(r.params.get("type"));
        }
        assertTrue(asked);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tgt_sub_information_banner).getVisibility());
        ListView list = main.findViewById(R.id.refreshListView);
        assertTrue(((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.title))
                .getText().toString().contains("Tank tips"));
    }

    /** When the server refuses the channel list the tab shows the error page, whose retry asks again. */
    @Test
    public void channelErrorRetries() throws Exception {
        // result is 0 but returnCode is -1, which the tab treats as a refusal: it shows the error
        // page, whose back_index view is the retry.
        MainActivity main = openTab("1108", "{\"result\":0,\"returnCode\":-1,\"returnMsg\":\"busy\"}", "{\"iInfoId\":1,\"sTitle\":\"First\"}");
        View retry = main.findViewById(R.id.back_index);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The channel answer is replaced before the retry, so the second channel request gets the
        // two-channel list. The item answer from openTab still holds one item, hence the count of
        // 1 below.
        server.answer("/game/infochannels", CHANNELS);
        retry.performClick();
        idle(500);
        ListView list = main.findViewById(R.id.refreshListView);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /** A saved item long-pressed in the favorites page can be removed: the server is told and the row goes. */
    @Test
    public void favoriteRemoved() throws Exception {
        // The favorites page does not go through the tab, so signIn is called directly and the
        // collect-list answer is registered before InfoActivity starts.
        server = signIn("1109");
        server.answer("/game/listcollectinfo", "{\"result\":0,\"returnCode\":0,\"data\":{\"lastIndex\":0,\"list\":["
                + "{\"iInfoId\":41,\"sTitle\":\"Kept\"},{\"iInfoId\":42,\"sTitle\":\"Dropped\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class);
        // The param JSON with isCollectionInfos 1 is what this test uses to make InfoActivity show
        // the saved items.
        intent.putExtra("KEY_HOMEPAGEFUNCTION_PARAM", "{\"isCollectionInfos\":1}");
        InfoActivity activity = start(InfoActivity.class, intent);
        ListView list = null;
        // Polls up to 200 times, each a single idle(50) step of 10 ms sleep and 50 ms looper time,
        // until the list exists and holds both items. The view is looked up again each round
        // because it may not be in the layout yet.
        for (int i = 0; i < 200 && (list == null
                || list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 2); i++) {
            idle(50);
            list = activity.findViewById(R.id.refreshListView);
        }
        int headers = list.getHeaderViewsCount();
        assertEquals(2, list.getAdapter().getCount() - headers - list.getFooterViewsCount());
        // getChildAt indexes only the attached child views, so the adapter position headers + 1
        // (the second item, id 42) is converted by subtracting the first visible position.
        list.getChildAt(headers + 1 - list.getFirstVisiblePosition()).performLongClick();
        // The long press shows a PopupWindow; its funtion1 view is clicked as the remove action.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.funtion1).performClick();
        idle(300);
        boolean told = false;
        for (StandInServer.Request r : server.requests()) {
            // The delete request must carry iInfoId 42, the long-pressed second item. The list
            // count read below then drops from 2 to 1.
            told |= r.path.equals("/game/delcollectinfo") && "42".equals(r.params.get("iInfoId"));
        }
        assertTrue(told);
        assertEquals(1, list.getAdapter().getCount() - headers - list.getFooterViewsCount());
    }

    /** A column channel lists the recommended columns; one can be subscribed, and a column opens its own items. */
    @Test
    public void columnSubscribedAndOpened() throws Exception {
        // Signing in first lets the column-list answer be registered before the tab opens. openTab
        // then finds server set and does not sign in again.
        server = signIn("1110");
        server.answer("/game/recoinfocolumnlist", "{\"result\":0,\"returnCode\":0,\"data\":{\"list\":["
                + "{\"columnId\":51,\"name\":\"Pro tips\",\"author\":\"Bo\"}]}}");
        MainActivity main = openTab("1110", "{\"result\":0,\"returnCode\":0,\"data\":{\"channels\":["
                + "{\"channelId\":301,\"channelName\":\"Columns\",\"type\":\"column\"}]}}", "");
        // This list is read without header or footer adjustment: the one answered column gives a
        // count of 2 and sits at position 1.
        ListView list = main.findViewById(R.id.tgt_information_viewpager).findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Pro tips", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.subscription).performClick();
        idle(300);
        boolean told = false;
        for (StandInServer.Request r : server.requests()) {
            // The subscription is checked on the request itself: columnId 51 with type 1.
            told |= r.path.equals("/game/subinfocolumn") && "51".equals(r.params.get("columnId")) && "1".equals(r.params.get("type"));
        }
        assertTrue(told);

        // performItemClick with position 1 and id 1 reaches the list's item click listener as a
        // tap on the column row would. The column then opens in InfoActivity.
        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !InfoActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        // Answer for the column's own item list, registered before the column screen starts.
        server.answer("/game/listinfoofcolumn", "{\"result\":0,\"returnCode\":0,\"data\":{\"currPage\":1,\"totalPages\":1,"
                + "\"list\":[{\"iInfoId\":52,\"sTitle\":\"Tip one\"}]}}");
        InfoActivity column = start(InfoActivity.class, next);
        idle(300);
        ListView items = column.findViewById(R.id.refreshListView);
        View first = items.getAdapter().getView(items.getHeaderViewsCount(), null, items);
        assertTrue(((TextView) first.findViewById(R.id.title)).getText().toString().contains("Tip one"));
    }

    /** A web channel shows its page inside the tab, with the account's parameters added when it asks for them. */
    @Test
    public void webChannelLoadsItsPage() throws Exception {
        // A channel of type url with urlType 3 and an address that already has the query a=1.
        MainActivity main = openTab("1111", "{\"result\":0,\"returnCode\":0,\"data\":{\"channels\":[{\"channelId\":401,"
                + "\"channelName\":\"Wiki\",\"type\":\"url\",\"urlType\":3,\"sRedirectAddress\":\"http://127.0.0.1/wiki?a=1\"}]}}", "");
        String url = shadowOf(webkit(main.findViewById(R.id.tgt_information_viewpager).findViewById(R.id.tgt_id_webview))).getLastLoadedUrl();
        // The address already has a query, so the parameters follow it after '&'. token tk is the
        // one signIn stored.
        assertTrue(url, url.startsWith("http://127.0.0.1/wiki?a=1&"));
        assertTrue(url, url.contains("userId=1111") && url.contains("token=tk"));
    }

    /** Each item's layout picks its row kind: normal, pk, vote and multi-picture rows. */
    @Test
    public void layoutsPickRowKinds() throws Exception {
        // The pk item's param is a JSON string nested inside the item JSON. After Java and JSON
        // unescaping it reads {"w":2,"h":1}.
        MainActivity main = openTab("1113", "{\"iInfoId\":61,\"sTitle\":\"Plain\"},"
                + "{\"iInfoId\":62,\"sTitle\":\"Duel\",\"sInfoType\":\"pk\",\"param\":\"{\\\"w\\\":2,\\\"h\\\":1}\"},"
                + "{\"iInfoId\":63,\"sTitle\":\"Poll\",\"sInfoType\":\"vote\"},"
                + "{\"iInfoId\":64,\"sTitle\":\"Shots\",\"sInfoType\":\"multiPic\",\"sImageAbbrAddrMiddle\":\"http://127.0.0.1/a.png,http://127.0.0.1/b.png\"}");
        ListView list = main.findViewById(R.id.refreshListView);
        // Expected classes in the same order as the four items. assertEquals on Class objects
        // means each row must be exactly that class, not a subclass.
        Class<?>[] kinds = {InfoNormalItemView.class, InfoPkItemView.class, InfoVoteItemView.class, InfoMultiPicItemView.class};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).getClass());
        }
    }

    /** A video channel shows its items two to a row. */
    @Test
    public void videoChannelPairsItems() throws Exception {
        MainActivity main = openTab("1114", "{\"result\":0,\"returnCode\":0,\"data\":{\"channels\":[{\"channelId\":501,"
                + "\"channelName\":\"Clips\",\"type\":\"video\"}]}}", "{\"iInfoId\":71,\"sTitle\":\"A\"},"
                + "{\"iInfoId\":72,\"sTitle\":\"B\"},{\"iInfoId\":73,\"sTitle\":\"C\"}");
        ListView list = main.findViewById(R.id.refreshListView);
        // Three items become two rows, since two to a row leaves the third alone in the second
        // row.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The first row must be an InfoVideoItemView.
        assertEquals(InfoVideoItemView.class, list.getAdapter().getView(list.getHeaderViewsCount(), null, list).getClass());
    }
}
