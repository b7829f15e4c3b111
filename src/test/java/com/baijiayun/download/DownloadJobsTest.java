/*
 * Exercises DownloadManager end to end against the local server that ServerRule starts. Each test
 * gets a fresh manager whose store and target folder live in a temporary folder. Tests create
 * video or playback tasks through the manager's Rx calls, drive them with start and pause, and
 * compare the files byte for byte with the catalog folder. listened flattens task callbacks into
 * the shared events list, so tests wait on strings such as "finish" or "error 404" through
 * ServerRule.idleUntil. The manager is a singleton, so newManager clears its static instance
 * before each test and again mid-test to act as an app restart, and dropManager clears it after
 * each test.
 */
package com.baijiayun.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.ServerRule;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.TaskStatus;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.network.HttpException;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    @Rule
    public ServerRule env = new ServerRule();
    /**
     * Holds both the download target folder and the task store, so every test begins with no saved
     * tasks.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Reassigned by each newManager call; code after a simulated restart must read this field
     * again rather than keep an older reference.
     */
    private DownloadManager manager;
    /**
     * Callback names in arrival order, shared by every task passed through listened; error entries
     * carry the HttpException code, e.g. "error 404".
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void dropManager() throws Exception {
        // Clears the private static singleton so the next getInstance builds a new manager;
        // without this a manager and its tasks would carry over across tests and simulated
        // restarts.
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A new DownloadManager, as after a restart of the app: the singleton is dropped, the store read again. */
    @Before
    public void newManager() throws Exception {
        // Dropped first so that getInstance below builds a manager that reads the store from disk
        // instead of returning the previous one.
        dropManager();
        manager = DownloadManager.getInstance(env.context);
        // Files go to tmp/dl, a subfolder kept apart from the store location given on the next
        // line.
        manager.setTargetFolder(new File(tmp.getRoot(), "dl").getPath());
        // On the first call the store is empty; on later calls it restores whatever the previous
        // manager saved under the same name and folder.
        manager.loadDownloadInfo("store", tmp.getRoot().getPath(), false);
    }

    /**
     * Wires every callback into events and returns the same task, so it can wrap a creation call
     * inline.
     */
    private DownloadTask listened(DownloadTask task) {
        task.setDownloadListener(new DownloadListener() {
            public void onProgress(DownloadTask t) { events.add("progress"); }
            public void onError(DownloadTask t, HttpException e) { events.add("error " + e.getCode()); }
            public void onPaused(DownloadTask t) { events.add("paused"); }
            public void onStarted(DownloadTask t) { events.add("started"); }
            public void onFinish(DownloadTask t) { events.add("finish"); }
            public void onDeleted(DownloadTask t) { events.add("deleted"); }
        });
        return task;
    }

    private DownloadTask videoTask() throws Exception {
        // test() subscribes to the Rx source, await runs the main looper until it terminates, and
        // the first emitted value is the task for video 101.
        return listened(ServerRule.await(manager.newVideoDownloadTask("lesson", 101, "token-101", "u1").test()).values().get(0));
    }

    /**
     * Because events only grows, a finish already recorded earlier in the same test would satisfy
     * this wait at once.
     */
    private void finish(DownloadTask task) throws Exception {
        task.start();
        ServerRule.idleUntil(() -> events.contains("finish"));
        assertEquals(TaskStatus.Finish, task.getTaskStatus());
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * Expected bytes come from the same catalog folder that ServerRule hands to ApiServer.
     */
    private static byte[] catalog(String path) throws Exception {
        return bytes("src/test/resources/catalog/" + path);
    }

    @Test
    public void downloadsAVideoAndPlaysItOffline() throws Exception {
        DownloadTask task = videoTask();
        finish(task);
        // The exact list shows that no progress, paused or error callback was recorded for this
        // download.
        assertEquals(Arrays.asList("started", "finish"), events);
        assertEquals(100f, task.getProgress(), 0);
        assertArrayEquals(catalog("videos/101/high.mp4"), bytes(task.getVideoFilePath()));
        String subtitle = task.getVideoDownloadInfo().subtitleItems.get(0).url;
        // The subtitle URL must now be a file under the temporary root, so offline play has it
        // locally; the message shows the actual URL on failure.
        assertTrue(subtitle, subtitle.startsWith(tmp.getRoot().getPath()) && new File(subtitle).isFile());

        IBJYVideoPlayer player = new VideoPlayerFactory.Builder().setContext(env.context).build();
        player.bindPlayerView(VideoPlayerFactory.createPlayerView(env.context));
        // Plays from the task's DownloadModel; the wait below runs the main looper until the
        // player reports STATE_STARTED.
        player.setupLocalVideoWithDownloadModel(task.getVideoDownloadInfo());
        ServerRule.idleUntil(() -> player.getPlayerStatus() == PlayerStatus.STATE_STARTED);
        assertTrue(player.isPlayLocalVideo());
        assertEquals(10, player.getDuration());
        player.release();
    }

    @Test
    public void downloadsAPlaybackAndEntersItOffline() throws Exception {
        // A playback task for room 201, session 0, which downloads both a video file and a signal
        // file.
        DownloadTask task = listened(ServerRule.await(manager.newPlaybackDownloadTask("class", 201, 0, "token-201", "u1").test()).values().get(0));
        finish(task);
        assertArrayEquals(catalog("rooms/201/video.mp4"), bytes(task.getVideoFilePath()));
        // The downloaded length must equal the total, and the signal file on disk must have the
        // recorded size, so neither part was cut short.
        assertEquals(task.getTotalLength(), task.getDownloadedLength());
        assertEquals(task.getSignalDownloadInfo().totalLength, new File(task.getSignalFilePath()).length());

        IBJYVideoPlayer player = new VideoPlayerFactory.Builder().setContext(env.context).build();
        player.bindPlayerView(VideoPlayerFactory.createPlayerView(env.context));
        // Builds the offline room from the two downloaded models instead of from a room id and
        // token.
        PBRoom room = BJYPlayerSDK.newPlaybackRoom(env.context, task.getVideoDownloadInfo(), task.getSignalDownloadInfo());
        room.bindPlayer(player);
        List<Object> launched = new ArrayList<>();
        room.enterRoom(new LPLaunchListener() {
            public void onLaunchSteps(int step, int totalSteps) { }
            public void onLaunchError(LPError e) { launched.add(e.getCode()); }
            public void onLaunchSuccess(PBRoom r) { launched.add(r); }
        });
        // launched receives either the room or an error code, so the singleton-list check shows
        // the code if the launch failed.
        ServerRule.idleUntil(() -> !launched.isEmpty());
        assertEquals(Collections.singletonList(room), launched);
        assertTrue(player.isPlayLocalVideo());
        // The chat of the package comes with the video's clock.
        ServerRule.idleUntil(() -> {
            // Each poll moves the main looper's clock by 500 ms, which advances the video's
            // position and the chat with it.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return room.getChatVM().getMessageCount() > 0;
        });
        room.quitRoom();
    }

    /** Starts the video on a slow line and returns it once it has reported progress. */
    private DownloadTask slowVideoUnderWay() throws Exception {
        // Slows the server's file replies so the download is still under way when the first
        // progress callback comes.
        env.server.fileChunkDelay = 150;
        DownloadTask task = videoTask();
        task.start();
        // Returns on the first progress callback and leaves the download running.
        ServerRule.idleUntil(() -> events.contains("progress"));
        return task;
    }

    @Test
    public void pausedDownloadResumesByRange() throws Exception {
        DownloadTask task = slowVideoUnderWay();
        task.pause();
        assertEquals(TaskStatus.Pause, task.getTaskStatus());
        // A length strictly between 0 and the total proves the pause came mid-file; the message
        // shows both numbers.
        long part = task.getDownloadedLength();
        assertTrue(part + " of " + task.getTotalLength(), part > 0 && part < task.getTotalLength());
        // Removes the delay so the resumed download completes quickly.
        env.server.fileChunkDelay = 0;
        // Started again at once, before the paused worker has wound down.
        finish(task);
        // The bytes still match, so the resumed range was appended to the partial file with no gap
        // or overlap.
        assertArrayEquals(catalog("videos/101/high.mp4"), bytes(task.getVideoFilePath()));
    }

    @Test
    public void fileWrittenWhenTheAppEndedFinishesInANewManager() throws Exception {
        DownloadTask task = slowVideoUnderWay();
        // The main thread runs no more, as in an app killed now: the store keeps Downloading while the file completes.
        for (int i = 0; i < 200 && new File(task.getVideoFilePath()).length() < task.getTotalLength(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        // The old manager and its running task are abandoned here, as in a restart.
        newManager();
        DownloadTask restored = manager.getTaskByVideoId(101);
        // The restored task comes back as Pause, not Downloading, even though all its bytes are on
        // disk.
        assertEquals(TaskStatus.Pause, restored.getTaskStatus());
        assertEquals(restored.getTotalLength(), restored.getDownloadedLength());
        // It asks for the bytes after the end, which the server answers with 416.
        restored.start();
        // Waits on the status directly because this restored task has no listener attached.
        ServerRule.idleUntil(() -> restored.getTaskStatus() == TaskStatus.Finish);
        assertArrayEquals(catalog("videos/101/high.mp4"), bytes(restored.getVideoFilePath()));
    }

    @Test
    public void newManagerRestoresTheTasksAndDeleteFilesDropsOne() throws Exception {
        // The first preferred definition the video has wins: it has no audio, so low.
        manager.setPreferredDefinitionList(Arrays.asList(VideoDefinition.Audio, VideoDefinition.SD));
        DownloadTask video = videoTask();
        // The chosen definition is SD, with a URL ending in low.mp4.
        assertEquals(VideoDefinition.SD, video.getVideoDownloadInfo().definition);
        assertTrue(video.getVideoDownloadInfo().url.endsWith("/low.mp4"));
        // A second, playback task is created but never started, so after the restart it is
        // expected as New.
        ServerRule.await(manager.newPlaybackDownloadTask("class", 201, 0, "token-201", "u1").test());
        finish(video);

        newManager();
        // Both tasks survive the restart: the finished video and the unstarted room.
        assertEquals(2, manager.getAllTasks().size());
        DownloadTask restored = listened(manager.getTaskByVideoId(101));
        // getSingleTaskList holds only the video task; the room task is not in it.
        assertEquals(Collections.singletonList(restored), manager.getSingleTaskList());
        assertEquals(TaskStatus.Finish, restored.getTaskStatus());
        assertEquals(video.getVideoFilePath(), restored.getVideoFilePath());
        assertEquals(TaskStatus.New, manager.getTaskByRoom(201, 0).getTaskStatus());
        // Asking again for a stored video gives its task back.
        assertSame(restored, videoTask());
        assertEquals(2, manager.getAllTasks().size());

        // Cleared so that only callbacks caused by deleteFiles are checked.
        events.clear();
        restored.deleteFiles();
        assertEquals(Collections.singletonList("deleted"), events);
        assertFalse(new File(restored.getVideoFilePath()).exists());
        // Subtitle files live under dl/subtitle/<video id> and are removed along with the video.
        assertFalse(new File(tmp.getRoot(), "dl/subtitle/101").exists());
        // After another restart the deleted task is gone from the store, while the room task
        // remains.
        newManager();
        assertEquals(1, manager.getAllTasks().size());
        assertEquals(null, manager.getTaskByVideoId(101));
    }

    @Test
    public void aFileTheServerLacksEndsInErrorAndARetryUsesTheFirstCdn() throws Exception {
        DownloadTask task = videoTask();
        // The task hands out this same model, so changing its url redirects the task's next
        // download.
        DownloadModel model = task.getVideoDownloadInfo();
        String url = model.url;
        model.url = url.replace("/high.mp4", "/gone.mp4");
        // With no other CDNs left the task cannot switch and must report the 404.
        model.availableCDN.clear();
        task.start();
        ServerRule.idleUntil(() -> events.contains("error 404"));
        assertEquals(TaskStatus.Error, task.getTaskStatus());
        // After the error the model's url is back to the original address, so a plain second start
        // downloads high.mp4.
        assertEquals(url, model.url);
        finish(task);
        assertArrayEquals(catalog("videos/101/high.mp4"), bytes(task.getVideoFilePath()));
    }

    @Test
    public void netReceiverReportsTheNetworkKind() {
        List<String> nets = new ArrayList<>();
        // Records each kind of callback; onNoAvailable is not expected anywhere in this sequence.
        manager.registerNetReceiver(new OnNetChangeListener() {
            public void onWifi() { nets.add("wifi"); }
            public void onMobile() { nets.add("mobile"); }
            public void onDisConnect() { nets.add("none"); }
            public void onNoAvailable() { nets.add("unavailable"); }
        });
        ConnectivityManager cm = (ConnectivityManager) env.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi, then mobile over UMTS, then no active network; the null entry is the one expected
        // to give onDisConnect.
        NetworkInfo[] infos = {
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED),
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED),
                null};
        for (NetworkInfo info : infos) {
            shadowOf(cm).setActiveNetworkInfo(info);
            env.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Delivers each broadcast to the receiver before the next network state is set.
            ShadowLooper.idleMainLooper();
        }
        manager.unregisterNetReceiver();
        // A broadcast after unregistering must add nothing, which the three-item list below
        // checks.
        env.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("wifi", "mobile", "none"), nets);
    }
}
