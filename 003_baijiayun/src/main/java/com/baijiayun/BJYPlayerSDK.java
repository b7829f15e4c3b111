/*
 * Holds process-wide SDK settings in public static fields and creates playback rooms. The nested
 * Builder gathers options: develop mode and playback user signal are written to the static fields
 * as soon as they are set, while domain and encryption wait for build(). build() starts the
 * utility, logging and MMKV storage layers, copies its settings into the static fields, and
 * registers callbacks that free Glide's memory cache under memory pressure. It also installs a
 * global RxJava error handler that forwards error messages to the AliYun log helper. The
 * newPlaybackRoom overloads each wrap one PBRoomImpl constructor.
 */
package com.baijiayun;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.log.LogUtil;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.glide.Glide;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.mocklive.PBRoomImpl;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;
import com.tencent.mmkv.MMKV;

import io.reactivex.plugins.RxJavaPlugins;

public class BJYPlayerSDK {

    /**
     * Read by build() into LPLogger.enable, so setDevelopMode must be called before build() to
     * turn logging on.
     */
    public static boolean IS_DEVELOP_MODE = false;
    /**
     * Replaced only when build() receives a non-empty domain; otherwise it keeps this empty
     * default.
     */
    public static String CUSTOM_DOMAIN = "";
    public static String customEnvironmentInfix = "at";
    public static String customEnvironmentSuffix = "baijiayun.com";
    public static String customAPIPrefix = "www";
    /**
     * Defaults to true, but build() always overwrites it with the Builder's isEncrypt, which
     * starts false, so after build() it is false unless setEncrypt(true) was called.
     */
    public static boolean IS_ENCRYPT = true;
    @Deprecated
    public static LPConstants.LPDeployType DEPLOY_TYPE = LPConstants.LPDeployType.Product;

    public static int STATIC_PPT_DEFAULT_SIZE = 1080;//静态ppt默认宽度
    public static boolean DISABLE_ANIM_PPT = false;

    public static int MAX_SUPPORT_SHAPE_APPEND_COUNT = 8000;


    public static VideoItem.WaterMark waterMark;

    /**
     * 是否支持画中画功能
     */
    public static boolean supportPiP = true;

    public static class Builder {

        /**
         * The constructor keeps only the application context, so the memory callbacks registered
         * in build() do not retain an Activity passed in.
         */
        private Context applicationContext;
        private boolean isEncrypt;
        private String customDomain = "";
        private boolean disableTbsSDK = false;

        public Builder(Context context) {
            applicationContext = context.getApplicationContext();
        }

        /**
         * Unlike setCustomDomain and setEncrypt, this writes the static field at once instead of
         * waiting for build().
         */
        public Builder setDevelopMode(boolean isDev) {
            BJYPlayerSDK.IS_DEVELOP_MODE = isDev;
            return this;
        }

        /**
         * 设置自定义域名
         */
        public Builder setCustomDomain(String customDomain) {
            this.customDomain = customDomain;
            return this;
        }

        /**
         * 设置是否加密
         */
        public Builder setEncrypt(boolean isEncrypt) {
            this.isEncrypt = isEncrypt;
            return this;
        }

        /**
         * 是否支持回放用户标记跳转，默认不支持。
         */
        public Builder enablePlaybackUserSignal() {
            // Also takes effect on the static field immediately, whether or not build() is ever
            // called.
            BJYPlayerSDK.enablePlaybackUserSignal = true;
            return this;
        }

        public Builder disableTbsSDK(boolean flag) {
            disableTbsSDK = flag;
            return this;
        }

        public void build() {
            VideoPlayerUtils.init(applicationContext);
            LogUtil.init(applicationContext, 2, false, true);
            LPLogger.enable = IS_DEVELOP_MODE;
            OkHttpClientSingleton.CODE_SUCCESS = 0;
            // TextUtils.isEmpty is true for null as well as "", so either leaves CUSTOM_DOMAIN and
            // the log helper's domain unchanged.
            if (!TextUtils.isEmpty(customDomain)) {
                CUSTOM_DOMAIN = customDomain;
                AliYunLogHelper.getInstance().setCustomDomain(customDomain);
            }
            IS_ENCRYPT = isEncrypt;
            // MMKV must be initialized once before any MMKV instance is opened.
            MMKV.initialize(applicationContext);
            // A new listener is registered on every build() call, so building twice makes each
            // trim or low-memory event clear Glide twice.
            applicationContext.registerComponentCallbacks(new ComponentCallbacks2() {
                @Override
                public void onTrimMemory(int level) {
                    //用户点击home键切到后台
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
            // Replaces any RxJava error handler set before; undeliverable errors are then only
            // logged by message instead of being rethrown to crash the app.
            RxJavaPlugins.setErrorHandler(throwable -> {
                AliYunLogHelper.getInstance().addErrorLog("RxJava全局异常捕获：" + throwable.getMessage());
            });
        }

    }


    /**
     * 用来直接创建直播回放房间对象
     *
     * @param context  当前上下文
     * @param roomId   回放房间id
     * @param token    回放房间token
     */
    public static PBRoom newPlaybackRoom(Context context, long roomId, String token) {
        // Each overload differs only in which identifiers it passes to the matching PBRoomImpl
        // constructor.
        return new PBRoomImpl(context, roomId, token);
    }
    /**用来直接创建直播回放房间对象*/
    public static PBRoom newPlaybackRoom(Context context, String fileSecureUri, String key) {
        return new PBRoomImpl(context, fileSecureUri, key);
    }

    /**
     * 用来直接创建直播回放房间对象
     *
     * @param context       当前上下文
     * @param roomId        课节id
     * @param liveId        回放课节id
     * @param token         回放token
     */
    public static PBRoom newPlaybackRoom(Context context, long roomId, long liveId, String token) {
        return new PBRoomImpl(context, roomId, liveId, token);
    }

    /**
     * 用来直接创建直播回放房间对象(多课节id)
     * 1. 一次课 多个课节
     * 2. 多次课 一个课节（每次课一个课节）
     *
     * @param context       当前上下文
     * @param roomId        课节id
     * @param session       回放课节id
     * @param lessonId      课堂id
     * @param token         回放token
     * @return PBRoom
     */
    public static PBRoom newPlaybackRoom(Context context, long roomId, long session, int lessonId, String token) {
        return new PBRoomImpl(context, roomId, session, lessonId, token);
    }

    /**
     * 用来直接创建直播回放房间对象(多课节Id)
     * 1. 多次课 多个课节（每次课一个或多个课节）
     *
     * @param context       当前上下文
     */
    public static PBRoom newPlaybackRoom(Context context, DownloadModel sessionDownloadModel, DownloadModel videoDownloadModel) {
        return new PBRoomImpl(context, sessionDownloadModel, videoDownloadModel);
    }

    /**
     * Stays false unless Builder.enablePlaybackUserSignal() is called.
     */
    public static boolean enablePlaybackUserSignal = false;

}
