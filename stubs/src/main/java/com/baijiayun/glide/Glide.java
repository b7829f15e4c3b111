// Stand-in for the maker's image loader (outside library, a repackaged image-loading library).
// Fetches an image from a URL with OkHttp or from a file (path or file: URL) on a worker thread,
// decodes it with BitmapFactory, keeps it in a memory cache and hands it to the target on the
// main thread.
package com.baijiayun.glide;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.glide.request.target.Target;
import com.baijiayun.network.OkHttpClientSingleton;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * Keeps one loader for the whole process and never reads the context given to get or with, unlike
 * the library, where with binds its RequestManager to the lifecycle of the given activity or
 * fragment so that its requests pause and clear with it. The memory cache here is sized at an
 * eighth of the heap, whereas the library sizes its cache from the screen. Decoding reads the
 * whole picture, and with no disk cache, a file or URL is read again once its bitmap leaves
 * memory.
 */
public class Glide {
    private static volatile Glide glide;
    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getByteCount());
                }
            };
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    /** The latest request of each target; a result is delivered only to its own request. */
    private final Map<Target<?>, Object> requests = new WeakHashMap<>();
    private final RequestManager requestManager = new RequestManager(this);

    public static Glide get(Context context) {
        if (glide == null) {
            synchronized (Glide.class) {
                if (glide == null) {
                    glide = new Glide();
                }
            }
        }
        return glide;
    }

    public static RequestManager with(Context context) {
        return get(context).requestManager;
    }

    public static RequestManager with(View view) {
        return with(view.getContext());
    }

    public void clearMemory() {
        memoryCache.evictAll();
    }

    public void onTrimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            clearMemory();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            memoryCache.trimToSize(memoryCache.maxSize() / 2);
        }
    }

    @SuppressWarnings("unchecked")
    void load(final String model, final Target<?> target) {
        final Object request = new Object();
        synchronized (requests) {
            requests.put(target, request);
        }
        executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = model == null ? null : fetch(model);
            } catch (Exception e) {
                LPLogger.e("Glide", "load failed " + model + ": " + e);
            }
            final Bitmap result = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (requests) {
                    if (requests.get(target) != request) {
                        return;
                    }
                }
                if (result != null) {
                    ((Target<Bitmap>) target).onResourceReady(result, null);
                } else {
                    target.onLoadFailed(null);
                }
            });
        });
    }

    void clear(Target<?> target) {
        Object request;
        synchronized (requests) {
            request = requests.remove(target);
        }
        if (request != null) {
            target.onLoadCleared(null);
        }
    }

    private Bitmap fetch(String model) throws IOException {
        Bitmap bitmap = memoryCache.get(model);
        if (bitmap != null) {
            return bitmap;
        }
        byte[] bytes;
        if (model.startsWith("http://") || model.startsWith("https://")) {
            Request request = new Request.Builder().url(model).build();
            try (Response response = OkHttpClientSingleton.getInstance().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code());
                }
                bytes = response.body().bytes();
            }
        } else {
            String path = model.startsWith("file:") ? Uri.parse(model).getPath() : model;
            try (BufferedSource source = Okio.buffer(Okio.source(new File(path)))) {
                bytes = source.readByteArray();
            }
        }
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("not a decodable image");
        }
        memoryCache.put(model, bitmap);
        return bitmap;
    }
}
