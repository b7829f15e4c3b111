/*
 * Holds process-wide static settings that other playback code reads, plus factory methods that
 * each build a PBRoomImpl playback room from ids and a token, from downloaded audio and video
 * models, or from m3u8 encryption info. Builder applies configuration in two ways: some setters
 * write static fields at once, while the custom domain, encryption flag and TBS switch are kept
 * until build(). build() then initializes logging, key-value storage, the optional TBS web engine,
 * Glide memory trimming and a global RxJava error handler. Call setDevelopMode before build(),
 * because build() copies IS_DEVELOP_MODE into LPLogger.enable only once.
 */
package com.baijiayun;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.log.LogUtil;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.glide.Glide;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.mocklive.PBRoomImpl;
import com.baijiayun.videoplayer.VideoCacheManager;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.QbSdk;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.HashMap;

public class BJYPlayerSDK {

    public static boolean IS_DEVELOP_MODE = false;

    /**
     * Empty by default; build() replaces it only when a non-empty custom domain was given, so an
     * empty or null domain leaves the old value.
     */
    public static String CUSTOM_DOMAIN = "";
    public static String customEnvironmentInfix = "at";
    public static String customEnvironmentSuffix = "player-service.example";
    public static String customAPIPrefix = "www";

    public static int STATIC_PPT_DEFAULT_SIZE = 1080;
    /**
     * 是否禁用ppt动画特效
     */
    public static boolean DISABLE_ANIM_PPT = false;
    public static int MAX_SUPPORT_SHAPE_APPEND_COUNT = 8000;

    public static boolean enablePlaybackUserSignal = false;

    public static boolean supportPiP = true;

    public static VideoItem.WaterMark waterMark = null;

    public static boolean isVideoList = false;

    /**
     * Defaults to true, but build() overwrites it with the Builder's flag, which is false unless
     * setEncrypt(true) was called.
     */
    public static boolean IS_ENCRYPT = true;

    @Deprecated
    public static LPConstants.LPDeployType DEPLOY_TYPE = LPConstants.LPDeployType.Product;

    /**
     * 新建一个回放课堂
     *
     * @param context          上下文
     * @param roomOrClassId    教室id（或classId）
     * @param playbackTokenOrPlayToken 该教室的播放Token roomOrClassId对应的token
     * @return 直播间对象
     */
    public static PBRoom newPlaybackRoom(Context context, long roomOrClassId, String playbackTokenOrPlayToken) {

        return new PBRoomImpl(context, roomOrClassId, playbackTokenOrPlayToken);
    }


    public static PBRoom newPlaybackRoom(Context context, long userId, long roomOrClassId, String playbackTokenOrPlayToken) {

        return new PBRoomImpl(context, userId, roomOrClassId,  playbackTokenOrPlayToken);
    }

    public static PBRoom newPlaybackRoom(Context context, long userId, long roomOrClassId, int roomType, String playToken) {

        return new PBRoomImpl(context, userId, roomOrClassId, roomType, playToken);
    }

    public static PBRoom newPlaybackRoom(Context context, DownloadModel audio, DownloadModel video) {
        return new PBRoomImpl(context, audio, video);
    }

    public static PBRoom newPlaybackRoom(Context context, String m3u8EncryptInfo, String playToken) {
        return new PBRoomImpl(context, m3u8EncryptInfo, playToken);
    }


    /**
     * Each Builder call returns the same instance for chaining; nothing takes effect through this
     * object until build(), except setters that write static fields directly.
     */
    @SuppressWarnings("unused")
    public static class Builder {
        private String customDomain = "";
        private Context applicationContext;
        private boolean isEncrypt;


        private boolean disableTbsSDK = false;

        /**
         * Keeps only the application context, so a passed Activity is not retained by the SDK's
         * long-lived callbacks.
         */
        public Builder(Context context) {
            applicationContext = context.getApplicationContext();
        }


        /**
         * 是否开发者模式，开发者模式开启LOG
         */
        public Builder setDevelopMode(boolean enableDevelopMode) {
            IS_DEVELOP_MODE = enableDevelopMode;
            return this;
        }

        /**
         * 自定义根域名
         */
        public Builder setCustomDomain(String domain) {
            customDomain = domain;
            return this;
        }

        /**
         * 是否加密
         */
        public Builder setEncrypt(boolean isEncrypt) {
            this.isEncrypt = isEncrypt;
            return this;
        }

        /**
         * Only switches the flag on; this Builder offers no way to turn it back off.
         */
        public Builder enablePlaybackUserSignal() {
            BJYPlayerSDK.enablePlaybackUserSignal = true;
            return this;
        }


        /**
         * 是否禁用 TBS SDK
         */
        public Builder disableTbsSDK(boolean disable) {
            disableTbsSDK = disable;
            return this;
        }


        /**
         * 设置视频磁盘缓存的最大存储空间
         *
         * @param maxSize 最大存储空间
         */
        public Builder setVideoMaxCacheSize(long maxSize) {
            // Written straight into VideoCacheManager's static field, so it applies even if
            // build() is never called.
            VideoCacheManager.maxCacheSize = maxSize;
            return this;
        }

        /**
         * 设置视频磁盘缓存的最大存活时间
         *
         * @param maxCacheTime 最大存活时间
         */
        public Builder setVideoMaxCacheTime(long maxCacheTime) {
            VideoCacheManager.maxCacheAge = maxCacheTime;
            return this;
        }

        /**
         * 设置视频磁盘缓存的存储路径，路径不是目录时忽略
         *
         * @param cacheFilePath cacheFilePath
         */
        public Builder setVideoCacheFilePath(String cacheFilePath) {
            // A path that is missing or is a file keeps the previous cache directory; a null path
            // throws NullPointerException from the File constructor.
            if (!new File(cacheFilePath).isDirectory()) {
                return this;
            }
            VideoCacheManager.cacheDir = cacheFilePath;
            return this;
        }

        /**
         * Steps run in order: utilities and logging first, then the domain and encryption flags,
         * then MMKV, TBS and the process-wide hooks, so later setup sees the flags already set.
         */
        public void build() {
            VideoPlayerUtils.init(applicationContext);
            LogUtil.init(applicationContext, Log.VERBOSE, false,true);
            LPLogger.enable = IS_DEVELOP_MODE;
            OkHttpClientSingleton.CODE_SUCCESS = 0;//正常成功返回码

            if (!TextUtils.isEmpty(customDomain)) {
                BJYPlayerSDK.CUSTOM_DOMAIN = customDomain;
                AliYunLogHelper.getInstance().setCustomDomain(customDomain);
            }

            IS_ENCRYPT = isEncrypt;
            // MMKV must be initialized before any MMKV instance is opened, so this runs before
            // code that reads stored settings.
            MMKV.initialize(applicationContext);


            // With TBS enabled, the X5 environment starts initializing and reports through
            // preInitCallback, and the two loader options are passed as TBS settings.
            if (!disableTbsSDK) {
                QbSdk.initX5Environment(applicationContext, preInitCallback);
                HashMap<String, Object> map = new HashMap<>(2);
                map.put("use_speedy_classloader", true);
                map.put("use_dexloader_service", true);
                QbSdk.initTbsSettings(map);
            }

            // Registered on the application context, so Glide's memory cache follows system memory
            // pressure for the whole process.
            applicationContext.registerComponentCallbacks(new ComponentCallbacks2() {
                @Override
                public void onTrimMemory(int level) {
                    // When the UI is hidden Glide drops its whole memory cache; any other level is
                    // forwarded so Glide trims in proportion.
                    if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                        Glide.get(applicationContext).clearMemory();
                    } else {
                        Glide.get(applicationContext).onTrimMemory(level);
                    }
                    LPLogger.e("glide", "onTrimMemory " + level);
                }

                @Override
                public void onConfigurationChanged(Configuration newConfig) {

                }

                @Override
                public void onLowMemory() {
                    Glide.get(applicationContext).clearMemory();
                    LPLogger.e("glide", "onLowMemory");
                }
            });

            // With a handler installed, RxJava errors that have no subscriber left to receive them
            // are logged rather than passed to the thread's uncaught exception handler.
            RxJavaPlugins.setErrorHandler(throwable -> {
                AliYunLogHelper.getInstance().addErrorLog("RxJava全局异常捕获：" + throwable.getMessage());
            });
        }
    }


    /**
     * Created when the class loads, so it exists before build() hands it to QbSdk; it only logs
     * whether the X5 view finished initializing.
     */
    private static QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished(boolean b) {
            Log.e("QbSdk", "onViewInitFinished is " + b);
        }

        @Override
        public void onCoreInitFinished() {

        }
    };

}
