/*
 * Builds one Retrofit client for the playback SDK as a lazily created singleton, and exposes the
 * server requests as RxJava Observables. Most request methods follow the same path: they put
 * string parameters into a map, call the matching APIService method, take the result's data field
 * and apply RxUtils.observableIO2Main. File transfers go through download, which streams a
 * response body into a local file and returns an LPError instead of throwing. The signal and
 * segment Observables wrap download with retries. getXorSourceData reads the last 112 bytes of a
 * remote or local file, derives a key from the file length and AES-decrypts those bytes, sharing
 * fields and a lock with its network callback.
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
import com.baijiayun.videoplayer.bean.VideoItem;
import com.baijiayun.videoplayer.bean.VideoQuizListModel;
import com.baijiayun.videoplayer.bean.keyframe.KeyFrameModel;
import com.baijiayun.videoplayer.OffsetTimestampReader;
import com.baijiayun.videoplayer.UserAgentInterceptor;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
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

public class PlayerDataLoader {

    private static final String TAG = "PlayerDataLoader";
    /**
     * Counts retries after the first attempt, so a download is tried at most four times.
     */
    private static final int RETRY_COUNT = 3;
    /**
     * Passed to apiService.uploadIjkLog as an explicit target, apart from the base URL chosen in
     * the constructor.
     */
    private static final String APP_DEBUG_MEDIA_LOG_SERVER = "https://log-upload.sdk-vendor.example/upload.php";
    private final APIService apiService;
    /**
     * simpleDateFormat and date are reused by every uploadIjkLog call on the singleton to build
     * the time-of-day part of the log file name.
     */
    private final SimpleDateFormat simpleDateFormat;
    private final Date date;

    /**
     * volatile so the double-checked read in getInstance sees a fully constructed loader.
     */
    private static volatile PlayerDataLoader instance;
    /**
     * Size of the encrypted tail: remote sources fetch it with a suffix byte range, and local
     * files read it by seeking to length minus this value.
     */
    private static final int ENC_XOR_SOURCE_SIZE = 112;
    /**
     * Intermediate results of getXorSourceData; in the remote branch they are written by the
     * IO-thread callback and read by the waiting caller.
     */
    private byte[] keyTemp, encXorSource;
    /**
     * Monitor that getXorSourceData waits on and that the network callback notifies.
     */
    private final Object lock = new Object();
    /**
     * Total file length from the last getXorSourceData call, taken from the Content-Range total or
     * from File.length, and returned in PBEv2FileData.
     */
    private long fileLength;

    /**
     * Delegates with a null context, so the user-agent interceptor gets an empty string.
     */
    private PlayerDataLoader() {
        this(null);
    }

    /**
     * Double-checked locking: the context matters only on the first creation, and later calls
     * return the cached loader whatever context they pass.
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
        String newSuffix;
        // An empty custom suffix falls back to the built-in default suffix.
        if (TextUtils.isEmpty(BJYPlayerSDK.customEnvironmentSuffix)) {
            newSuffix = "sdk-vendor.example";
        } else {
            newSuffix = BJYPlayerSDK.customEnvironmentSuffix;
        }
        if (!TextUtils.isEmpty(BJYPlayerSDK.CUSTOM_DOMAIN)) {
            if ("at".equals(BJYPlayerSDK.customEnvironmentInfix)) {
                HostConfig.HOSTS_WEB = new String[]{"https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".test-").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(newSuffix)
                        , "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".beta-").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(newSuffix)
                        , "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(newSuffix)};
            } else {
                HostConfig.HOSTS_WEB = new String[]{"https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(newSuffix)
                        , "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(newSuffix)
                        , "https://".concat(BJYPlayerSDK.CUSTOM_DOMAIN).concat(".").concat(BJYPlayerSDK.customEnvironmentInfix).concat(".").concat(newSuffix)};
            }
        } else {
            if ("www".equals(BJYPlayerSDK.customAPIPrefix)) {
                HostConfig.HOSTS_WEB = new String[]{"https://".concat("test-").concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(newSuffix)
                        , "https://".concat("beta-").concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(newSuffix)
                        , "https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(newSuffix)};
            } else {
                HostConfig.HOSTS_WEB = new String[]{"https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(newSuffix)
                        , "https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(newSuffix)
                        , "https://".concat(BJYPlayerSDK.customAPIPrefix).concat(".").concat(newSuffix)};
            }
        }
    }

    /**
     * makeWebHosts must run before Retrofit is built, because the base URL is read from the array
     * it fills. The builder copies the shared OkHttp client's settings. The body-level logging
     * interceptor is added only in develop mode, then the exception and user-agent interceptors
     * are added in that order.
     */
    private PlayerDataLoader(Context context) {
        simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        date = new Date();

        makeWebHosts();
        OkHttpClient.Builder builder = new OkHttpClient.Builder(OkHttpClientSingleton.getInstance());

        if (BJYPlayerSDK.IS_DEVELOP_MODE) {
            BJYHttpLoggingInterceptor loggingInterceptor = new BJYHttpLoggingInterceptor();
            loggingInterceptor.setLevel(BJYHttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }
        builder.addInterceptor(new GlobalExceptionInterceptor());

        // A null context, as from the no-arg constructor, yields an empty user-agent value.
        String ua = context == null ? "" : PBUtils.getUAString(context);
        builder.addInterceptor(new UserAgentInterceptor(ua));
        // EmptyResponseCallAdapterFactory is registered before the RxJava2 factory, so Retrofit
        // asks it first for each call's return type.
        apiService = new Retrofit.Builder()
                .baseUrl(HostConfig.HOSTS_WEB[BJYPlayerSDK.DEPLOY_TYPE.getType()])
                .addCallAdapterFactory(new EmptyResponseCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(LPGsonConverterFactory.create(PBJsonUtils.gson))
                .client(builder.build())
                .build()
                .create(APIService.class);
    }

    /**
     * Makes one attempt plus up to RETRY_COUNT retries, returning null on success or the last
     * error. For example, two failures then a success give three download calls and a null result.
     * Each attempt rewrites the file from the start.
     */
    private LPError downloadAndRetry(String url, File file) {
        LPError e = download(url, file);
        int i = 0;
        while (e != null && i < RETRY_COUNT) {
            e = download(url, file);
            i++;
        }
        return e;
    }

    /**
     * Only clears the static reference, so the next getInstance builds a new client and recomputes
     * the hosts from the current SDK settings.
     */
    public void destroy() {
        instance = null;
    }

    /**
     * Sends token, user_number and video_unique, and emits the quiz list unwrapped from the
     * result's data field.
     */
    public Observable<VideoQuizListModel> getVideoQuizList(String videoId, String userNumber, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("user_number", userNumber);
        params.put("video_unique", videoId);
        return apiService.getVideoQuizList(params).map(result -> result.data).compose(RxUtils.observableIO2Main());
    }

    /**
     * The answer model is flattened into a string map by PBJsonUtils before sending.
     */
    public Observable<String> saveVideoQuizAnswer(VideoQuizAnswerModel answerModel) {
        Map<String, String> params = PBJsonUtils.convertRequestJsonToMap(answerModel);
        return apiService.saveVideoQuizAnswer(params).map(result -> result.data).compose(RxUtils.observableIO2Main());
    }

    /**
     * The work runs when subscribed and blocks that thread, because download executes calls
     * synchronously. The command file replaces the "all" file only when it has a URL and there is
     * at least one chat entry. Local names are the MD5 hex of each URL, so the same URL always
     * maps to the same file in dirFile. The user file is fetched only after the input file
     * succeeds. Chat files get paths here but are not downloaded. No onComplete is sent.
     */
    public Observable<File> getDownloadSignalFileObservable(PBRoomData.PBSignal pbSignal, File dirFile) {
        return Observable.create(emitter -> {
            PBRoomData.FileUrl inputFile = pbSignal.all;
            PBRoomData.FileUrl userFile = pbSignal.user;
            if (pbSignal.command != null && !TextUtils.isEmpty(pbSignal.command.url) && pbSignal.chat != null && pbSignal.chat.length > 0) {
                inputFile = pbSignal.command;
            }
            inputFile.localFile = new File(dirFile, PBUtils.md5Hex(inputFile.url));
            if (userFile != null) {
                userFile.localFile = new File(dirFile, PBUtils.md5Hex(userFile.url));
            }
            if (pbSignal.chat != null) {
                for (PBRoomData.FileUrl chatFile : pbSignal.chat) {
                    chatFile.localFile = new File(dirFile, PBUtils.md5Hex(chatFile.url));
                }
            }
            LPLogger.d(TAG, "download " + inputFile.url);
            LPError e = downloadAndRetry(inputFile.url, inputFile.localFile);
            if (e == null && userFile != null) {
                LPLogger.d(TAG, "download " + userFile.url);
                e = downloadAndRetry(userFile.url, userFile.localFile);
            }
            if (e != null) {
                RxUtils.onError(emitter, e);
            } else {
                // Only the input file is emitted. Callers reach the user and chat files through
                // the localFile fields set on pbSignal.
                emitter.onNext(inputFile.localFile);
            }
            // Reached on both the success and the error path, so "done" does not imply success.
            LPLogger.d(TAG, "done " + inputFile.url);
        });
    }

    /**
     * An empty reader.name skips the network and emits the reader unchanged. Otherwise reader.name
     * is used as the URL and saved to reader.file, with the same retry rule as downloadAndRetry,
     * and the same reader is emitted on success.
     */
    public Observable<OffsetTimestampReader> getDownloadFileSegmentObservable(OffsetTimestampReader reader) {
        return Observable.create(emitter -> {
            if (TextUtils.isEmpty(reader.name)) {
                emitter.onNext(reader);
                return;
            }
            LPLogger.d(TAG, "download chat.json " + reader.name);
            LPError e = download(reader.name, reader.file);
            int i = 0;
            while (e != null && i < RETRY_COUNT) {
                e = download(reader.name, reader.file);
                i++;
            }
            if (e != null) {
                LPLogger.e(TAG, "error " + e.getMessage());
                RxUtils.onError(emitter, e);
            } else {
                LPLogger.d(TAG, "done download chat.json " + reader.name);
                emitter.onNext(reader);
            }
        });
    }

    /**
     * Requests emoji data keyed by class_id and emits the unwrapped result.
     */
    public Observable<ExpressionData> getEmojiInfoObservable(String roomId) {
        HashMap<String, String> apiParams = new HashMap<>();
        apiParams.put("class_id", roomId);
        return apiService.getEmojiInfoObservable(apiParams).map(result -> result.data).compose(RxUtils.observableIO2Main());
    }

    /**
     * Passes -1 as the version, so the request carries no version parameter.
     */
    public Observable<PBRoomData> getLoadRoomInfoObservable(String roomId, long sessionId, String token) {
        return getLoadRoomInfoObservable(roomId, sessionId, -1, token);
    }

    public Observable<PBRoomData> getLoadRoomInfoObservable(String roomId, long sessionId, int ver, String token) {
        return getLoadRoomInfoObservable(roomId, sessionId, ver, token, false);
    }

    /**
     * session_id and version are sent only when they are zero or more, so -1 leaves them out. ver
     * is fixed at "4", use_encrypt follows the SDK encryption flag, and is_download is 1 or 0.
     */
    public Observable<PBRoomData> getLoadRoomInfoObservable(String roomId, long sessionId, int ver, String token, boolean isDownloadMode) {
        HashMap<String, String> apiParams = new HashMap<>();
        apiParams.put("class_id", roomId);
        if (sessionId >= 0) {
            apiParams.put("session_id", String.valueOf(sessionId));
        }
        apiParams.put("token", token);
        if (ver >= 0) {
            apiParams.put("version", String.valueOf(ver));
        }
        apiParams.put("ver", "4");
        apiParams.put("use_encrypt", (BJYPlayerSDK.IS_ENCRYPT ? "1" : "0"));
        apiParams.put("client_type", "android");
        apiParams.put("is_download", String.valueOf(isDownloadMode ? 1 : 0));
        apiParams.put("supports_https", "1");
        return apiService.getLoadRoomInfoObservable(apiParams).map(result -> result.data).compose(RxUtils.observableIO2Main());
    }

    /**
     * Defaults useEV2 to true, which requests encrypted formats first.
     */
    public Observable<VideoItem> getLoadVideoInfoObservable(long id, String token, String accessKey) {
        return getLoadVideoInfoObservable(id, token, accessKey, true);
    }

    /**
     * useEV2 switches both the accepted format list and the use_encrypt flag, as a pair.
     */
    public Observable<VideoItem> getLoadVideoInfoObservable(long id, String token, String accessKey, boolean useEV2) {
        Map<String, String> apiParams = new HashMap<>();
        apiParams.put("vid", String.valueOf(id));
        apiParams.put("client_type", "android");
        apiParams.put("token", token);
        if (useEV2) {
            apiParams.put("supports_format", "ev2, ev1, flv, mp4");
            apiParams.put("use_encrypt", "1");//use ev2
        } else {
            apiParams.put("supports_format", "flv, mp4");
            apiParams.put("use_encrypt", "0");//use mp4
        }
        apiParams.put("ver", "4");

        // access_key is sent only when it is non-empty.
        if (!TextUtils.isEmpty(accessKey)) {
            apiParams.put("access_key", accessKey);
        }
        apiParams.put("supports_https", "1");
        return apiService.getLoadVideoInfoObservable(apiParams).map(result -> result.data).compose(RxUtils.observableIO2Main());
    }

    /**
     * After the fetch, each comma-separated fid whose doc id is missing from the response gets a
     * placeholder entry appended to the returned list. For example, with fids "a,b,c" and a
     * response holding a and c, the result is a, c, b. The response list is modified in place.
     */
    public Observable<List<RoomOutlineListBean.RoomOutlineData>> getRoomOutline(long roomId, String token, String fids) {
        HashMap<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        params.put("fids", fids);
        return apiService.getRoomOutline(params).map(
                response -> {
                    List<RoomOutlineListBean.RoomOutlineData> outlineList = response.data.getRoomOutline();
                    String[] fidArray = fids.split(",");
                    for (String fid : fidArray) {
                        boolean exists = false;
                        for (RoomOutlineListBean.RoomOutlineData data : outlineList) {
                            if (TextUtils.equals(data.getDocId(), fid)) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            outlineList.add(new RoomOutlineListBean.RoomOutlineData(fid));
                        }
                    }
                    return outlineList;
                }
        ).compose(RxUtils.observableIO2Main());
    }

    /**
     * Fetches key-frame data for a video by video_unique.
     */
    public Observable<KeyFrameModel> getVideoKeyFrameInformation(String videoId) {
        HashMap<String, String> apiParams = new HashMap<>();
        apiParams.put("video_unique", videoId);
        return apiService.getKeyFrameModel(apiParams).map(result -> result.data).compose(RxUtils.observableIO2Main());
    }

    /**
     * Fetches cloud video details for one fid within a room.
     */
    public Observable<CloudVideoItem> getCloudVideoItem(String roomId, String fid, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fid", fid);
        params.put("room_id", roomId);
        params.put("token", token);
        return apiService.getCloudVideoItem(params).map(result -> result.data).compose(RxUtils.observableIO2Main());
    }

    /**
     * Loads mixed-playback info by id and token.
     */
    public Observable<PBMixedInfoModel> getPBMixedInfoObservable(String mixplaybackId, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", mixplaybackId);
        params.put("token", token);
        return apiService.getPBMixedInfoObservable(params).map(result -> result.data).compose(RxUtils.observableIO2Main());
    }

    /**
     * The request token is the MD5 of a salted string ending in the same timestamp that is sent as
     * ts. The player log ijk_-10000 is renamed to a time-stamped name, for example
     * ijk_-10000_14:05:09.txt at 14:05:09. If the rename fails, an Observable with error -2008 is
     * returned at once and no upload happens. A device and network header is inserted at offset 0.
     * After a successful upload both paths are deleted and "" is emitted.
     */
    public Observable<String> uploadIjkLog(final Context context, String partnerId, String userNumber, String videoUnique) {
        HashMap<String, String> apiParams = new HashMap<>();
        long time = System.currentTimeMillis();
        apiParams.put("ts", String.valueOf(time));
        apiParams.put("token", VideoPlayerUtils.md5("YOUR_LOG_UPLOAD_SALT-" + time));
        apiParams.put("client", "android");
        apiParams.put("type", "ijk");
        apiParams.put("partner_id", partnerId);
        apiParams.put("user_id", userNumber);

        // Reuses the shared Date so the name holds the same instant as ts.
        date.setTime(time);
        String nowDateTime = simpleDateFormat.format(date);
        File logFolder = context.getFilesDir();
        File file = new File(logFolder, "ijk_-10000");
        File newFile = new File(logFolder, "ijk_-10000" + "_" + nowDateTime + ".txt");
        //注意这里直接原地改，没有复制
        newFile.deleteOnExit();
        if (!file.renameTo(newFile)) {
            LPLogger.e(TAG, "upload ijk log fail");
            return Observable.create(emitter -> RxUtils.onError(emitter, new LPError(-2008, "upload ijk log fail")));
        }
        LPLogger.d(TAG, "文件名：ijk_-10000_" + nowDateTime + ".txt");
        String infoText = "phone_model:" + VideoPlayerUtils.getDeviceName()
                + "\nsystem_version:Android " + Build.VERSION.RELEASE
                + "\nnetwork_type:" + VideoPlayerUtils.getAPNType(context) + "\nvideo_id:" + videoUnique + "\n\n";
        // If inserting the header fails, the error is only printed and the file is uploaded
        // without the header.
        try {
            FileUtils.insert(newFile.getAbsolutePath(), 0, infoText);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The request body streams from the renamed file, which must still exist when the upload
        // runs.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), newFile);
        HashMap<String, RequestBody> files = new HashMap<>();
        files.put("file", requestBody);

        return apiService.uploadIjkLog(APP_DEBUG_MEDIA_LOG_SERVER, apiParams, files).flatMap(s -> Observable.<String>create(emitter -> {
            // After a successful rename the original path usually no longer exists, so
            // deleteResult is expected to be false.
            boolean deleteResult = file.delete();
            boolean newResult = newFile.delete();
            LPLogger.d(TAG, "delete:" + deleteResult + "---" + newResult);
            emitter.onNext("");
        })).compose(RxUtils.observableIO2Main());
    }

    /**
     * The token is passed to the API separately from the page and page_size parameters.
     */
    public Observable<LPCommentDataModel> getVideoCommentList(String token, String videoUnique, int page, int size) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("video_unique", videoUnique);
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(size));

        return apiService.getVideoCommentList(token, params)
                .map(result -> result.data)
                .compose(RxUtils.observableIO2Main());
    }


    /**
     * avatar is added only when it is non-null.
     */
    public Observable<Boolean> postComment(String token, String videoUnique, String comment, @Nullable String avatar) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("video_unique", videoUnique);
        params.put("comment", comment);
        if (avatar != null) {
            params.put("avatar", avatar);
        }
        return apiService.postComment(token, params).map(result -> result.data).compose(RxUtils.observableIO2Main());
    }

    /**
     * Sends is_like as "1" for a like and "0" otherwise.
     */
    public Observable<Boolean> likeComment(String token, String videoUnique, String commentId, boolean isLike) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("video_unique", videoUnique);
        params.put("comment_id", commentId);
        params.put("is_like", isLike ? "1" : "0");
        return apiService.likeComment(token, params).map(result -> result.data).compose(RxUtils.observableIO2Main());
    }

    /**
     * Deletes the comment identified by comment_id under the given video.
     */
    public Observable<Boolean> deleteComment(String token, String videoUnique, String commentId) {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("video_unique", videoUnique);
        params.put("comment_id", commentId);
        return apiService.deleteComment(token, params).map(result -> result.data).compose(RxUtils.observableIO2Main());
    }

    /**
     * Blocks the caller. A remote source waits up to 2000 ms for a range request; a local path is
     * read directly. Both branches derive the key as the reversed MD5 bytes of (file length minus
     * 112) as text. The result is null when decryption returns null. Otherwise the decrypted bytes
     * are converted to characters with ISO-8859-1 and returned with the length.
     */
    @Nullable
    public PBEv2FileData getXorSourceData(final String source) {
        // Cleared first, so a remote fetch that never delivers leaves null instead of the previous
        // call's bytes.
        encXorSource = null;
        if (source.startsWith("http")) {
            // The suffix range "bytes=-112" asks the server for only the final 112 bytes, per HTTP
            // range rules.
            apiService.getXorSourceData(source, "bytes=-" + ENC_XOR_SOURCE_SIZE)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new DisposableObserver<Response<ResponseBody>>() {
                        @Override
                        public void onNext(Response<ResponseBody> responseBodyResponse) {
                            try {
                                List<String> headers = responseBodyResponse.headers().values("Content-Range");

                                String xorStr = "";
                                if (headers != null && !headers.isEmpty()) {
                                    String contentRange = headers.get(0);
                                    String[] array = contentRange.split("/");
                                    if (array.length > 1) {
                                        // For Content-Range "bytes 100-211/212", the text after
                                        // the last slash gives fileLength 212 and the key input
                                        // "100".
                                        fileLength = Long.parseLong(array[array.length - 1]);
                                        xorStr = String.valueOf(fileLength - ENC_XOR_SOURCE_SIZE);
                                    }
                                }
                                keyTemp = VideoPlayerUtils.md5WithByte(xorStr);
                                VideoPlayerUtils.reverse(keyTemp);

                                encXorSource = responseBodyResponse.body().bytes();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Notifying in finally wakes the waiting caller even when parsing
                                // throws; the observer is then disposed.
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
                    // Waits at most 2000 ms. onError only prints, so on a request error the caller
                    // resumes after the full timeout with whatever state the fields hold.
                    lock.wait(2000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            File file = new File(source);
            fileLength = file.length();
            // Uses the same key derivation as the remote branch, but takes the length from the
            // file on disk.
            keyTemp = VideoPlayerUtils.md5WithByte(String.valueOf(fileLength - ENC_XOR_SOURCE_SIZE));
            VideoPlayerUtils.reverse(keyTemp);
            encXorSource = new byte[ENC_XOR_SOURCE_SIZE];
            try (RandomAccessFile accessFile = new RandomAccessFile(file, "r")) {
                // Seeks to the last 112 bytes, matching the remote suffix range.
                accessFile.seek(file.length() - ENC_XOR_SOURCE_SIZE);
                accessFile.read(encXorSource, 0, ENC_XOR_SOURCE_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] src = VideoPlayerUtils.aesDecrypt(keyTemp, encXorSource);
        if (src != null) {
            return new PBEv2FileData(VideoPlayerUtils.getChars(src, StandardCharsets.ISO_8859_1), fileLength);
        }
        return null;
    }

    /**
     * Runs the call synchronously on the current thread and streams the body into localFile. Any
     * exception becomes LPError -2009, including a missing body, since Retrofit leaves the body
     * null for non-2xx responses. Both streams are closed quietly whatever happens, and null means
     * success.
     */
    public LPError download(String url, File localFile) {
        Call<ResponseBody> resBody = apiService.downloadFile(url);
        BufferedSource source = null;
        BufferedSink sink = null;
        // Reads at most 200 KB (204800 bytes) per step before flushing to the file.
        int readCacheSize = 1024 * 200;
        try {
            ResponseBody body = resBody.execute().body();
            sink = Okio.buffer(Okio.sink(localFile));
            Buffer buffer = sink.buffer();
            source = body.source();
            while (source.read(buffer, readCacheSize) != -1) {
                // emit pushes the buffered bytes to the file each step, so memory stays bounded by
                // about one read.
                sink.emit();
            }
        } catch (Exception e) {
            return new LPError(-2009, e);
        } finally {
            PBUtils.closeQuietly(source);
            PBUtils.closeQuietly(sink);
        }
        return null;
    }

    /**
     * Returns only the album's model list, taken from the data field.
     */
    public Observable<List<AlbumInfoModel>> getObservableOfAlbumInfoVideoList(String albumNo) {
        HashMap<String, String> apiParams = new HashMap<>(1);
        apiParams.put("album_no", albumNo);
        return apiService.getVideoAlbumInfo(apiParams).map(albumInfoListModelLPShortResult -> albumInfoListModelLPShortResult.data.albumInfoModelList).compose(RxUtils.observableIO2Main());
    }

    /**
     * Fetches play info for one vid inside the album.
     */
    public Observable<AlbumInfoModel> getObservableOfPlayInfoByAlbum(String albumNo, String vid) {
        HashMap<String, String> apiParams = new HashMap<>(1);
        apiParams.put("album_no", albumNo);
        apiParams.put("vid", vid);
        return apiService.getPlayInfoByAlbum(apiParams).map(result -> result.data).compose(RxUtils.observableIO2Main());
    }

    /**
     * Works like the video album list, but calls the playback album endpoint.
     */
    public Observable<List<AlbumInfoModel>> getObservableOfAlbumInfoPlaybackList(String albumNo) {
        HashMap<String, String> apiParams = new HashMap<>(1);
        apiParams.put("album_no", albumNo);
        return apiService.getPlaybackAlbumInfo(apiParams).map(albumInfoListModelLPShortResult -> albumInfoListModelLPShortResult.data.albumInfoModelList).compose(RxUtils.observableIO2Main());
    }

}
