/*
 * Keeps cached video and index files within a size and age budget, tracking each saved pair as a
 * row in video_cache_table. saveVideo fixes cacheDir, may lower the size cap, upserts the row with
 * a fresh timestamp and runs trimCache. trimCache drops rows that are expired, missing or over
 * quota, then hands the survivors to trimFiles. trimFiles deletes every file under cacheDir that
 * no survivor points to. All settings are static and shared across the process.
 */
package com.baijiayun.videoplayer;

import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.bjyutils.SDCardUtils;
import com.baijiayun.livebase.utils.FileUtils;
import com.baijiayun.videoplayer.cache.VideoDatabase;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class VideoCacheManager {
    /**
     * 1024 * 1024 * 1000 = 1,048,576,000 bytes; saveVideo can lower this cap but never raises it
     * again.
     */
    public static long maxCacheSize = 1024 * 1024 * 1000;
    /**
     * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, seven days; the product fits in int.
     */
    public static long maxCacheAge = 1000 * 60 * 60 * 24 * 7;
    /**
     * Must be set before trimCache reaches its file sweep, since new File(null) throws; saveVideo
     * sets it on first use.
     */
    public static String cacheDir;

    public static void saveVideo(Context context, String key, String videoPath, String indexPath) {
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = context.getExternalCacheDir() + "/video_cache/";
        }
        // The cap drops to a tenth of free space when that is smaller, e.g. 5,000,000,000 bytes
        // free gives 500,000,000. A reported size of 0 leaves the cap unchanged.
        long availableSize = SDCardUtils.getAvailableSize(context.getExternalCacheDir().getPath());
        if (availableSize != 0) {
            maxCacheSize = Math.min(maxCacheSize, availableSize / 10);
        }

        // Reusing the stored row keeps its id, so the insert below writes the same _id and
        // replaces that row.
        VideoCacheEntity entity = VideoDatabase.getInstance(context).getVideoCacheDao().getByKey(key);
        if (null == entity) {
            entity = new VideoCacheEntity();
        }
        entity.cacheKey = key;
        entity.videoPath = videoPath;
        entity.indexPath = indexPath;
        entity.timestamp = System.currentTimeMillis();
        VideoDatabase.getInstance(context).getVideoCacheDao().insert(entity);
        trimCache(context);
    }

    public static void removeVideo(Context context, String key) {
        VideoCacheEntity entity = VideoDatabase.getInstance(context).getVideoCacheDao().getByKey(key);
        if (null != entity) {
            VideoDatabase.getInstance(context).getVideoCacheDao().delete(entity);
            FileUtils.safeDeleteFile(new File(entity.videoPath));
            FileUtils.safeDeleteFile(new File(entity.indexPath));
        }
    }

    // drops expired, missing and over-quota entries (newest kept first), then deletes untracked files
    public static void trimCache(Context context) {
        List<VideoCacheEntity> entities = VideoDatabase.getInstance(context).getVideoCacheDao().getAll();
        if (entities.isEmpty()) {
            return;
        }
        long currentSize = 0;
        long currentTime = System.currentTimeMillis();
        // getAll lists newest first, so recent entries claim the quota first. With a 1,000 MB cap
        // and sizes 600, 300 and 200 MB, newest to oldest, the first two are kept (900) and the
        // third is dropped, since 1,100 exceeds the cap.
        Iterator<VideoCacheEntity> iterator = entities.iterator();
        while (iterator.hasNext()) {
            VideoCacheEntity entity = iterator.next();
            if (currentTime - entity.timestamp > maxCacheAge) {
                VideoDatabase.getInstance(context).getVideoCacheDao().delete(entity);
                iterator.remove();
                continue;
            }
            boolean needReupdate = false;
            // A size of 0 means the entry is unmeasured. It is taken from the video file only, and
            // written back further down if the entry passes the quota check.
            if (entity.fileSize == 0) {
                File file = new File(entity.videoPath);
                if (file.exists()) {
                    entity.fileSize = file.length();
                    needReupdate = true;
                } else {
                    VideoDatabase.getInstance(context).getVideoCacheDao().delete(entity);
                    iterator.remove();
                }
            }
            // An overflowing entry is removed, but the loop goes on, so a smaller older entry can
            // still fit in the remaining room.
            if (currentSize + entity.fileSize > maxCacheSize) {
                VideoDatabase.getInstance(context).getVideoCacheDao().delete(entity);
                iterator.remove();
                continue;
            }
            if (needReupdate) {
                VideoDatabase.getInstance(context).getVideoCacheDao().insert(entity);
            }
            currentSize += entity.fileSize;
        }

        File cacheFileDirectory = new File(VideoCacheManager.cacheDir);
        // Only survivors remain in entities, so the sweep deletes the files of every row dropped
        // above, along with any stray file.
        trimFiles(cacheFileDirectory, entities);
    }


    /**
     * Recurses into subdirectories and deletes each regular file that no entry references;
     * directories themselves are kept. A missing path is ignored, and a null listFiles result
     * skips that directory.
     */
    public static void trimFiles(File folder, List<VideoCacheEntity> entities) {
        if (folder.exists()) {
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        trimFiles(file, entities);
                    }
                }
            } else {
                if (!VideoCacheManager.isCachedFile(folder, entities)) {
                    folder.delete();
                }
            }
        }
    }


    /**
     * Compares absolute path strings exactly against both stored paths, so a path stored in
     * another form does not match; every file scans the whole list.
     */
    public static boolean isCachedFile(File file, List<VideoCacheEntity> entities) {
        for (VideoCacheEntity entity : entities) {
            if (file.getAbsolutePath().equals(entity.videoPath) || file.getAbsolutePath().equals(entity.indexPath)) {
                return true;
            }
        }
        return false;
    }

}
