/*
 * Drives PPTView against rooms served by ServerRule's server and checks what the document views
 * show as the main looper's clock advances. enter binds a main player and a cloud player, enters
 * the room, puts a PPTView in a Robolectric activity and starts playback; play then moves the
 * clock so that timed slide, shape and blackboard events fire. Pixels are not inspected: tests
 * compare WhiteboardView bitmaps by identity, count the rectangles drawn on a small canvas and,
 * for the animated form, read the URLs loaded into the WebView through the JsLog shadow.
 */
package com.baijiayun.playback.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.ServerRule;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineBean;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.playback.ppt.animppt.LPAnimPPTView;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;

import io.reactivex.observers.TestObserver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The room's documents shown by PPTView as the video plays: static slides with whiteboard shapes
 * (room 201), the outline, the animated form's JS bridge and the small-course blackboard (room 250).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {
    /**
     * Supplies env.context and the server that room ids and tokens such as 201 and token-201 are
     * resolved against.
     */
    @Rule
    public ServerRule env = new ServerRule();

    /** The WebView's calls into the page's JS (bridge.receive), in order. */
    @Implements(WebView.class)
    public static class JsLog extends ShadowWebView {
        /**
         * Static, so the shadow Robolectric creates and the test read one list; it outlives each
         * test, so tests must clear it themselves.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // Decoded so that assertions can match the JSON inside javascript: URLs as plain text;
            // the super call keeps normal WebView loading.
            calls.add(Uri.decode(url));
            super.loadUrl(url);
        }
    }

    /** Enters the room as an app does (players bound to views) and shows it in a PPTView of an activity while the video plays. */
    private PPTView enter(PBRoom room) throws Exception {
        IBJYVideoPlayer player = newPlayer();
        room.bindPlayer(player);
        room.bindCloudVideoPlayer(newPlayer());
        boolean[] entered = {false};
        room.enterRoom(new LPLaunchListener() {
            public void onLaunchSteps(int step, int totalSteps) {
            }

            public void onLaunchError(LPError e) {
                // Fails with the launch error's message instead of leaving the wait below to time
                // out.
                throw new AssertionError(e.getMessage());
            }

            public void onLaunchSuccess(PBRoom r) {
                entered[0] = true;
            }
        });
        ServerRule.idleUntil(() -> entered[0]);
        // setup() takes the activity through creation and resume, so the PPTView set as its
        // content is attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PPTView view = new PPTView(activity);
        activity.setContentView(view);
        view.attachRoom(room);
        player.play();
        return view;
    }

    private IBJYVideoPlayer newPlayer() {
        IBJYVideoPlayer player = new VideoPlayerFactory.Builder().setContext(env.context).build();
        player.bindPlayerView(VideoPlayerFactory.createPlayerView(env.context));
        return player;
    }

    /**
     * Advances the main looper's clock by ms and runs every task due in that span; the video's
     * position moves with it.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Bitmap image(WhiteboardView board) {
        // Null until the board has an image; the bitmap object itself is returned, so a new page
        // shows up as a different reference.
        return board.getDrawable() == null ? null : ((BitmapDrawable) board.getDrawable()).getBitmap();
    }

    private static int rectsDrawn(View board) {
        // 20x20 is enough because only the count of drawRect calls recorded by the canvas shadow
        // is read, never the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        board.draw(canvas);
        return shadowOf(canvas).getRectPaintHistoryCount();
    }

    @Test
    public void staticSlidesAndShapesFollowTheVideoClock() throws Exception {
        PPTView view = enter(BJYPlayerSDK.newPlaybackRoom(env.context, 201, "token-201"));
        // Waits for both the WhiteboardView and its first image, so that the later identity
        // comparison is not against null.
        ServerRule.idleUntil(() -> view.getChildAt(0) instanceof WhiteboardView && image((WhiteboardView) view.getChildAt(0)) != null);
        WhiteboardView board = (WhiteboardView) view.getChildAt(0);
        assertEquals(0, board.getPage());
        Bitmap first = image(board);

        play(4000); // the rect drawn at 3 s
        // Each call draws onto a fresh canvas, so the count covers one drawing pass: exactly the
        // one rect.
        ServerRule.idleUntil(() -> rectsDrawn(board) == 1);

        play(5000); // page 2 at 8 s, without the first page's shapes
        // Identity check: a new page brings a new bitmap object.
        ServerRule.idleUntil(() -> image(board) != first);
        assertEquals(1, board.getPage());
        assertEquals(0, rectsDrawn(board));
    }

    @Test
    public void outlineComesBackForTheRoomsDocs() throws Exception {
        PBRoom room = BJYPlayerSDK.newPlaybackRoom(env.context, 201, "token-201");
        // Subscribed before entering so that emissions during launch are caught; the wait then
        // looks for the latest emission with three entries.
        TestObserver<List<RoomOutlineBean>> outline = room.getDocListVM().getObservableOfRoomOutline().test();
        enter(room);
        ServerRule.idleUntil(() -> outline.valueCount() > 0 && outline.values().get(outline.valueCount() - 1).size() == 3);
        List<RoomOutlineBean> beans = outline.values().get(outline.valueCount() - 1);
        assertEquals("Lesson slides", beans.get(0).getDocName());
        assertEquals("Welcome", beans.get(1).getText());
        RoomOutlineBean summary = beans.get(2);
        assertEquals("Summary", summary.getText());
        // 8000 ms is the same moment as the page change at 8 s in the static-slides test.
        assertEquals(8000, summary.getOffsetTimeStampMs());
        assertTrue(summary.getPageUrl().endsWith("/page_1.png"));
    }

    @Test
    @Config(shadows = JsLog.class)
    public void animatedSlidesAnswerTheBridge() throws Exception {
        // Cleared because the static log would otherwise hold loads from earlier tests and shift
        // the indexes below.
        JsLog.calls.clear();
        PPTView view = enter(BJYPlayerSDK.newPlaybackRoom(env.context, 250, "token-250"));
        ServerRule.idleUntil(() -> view.getChildAt(0) instanceof LPAnimPPTView);
        // The first load is the page URL carrying the room, session, token and the playback user's
        // fields as query parameters.
        assertTrue(JsLog.calls.get(0).endsWith("webview.html?class_id=250&session_id=0&token=token-250&user_avatar=&user_group=0"
                + "&user_id=926180&user_name=PlaybackStudent&user_number=10086&user_type=0&can_page=0&has_whiteboard=1&need_all_doc=1&sync_scroll=1"));
        // The object registered as the JS interface named bridge is the LPAnimPPTView itself, and
        // send is the page's way into the room.
        LPAnimPPTView bridge = (LPAnimPPTView) shadowOf((WebView) view.getChildAt(0)).getJavascriptInterface("bridge");

        JsLog.calls.clear();
        // A login request and a request for all documents, in the JSON message form the page
        // sends.
        bridge.send("{\"name\":\"rs_send\",\"data\":{\"message_type\":\"login_req\"}}");
        bridge.send("{\"name\":\"rs_send\",\"data\":{\"message_type\":\"doc_all_req\"}}");
        // Four loads are expected: the login reply, two document messages and the parked
        // goto_page.
        ServerRule.idleUntil(() -> JsLog.calls.size() == 4);
        assertTrue(JsLog.calls.get(0).contains("\"class_id\":\"250\""));
        assertTrue(JsLog.calls.get(0).contains("\"message_type\":\"login_res\""));
        // The whiteboard doc goes first, then the room's other docs.
        assertTrue(JsLog.calls.get(1).contains("\"doc\":{\"id\":\"0\""));
        assertTrue(JsLog.calls.get(2).contains("\"doc\":{\"id\":\"d2\""));
        // Once the page has the docs, it is sent the page parked while it loaded.
        assertEquals("javascript:bridge.receive({\"name\":\"goto_page\",\"doc_id\":\"d2\",\"page\":0,\"step\":0})", JsLog.calls.get(3));
    }

    @Test
    public void blackboardShowsTheWhiteboardPages() throws Exception {
        PPTView view = enter(BJYPlayerSDK.newPlaybackRoom(env.context, 250, "token-250"));
        // For room 250 the PPTView gains a third child, the blackboard, whose first child is the
        // content group.
        ServerRule.idleUntil(() -> view.getChildCount() == 3);
        ViewGroup blackboard = (ViewGroup) view.getChildAt(2);
        ViewGroup content = (ViewGroup) blackboard.getChildAt(0);

        play(3000); // the whiteboard ("0") shown at 2 s
        ServerRule.idleUntil(() -> blackboard.getVisibility() == View.VISIBLE);
        // While the blackboard shows, the document view at index 0 is hidden, not removed.
        assertEquals(View.INVISIBLE, view.getChildAt(0).getVisibility());
        assertEquals("0", ((WhiteboardView) content.getChildAt(0)).getDocId());
        ServerRule.idleUntil(() -> content.getBackground() instanceof BitmapDrawable); // the room's whiteboard_url
    }
}
