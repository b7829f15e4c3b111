/*
 * A process-wide reporter that sends SDK version statistics to a fixed gateway. getInstance
 * returns the holder's single instance. Its constructor builds a Retrofit service on an HTTP
 * client derived from OkHttpClientSingleton's instance, and reportSdkVersion sends the report in
 * the background, ignores the result and prints any error.
 */
package com.baijiayun.videoplayer;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.baijiayun.network.APIService;
import com.baijiayun.network.EmptyResponseCallAdapterFactory;
import com.baijiayun.network.LPGsonConverterFactory;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.request.PBSDKReportModel;
import com.baijiayun.playback.util.PBJsonUtils;

import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * <pre>
 *     desc   :  SDK上报统计信息
 * </pre>
 */

public class PlaybackReporter {

    public final APIService apiService;


    public static final class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, so the reporter is built
         * lazily, and class initialisation makes that thread-safe.
         */
        public static final PlaybackReporter INSTANCE = new PlaybackReporter();
    }

    public static PlaybackReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 上报api网关地址
     */
    private static final String REPORT_URL = "https://www.vendor.example";

    public PlaybackReporter() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder(OkHttpClientSingleton.getInstance());
        // Retrofit asks call adapter factories in the order they are added, so
        // EmptyResponseCallAdapterFactory gets the first chance at each return type before the
        // RxJava2 adapter.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(REPORT_URL)
                .addCallAdapterFactory(new EmptyResponseCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(LPGsonConverterFactory.create(PBJsonUtils.gson))
                .client(clientBuilder.build())
                .build();

        apiService = retrofit.create(APIService.class);
    }


    @SuppressLint("CheckResult")
    public void reportSdkVersion(String classId, PBSDKReportModel report) {
        // A null or empty class id sends nothing.
        if (TextUtils.isEmpty(classId)) {
            return;
        }
        Map<String, String> requestBody = PBJsonUtils.convertRequestJsonToMap(report);
        // The request runs on the io scheduler. The success value is discarded and failures are
        // only printed, so callers get no result.
        apiService.reportSDKVersion(classId, requestBody)
                .subscribeOn(Schedulers.io())
                .subscribe(ignore -> {
                }, Throwable::printStackTrace);
    }
}
