package com.baijiayun.playback;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.ServerRule;
import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.DownloadTask;
import com.baijiayun.download.constant.TaskStatus;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.models.LPJsonModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.playback.bean.models.LPAnswerModel;
import com.baijiayun.playback.bean.models.LPQuestionPullResItem;
import com.baijiayun.playback.bean.models.imodels.IAnnouncementModel;
import com.baijiayun.playback.bean.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.playback.bean.models.roomresponse.LPResRoomShapeListModel;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.playback.viewmodel.OnlineUserVM;
import com.baijiayun.playback.viewmodel.ShapeVM;
import com.baijiayun.playback.viewmodel.ToolBoxVM;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnSwitchPlaybackListener;
import com.baijiayun.videoplayer.player.PlayerStatus;

import io.reactivex.observers.TestObserver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The playback room jobs from the SDK's start, room 201 of the test catalog, driven by the video's clock. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRoomJobsTest {
    @Rule
    public ServerRule env = new ServerRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Room 201's chat up to 13 s: its first chat file, then its second. */
    private static final List<String> CHAT_TO_13 = Arrays.asList("Welcome to the class", "Thank you", "Group two here",
            "Group three, see slide 2", "Any questions?", "None", "See you");
    private PBRoom room;
    /** What the room's chat showed at each of its changes, as a chat view sees it. */
    private final List<List<String>> chatShown = new ArrayList<>();
    private IBJYVideoPlayer player;
    private LPError error;
    private boolean entered;

    private IBJYVideoPlayer newPlayer(boolean mixed) {
        IBJYVideoPlayer p = new VideoPlayerFactory.Builder().setContext(env.context).setMixedPlayback(mixed).build();
        p.bindPlayerView(VideoPlayerFactory.createPlayerView(env.context));
        return p;
    }

    /** Binds a player and enters the room as an app does; waits for success or error and returns the error. */
    private LPError launch(PBRoom room, boolean mixed) throws Exception {
        this.room = room;
        chatShown.clear();
        room.getChatVM().getObservableOfNotifyDataChange().subscribe(list -> chatShown.add(chat()));
        player = newPlayer(mixed);
        room.bindPlayer(player);
        entered = false;
        room.enterRoom(new LPLaunchListener() {
            public void onLaunchSteps(int step, int totalSteps) {
            }

            public void onLaunchError(LPError e) {
                error = e;
            }

            public void onLaunchSuccess(PBRoom r) {
                entered = true;
            }
        });
        ServerRule.idleUntil(() -> entered || error != null);
        return error;
    }

    /** Enters the room, and waits for its chat list, which comes once the chat files are in. */
    private void enter(PBRoom room, boolean mixed) throws Exception {
        assertNull(launch(room, mixed));
        awaitChatCleared(0, 1);
    }

    /** Waits until the chat was emptied the given times since its given change: a full list follows each clear. */
    private void awaitChatCleared(int sinceChange, int times) throws Exception {
        ServerRule.idleUntil(() -> Collections.frequency(chatShown.subList(sinceChange, chatShown.size()), Collections.emptyList()) >= times);
    }

    private void enter201() throws Exception {
        enter(BJYPlayerSDK.newPlaybackRoom(env.context, 201, "token-201"), false);
    }

    /** Runs the video's clock until the player reports the position (seconds). */
    private void playTo(int seconds) throws Exception {
        for (int i = 0; player.getCurrentPosition() < seconds; i++) {
            assertTrue("stuck at " + player.getCurrentPosition(), i < 100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    private List<String> chat() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < room.getChatVM().getMessageCount(); i++) list.add(room.getChatVM().getMessage(i).getContent());
        return list;
    }

    @Test
    public void entersAndQuitsOnlineRoomsByEachForm() throws Exception {
        File cache = new File(env.context.getFilesDir(), "baijiacloud");
        for (int form = 0; form < 3; form++) {
            enter(form == 0 ? BJYPlayerSDK.newPlaybackRoom(env.context, 201, "token-201")
                    : form == 1 ? BJYPlayerSDK.newPlaybackRoom(env.context, 201, 0, "token-201")
                    : BJYPlayerSDK.newPlaybackRoom(env.context, 201, 0, 0, "token-201"), false);
            assertEquals("Sample class", player.getVideoInfo().getVideoTitle());
            // The room's information comes from the room data.
            assertFalse(room.isPlaybackOffline());
            assertTrue(room.getPBRoomListener().enablePlaybackQuizAndAnswer());
            assertEquals("token-201", room.getRoomToken());
            assertEquals(1, cache.list().length);
            room.quitRoom();
            assertNull(room.getPlayer());
            assertEquals(0, cache.list().length);
        }
    }

    @Test
    public void wrongTokenEndsInLaunchError() throws Exception {
        assertEquals(5101, launch(BJYPlayerSDK.newPlaybackRoom(env.context, 201, "wrong"), false).getCode());
        assertFalse(entered);
    }

    @Test
    public void aChatFileTheServerLacksLeavesTheRoomPlaying() throws Exception {
        enter(BJYPlayerSDK.newPlaybackRoom(env.context, 203, "token-203"), false);
        playTo(2);
        assertTrue(chat().isEmpty());
        room.quitRoom();
    }

    /** Downloads a room as an app does and enters it offline (DownloadJobsTest plays one offline too). */
    private void enterOffline(long roomId) throws Exception {
        DownloadManager manager = DownloadManager.getInstance(env.context);
        manager.setTargetFolder(tmp.getRoot().getPath() + "/");
        manager.loadDownloadInfo(true);
        DownloadTask task = ServerRule.await(manager.newPlaybackDownloadTask("class", roomId, 0, "token-" + roomId, "u1").test()).values().get(0);
        task.start();
        ServerRule.idleUntil(() -> task.getTaskStatus() == TaskStatus.Finish);
        enter(BJYPlayerSDK.newPlaybackRoom(env.context, task.getVideoDownloadInfo(), task.getSignalDownloadInfo()), false);
    }

    @Test
    public void offlineRoomsKeepTheirFoldersUntilEvicted() throws Exception {
        // Room 202 is version 2: it is unpacked into, and recorded under, the folder 202_2.
        enterOffline(202);
        assertTrue(room.isPlaybackOffline());
        room.quitRoom();
        File offline = new File(env.context.getFilesDir(), "baijiayun/playback/offline");
        assertTrue(new File(offline, "202_2").isDirectory());
        // Once the recorded offline rooms pass 500 MB, quitting evicts the least recent one's folder.
        SharedPreferences prefs = env.context.getSharedPreferences("playback_offline_record", 0);
        prefs.edit().putString("playback_record", prefs.getString("playback_record", "").replaceFirst("\"signalSize\":\\d+", "\"signalSize\":600000000")).commit();
        enterOffline(201);
        // The slides and emoji of an offline room are its local files; its key frames came with the download.
        assertEquals(2, room.tryLocalPPTFile().size());
        assertTrue(room.getChatVM().getExpressions().get("smile").startsWith("file:"));
        assertEquals("10", room.getKeyFrameModelList().get(1).timeOffset);
        room.quitRoom();
        assertFalse(new File(offline, "202_2").exists());
        assertTrue(new File(offline, "201").isDirectory());
    }

    @Test
    public void mixedPlaybackSwitchesSegmentsOnSeek() throws Exception {
        enter(BJYPlayerSDK.newPlaybackRoom(env.context, "302", "token-302"), true);
        int[] switched = new int[1];
        room.setOnSwitchPlaybackListener(new OnSwitchPlaybackListener() {
            public void onSwitchPlaybackReady() {
            }

            public void onSwitchPlaybackSuccess() {
                switched[0]++;
            }
        });
        assertEquals(40, player.getDuration());
        playTo(3);
        ServerRule.idleUntil(() -> chat().equals(Arrays.asList("Welcome to the class")));
        // A switch empties the chat; the new segment's full list follows a clear.
        int change = chatShown.size();
        player.seek(21);
        ServerRule.idleUntil(() -> switched[0] == 1);
        awaitChatCleared(change, 2);
        assertEquals(202, room.getRoomId());
        assertTrue(chat().isEmpty());
        // Room 202's chat runs on its segment's clock: its message at 2 s shows at 22 s.
        playTo(23);
        ServerRule.idleUntil(() -> chat().equals(Arrays.asList("Welcome to the class")));
        // Back into the first segment: its chat up to the time, no line shown twice on the way.
        int back = chatShown.size();
        player.seek(3);
        ServerRule.idleUntil(() -> switched[0] == 2);
        awaitChatCleared(back, 2);
        assertEquals(201, room.getRoomId());
        playTo(6);
        ServerRule.idleUntil(() -> chat().size() >= 4);
        for (List<String> shown : chatShown.subList(back, chatShown.size())) {
            assertEquals(shown.toString(), new HashSet<>(shown).size(), shown.size());
        }
        assertEquals(CHAT_TO_13.subList(0, 4), chat());
        // At the segment's end the next one plays on.
        playTo(22);
        assertEquals(202, room.getRoomId());
        room.quitRoom();
    }

    @Test
    public void chatFollowsTheClockTheTeacherFilterAndTheGroup() throws Exception {
        enter201();
        assertTrue(room.getChatVM().getExpressions().get("smile").startsWith("https://"));
        playTo(3);
        ServerRule.idleUntil(() -> chat().equals(Arrays.asList("Welcome to the class")));
        // The lines at 5 s, the last of the first chat file, come in their second and again after
        // each filter change made in it.
        playTo(5);
        ServerRule.idleUntil(() -> chat().size() == 4);
        room.setMessageModeTAOnly(true);
        ServerRule.idleUntil(() -> chat().equals(Arrays.asList("Welcome to the class", "Group three, see slide 2")));
        room.setMessageModeTAOnly(false);
        ServerRule.idleUntil(() -> chat().size() == 4);
        room.setMessageGroup(2);
        ServerRule.idleUntil(() -> chat().equals(Arrays.asList("Welcome to the class", "Thank you", "Group two here")));
        room.setMessageGroup(-1);
        ServerRule.idleUntil(() -> chat().size() == 4);
        // The second chat file follows the first.
        playTo(13);
        ServerRule.idleUntil(() -> chat().equals(CHAT_TO_13));
        room.quitRoom();

        // Entered again on a slow line, with a second's wait before playing: the first
        // file's lines come with the clock while the larger second file is on its way, and the
        // full list that comes after it replaces them.
        env.server.fileChunkDelay = 25;
        assertNull(launch(BJYPlayerSDK.newPlaybackRoom(env.context, 201, "token-201"), false));
        Thread.sleep(1000);
        playTo(5);
        awaitChatCleared(0, 1);
        ServerRule.idleUntil(() -> chat().size() >= 4);
        assertEquals(CHAT_TO_13.subList(0, 4), chat());
        playTo(13);
        ServerRule.idleUntil(() -> chat().size() >= 7);
        assertEquals(CHAT_TO_13, chat());
        room.quitRoom();
    }

    @Test
    public void roomSignalsReachTheirStreams() throws Exception {
        // The cloud player is bound before entering: the cloud-video state is sent from the start.
        PBRoom pbRoom = BJYPlayerSDK.newPlaybackRoom(env.context, 201, "token-201");
        IBJYVideoPlayer cloud = newPlayer(false);
        pbRoom.bindCloudVideoPlayer(cloud);
        enter(pbRoom, false);
        TestObserver<IAnnouncementModel> notices = room.getObservableOfAnnouncementChange().test();
        TestObserver<Boolean> video = room.getObservableOfVideoStatus().test();
        TestObserver<IUserModel> presenter = room.getObservableOfPresenterChange().test();
        TestObserver<LPJsonModel> casts = room.getObservableOfCustomBroadcast().test();
        ToolBoxVM tools = room.getToolBoxVM();
        TestObserver<LPAnswerModel> answers = tools.getObservableOfAnswerStart().test();
        TestObserver<LPJsonModel> quizzes = tools.getObservableOfQuizStart().test();
        TestObserver<List<LPQuestionPullResItem>> questions = tools.getObservableOfQuestionQueue().test();
        playTo(5);
        ServerRule.idleUntil(() -> notices.valueCount() > 0 && video.valueCount() > 0 && presenter.valueCount() > 0
                && casts.valueCount() > 0 && answers.valueCount() > 0 && quizzes.valueCount() > 0 && questions.valueCount() > 0);
        // Notices: the same notice, repeated by each slice, comes once.
        assertEquals(1, notices.valueCount());
        assertEquals("Homework: read chapter 2", notices.values().get(0).getContent());
        // Presenter and video.
        assertTrue(video.values().get(video.valueCount() - 1));
        assertEquals("t1", presenter.values().get(0).getUserId());
        assertEquals("t1", room.getCurrentPresenter().getUserId());
        // Custom broadcast, answer sheet, quiz and Q&A.
        assertEquals("custom_webpage", casts.values().get(0).data.get("key").getAsString());
        assertEquals(2, answers.values().get(0).options.size());
        assertEquals("q1", quizzes.values().get(0).data.get("quiz_id").getAsString());
        assertEquals("Why?", questions.values().get(0).get(0).itemList.get(0).content);
        // The question is withdrawn at 6 s: the queue is sent again without it.
        int questionsShown = questions.valueCount();
        playTo(7);
        ServerRule.idleUntil(() -> questions.valueCount() > questionsShown);
        assertTrue(questions.values().get(questionsShown).isEmpty());
        // The cloud-video state is resent each second; once the room has fetched the video's
        // info, the cloud player plays it.
        ServerRule.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return cloud.getPlayerStatus() == PlayerStatus.STATE_STARTED;
        });
        assertEquals(20, cloud.getDuration());
        room.quitRoom();
    }

    @Test
    public void onlineUsersComeAndGo() throws Exception {
        new BJYPlayerSDK.Builder(env.context).enablePlaybackUserSignal().build();
        try {
            enter201();
            OnlineUserVM users = room.getOnlineUserVM();
            playTo(2);
            ServerRule.idleUntil(() -> users.getUserById("11") != null && users.getUserById("12") != null);
            playTo(7);
            ServerRule.idleUntil(() -> users.getUserById("11") == null);
            assertEquals("12", users.getUserById("12").getUserId());
            room.quitRoom();
        } finally {
            BJYPlayerSDK.enablePlaybackUserSignal = false;
        }
    }

    @Test
    public void shapesComeWithTheClockAndOnRequest() throws Exception {
        enter201();
        List<String> added = new ArrayList<>();
        int[] cleared = new int[1];
        ShapeVM shapes = room.newShapeVM(new ShapeVM.LPShapeReceiverListener() {
            public void deleteAllShape(LPMockClearCacheModel m) {
                cleared[0]++;
            }

            public void deleteAllShape(LPResRoomShapeListModel m) {
                cleared[0]++;
            }

            public void updateShape(List<LPResRoomShapeListModel> list) {
            }

            public void addShape(List<LPResRoomShapeListModel> list) {
                for (LPResRoomShapeListModel m : list) added.add(m.shape.id);
            }

            public void deleteShape(List<LPResRoomShapeListModel> list) {
            }

            public void appendShape(List<LPResRoomShapeListModel> list) {
            }
        });
        shapes.start();
        playTo(4);
        ServerRule.idleUntil(() -> added.equals(Arrays.asList("s1")));
        shapes.requestPageAllShape("d1", 0);
        ServerRule.idleUntil(() -> added.size() == 2);
        player.seek(1);
        ServerRule.idleUntil(() -> cleared[0] == 1);
        shapes.destroy();
        room.quitRoom();
    }
}
