/*
 * Loads play info through PlayerDataLoader from the server that ServerRule provides, once with the
 * right token and once with a wrong one. A separate test checks that VideoPlayerUtils.md5 keeps
 * leading zeros.
 */
package com.baijiayun;

import static org.junit.Assert.assertEquals;

import com.baijiayun.network.HttpException;
import com.baijiayun.playback.dataloader.PlayerDataLoader;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerDataLoaderTest {
    @Rule
    public ServerRule env = new ServerRule();

    @Test
    public void loadsPlayInfoByIdAndToken() throws Exception {
        // test() subscribes a TestObserver, which goes to ServerRule.await, and values().get(0)
        // takes the first item emitted.
        VideoItem item = ServerRule.await(PlayerDataLoader.getInstance(env.context)
                .getLoadVideoInfoObservable(101, "token-101", null).test()).values().get(0);
        assertEquals("Sample video", item.videoInfo.title);
        assertEquals(10, item.duration);
    }

    @Test
    public void wrongTokenEndsInTheTokenError() throws Exception {
        // The stream must end with an HttpException whose getCode() is 5101, not with another
        // exception type or another code.
        ServerRule.await(PlayerDataLoader.getInstance(env.context)
                .getLoadVideoInfoObservable(101, "wrong", null).test()).assertError(e -> e instanceof HttpException && ((HttpException) e).getCode() == 5101);
    }

    @Test
    public void logUploadTokenHashKeepsLeadingZeros() {
        // The MD5 of "a" begins with a zero digit.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", VideoPlayerUtils.md5("a"));
    }
}
