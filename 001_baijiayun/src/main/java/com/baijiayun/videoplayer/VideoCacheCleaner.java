/*
 * Keeps a database index of cached video files and trims it by age and total size. saveCacheEntry
 * records or refreshes an entry and then calls trimCache, which drops entries older than
 * maxCacheAge, entries whose video file is gone, and entries that would push the running total
 * past maxCacheSize. cleanFiles then deletes every file under cacheDirectory that no surviving
 * entry names. cacheDirectory is set on the first saveCacheEntry, and trimCache relies on it being
 * set.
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

/**
 * 默认情况下，这个文件清理的最大限制为1GB，保持时间最多为7天
 */
public class VideoCacheCleaner {

    /**
     * 1000*1024*1024 = 1048576000 bytes, which still fits in int arithmetic.
     */
    public static long maxCacheSize = 1000 * 1024 * 1024;//默认最大视频缓存占用空间
    /**
     * 1000*60*60*24*7 = 604800000 ms, also within int range.
     */
    public static long maxCacheAge = 1000 * 60 * 60 * 24 * 7; //默认一个视频缓存保留7天
    public static String cacheDirectory;

    public static void saveCacheEntry(Context context, String videoId, String path, String keyFile) {
        if (TextUtils.isEmpty(cacheDirectory)) {
            // Only the first call sets the directory; later calls keep it.
            cacheDirectory = context.getExternalCacheDir() + "/video_cache/";
        }
        long availableSize = SDCardUtils.getAvailableSize(context.getExternalCacheDir().getPath());
        if (availableSize != 0) {
            // 取1/10，理论上只会存一个视频
            long maxSize = availableSize / 10;
            // Being static, the cap only ever shrinks: 5 GB free gives 500 MB, and a later call
            // with more free space cannot raise it again.
            maxCacheSize = Math.min(maxCacheSize, maxSize);
        }
        // 插入数据到数据库，删除旧的数据以及文件
        VideoCacheEntity entity = VideoDatabase.getInstance(context).getVideoCacheDao().getByKey(videoId);
        if (entity == null) {
            entity = new VideoCacheEntity();
        }
        entity.cacheKey = videoId;
        entity.videoPath = path;
        entity.indexPath = keyFile;
        entity.timestamp = System.currentTimeMillis();
        VideoDatabase.getInstance(context).getVideoCacheDao().insert(entity);
        trimCache(context);
    }

    /**
     * Removes the row and then both files it names; an unknown videoId does nothing.
     */
    public static void deleteCacheEntry(Context context, String videoId) {
        VideoCacheEntity entity = VideoDatabase.getInstance(context).getVideoCacheDao().getByKey(videoId);
        if (entity != null) {
            VideoDatabase.getInstance(context).getVideoCacheDao().delete(entity);
            FileUtils.safeDeleteFile(new File(entity.videoPath));
            FileUtils.safeDeleteFile(new File(entity.indexPath));
        }
    }

    public static void trimCache(Context context) {
        List<VideoCacheEntity> entities = VideoDatabase.getInstance(context).getVideoCacheDao().getAll();
        if (entities.isEmpty()) {
            return;
        }
        Iterator<VideoCacheEntity> iterator = entities.iterator();
        long allVideoTotalSize = 0L;
        long now = System.currentTimeMillis();
        while (iterator.hasNext()) {
            VideoCacheEntity entity = iterator.next();
            if (now - entity.timestamp > maxCacheAge) {
                VideoDatabase.getInstance(context).getVideoCacheDao().delete(entity);
                iterator.remove();
                continue;
            }

            boolean update = false;
            // A size of 0 means not yet measured; the file length is stored once so later trims
            // skip the file system.
            if (entity.fileSize == 0L) {
                File file = new File(entity.videoPath);
                if (file.exists()) {
                    entity.fileSize = file.length();
                    update = true;
                } else {
                    VideoDatabase.getInstance(context).getVideoCacheDao().delete(entity);
                    iterator.remove();
                }
            }
            // Entries are kept in getAll order until the cap is reached; a later, smaller entry
            // can still fit because the loop does not stop.
            if (allVideoTotalSize + entity.fileSize > maxCacheSize) {
                VideoDatabase.getInstance(context).getVideoCacheDao().delete(entity);
                iterator.remove();
                continue;
            }
            if (update) {
                VideoDatabase.getInstance(context).getVideoCacheDao().insert(entity);
            }
            // Only entries that are kept add to the total, so one oversized entry does not block
            // later ones.
            allVideoTotalSize += entity.fileSize;
        }
        // The pruned list is passed on, so files of entries dropped above are deleted from disk
        // here.
        cleanFiles(new File(cacheDirectory), entities);
    }

    /**
     * Walks the tree recursively and deletes untracked files only; directories themselves stay.
     */
    public static void cleanFiles(File f, List<VideoCacheEntity> entities) {
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File file : files) cleanFiles(file, entities);
                }
            } else {
                if (!isFileInCache(f, entities)) {
                    //文件经检测没有被保存至本地，无用文件删除
                    f.delete();
                }
            }
        }
    }

    /**
     * Matches exact absolute paths, so stored videoPath and indexPath values must be absolute and
     * in the same form as File.getAbsolutePath().
     */
    public static boolean isFileInCache(File file, List<VideoCacheEntity> entities) {
        for (VideoCacheEntity item : entities) {
            if (file.getAbsolutePath().equals(item.videoPath) || file.getAbsolutePath().equals(item.indexPath)) {
                return true;
            }
        }
        return false;
    }
}
