/*
 * Drives the SDK end to end in one Robolectric test and asserts nothing: it only prints what the
 * listeners report. run starts an ApiServer on the catalog folder, points the SDK at it and builds
 * it, and only then plays a video, replays a class and downloads a video, in that order. Each step
 * gets its players from newPlayer and moves time forward with runFor, which is the only thing that
 * lets queued main-thread work and callbacks run. The server is stopped in finally, even when a
 * step throws.
 */
package com.baijiayun.example;

import android.app.Application;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.download.DownloadListener;
import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.DownloadTask;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.network.HttpException;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.stubs.server.ApiServer;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The SDK as an app uses it: play a video by id and token, replay a class with its chat and
 * slides, download a video and play it offline. Robolectric is the Android device here, and the
 * API server stand-in (stubs/) serves the catalog in src/test/resources/catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerSdkExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // If the javax.net.ssl.trustStore property is unset, new File(null) throws
        // NullPointerException before the server starts.
        ApiServer server = new ApiServer(new File("src/test/resources/catalog"),
                new File(System.getProperty("javax.net.ssl.trustStore"))).start();
        // Combines ApiServer.DOMAIN with the port the server listens on, e.g. port 8443 gives
        // DOMAIN + ":8443".
        BJYPlayerSDK.customEnvironmentSuffix = ApiServer.DOMAIN + ":" + server.getPort();
        // Leaves BJYPlayerSDK.IS_ENCRYPT false, the same effect BJYPlayerSDKTest checks.
        new BJYPlayerSDK.Builder(app).setEncrypt(false).build();
        try {
            playVideo();
            replayClass();
            downloadAndPlayOffline();
        } finally {
            server.stop();
        }
    }

    private void playVideo() {
        IBJYVideoPlayer player = newPlayer();
        player.addOnPlayingTimeChangeListener((position, duration) ->
                System.out.println("video: " + position + " of " + duration + " s"));
        // Id 101 with "token-101" is the same pair that PlayerDataLoaderTest loads successfully.
        player.setupOnlineVideoWithId(101, "token-101");
        player.play();
        runFor(3000);
        // The video info can still be null when loading has not finished within the 3 s or has
        // failed, so the print is guarded.
        if (player.getVideoInfo() != null) {
            System.out.println("video: \"" + player.getVideoInfo().getVideoTitle() + "\", "
                    + player.getDuration() + " s, definitions "
                    + player.getVideoInfo().getSupportedDefinitionList());
        }
        player.release();
    }

    private void replayClass() {
        IBJYVideoPlayer player = newPlayer();
        PBRoom room = BJYPlayerSDK.newPlaybackRoom(app, 201, "token-201");
        room.bindPlayer(player);
        // A second player from newPlayer, with its own view and error listener, is bound as the
        // cloud video player.
        room.bindCloudVideoPlayer(newPlayer());
        room.enterRoom(new LPLaunchListener() {
            public void onLaunchSteps(int step, int totalSteps) { }

            public void onLaunchError(LPError error) {
                System.out.println("room: error " + error.getCode() + " " + error.getMessage());
            }

            // The chat and slide subscriptions are made only here, from the room passed in after a
            // successful launch.
            public void onLaunchSuccess(PBRoom room) {
                System.out.println("room: entered");
                room.getChatVM().getObservableOfMessageReceived().subscribe(messages -> messages.forEach(m ->
                        System.out.println("chat: " + m.getFrom().getType() + " " + m.getFrom().getUserId() + ": " + m.getContent())));
                room.getDocListVM().getObservableOfDocPageIndex().subscribe(page ->
                        System.out.println("slides: page " + (page.page + 1) + " of " + page.docId));
            }
        });
        // Entering the room gets 1 s of looper time before playback starts, then 10 s for chat and
        // slide events to arrive.
        runFor(1000);
        player.play();
        runFor(10000);
        room.quitRoom();
    }

    private void downloadAndPlayOffline() {
        DownloadManager manager = DownloadManager.getInstance(app);
        // The target folder is set before download info is loaded and before the task is created.
        manager.setTargetFolder(new File(app.getFilesDir(), "downloads").getPath());
        manager.loadDownloadInfo(false);
        manager.newVideoDownloadTask("lesson", 101, "token-101", "user-1").subscribe(task -> {
            task.setDownloadListener(new DownloadListener() {
                public void onProgress(DownloadTask t) { }

                public void onError(DownloadTask t, HttpException e) {
                    System.out.println("download: error " + e.getCode() + " " + e.getMessage());
                }

                public void onPaused(DownloadTask t) { }

                public void onStarted(DownloadTask t) {
                    System.out.println("download: started");
                }

                public void onFinish(DownloadTask t) {
                    System.out.println("download: finished " + t.getVideoFilePath());
                    IBJYVideoPlayer player = newPlayer();
                    player.addOnPlayingTimeChangeListener((position, duration) ->
                            System.out.println("offline: " + position + " of " + duration + " s"));
                    // The offline player is built inside onFinish from the finished task's
                    // download info, so it only exists if the download completes.
                    player.setupLocalVideoWithDownloadModel(t.getVideoDownloadInfo());
                }

                public void onDeleted(DownloadTask t) { }
            });
            // The listener is set before start, so onStarted and later events reach it.
            task.start();
        }, error -> System.out.println("download: error " + error.getMessage()));
        // Only callbacks that arrive within these 5 s of looper time are seen, because run goes on
        // to stop the server afterwards.
        runFor(5000);
    }

    private IBJYVideoPlayer newPlayer() {
        IBJYVideoPlayer player = new VideoPlayerFactory.Builder().setContext(app).build();
        player.bindPlayerView(new BJYPlayerView(app, null));
        player.addOnPlayerErrorListener(error -> System.out.println("player: error " + error.getMessage()));
        return player;
    }

    /** Lets the device run for a while: the main thread's messages and the players' clocks. */
    private static void runFor(long millis) {
        // Each pass sleeps 20 ms and then advances the main looper clock by 100 ms, running the
        // tasks that come due. E.g. runFor(3000) makes 30 passes: about 600 ms of real waiting and
        // 3000 ms of looper time.
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once, with less looper time advanced than asked
                // for.
                return;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
