/*
 * Exercises players built by VideoPlayerFactory, and PlayerDataLoader directly, against the fake
 * server and media engine that ServerRule sets up under Robolectric. The helper player binds a
 * fresh view, keeps it in the view field and routes every error into errors; play also loads a
 * video with the token "token-" plus its id and waits until it has started. Playback time moves
 * only when idle advances the main looper's clock, while loads, reports and cue decoding finish in
 * the background, so checks on them poll with ServerRule.idleUntil. Positions and durations are
 * counted in seconds.
 */
package com.baijiayun.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.baijiayun.ServerRule;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.network.request.VideoQuizAnswerModel;
import com.baijiayun.playback.dataloader.PlayerDataLoader;
import com.baijiayun.stubs.server.ApiServer;
import com.baijiayun.videoplayer.bean.CDNInfo;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.bean.VideoQuizListModel;
import com.baijiayun.videoplayer.bean.keyframe.KeyFrameModel;
import com.baijiayun.videoplayer.core.R;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.RenderSurfaceView;
import com.baijiayun.videoplayer.render.RenderTextureView;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerJobsTest {
    @Rule
    public ServerRule env = new ServerRule();

    /**
     * Shared by every player made through player(); tests treat an empty list as a run in which no
     * error was reported.
     */
    private final List<LPError> errors = new ArrayList<>();
    private BJYPlayerView view;

    /** A player from the factory with a bound view, as an app makes it. */
    private IBJYVideoPlayer player(VideoPlayerFactory.Builder builder) {
        IBJYVideoPlayer player = builder.setContext(env.context).build();
        // The view field is assigned inside the call, so later assertions inspect the view this
        // player renders into.
        player.bindPlayerView(view = VideoPlayerFactory.createPlayerView(env.context));
        player.addOnPlayerErrorListener(errors::add);
        return player;
    }

    private IBJYVideoPlayer play(VideoPlayerFactory.Builder builder, long vid) throws Exception {
        IBJYVideoPlayer player = player(builder);
        player.setupOnlineVideoWithId(vid, "token-" + vid);
        awaitStatus(player, PlayerStatus.STATE_STARTED);
        return player;
    }

    private static void awaitStatus(IBJYVideoPlayer player, PlayerStatus status) throws Exception {
        ServerRule.idleUntil(() -> player.getPlayerStatus() == status);
    }

    /** Advances the main looper's clock, which drives the media engine stand-in. */
    private static void idle(double seconds) {
        // Seconds become whole milliseconds by truncation: 0.1 gives 100 ms and 1.5 gives 1500 ms.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    private static <T> T first(io.reactivex.Observable<T> observable) throws Exception {
        // Takes only the first item so the stream can end, waits for it, fails on any error and
        // returns that item; get(0) throws if the stream completed with none.
        return ServerRule.await(observable.take(1).test()).assertNoErrors().values().get(0);
    }

    private static boolean holds(ViewGroup view, Class<?> type) {
        // Looks only at direct children, not at views nested deeper.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (type.isInstance(view.getChildAt(i))) return true;
        }
        return false;
    }

    @Test
    public void playsAnOnlineVideoByIdAndTokenAndReportsIt() throws Exception {
        IBJYVideoPlayer player = play(new VideoPlayerFactory.Builder(), 101);
        // The default builder renders through a SurfaceView; the texture case is in the next test.
        assertTrue(holds(view, RenderSurfaceView.class));
        assertEquals("Sample video", player.getVideoInfo().getVideoTitle());
        assertEquals("Sample video", first(player.getLoadVideoInfoObservable()).videoInfo.title);
        assertEquals(10, player.getDuration());
        assertTrue(player.isEnableVideoComment());
        idle(3);
        assertEquals(3, player.getCurrentPosition());
        assertEquals("mp4", player.getMediaPlayerDebugInfo().videoFormat);
        // The play report goes out in the background, so the test waits until the server holds
        // one.
        ServerRule.idleUntil(() -> !env.server.getSdkReports().isEmpty());
        Map<String, String> report = env.server.getSdkReports().get(0);
        assertEquals("101", report.get("video_id"));
        assertEquals("1001", report.get("partner_id"));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void defaultPlayerPlaysAVideoItemInAViewFromLayoutAttributes() throws Exception {
        IBJYVideoPlayer player = VideoPlayerFactory.createDefaultVideoPlayer();
        view = new BJYPlayerView(env.context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bjy_render_type, "texture").build());
        player.bindPlayerView(view);
        // Fetches the item separately and hands the whole item to the player.
        VideoItem item = first(PlayerDataLoader.getInstance(env.context).getLoadVideoInfoObservable(102, "token-102", null));
        player.setupOnlineVideoWithVideoItem(item);
        awaitStatus(player, PlayerStatus.STATE_STARTED);
        assertTrue(holds(view, RenderTextureView.class));
        assertEquals("Second video", player.getVideoInfo().getVideoTitle());
        idle(2);
        assertEquals(2, player.getCurrentPosition());
    }

    @Test
    public void aMissingDownloadedFileEndsInAnError() throws Exception {
        // Playing a downloaded file is in DownloadJobsTest; here the file is gone.
        DownloadModel model = new DownloadModel();
        model.videoId = 101;
        model.targetFolder = env.context.getFilesDir().getPath();
        // The folder exists but a file of this name does not.
        model.targetName = "gone.mp4";
        model.definition = VideoDefinition.SD;
        IBJYVideoPlayer player = player(new VideoPlayerFactory.Builder());
        player.setupLocalVideoWithDownloadModel(model);
        ServerRule.idleUntil(() -> !errors.isEmpty());
        assertEquals(-10003, errors.get(0).getCode());
    }

    /** The app's lifecycle: it keeps its observer, to which the test hands the events. */
    private static class AppLifecycle extends Lifecycle {
        /**
         * Only the most recently added observer is kept; the cast assumes the player registers a
         * DefaultLifecycleObserver and throws otherwise.
         */
        DefaultLifecycleObserver observer;
        /**
         * LifecycleOwner's single method is getLifecycle, so this lambda returns the enclosing
         * AppLifecycle.
         */
        final LifecycleOwner owner = () -> this;

        @Override
        public void addObserver(@NonNull LifecycleObserver o) {
            observer = (DefaultLifecycleObserver) o;
        }

        @Override
        public void removeObserver(@NonNull LifecycleObserver o) {
        }

        @NonNull
        @Override
        public State getCurrentState() {
            // Always reports resumed, so the player sees an active lifecycle from the start.
            return State.RESUMED;
        }
    }

    @Test
    public void controlsPlaybackAndTellsTheListeners() throws Exception {
        AppLifecycle lifecycle = new AppLifecycle();
        // The player registers its observer on this lifecycle; looping is on for the first half of
        // the test.
        IBJYVideoPlayer player = player(new VideoPlayerFactory.Builder().setLifecycle(lifecycle).setSupportLooping(true));
        List<PlayerStatus> states = new ArrayList<>();
        List<String> events = new ArrayList<>();
        player.addOnPlayerStatusChangeListener(states::add);
        player.addOnPlayingTimeChangeListener((now, all) -> events.add("time " + now + "/" + all));
        player.addOnSeekCompleteListener((from, to) -> events.add("seek " + from + "->" + to));
        player.addOnFirstFrameListener(() -> events.add("first frame"));
        player.setupOnlineVideoWithId(101, "token-101");
        awaitStatus(player, PlayerStatus.STATE_STARTED);
        idle(2);
        // Two seconds from the start report times 1/10 and 2/10, where 10 is the duration.
        assertTrue(events.containsAll(Arrays.asList("first frame", "time 1/10", "time 2/10")));

        player.pause();
        idle(2);
        assertEquals(PlayerStatus.STATE_PAUSED, player.getPlayerStatus());
        // Pausing stops the clock: two more seconds leave the position at 2.
        assertEquals(2, player.getCurrentPosition());
        player.play();
        player.seek(7);
        idle(0.1);
        assertTrue(events.contains("seek 2->7"));
        player.setPlayRate(2f);
        player.setPlayRate(3f);
        // The test expects 3f to be refused and the rate of 2 to stay.
        assertEquals(2f, player.getPlayRate(), 0);
        idle(1);
        // Seeking to 7 and idling 0.1 s gives 7.1; one second at double speed adds 2, giving 9.1,
        // reported as 9.
        assertEquals(9, player.getCurrentPosition());
        idle(1.5); // loops past the end
        assertEquals(PlayerStatus.STATE_STARTED, player.getPlayerStatus());
        // 1.5 s at double speed is 3 s of media: 9.1 runs to the 10 s end, wraps to 0 and goes on
        // to 2.1, reported as 2.
        assertEquals(2, player.getCurrentPosition());

        player.supportLooping(false);
        idle(5);
        // With looping off, 5 s at double speed is 10 s of media, more than the 7.9 s left from
        // 2.1, so playback completes and the last time event is the end.
        assertEquals(PlayerStatus.STATE_PLAYBACK_COMPLETED, player.getPlayerStatus());
        assertEquals("time 10/10", events.get(events.size() - 1));
        player.rePlay();
        awaitStatus(player, PlayerStatus.STATE_STARTED);
        assertEquals(0, player.getCurrentPosition());
        player.pause();
        player.play(4);
        idle(0.1);
        // play(4) resumes from the given second rather than from 0.
        assertEquals(4, player.getCurrentPosition());

        // The test calls the observer's callbacks directly, as the lifecycle would on pause,
        // resume and destroy; destroy leaves the player idle.
        lifecycle.observer.onPause(lifecycle.owner);
        assertEquals(PlayerStatus.STATE_PAUSED, player.getPlayerStatus());
        lifecycle.observer.onResume(lifecycle.owner);
        assertEquals(PlayerStatus.STATE_STARTED, player.getPlayerStatus());
        lifecycle.observer.onDestroy(lifecycle.owner);
        assertEquals(PlayerStatus.STATE_IDLE, player.getPlayerStatus());
        assertTrue(states.containsAll(Arrays.asList(PlayerStatus.STATE_PREPARED, PlayerStatus.STATE_PAUSED, PlayerStatus.STATE_PLAYBACK_COMPLETED)));
    }

    @Test
    public void choosesDefinitionsAndAudioOnly() throws Exception {
        IBJYVideoPlayer player = play(new VideoPlayerFactory.Builder()
                .setPreferredDefinitions(Arrays.asList(VideoDefinition._1080P, VideoDefinition.Audio)), 103);
        // 1080P is listed first but video 103 offers only SD and Audio, so the first preferred
        // definition it has, Audio, is chosen.
        assertEquals(VideoDefinition.Audio, player.getVideoInfo().getDefinition());
        assertEquals(Arrays.asList(VideoDefinition.SD, VideoDefinition.Audio), player.getVideoInfo().getSupportedDefinitionList());
        idle(3);
        // HD is not in the supported list, so the change is refused; SD is, and after the switch
        // restarts playback the position stays at 3.
        assertFalse(player.changeDefinition(VideoDefinition.HD));
        assertTrue(player.changeDefinition(VideoDefinition.SD));
        awaitStatus(player, PlayerStatus.STATE_STARTED);
        idle(0.1);
        assertEquals(VideoDefinition.SD, player.getVideoInfo().getDefinition());
        assertEquals(3, player.getCurrentPosition());
        assertEquals("SD", VideoPlayerUtils.getDefinitionInString(env.context, VideoDefinition.SD));
        assertEquals("Audio", VideoPlayerUtils.getDefinitionInString(env.context, VideoDefinition.Audio));
    }

    @Test
    public void switchesToTheNextCdnWhenOneFails() throws Exception {
        IBJYVideoPlayer player = player(new VideoPlayerFactory.Builder());
        VideoItem item = first(PlayerDataLoader.getInstance(env.context).getLoadVideoInfoObservable(101, "token-101", null));
        CDNInfo unreachable = new CDNInfo();
        // A host under the fake server's domain that does not answer, placed ahead of the working
        // CDN.
        unreachable.url = "https://gone." + ApiServer.DOMAIN + "/high.mp4";
        item.playInfo.high.cdnList = new CDNInfo[]{unreachable, item.playInfo.high.cdnList[0]};
        player.setupOnlineVideoWithVideoItem(item);
        // The first CDN fails and the status turns to error; once more looper time has passed, the
        // player has moved to the second CDN and started, and no error reached the listeners.
        awaitStatus(player, PlayerStatus.STATE_ERROR);
        idle(1);
        awaitStatus(player, PlayerStatus.STATE_STARTED);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void asksForANewTokenWhenTheServerRefusesOne() throws Exception {
        IBJYVideoPlayer player = player(new VideoPlayerFactory.Builder());
        List<Long> asked = new ArrayList<>();
        // The listener gets the refused video's id and answers through the callback with a token
        // the server accepts, so playback goes on without an error.
        player.setOnTokenInvalidListener((videoId, callback) -> {
            asked.add(videoId);
            callback.onNewToken("token-101");
        });
        player.setupOnlineVideoWithId(101, "expired");
        awaitStatus(player, PlayerStatus.STATE_STARTED);
        assertEquals(Arrays.asList(101L), asked);

        List<LPError> removed = new ArrayList<>();
        com.baijiayun.videoplayer.listeners.OnPlayerErrorListener listener = removed::add;
        player.addOnPlayerErrorListener(listener);
        player.removeOnPlayerErrorListener(listener);
        // Without a token listener the refusal ends as an error, 5101 here, and the listener that
        // was added then removed gets nothing.
        player.setOnTokenInvalidListener(null);
        player.setupOnlineVideoWithId(101, "expired");
        ServerRule.idleUntil(() -> !errors.isEmpty());
        assertEquals(5101, errors.get(0).getCode());
        assertTrue(removed.isEmpty());
    }

    @Test
    public void resumesWhereTheLastPlayerStopped() throws Exception {
        IBJYVideoPlayer player = play(new VideoPlayerFactory.Builder().setSupportBreakPointPlay(true), 101);
        idle(4);
        player.pause();
        // Pausing and releasing after 4 s leaves that position as the breakpoint for the next
        // player of video 101.
        player.release();
        IBJYVideoPlayer next = play(new VideoPlayerFactory.Builder().setSupportBreakPointPlay(true), 101);
        idle(0.1);
        // A new player with the same option reads that point and starts from second 4.
        assertEquals(4, next.getVideoMemoryPoint());
        assertEquals(4, next.getCurrentPosition());
    }

    @Test
    public void showsTheSubtitleCuesOfThePlayingTime() throws Exception {
        IBJYVideoPlayer player = player(new VideoPlayerFactory.Builder());
        List<String> shown = new ArrayList<>();
        // A null or empty cue list is recorded as "", otherwise the first cue's text.
        player.addCubChangeListener(cues -> shown.add(cues == null || cues.isEmpty() ? "" : cues.get(0).text));
        player.setupOnlineVideoWithId(101, "token-101");
        awaitStatus(player, PlayerStatus.STATE_STARTED);
        // The file is decoded on the controller's own thread: plays 1..2 s until its cue shows.
        ServerRule.idleUntil(() -> {
            // Each poll seeks back to 1 s and plays one second, so the 1 to 2 s window is replayed
            // until decoding is done and the cue "Hello" shows.
            player.seek(1);
            idle(1);
            return shown.contains("Hello");
        });
        idle(2);
        // Two seconds later the cue's time is over, and the last value delivered is the empty one.
        ServerRule.idleUntil(() -> shown.get(shown.size() - 1).isEmpty());
    }

    @Test
    public void showsTheWatermarkAndGivesTheMarqueeData() throws Exception {
        IBJYVideoPlayer player = play(new VideoPlayerFactory.Builder(), 103);
        // The watermark is the bound view's last child, and its image arrives in the background.
        WatermarkImageView mark = (WatermarkImageView) view.getChildAt(view.getChildCount() - 1);
        ServerRule.idleUntil(() -> mark.getDrawable() != null);
        assertEquals("Student Wang", player.getHorseLamp().value);
        assertTrue(player.isEnablePreventScreenCapture());
    }

    @Test
    public void sendsPlaybackStatistics() throws Exception {
        IBJYVideoPlayer player = play(new VideoPlayerFactory.Builder().setUserInfo("Wang", "s1"), 101);
        idle(2);
        player.setPlayRate(2f);
        player.pause();
        // The speed change and the pause each close a segment.
        ServerRule.idleUntil(() -> env.server.getStatisticsRequests().stream().filter(r -> "ext_normal".equals(r.get("event"))).count() >= 2);
        Map<String, String> stat = env.server.getStatisticsRequests().stream().filter(r -> "ext_normal".equals(r.get("event"))).findFirst().get();
        assertEquals("101", stat.get("fid"));
        assertEquals("s1", stat.get("user_number"));
        // The first segment ends at 2 s of playback, sent as 2000 milliseconds.
        assertEquals("2000", stat.get("playendtime"));
        assertEquals(VideoPlayerUtils.getUUID(env.context), stat.get("uuid"));
        // The segment that the speed change closes went at the old speed.
        assertTrue(env.server.getStatisticsRequests().stream().anyMatch(r -> "ext_normal".equals(r.get("event")) && "1.0".equals(r.get("speedup"))));
    }

    @Test
    public void getsVideoQuizzesAndSendsAnAnswer() throws Exception {
        IBJYVideoPlayer player = play(new VideoPlayerFactory.Builder(), 101);
        List<VideoQuizListModel.VideoQuizModel> quizzes = new ArrayList<>();
        // The list arrives through the callback and the answer is sent in the background, so the
        // test waits for both.
        player.getVideoQuizList("101", "s1", "token-101", quizzes::addAll);
        VideoQuizAnswerModel answer = new VideoQuizAnswerModel();
        answer.token = "token-101";
        answer.videoId = "101";
        answer.questionId = "q1";
        answer.userNumber = "s1";
        answer.isRight = 1;
        player.sendVideoQuizAnswer(answer);
        ServerRule.idleUntil(() -> !quizzes.isEmpty() && !env.server.getQuizAnswers().isEmpty());
        assertEquals("q1", quizzes.get(0).id);
        assertEquals(5, quizzes.get(0).showTime);
        assertEquals("s1", env.server.getQuizAnswers().get(0).get("user_number"));
        // isRight 1 reaches the server as the string "1".
        assertEquals("1", env.server.getQuizAnswers().get(0).get("is_right"));
    }

    @Test
    public void getsTheKeyFrames() throws Exception {
        IBJYVideoPlayer player = play(new VideoPlayerFactory.Builder(), 101);
        KeyFrameModel frames = first(player.getObservableOfRequestKeyFrameModel("101"));
        assertEquals(2, frames.total);
        assertTrue(frames.enableJump);
        assertEquals("Summary", frames.list.get(1).description);
    }

    @Test
    public void listsAddsLikesAndDeletesComments() throws Exception {
        PlayerDataLoader loader = PlayerDataLoader.getInstance(env.context);
        // user-token-1 posts the comment, so only that user may delete it.
        assertTrue(first(loader.postComment("user-token-1", "101", "Nice", null)));
        String id = first(loader.getVideoCommentList("user-token-1", "101", 1, 10)).comments.get(0).id;
        assertTrue(first(loader.likeComment("user-token-2", "101", id, true)));
        assertEquals("Student Wang", first(loader.getVideoCommentList("user-token-2", "101", 1, 10)).comments.get(0).name);
        // A delete by another user fails with an error; the owner's delete succeeds and leaves no
        // comments.
        ServerRule.await(loader.deleteComment("user-token-2", "101", id).test()).assertError(Exception.class);
        assertTrue(first(loader.deleteComment("user-token-1", "101", id)));
        assertEquals(0, first(loader.getVideoCommentList("user-token-1", "101", 1, 10)).total);
    }

    @Test
    public void listsTheAlbums() throws Exception {
        PlayerDataLoader loader = PlayerDataLoader.getInstance(env.context);
        assertEquals(2, first(loader.getObservableOfAlbumInfoVideoList("a1")).size());
        assertEquals("Second video", first(loader.getObservableOfPlayInfoByAlbum("a1", "102")).name);
        assertEquals(201, first(loader.getObservableOfAlbumInfoPlaybackList("a1")).get(0).roomId);
    }

    @Test
    public void mixedPlayerMapsTheMergedTimelineToItsSegment() throws Exception {
        IBJYVideoPlayer player = player(new VideoPlayerFactory.Builder().setMixedPlayback(true));
        List<Integer> switchedTo = new ArrayList<>();
        player.addOnSeekSwitchVideoListener((from, to) -> switchedTo.add(to));
        VideoItem item = first(PlayerDataLoader.getInstance(env.context).getLoadVideoInfoObservable(101, "token-101", null));
        item.mixedId = 301;
        item.mixedStartTime = 600;
        item.mixedEndTime = 610;
        // Places a 10 s segment at 600 to 610 s of a 1200 s merged timeline.
        item.mixedDuration = 1200;
        player.setupOnlineVideoWithVideoItem(item);
        awaitStatus(player, PlayerStatus.STATE_STARTED);
        // The player reports the merged length, not the segment's.
        assertEquals(1200, player.getDuration());
        // The whole segment file is buffered: up to 610 s of the 1200.
        assertEquals(50, player.getBufferPercentage());
        player.seek(605);
        idle(1);
        // A seek inside the segment keeps playing there: 605 plus one second gives 606.
        assertEquals(606, player.getCurrentPosition());
        player.seek(700);
        // 700 lies outside 600 to 610, so the player hands the target to the switch listener
        // instead, once.
        assertEquals(Arrays.asList(700), switchedTo);
        player.pause();
        assertFalse(player.isPlaying());
    }
}
