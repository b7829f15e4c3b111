/*
 * Fetches playback data (room and video info, quizzes, comments, outlines, albums, red packets,
 * key frames, emoji) through a Retrofit APIService as RxJava observables that run on IO and
 * deliver on the main thread, and downloads signal and chat files into a cache folder with
 * retries. One instance is built lazily by getInstance; its constructor first fills
 * HostConfig.HOSTS_WEB from BJYPlayerSDK settings and then picks the base URL by deploy type, so
 * those settings must be set before the first getInstance call. The two xor source methods read
 * the trailing bytes of a media file, locally or by a suffix Range request, and block the caller
 * up to two seconds while an IO callback fills shared instance fields. uploadIjkLog renames a
 * local log file, prepends device details and posts it to a separate log server.
 */
package com.baijiayun.playback.dataloader;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.constant.HostConfig;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.utils.FileUtils;
import com.baijiayun.network.APIService;
import com.baijiayun.network.EmptyResponseCallAdapterFactory;
import com.baijiayun.network.LPGsonConverterFactory;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.interceptor.BJYHttpLoggingInterceptor;
import com.baijiayun.network.interceptor.GlobalExceptionInterceptor;
import com.baijiayun.network.request.VideoQuizAnswerModel;
import com.baijiayun.playback.bean.ExpressionData;
import com.baijiayun.playback.bean.PBEv2FileData;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.bean.mixplayback.PBMixedInfoModel;
import com.baijiayun.playback.bean.models.LPCommentDataModel;
import com.baijiayun.playback.bean.roomOutline.RoomOutlineListBean;
import com.baijiayun.playback.util.PBJsonUtils;
import com.baijiayun.playback.util.PBUtils;
import com.baijiayun.videoplayer.bean.AlbumInfoModel;
import com.baijiayun.videoplayer.bean.CloudVideoItem;
import com.baijiayun.videoplayer.bean.RedPacketBean;
import com.baijiayun.videoplayer.bean.RedPacketConfigBean;
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.bean.VideoQuizListModel;
import com.baijiayun.videoplayer.bean.keyframe.KeyFrameModel;
import com.baijiayun.videoplayer.JsonMessageFile;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;
import com.baijiayun.videoplayer.UserAgentInterceptor;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 播放器获取数据类
 */
public class PlayerDataLoader {
    private static final String TAG = "PlayerDataLoader";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed loader.
     */
    private static volatile PlayerDataLoader instance = null;

    /**
     * Sent as the "pv" query field on room and video info requests and copied onto the returned
     * PBRoomData and VideoItem.
     */
    public static final int pv = 1;

    /**
     * One of these two is sent as "pt", chosen by BJYPlayerSDK.isBJYApp, and stamped onto the
     * returned room or video data.
     */
    public static final String ps = "tNpO3X";
    public static final String pn = "7P53eF";

    /**
     * Retries after the first failed attempt, so one file is fetched at most four times.
     */
    private static final int RETRY_COUNT = 3;
    private static final String APP_DEBUG_MEDIA_LOG_SERVER = "http://log-upload.vendor.example/upload.php";

    private final APIService apiService;

    /**
     * Double-checked locking: the context only matters on the call that creates the instance, and
     * later calls ignore it. After destroy() the next call builds a fresh loader, which also
     * recomputes the hosts from the current SDK settings.
     */
    public static PlayerDataLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayerDataLoader.class) {
                if (instance == null) {
                    instance = new PlayerDataLoader(context);
                }
            }
        }
        return instance;
    }

    private static void makeWebHosts() {
        String env = "vendor.example";
        if (!TextUtils.isEmpty(BJYPlayerSDK.customEnvironmentSuffix)) {
            env = BJYPlayerSDK.customEnvironmentSuffix;
        }
        if (!TextUtils.isEmpty(BJYPlayerSDK.CUSTOM_DOMAIN)) {
            if ("at".equals(BJYPlayerSDK.customEnvironmentInfix)) {
                HostConfig.HOSTS_WEB = new String[]{
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".test-").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(env),
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".beta-").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(env),
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(env)
                };
            } else {
                HostConfig.HOSTS_WEB = new String[]{
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(env),
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(env),
                        "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(env)
                };
            }

        } else {
            // With no custom domain, prefix "www" gets test-www, beta-www and www hosts. Any other
            // prefix is repeated in all three slots.
            if ("www".equals(BJYPlayerSDK.customAPIPrefix)) {
                HostConfig.HOSTS_WEB = new String[]{
                        "https://".concat("test-").concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(env),
                        "https://".concat("beta-").concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(env),
                        "https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(env)
                };
            } else {
                HostConfig.HOSTS_WEB = new String[]{
                        "https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(env),
                        "https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(env),
                        "https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(env)
                };
            }
        }

    }

    /**
     * Delegates with a null context, which leads to an empty User-Agent string in the constructor.
     */
    private PlayerDataLoader() {
        this(null);
    }

    private PlayerDataLoader(Context context) {
        super();

        // Must run before the Retrofit builder below, because the base URL is read from
        // HostConfig.HOSTS_WEB.
        makeWebHosts();

        OkHttpClient.Builder builder;
        // Starts from the shared singleton client's configuration. Interceptors added here go only
        // to this derived builder and leave the singleton itself unchanged.
        builder = new OkHttpClient.Builder(OkHttpClientSingleton.getInstance());

        //log
        if (BJYPlayerSDK.IS_DEVELOP_MODE) {
            BJYHttpLoggingInterceptor interceptor = new BJYHttpLoggingInterceptor();
            interceptor.setLevel(BJYHttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }

        GlobalExceptionInterceptor globalExceptionInterceptor = new GlobalExceptionInterceptor();
        builder.addInterceptor(globalExceptionInterceptor);

        // Without a context, the User-Agent interceptor is still installed but gets an empty
        // string.
        String UAString = (context == null) ? "" : PBUtils.getUAString(context);
        UserAgentInterceptor uAInterceptor = new UserAgentInterceptor(UAString);
        builder.addInterceptor(uAInterceptor);

        OkHttpClient mOkHttpClient = builder.build();

        // The deploy type's index must be 0 to 2 to fit HOSTS_WEB. Retrofit asks call adapter
        // factories in registration order, so EmptyResponseCallAdapterFactory is consulted before
        // the RxJava2 factory.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HostConfig.HOSTS_WEB[BJYPlayerSDK.DEPLOY_TYPE.getType()])
                .addCallAdapterFactory(new EmptyResponseCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(LPGsonConverterFactory.create(PBJsonUtils.gson))
                .client(mOkHttpClient)
                .build();
        apiService = retrofit.create(APIService.class);
    }

    /**
     * One attempt, then up to RETRY_COUNT more, stopping at the first success. For example, two
     * failures then a success make three calls and return null. If all four fail, the last
     * attempt's error is returned. Each attempt rewrites the whole file.
     */
    private LPError downloadAndRetry(String url, File file) {
        LPError lpError = download(url, file);
        //第一次下载失败，retry the number of times.
        for (int i = 0; (lpError != null) && i < RETRY_COUNT; i++) {
            lpError = download(url, file);
        }
        return lpError;
    }

    /**
     * Only drops the static reference; callers still holding the old instance can keep using it.
     */
    public void destroy() {
        instance = null;
    }

    /**
     * Passes tkUserType as "token", tkUserId as "user_number" and videoUnique as "video_unique",
     * then unwraps response.data.
     */
    public Observable<VideoQuizListModel> getVideoQuizList(String videoUnique, String tkUserId, String tkUserType) {
        Map<String, String> params = new HashMap<>();
        params.put("token", tkUserType);
        params.put("user_number", tkUserId);
        params.put("video_unique", videoUnique);
        return apiService.getVideoQuizList(params)
                .map(response -> response.data)
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * The answer model is serialized through PBJsonUtils into flat form fields before posting.
     */
    public Observable<String> saveVideoQuizAnswer(VideoQuizAnswerModel videoQuizAnswerModel) {
        Map<String, String> request = PBJsonUtils.convertRequestJsonToMap(videoQuizAnswerModel);
        return apiService.saveVideoQuizAnswer(request)
                .map(response -> response.data)
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * The emitter body runs on whichever thread subscribes and does blocking downloads, since no
     * scheduler is applied here. The caller picks the thread. It emits the main signal file, or an
     * error from either download.
     */
    public Observable<File> getDownloadSignalFileObservable(final PBRoomData.PBSignal signalFileUrl, final File cacheFolder) {
        return Observable.create(emitter -> {
            PBRoomData.FileUrl fileUrl = signalFileUrl.all;
            PBRoomData.FileUrl userFileUrl = signalFileUrl.user;
            // The command file replaces the "all" file only when command has a non-empty URL and
            // at least one chat file exists.
            if (signalFileUrl.command != null && !TextUtils.isEmpty(signalFileUrl.command.url) && signalFileUrl.chat != null && signalFileUrl.chat.length > 0) {
                // 存在 command 时优先用 command
                fileUrl = signalFileUrl.command;
            }

            // Each cache file is named by the MD5 hex of its URL, so the same URL always maps to
            // the same local path. Chat and virtualChatArt files only get their paths set here and
            // are not downloaded by this method.
            fileUrl.localFile = new File(cacheFolder, PBUtils.md5Hex(fileUrl.url));

            if (userFileUrl != null) {
                userFileUrl.localFile = new File(cacheFolder, PBUtils.md5Hex(userFileUrl.url));
            }

            if (signalFileUrl.chat != null) {
                for (PBRoomData.FileUrl chatUrl : signalFileUrl.chat) {
                    chatUrl.localFile = new File(cacheFolder, PBUtils.md5Hex(chatUrl.url));
                }
            }

            if (signalFileUrl.virtualChatArt != null && !TextUtils.isEmpty(signalFileUrl.virtualChatArt.url)) {
                signalFileUrl.virtualChatArt.localFile = new File(cacheFolder, PBUtils.md5Hex(signalFileUrl.virtualChatArt.url));
            }

            LPLogger.d(TAG, "download " + fileUrl.url);
            // The main file and then the user file are fetched one after the other. If both fail,
            // the main file's error is the one reported.
            LPError error = downloadAndRetry(fileUrl.url, fileUrl.localFile);
            if (userFileUrl != null) {
                LPLogger.d(TAG, "download " + userFileUrl.url);
                LPError userError = downloadAndRetry(userFileUrl.url, userFileUrl.localFile);
                // 保留先出现的错误
                if (error == null) {
                    error = userError;
                }
            }
            if (error != null) {
                RxUtils.onError(emitter, error);
            } else {
                emitter.onNext(fileUrl.localFile);
            }
            LPLogger.d(TAG, "done " + fileUrl.url);
        });

    }

    /**
     * Treats label as the download URL. An empty label means there is nothing to fetch, so the
     * file object is passed through unchanged.
     */
    public Observable<JsonMessageFile> getDownloadFileSegmentObservable(final JsonMessageFile chatJsonMessageFile) {
        return Observable.create(emitter -> {
            if (TextUtils.isEmpty(chatJsonMessageFile.label)) {
                emitter.onNext(chatJsonMessageFile);
                return;
            }

            LPError error;
            LPLogger.d(TAG, "download chat.json " + chatJsonMessageFile.label);
            // Like the signal download, this blocks the subscribing thread for up to four
            // attempts.
            error = downloadAndRetry(chatJsonMessageFile.label, chatJsonMessageFile.file);
            if (error != null) {
                LPLogger.e(TAG, "error " + error.getMessage());
                RxUtils.onError(emitter, error);
            } else {
                LPLogger.d(TAG, "done download chat.json " + chatJsonMessageFile.label);
                emitter.onNext(chatJsonMessageFile);
            }

        });

    }

    /**
     * Requests the emoji set for one class and emits the unwrapped data.
     */
    public Observable<ExpressionData> getEmojiInfoObservable(String class_id) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("class_id", class_id);
        return apiService.getEmojiInfoObservable(hashMap)
                .map(response -> response.data)
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * A version of -1 is below the >= 0 check in the full overload, so no "version" field is sent.
     */
    public Observable<PBRoomData> getLoadRoomInfoObservable(String classId, long sessionId, String token) {
        return getLoadRoomInfoObservable(classId, sessionId, -1, token);
    }

    public Observable<PBRoomData> getLoadRoomInfoObservable(String classId, long sessionId, int version, String token) {
        return getLoadRoomInfoObservable(classId, sessionId, version, token, false);
    }

    /**
     * A negative sessionId or version leaves that field out. The remaining fields are fixed except
     * use_encrypt, which follows BJYPlayerSDK.IS_ENCRYPT, and is_download, sent as 1 or 0. The
     * returned PBRoomData is stamped with the same pt and pv values that were sent.
     */
    public Observable<PBRoomData> getLoadRoomInfoObservable(String classId, long sessionId, int version, String token, boolean isDownload) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("class_id", classId);
        if (sessionId >= 0) {
            params.put("session_id", String.valueOf(sessionId));
        }
        params.put("token", token);

        if (version >= 0) {
            params.put("version", String.valueOf(version));
        }
        params.put("ver", "4");
        params.put("use_encrypt", BJYPlayerSDK.IS_ENCRYPT ? "1" : "0");
        params.put("client_type", "android");
        params.put("is_download", String.valueOf(isDownload ? 1 : 0));
        params.put("supports_https", "1");
        params.put("pv", String.valueOf(pv));
        // Captured in a local so the map lambda below writes back the exact value that was sent.
        String platformType = BJYPlayerSDK.isBJYApp ? pn : ps;
        params.put("pt", platformType);

        return apiService.getLoadRoomInfoObservable(params)
                .map(response -> {
                    PBRoomData data = response.data;
                    data.pt = platformType;
                    data.pv = pv;
                    return data;
                })
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * Defaults to HLS support, which requests the encrypted ev formats.
     */
    public Observable<VideoItem> getLoadVideoInfoObservable(long partnerId, String token, String vu) {
        return getLoadVideoInfoObservable(partnerId, token, vu, true);
    }

    /**
     * partnerId goes out as "vid". HLS support picks the format list and use_encrypt: "ev3, ev2,
     * ev1, flv, mp4" with 1, or "flv, mp4" with 0. access_key and player_number are sent only when
     * non-empty.
     */
    public Observable<VideoItem> getLoadVideoInfoObservable(long partnerId, String token, String vu, boolean isHlsSupport) {
        final Map<String, String> params = new HashMap<>();
        params.put("vid", String.valueOf(partnerId));
        params.put("client_type", "android");
        params.put("token", token);

        if (isHlsSupport) {
            params.put("supports_format", "ev3, ev2, ev1, flv, mp4");
            params.put("use_encrypt", "1");
        } else {
            params.put("supports_format", "flv, mp4");
            params.put("use_encrypt", "0");
        }
        params.put("ver", "4");
        if (!TextUtils.isEmpty(vu)) {
            params.put("access_key", vu);
        }
        if (!TextUtils.isEmpty(BJYPlayerSDK.playerNumber)) {
            params.put("player_number", BJYPlayerSDK.playerNumber);
        }
        params.put("supports_https", "1");
        params.put("pv", String.valueOf(pv));
        String platformType = BJYPlayerSDK.isBJYApp ? pn : ps;
        params.put("pt", platformType);
        return apiService.getLoadVideoInfoObservable(params)
                .map(response -> {
                    VideoItem data = response.data;
                    data.pt = platformType;
                    data.pv = pv;
                    return data;
                })
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * Guarantees one entry per requested fid. Each fid missing from the server list gets a
     * placeholder appended at the end. For example, fids "a,b,c" with only b returned gives [b, a,
     * c].
     */
    public Observable<List<RoomOutlineListBean.RoomOutlineData>> getRoomOutline(long roomId, String sessionToken, String fids) {
        final Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("token", sessionToken);
        params.put("fids", fids);

        return apiService.getRoomOutline(params)
                .map(response -> {
                    List<RoomOutlineListBean.RoomOutlineData> list = response.data.getRoomOutline();
                    // Matching compares docId to each comma-separated fid with TextUtils.equals,
                    // so a null docId never matches.
                    for (String fid : fids.split(",")) {
                        boolean has = false;
                        for (RoomOutlineListBean.RoomOutlineData item : list) {
                            if (TextUtils.equals(item.getDocId(), fid)) {
                                has = true;
                                break;
                            }
                        }
                        if (!has) {
                            // 没找到撑位置
                            list.add(new RoomOutlineListBean.RoomOutlineData(fid));
                        }
                    }
                    return list;
                })
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * Looks up key frame data for one video by its unique id.
     */
    public Observable<KeyFrameModel> getVideoKeyFrameInformation(String videoId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("video_unique", videoId);
        return apiService.getKeyFrameModel(hashMap)
                .map(response -> response.data)
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * Sends fileId as "fid", together with the room id and token, and emits the unwrapped cloud
     * video item.
     */
    public Observable<CloudVideoItem> getCloudVideoItem(String roomId, String fileId, String token) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("fid", fileId);
        hashMap.put("room_id", roomId);
        hashMap.put("token", token);

        return apiService.getCloudVideoItem(hashMap)
                .map(response -> response.data)
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * Sends roomId as "id" and userType as "token".
     */
    public Observable<PBMixedInfoModel> getPBMixedInfoObservable(String roomId, String userType) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", roomId);
        hashMap.put("token", userType);

        return apiService.getPBMixedInfoObservable(hashMap)
                .map(response -> response.data)
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * The token field is an MD5 of a fixed prefix joined to the same ts sent in "ts", so both must
     * come from one timestamp. The log file is renamed to a timestamped name, gets a device-info
     * header, and is uploaded to APP_DEBUG_MEDIA_LOG_SERVER rather than the Retrofit base URL.
     */
    public Observable<String> uploadIjkLog(final Context context, String partner_id, final String userName, String module) {
        final Map<String, String> params = new HashMap<>();
        long ts = System.currentTimeMillis();
        params.put("ts", String.valueOf(ts));
        params.put("token", VideoPlayerUtils.md5("YOUR_LOG_UPLOAD_SALT-" + ts));
        params.put("client", "android");
        params.put("type", "ijk");
        params.put("partner_id", partner_id);
        params.put("user_id", userName);

        // Uses the instance's shared Date and SimpleDateFormat. A ts at 14:03:07 local time gives
        // the name ijk_-10000_14:03:07.txt.
        date.setTime(ts);
        String fileTime = simpleDateFormat.format(date);
        File ijkFile = new File(context.getFilesDir(), "ijk_-10000");
        File uploadFile = new File(context.getFilesDir(), "ijk_-10000_" + fileTime + ".txt");
        // Requests removal at JVM exit as a fallback in case the delete after upload never runs.
        uploadFile.deleteOnExit();

        // If the source log is absent or the rename fails, an observable is returned that only
        // emits LPError -2008, and no request is made.
        boolean isSuccess = ijkFile.renameTo(uploadFile);
        if (!isSuccess) {
            LPLogger.e(TAG, "upload ijk log fail");
            return Observable.create(observableEmitter -> RxUtils.onError(observableEmitter, new LPError(-2008, "upload ijk log fail")));
        }

        LPLogger.d(TAG, "文件名：ijk_-10000_" + fileTime + ".txt");

        // Header lines for phone model, Android release, network type and the module passed in as
        // video_id, followed by a blank line.
        StringBuilder versionInfo = new StringBuilder();
        String deviceName = VideoPlayerUtils.getDeviceName();
        String version = Build.VERSION.RELEASE;
        String network = VideoPlayerUtils.getAPNType(context);
        versionInfo.append("phone_model:").append(deviceName).append("\n")
                .append("system_version:Android ").append(version).append("\n")
                .append("network_type:").append(network).append("\n")
                .append("video_id:").append(module).append("\n\n");

        // The header is inserted at offset 0 ahead of the existing log. If the insertion throws,
        // the error is only printed and the file is uploaded without a header.
        try {
            FileUtils.insert(uploadFile.getAbsolutePath(), 0L, versionInfo.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile);
        Map<String, RequestBody> fileMap = new HashMap<>();
        fileMap.put("file", requestBody);

        // After a successful upload, both files are deleted and an empty string is emitted.
        // Because of the rename, ijkFile usually no longer exists, so its delete result is
        // normally false.
        return apiService.uploadIjkLog(APP_DEBUG_MEDIA_LOG_SERVER, params, fileMap).flatMap(responseBody -> Observable.create(observableEmitter -> {
            boolean f = ijkFile.delete();
            boolean f_ = uploadFile.delete();

            LPLogger.d(TAG, "delete:" + f + "---" + f_);

            observableEmitter.onNext("");
        })).compose(RxUtils.observableIO2Main());
    }

    /**
     * The token travels as its own argument to the API call, separate from the paging fields. The
     * page number and size are sent as given.
     */
    public Observable<LPCommentDataModel> getVideoCommentList(String token, String videoUnique, int pageNumber, int pageSize) {
        HashMap<String, String> hashMap = new HashMap<>(3);
        hashMap.put("video_unique", videoUnique);
        hashMap.put("page", String.valueOf(pageNumber));
        hashMap.put("page_size", String.valueOf(pageSize));

        return apiService.getVideoCommentList(token, hashMap)
                .map(response -> response.data)
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * Avatar is added only when non-null; the emitted Boolean is the server's data field.
     */
    public Observable<Boolean> postComment(String token, String videoUnique, String commentContent, String avatar) {
        HashMap<String, String> hashMap = new HashMap<>(3);
        hashMap.put("video_unique", videoUnique);
        hashMap.put("comment", commentContent);
        if (avatar != null) {
            hashMap.put("avatar", avatar);
        }
        return apiService.postComment(token, hashMap)
                .map(response -> response.data)
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * isLike is encoded as "1" or "0".
     */
    public Observable<Boolean> likeComment(String token, String videoUnique, String commentId, boolean isLike) {
        HashMap<String, String> hashMap = new HashMap<>(3);
        hashMap.put("video_unique", videoUnique);
        hashMap.put("comment_id", commentId);
        hashMap.put("is_like", isLike ? "1" : "0");

        return apiService.likeComment(token, hashMap)
                .map(response -> response.data)
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * Deletes one comment by id and emits the server's Boolean result.
     */
    public Observable<Boolean> deleteComment(String token, String videoUnique, String commentId) {
        HashMap<String, String> hashMap = new HashMap<>(2);
        hashMap.put("video_unique", videoUnique);
        hashMap.put("comment_id", commentId);

        return apiService.deleteComment(token, hashMap)
                .map(response -> response.data)
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * Shared by both xor methods. The remote paths write these on an IO thread and read them on
     * the caller's thread after the wait on lock.
     */
    private long fileLength;
    private byte[] encXorSource;
    private byte[] keyTemp;
    private final Object lock = new Object();
    /**
     * Both methods keep 112 bytes. The Origin variant fetches or reads inside the final 128-byte
     * block.
     */
    private static final int ENC_XOR_SOURCE_SIZE = 112;
    private static final int ENC_XOR_SOURCE_SIZE2 = 128;

    @Nullable
    public PBEv2FileData getXorSourceData(String filepath) {
        // Cleared first so a failed or timed-out remote fetch leaves null, not bytes from an
        // earlier file.
        encXorSource = null;
        // Paths starting with "http" are fetched by a suffix Range request for the last 112 bytes.
        // Anything else is read as a local file.
        if (filepath.startsWith("http")) {
            apiService.getXorSourceData(filepath, "bytes=-" + ENC_XOR_SOURCE_SIZE)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new DisposableObserver<Response<ResponseBody>>() {
                        @Override
                        public void onNext(Response<ResponseBody> responseBodyResponse) {
                            try {
                                List<String> contentLength = responseBodyResponse.headers().values("Content-Range");
                                String key = "";
                                if (contentLength != null && !contentLength.isEmpty()) {
                                    // The total size is the part after '/' in Content-Range. For
                                    // "bytes 888-999/1000", fileLength is 1000 and the key text is
                                    // "888", the offset where the tail starts.
                                    String[] contentTemp = contentLength.get(0).split("/");
                                    if (contentTemp.length > 1) {
                                        fileLength = Long.parseLong(contentTemp[contentTemp.length - 1]);
                                        key = String.valueOf(fileLength - ENC_XOR_SOURCE_SIZE);
                                    }
                                }
                                // The AES key is the MD5 bytes of that decimal offset, reversed.
                                // When no Content-Range arrives, the key comes from an empty
                                // string.
                                keyTemp = VideoPlayerUtils.md5WithByte(key);
                                VideoPlayerUtils.reverse(keyTemp);

                                encXorSource = responseBodyResponse.body().bytes();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Notifies under the lock to wake the caller blocked in wait, then
                                // disposes to stop further events.
                                synchronized (lock) {
                                    lock.notifyAll();
                                    dispose();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            try {
                synchronized (lock) {
                    // Blocks for up to 2000 ms. It returns when notified or when the time runs
                    // out, and then uses whatever the callback has set so far.
                    lock.wait(2000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            File openFile = new File(filepath);
            fileLength = openFile.length();
            // Same key rule as the remote path: a 1000-byte file gives the MD5 of "888", reversed.
            keyTemp = VideoPlayerUtils.md5WithByte(String.valueOf(fileLength - ENC_XOR_SOURCE_SIZE));
            VideoPlayerUtils.reverse(keyTemp);

            encXorSource = new byte[ENC_XOR_SOURCE_SIZE];
            try (RandomAccessFile raf = new RandomAccessFile(openFile, "r")) {
                // Reads the final 112 bytes of the file into the buffer.
                raf.seek(openFile.length() - ENC_XOR_SOURCE_SIZE);
                raf.read(encXorSource, 0, ENC_XOR_SOURCE_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Decrypts the 112 tail bytes with the derived key. A null result makes the method return
        // null.
        byte[] decode = VideoPlayerUtils.aesDecrypt(keyTemp, encXorSource);
        // ISO_8859_1 maps each byte to exactly one char, so the data keeps one char per byte.
        return decode != null ?
                new PBEv2FileData(VideoPlayerUtils.getChars(decode, StandardCharsets.ISO_8859_1), fileLength) : null;
    }

    /**
     * Raw tail bytes for the non-decrypting variant, kept apart from encXorSource.
     */
    private byte[] encXorSourceEv3;

    /**
     * 获取原始xor，不解密
     */
    @Nullable
    public PBEv2FileData getXorSourceDataOrigin(String filepath) {
        // Unlike getXorSourceData, no key is derived and nothing is decrypted. It takes the 112
        // bytes that start 128 bytes before the end. For a 1000-byte file, bytes 872 to 983 are
        // kept.
        encXorSourceEv3 = null;
        if (filepath.startsWith("http")) {
            // Only the total length is parsed from Content-Range here.
            apiService.getXorSourceData(filepath, "bytes=-" + ENC_XOR_SOURCE_SIZE2)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new DisposableObserver<Response<ResponseBody>>() {
                        @Override
                        public void onNext(Response<ResponseBody> responseBodyResponse) {
                            try {
                                List<String> contentLength = responseBodyResponse.headers().values("Content-Range");
                                if (contentLength != null && !contentLength.isEmpty()) {
                                    String[] contentTemp = contentLength.get(0).split("/");
                                    if (contentTemp.length > 1) {
                                        fileLength = Long.parseLong(contentTemp[contentTemp.length - 1]);
                                    }
                                }

                                // The response holds the last 128 bytes. copyOf keeps the first
                                // 112, and would pad with zeros if fewer arrived.
                                byte[] bytes = responseBodyResponse.body().bytes();
                                //xd文件结尾128字节，只要前112字节
                                encXorSourceEv3 = Arrays.copyOf(bytes, ENC_XOR_SOURCE_SIZE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                synchronized (lock) {
                                    lock.notifyAll();
                                    dispose();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            try {
                synchronized (lock) {
                    lock.wait(2000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            File openFile = new File(filepath);
            fileLength = openFile.length();

            encXorSourceEv3 = new byte[ENC_XOR_SOURCE_SIZE];
            try (RandomAccessFile raf = new RandomAccessFile(openFile, "r")) {
                // Seeks 128 bytes back from the end but reads only 112, matching the remote slice.
                raf.seek(openFile.length() - ENC_XOR_SOURCE_SIZE2);
                raf.read(encXorSourceEv3, 0, ENC_XOR_SOURCE_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Null only when the remote path did not set the buffer before the wait ended.
        return encXorSourceEv3 != null ?
                new PBEv2FileData(VideoPlayerUtils.getChars(encXorSourceEv3, StandardCharsets.ISO_8859_1), fileLength) : null;
    }

    /**
     * Runs the request synchronously on the calling thread and streams the body into saveFile. It
     * returns null on success. Any exception, including a missing body, becomes LPError -2009.
     * Source and sink are closed quietly in every case.
     */
    public LPError download(String url, File saveFile) {
        BufferedSink sink = null;
        BufferedSource source = null;
        Call<ResponseBody> body = apiService.downloadFile(url);
        try {
            ResponseBody responseBody = body.execute().body();
            sink = Okio.buffer(Okio.sink(saveFile));
            Buffer sinkBuffer = sink.buffer();
            source = responseBody.source();
            // 200 << 10 is 204800 bytes, so up to about 200 KiB is read into the sink's buffer
            // before each emit.
            long bufferSize = 200L << 10L;
            while (source.read(sinkBuffer, bufferSize) != -1L) {
                sink.emit();
            }
            return null;
        } catch (Exception e) {
            return new LPError(-2009, e);
        } finally {
            PBUtils.closeQuietly(source);
            PBUtils.closeQuietly(sink);
        }
    }


    /**
     * Used only by uploadIjkLog to build the log file name.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private final Date date = new Date();

    /**
     * Emits the album's video list taken from data.albumInfoModelList.
     */
    public Observable<List<AlbumInfoModel>> getObservableOfAlbumInfoVideoList(String albumNo) {
        final HashMap<String, String> params = new HashMap<>(1);
        params.put("album_no", albumNo);
        return apiService.getVideoAlbumInfo(params)
                .map(response -> response.data.albumInfoModelList)
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * Sends classId as "vid" along with the album number.
     */
    public Observable<AlbumInfoModel> getObservableOfPlayInfoByAlbum(String albumNo, String classId) {
        final HashMap<String, String> params = new HashMap<>(1);
        params.put("album_no", albumNo);
        params.put("vid", classId);
        return apiService.getPlayInfoByAlbum(params)
                .map(response -> response.data)
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * Same shape as the video album call, but goes to the playback album endpoint.
     */
    public Observable<List<AlbumInfoModel>> getObservableOfAlbumInfoPlaybackList(String albumNo) {
        final HashMap<String, String> params = new HashMap<>(1);
        params.put("album_no", albumNo);
        return apiService.getPlaybackAlbumInfo(params)
                .map(response -> response.data.albumInfoModelList)
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * Sends videoId as "playback_id", courseId as "room_id" and courseToken as "token".
     */
    public Observable<RedPacketConfigBean> getRedPackageConfig(long videoId, long courseId, String courseToken) {
        final HashMap<String, String> params = new HashMap<>(3);
        params.put("playback_id", String.valueOf(videoId));
        params.put("room_id", String.valueOf(courseId));
        params.put("token", courseToken);

        return apiService.getRedPackageConfig(params)
                .map(response -> response.data)
                .compose(RxUtils.observableIO2Main());
    }

    /**
     * Maps accessKey to "user_name", configId to "room_id" and cookie to "token"; timeOffset is
     * passed as given.
     */
    public Observable<RedPacketBean> receiveRedPackage(long videoId, String userNumber, String accessKey, String timeOffset, long configId, String cookie) {
        final HashMap<String, String> params = new HashMap<>(6);
        params.put("playback_id", String.valueOf(videoId));
        params.put("user_number", userNumber);
        params.put("user_name", accessKey);
        params.put("time_offset", timeOffset);
        params.put("room_id", String.valueOf(configId));
        params.put("token", cookie);

        return apiService.receiveRedPackage(params)
                .map(response -> response.data)
                .compose(RxUtils.observableIO2Main());
    }
}
