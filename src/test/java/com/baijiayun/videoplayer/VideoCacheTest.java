/*
 * Checks the video cache against a fake server under Robolectric: online playback must record its
 * cached file in the database and copy the served bytes into the configured folder, and each save
 * must trim entries by age and total size and delete files that no entry tracks. The cache keeps
 * its state in static fields of VideoDatabase and VideoCacheManager, so tearDown restores them and
 * setUp runs it before building the SDK with a fresh folder. Every database call goes through
 * onDb, which runs it on one background thread and waits for the result.
 */
package com.baijiayun.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.ServerRule;
import com.baijiayun.videoplayer.cache.VideoDatabase;
import com.baijiayun.videoplayer.player.PlayerStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
    @Rule
    public ServerRule env = new ServerRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /** Room refuses queries on the main thread. */
    private final ExecutorService db = Executors.newSingleThreadExecutor();
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Resetting first means a test starts from the default limits and no open database, even
        // when something before it changed them.
        tearDown();
        dir = tmp.newFolder("cache");
        // An existing folder, given as apps give folders: with no separator at the end.
        new BJYPlayerSDK.Builder(env.context).setVideoCacheFilePath(dir.getPath()).build();
    }

    /** The defaults, and a database of the next test's app. */
    @After
    public void tearDown() {
        VideoDatabase.instance = null;
        VideoCacheManager.cacheDir = null;
        // 1024 × 1024 × 1000 = 1,048,576,000, still below the int limit.
        VideoCacheManager.maxCacheSize = 1024 * 1024 * 1000;
        // 1000 × 60 × 60 × 24 × 7 = 604,800,000, the milliseconds in seven days, also below the
        // int limit.
        VideoCacheManager.maxCacheAge = 1000 * 60 * 60 * 24 * 7;
    }

    private <T> T onDb(Callable<T> call) throws Exception {
        return db.submit(call).get();
    }

    private List<VideoCacheEntity> entries() throws Exception {
        return onDb(() -> VideoDatabase.getInstance(env.context).getVideoCacheDao().getAll());
    }

    private List<String> keys() throws Exception {
        List<String> keys = new ArrayList<>();
        for (VideoCacheEntity e : entries()) {
            keys.add(e.cacheKey);
        }
        return keys;
    }

    @Test
    public void playingOnlineRecordsTheCachedFile() throws Exception {
        IBJYVideoPlayer player = new VideoPlayerFactory.Builder().setContext(env.context).build();
        player.bindPlayerView(VideoPlayerFactory.createPlayerView(env.context));
        entries(); // the database is open already, as in an app after its first video
        player.setupOnlineVideoWithId(101, "token-101");
        ServerRule.idleUntil(() -> player.getPlayerStatus() == PlayerStatus.STATE_STARTED);
        ServerRule.idleUntil(() -> entries().size() == 1);
        VideoCacheEntity entity = entries().get(0);
        // For a folder "/tmp/x/cache" and key "k" the expected path is "/tmp/x/cache/k.v", so this
        // checks that the SDK adds the separator that setUp left off.
        assertEquals(dir.getPath() + "/" + entity.cacheKey + ".v", entity.videoPath);
        assertArrayEquals(Files.readAllBytes(new File("src/test/resources/catalog/videos/101/high.mp4").toPath()),
                Files.readAllBytes(new File(entity.videoPath).toPath()));
        player.release();
    }

    private String file(String name, int size) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[size]);
        return file.getPath();
    }

    private void save(String key) throws Exception {
        // The pause makes each save later than the one before, which the newest-first order of
        // entries depends on.
        Thread.sleep(5);
        onDb(() -> {
            VideoCacheManager.saveVideo(env.context, key, file(key + ".v", 100), file(key + ".i", 10));
            return null;
        });
    }

    @Test
    public void trimDropsExpiredAndOverQuotaEntriesAndUntrackedFiles() throws Exception {
        new BJYPlayerSDK.Builder(env.context).setVideoMaxCacheTime(300).setVideoMaxCacheSize(200).build();
        file("stray.v", 5);
        save("a");
        // 400 ms is past the 300 set above, so "a" has expired by the time the later saves trim.
        Thread.sleep(400);
        save("b");
        save("c");
        save("d");
        // Newest first: d and c fill the quota exactly, b is over it, a is too old.
        assertEquals(Arrays.asList("d", "c"), keys());
        // a's and b's files went with their rows, and stray.v is gone as well.
        assertEquals(Arrays.asList("c.i", "c.v", "d.i", "d.v"), sorted(dir));

        onDb(() -> {
            VideoCacheManager.removeVideo(env.context, "c");
            return null;
        });
        assertEquals(Arrays.asList("d"), keys());
        assertEquals(Arrays.asList("d.i", "d.v"), sorted(dir));
    }

    private static List<String> sorted(File dir) {
        String[] names = dir.list();
        // File.list gives names in no set order, so they are sorted before being compared with a
        // fixed list.
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
