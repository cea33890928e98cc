/*
 * Exercises the article comment screens under Robolectric against a StandInServer: listing,
 * posting, replying, liking, a refused post and the comment-notice list. Sign-in, activity start,
 * looper idling and teardown come from InfoFeedTest's helpers, and signIn returns the started
 * server. Each test registers canned replies with answer() before the screen acts. It then checks
 * the recorded request parameters with last() and checks the list by inflating rows from its
 * adapter.
 */
package com.tencent.gamehelper.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.dnf.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InfoCommentTest {

    @After
    public void tearDown() {
        // Called after every test so that activities opened through InfoFeedTest.start do not
        // carry over into the next test.
        InfoFeedTest.finishAll();
    }

    /**
     * Scans every recorded request and keeps the latest one with this path, or returns null if
     * none. When a comment and then a reply both go to /game/addinfocomment, it therefore returns
     * the reply.
     */
    private static StandInServer.Request last(StandInServer server, String path) {
        StandInServer.Request found = null;
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    /** An article's comments are listed; a comment posted reaches the server and a reply shows under its comment. */
    @Test
    public void commentPostedAndReplyListed() throws Exception {
        // Each test signs in as a different user id, so stored data from one test does not meet
        // another.
        StandInServer server = InfoFeedTest.signIn("1103");
        // One page holding a single comment, 31 by Ann, so the list starts with one row.
        server.answer("/game/infocomments", "{\"result\":0,\"returnCode\":0,\"data\":{\"currPage\":1,\"totalPages\":1,"
                + "\"list\":[{\"commentId\":\"31\",\"message\":\"Nice\",\"nickname\":\"Ann\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationCommentActivity.class);
        intent.putExtra("KEY_COMMENT_NEW", 1);
        // The article id 5 comes back in the post as iInfoId "5" and in the like as targetid "5".
        intent.putExtra("KEY_INFORMATION_INFO_ID", 5L);
        InformationCommentActivity activity = InfoFeedTest.start(InformationCommentActivity.class, intent);
        InfoFeedTest.idle(300);
        // The comment list sits inside the swipe container, so it is looked up through that view.
        ListView list = activity.findViewById(R.id.new_swipe_container).findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());

        EditText input = activity.findViewById(R.id.tgt_comment_et_comment);
        View submit = activity.findViewById(R.id.tgt_comment_btn_submit);
        // Registered before the click, so the post gets comment 32 back. The count then goes from
        // 1 to 2, with the new comment at position 0.
        server.answer("/game/addinfocomment", "{\"result\":0,\"returnCode\":0,\"data\":{\"commentId\":\"32\",\"message\":\"Hello\",\"nickname\":\"Me\"}}");
        input.setText("Hello");
        submit.performClick();
        InfoFeedTest.idle(300);
        StandInServer.Request sent = last(server, "/game/addinfocomment");
        assertEquals("Hello", sent.params.get("message"));
        assertEquals("5", sent.params.get("iInfoId"));
        assertEquals(2, list.getAdapter().getCount());
        View top = list.getAdapter().getView(0, null, list);
        assertEquals("Hello", ((TextView) top.findViewById(R.id.comment_content)).getText().toString());

        View ann = list.getAdapter().getView(1, null, list);
        // Ann's comment has moved to position 1. Clicking it makes the next post a reply, which
        // carries replyCommentId 31. The reply's parentId 31 puts "Thanks" in row 1's reply view.
        ann.performClick();
        server.answer("/game/addinfocomment", "{\"result\":0,\"returnCode\":0,\"data\":{\"commentId\":\"33\",\"message\":\"Thanks\","
                + "\"nickname\":\"Me\",\"parentId\":\"31\"}}");
        input.setText("Thanks");
        submit.performClick();
        InfoFeedTest.idle(300);
        assertEquals("31", last(server, "/game/addinfocomment").params.get("replyCommentId"));
        TextView replies = list.getAdapter().getView(1, null, list).findViewById(R.id.comment_reply);
        // The reply text is passed as the assertion message, so a failure shows what the view
        // actually held.
        assertTrue(replies.getText().toString(), replies.getText().toString().contains("Thanks"));
        server.stop();
    }

    /** Liking a comment goes to the comment host (the stand-in here); its count stays once the host agrees. */
    @Test
    public void commentLikeReachesServer() throws Exception {
        StandInServer server = InfoFeedTest.signIn("1114");
        server.answer("/game/infocomments", "{\"result\":0,\"returnCode\":0,\"data\":{\"currPage\":1,\"totalPages\":1,"
                + "\"list\":[{\"commentId\":\"31\",\"message\":\"Nice\",\"nickname\":\"Ann\"}]}}");
        // The like path embeds the comment id 31, and errCode 0 is the host's agreement.
        server.answer("/article/comment/up/to/31", "{\"errCode\":0}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationCommentActivity.class);
        intent.putExtra("KEY_COMMENT_NEW", 1);
        intent.putExtra("KEY_INFORMATION_INFO_ID", 5L);
        InformationCommentActivity activity = InfoFeedTest.start(InformationCommentActivity.class, intent);
        InfoFeedTest.idle(300);
        ListView list = activity.findViewById(R.id.new_swipe_container).findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).findViewById(R.id.comment_likes).performClick();
        // Idles in 50 ms steps, up to 1500 times, until the like request is recorded.
        for (int i = 0; i < 1500 && last(server, "/article/comment/up/to/31") == null; i++) {
            InfoFeedTest.idle(50);
        }
        // Extra idling lets the like reply be handled, so the count read below is the one kept
        // after the host agreed.
        InfoFeedTest.idle(300);
        server.stop();
        assertEquals("5", last(server, "/article/comment/up/to/31").params.get("targetid"));
        TextView likes = list.getAdapter().getView(0, null, list).findViewById(R.id.comment_likes);
        assertEquals("1", likes.getText().toString());
    }

    /** The comment notices are listed from the server; a notice opens its article's comments. */
    @Test
    public void noticeOpensArticleComments() throws Exception {
        StandInServer server = InfoFeedTest.signIn("1106");
        // One notice pointing at article 12, which is the id that the opened comment screen must
        // receive.
        server.answer("/game/infocommentmsgs", "{\"result\":0,\"returnCode\":0,\"data\":{\"currPage\":1,\"totalPages\":1,"
                + "\"list\":[{\"nickname\":\"Ann\",\"message\":\"Agreed\",\"iInfoId\":12,\"sTitle\":\"Patch\"}]}}");
        CommentMsgListActivity activity = InfoFeedTest.start(CommentMsgListActivity.class, null);
        InfoFeedTest.idle(300);
        // Stopped once the notices have loaded; the remaining checks and the click do not need the
        // server.
        server.stop();
        ListView list = activity.findViewById(R.id.msg_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.msg_empty_view).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(InformationCommentActivity.class.getName(), next.getComponent().getClassName());
        // A default of 0 keeps a missing extra from passing as 12.
        assertEquals(12L, next.getLongExtra("KEY_INFORMATION_INFO_ID", 0));
    }

    /** An article without comments shows the empty tip; a comment the server refuses stays in the input with its message shown. */
    @Test
    public void refusedCommentKeepsText() throws Exception {
        StandInServer server = InfoFeedTest.signIn("1112");
        // Only a refusal is registered for posting, with returnCode -5 and the message "Too fast";
        // no comment list reply is registered, and the screen is expected to show its empty tip.
        server.answer("/game/addinfocomment", "{\"result\":0,\"returnCode\":-5,\"returnMsg\":\"Too fast\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationCommentActivity.class);
        intent.putExtra("KEY_COMMENT_NEW", 1);
        intent.putExtra("KEY_INFORMATION_INFO_ID", 6L);
        InformationCommentActivity activity = InfoFeedTest.start(InformationCommentActivity.class, intent);
        InfoFeedTest.idle(300);
        assertEquals("No comments yet. Be the first!",
                ((TextView) activity.findViewById(R.id.tgt_tv_no_content_tips)).getText().toString());
        EditText input = activity.findViewById(R.id.tgt_comment_et_comment);
        input.setText("Hello");
        activity.findViewById(R.id.tgt_comment_btn_submit).performClick();
        InfoFeedTest.idle(300);
        server.stop();
        // A refused post leaves the text in the input, shows the server's returnMsg as a toast,
        // and adds no row to the list.
        assertEquals("Hello", input.getText().toString());
        assertEquals("Too fast", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ListView list = activity.findViewById(R.id.new_swipe_container).findViewById(R.id.listview);
        assertEquals(0, list.getAdapter().getCount());
    }
}
