/*
 * Checks that BJYPlayerSDK.Builder.build copies its settings into static fields of BJYPlayerSDK
 * and VideoCacheManager. It also checks that a second build with an empty domain or a cache path
 * that is not a folder keeps the earlier values. Because these fields are static, values set here
 * outlive the test, which is why reset runs after it.
 */
package com.baijiayun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baijiayun.videoplayer.VideoCacheManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BJYPlayerSDKTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Puts the three SDK flags back to "", true and false, so later tests in the same JVM don't
     * see the values this test set.
     */
    @After
    public void reset() {
        BJYPlayerSDK.CUSTOM_DOMAIN = "";
        BJYPlayerSDK.IS_ENCRYPT = true;
        BJYPlayerSDK.IS_DEVELOP_MODE = false;
    }

    @Test
    public void buildAppliesTheSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // TemporaryFolder creates the folder before the test and deletes it afterwards, so the
        // path exists only for this run.
        File cache = tmp.newFolder("cache");
        new BJYPlayerSDK.Builder(context)
                .setDevelopMode(true)
                .setCustomDomain("school")
                .setEncrypt(false)
                .setVideoMaxCacheSize(1234)
                .setVideoMaxCacheTime(5678)
                .setVideoCacheFilePath(cache.getPath())
                .build();
        assertTrue(BJYPlayerSDK.IS_DEVELOP_MODE);
        assertEquals("school", BJYPlayerSDK.CUSTOM_DOMAIN);
        assertFalse(BJYPlayerSDK.IS_ENCRYPT);
        assertEquals(1234, VideoCacheManager.maxCacheSize);
        assertEquals(5678, VideoCacheManager.maxCacheAge);
        // The cache directory is stored with a trailing separator, e.g. "/tmp/junit1/cache"
        // becomes "/tmp/junit1/cache/".
        assertEquals(cache.getPath() + File.separator, VideoCacheManager.cacheDir);

        // An empty domain keeps the one set before; a path that is no folder keeps the cache folder.
        new BJYPlayerSDK.Builder(context).setCustomDomain("").setEncrypt(true)
                .setVideoCacheFilePath(new File(cache, "missing").getPath()).build();
        assertEquals("school", BJYPlayerSDK.CUSTOM_DOMAIN);
        // The second build still applies the settings it is given, since setEncrypt(true) takes
        // effect.
        assertTrue(BJYPlayerSDK.IS_ENCRYPT);
        assertEquals(cache.getPath() + File.separator, VideoCacheManager.cacheDir);
    }
}
