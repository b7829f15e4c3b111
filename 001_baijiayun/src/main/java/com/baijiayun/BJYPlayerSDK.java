/*
 * Holds the player SDK's global settings as public static fields, creates playback rooms through
 * factory overloads, and sets up shared services through the nested Builder. Callers configure a
 * Builder made from any Context and then call build(), which starts utilities, logging, MMKV
 * storage, optional X5 web-core setup, Glide memory trimming and a global RxJava error handler.
 * Some builder setters write static fields at once while others are only applied inside build(). A
 * builder dropped before build() can therefore still have changed develop mode, the playback user
 * signal flag and the video cache settings.
 */
package com.baijiayun;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.log.LogUtil;
import com.baijiayun.constant.VideoDefinition;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BJYPlayerSDK {
  /**
   * 是否开启debug模式
   */
  public static boolean IS_DEVELOP_MODE = false;
  /**
   * Set to true only by Builder.enablePlaybackUserSignal(); nothing here ever sets it back to
   * false.
   */
  public static boolean enablePlaybackUserSignal;
  /**
   * Written by build() only when the builder holds a non-empty domain, so an empty or unset
   * builder value leaves the earlier value in place.
   */
  public static String CUSTOM_DOMAIN = "";

  public static String customEnvironmentInfix = "at";
  public static String customEnvironmentSuffix = "baijiayun.com";
  public static String customAPIPrefix = "www";

  /**
   * 是否加密
   */
  public static boolean IS_ENCRYPT = true;

  /**
   * 回放静态 ppt 默认尺寸
   */
  public static int STATIC_PPT_DEFAULT_SIZE = 1080;
  /**
   * 是否关闭PPT动画
   */
  public static boolean DISABLE_ANIM_PPT = false;
  /**
   * 设定支持最大追加形状数为8000
   */
  public static int MAX_SUPPORT_SHAPE_APPEND_COUNT = 8000;

  /**
   * 是否支持小窗播放，默认支持
   */
  public static boolean supportPiP = true;

  /**
   * 全局播放水印
   */
  public static VideoItem.WaterMark waterMark;

  public static boolean isVideoList = false;

  /**
   * 是否开启字幕阴影
   */
  public static boolean enableSubtitleShadow = true;

  /**
   * 字幕前景色
   */
  public static int subtitleForegroundColor = Color.WHITE;

  /**
   * Boxed, like enableScreenRecording below, so it stays null until assigned and can carry a third
   * state besides true and false.
   */
  public static Boolean enableScreenshot;

  public static Boolean enableScreenRecording;

  /**
   * 未知错误
   */
  public static String bjyUnknownError = "";
  /**
   * 未知错误
   */
  public static String bjyVideoUnknownError = "";
  /**
   * 播放失败
   */
  public static String bjyVideoPlayError = "";
  /**
   * 播放地址错误
   */
  public static String bjyVideoUrlError = "";
  /**
   * token解析错误
   */
  public static String bjyTokenInvalidError = "";

  /**
   * 默认错误类型
   */
  public static String bjyDefaultError = "";

  /**
   * 播放编号
   */
  public static String playerNumber = "";

  // 是否支持广告
  public static boolean supportAD = false;

  public static String customPlaybackStr = "";

  public static String customPlaybackExtData = "";

  public static boolean enableCustomPlaybackReport = false;

  public static boolean hideChatLandscape = false;

  public static boolean isBJYApp = false;

  public static List<VideoDefinition> filterDefinitionList = new ArrayList<>();

  public static LPConstants.LPDeployType DEPLOY_TYPE = LPConstants.LPDeployType.Product;

  /**
   * Each overload constructs a new PBRoomImpl on every call with nothing cached, so two calls give
   * two separate room objects.
   */
  public static PBRoom newPlaybackRoom(Context context, long roomId, String token) {
    return new PBRoomImpl(context, roomId, token);
  }

  public static PBRoom newPlaybackRoom(Context context, long classId, long sessionId, String token) {
    return new PBRoomImpl(context, classId, sessionId, token);
  }

  public static PBRoom newPlaybackRoom(Context context, long classId, long sessionId, int materialType, String token) {
    return new PBRoomImpl(context, classId, sessionId, materialType, token);
  }

  /**
   * This overload and the next build the room from download models or local paths instead of ids
   * and a token.
   */
  public static PBRoom newPlaybackRoom(Context context, DownloadModel recordDownload, DownloadModel materialDownload) {
    return new PBRoomImpl(context, recordDownload, materialDownload);
  }

  public static PBRoom newPlaybackRoom(Context context, String recordDownloadPath, String materialDownloadPath) {
    return new PBRoomImpl(context, recordDownloadPath, materialDownloadPath);
  }

  public static class Builder {
    private String customDomain = "";
    private Context applicationContext;
    /**
     * Defaults to false and is copied over IS_ENCRYPT in build(), so building without
     * setEncrypt(true) turns encryption off even though the static field starts as true.
     */
    private boolean isEncrypt;
    private boolean disableTbsSDK = false;

    public Builder(Context context) {
      // Only the application context is kept, so the builder and the memory callbacks registered
      // in build() never hold on to the Context that was passed in.
      applicationContext = context.getApplicationContext();
    }

    public Builder setDevelopMode(boolean developMode) {
      // Writes the static flag immediately; build() then copies it into LPLogger.enable, so this
      // must be called before build() to affect logging.
      IS_DEVELOP_MODE = developMode;
      return this;
    }

    public Builder setCustomDomain(String customDomain) {
      this.customDomain = customDomain;
      return this;
    }

    public Builder setEncrypt(boolean isEncrypt) {
      this.isEncrypt = isEncrypt;
      return this;
    }

    public Builder enablePlaybackUserSignal() {
      enablePlaybackUserSignal = true;
      return this;
    }

    public Builder disableTbsSDK(boolean disableTbsSDK) {
      this.disableTbsSDK = disableTbsSDK;
      return this;
    }

    /**
     * 设置视频缓存的最大容量
     *
     * @param maxSize 最大容量
     */
    public Builder setVideoMaxCacheSize(long maxSize) {
      // Goes straight to the static cache setting, so it applies even if build() is never called.
      VideoCacheManager.maxCacheSize = maxSize;
      return this;
    }

    /**
     * 设置视频缓存时间
     *
     * @param millis 缓存时间
     */
    public Builder setVideoMaxCacheTime(long millis) {
      VideoCacheManager.maxCacheAge = millis;
      return this;
    }

    /**
     * 设置视频缓存目录，不是目录时忽略
     *
     * @param cacheFilePath 缓存路径
     */
    public Builder setVideoCacheFilePath(String cacheFilePath) {
      File file = new File(cacheFilePath);
      // A path that does not exist also fails this check and the call is silently ignored; a null
      // argument throws from the File constructor. Example: an existing directory /data/cache is
      // stored as /data/cache/.
      if (!file.isDirectory()) {
        return this;
      }
      // The player joins cacheDir and the file name directly, so it ends with a separator.
      if (!cacheFilePath.endsWith(File.separator)) {
        cacheFilePath += File.separator;
      }
      VideoCacheManager.cacheDir = cacheFilePath;
      return this;
    }

    public void build() {
      VideoPlayerUtils.init(applicationContext);
      LogUtil.init(applicationContext, 2, false, true);
      LPLogger.enable = IS_DEVELOP_MODE;
      OkHttpClientSingleton.CODE_SUCCESS = 0;
      if (!TextUtils.isEmpty(customDomain)) {
        BJYPlayerSDK.CUSTOM_DOMAIN = customDomain;
        AliYunLogHelper.getInstance().setCustomDomain(customDomain);
      }
      // Runs unconditionally, so the builder's default of false replaces the static default of
      // true.
      IS_ENCRYPT = isEncrypt;
      MMKV.initialize(applicationContext);
      // X5 setup runs only when it is not disabled and the device is on API level 30 (R) or lower;
      // on API 31 or higher it is skipped whatever the flag says.
      if (!disableTbsSDK && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
        //x5内核初始化接口
        QbSdk.initX5Environment(applicationContext, preInitCallback);
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
      }

      // A new callback is registered on every build() call, so building twice adds a second
      // callback and each memory event then reaches Glide twice.
      applicationContext.registerComponentCallbacks(new ComponentCallbacks2() {
        @Override
        public void onConfigurationChanged(Configuration configuration) {

        }

        @Override
        public void onLowMemory() {
          Glide.get(applicationContext).clearMemory();
          LPLogger.e("glide", "onLowMemory");
        }

        @Override
        public void onTrimMemory(int level) {
          // When the UI is no longer visible the whole Glide memory cache is cleared; every other
          // level is passed to Glide's own trim handling.
          if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(applicationContext).clearMemory();
          } else {
            Glide.get(applicationContext).onTrimMemory(level);
          }
          LPLogger.e("glide", "onTrimMemory " + level);
        }

      });
      // Replaces RxJava's default handling, which passes the error to the thread's
      // uncaught-exception handler, with an error log entry that keeps only the exception message.
      RxJavaPlugins.setErrorHandler(throwable -> AliYunLogHelper.getInstance().addErrorLog("RxJava全局异常捕获：" + throwable.getMessage()));
    }
  }

  /**
   * Created when the outer class is initialized, which happens before build() reads it; only the
   * view-init result is logged, and the core-init callback does nothing.
   */
  private static QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
    @Override
    public void onCoreInitFinished() {

    }

    @Override
    public void onViewInitFinished(boolean b) {
      Log.e("QbSdk", "onViewInitFinished is " + b);
    }
  };
}
