package com.baijiayun;

import android.content.Context;

import com.baijiayun.playback.dataloader.PlayerDataLoader;
import com.baijiayun.stubs.server.ApiServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the API server stand-in on the test catalog, points the SDK's domain settings at it and
 * builds the SDK as an app does; stops it and resets the SDK's settings after the test.
 */
public class ServerRule extends ExternalResource {
    public ApiServer server;
    public Context context;

    @Override
    protected void before() throws Throwable {
        context = RuntimeEnvironment.getApplication();
        server = new ApiServer(new File("src/test/resources/catalog"),
                new File(System.getProperty("javax.net.ssl.trustStore"))).start();
        BJYPlayerSDK.customEnvironmentSuffix = ApiServer.DOMAIN + ":" + server.getPort();
        new BJYPlayerSDK.Builder(context).setDevelopMode(true).build();
    }

    /** Runs the main looper (where the SDK delivers its results) until the condition holds. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for an observer to end, running the main looper meanwhile. */
    public static <T> io.reactivex.observers.TestObserver<T> await(io.reactivex.observers.TestObserver<T> observer) throws Exception {
        idleUntil(() -> observer.isTerminated());
        return observer;
    }

    @Override
    protected void after() {
        PlayerDataLoader.getInstance(context).destroy();
        server.stop();
        BJYPlayerSDK.customEnvironmentSuffix = "baijiayun.com";
        BJYPlayerSDK.CUSTOM_DOMAIN = "";
    }
}
