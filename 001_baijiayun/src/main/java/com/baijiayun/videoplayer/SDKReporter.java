/*
 * Sends SDK version reports over HTTP through a Retrofit APIService built once per process.
 * getInstance returns the holder's single instance. reportSdkVersion converts a report model into
 * a request map and fires the call on the IO scheduler without waiting for the result.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.network.APIService;
import com.baijiayun.network.EmptyResponseCallAdapterFactory;
import com.baijiayun.network.LPGsonConverterFactory;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.request.PBSDKReportModel;
import com.baijiayun.playback.util.PBJsonUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class SDKReporter {


    /**
     * The holder idiom creates INSTANCE when the holder class is first loaded, which happens on
     * the first getInstance call. JVM class initialization makes that creation happen only once,
     * even across threads.
     */
    public static final class SingletonHolder {
        public static final SDKReporter INSTANCE = new SDKReporter();
    }

    public static SDKReporter getInstance() {
        return SDKReporter.SingletonHolder.INSTANCE;
    }

    public final APIService apiService;

    public SDKReporter() {
        // The builder starts from the shared OkHttpClientSingleton's configuration, and build
        // produces a separate client for this Retrofit instance.
        OkHttpClient.Builder builder = new OkHttpClient.Builder(OkHttpClientSingleton.getInstance());
        Retrofit reporter =
                new Retrofit.Builder().baseUrl("https://www.vendor.example")
                        .addCallAdapterFactory(new EmptyResponseCallAdapterFactory())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(LPGsonConverterFactory.create(PBJsonUtils.gson))
                        .client(builder.build())
                        .build();
        apiService = reporter.create(APIService.class);
    }

    public void reportSdkVersion(String logTag, PBSDKReportModel model) {
        // A null or empty logTag sends nothing.
        if (TextUtils.isEmpty(logTag))
            return;
        Map map = PBJsonUtils.convertRequestJsonToMap(model);
        // The request runs on the IO scheduler. A successful response body is ignored and a
        // failure is only printed, so callers never learn the outcome.
        apiService.reportSDKVersion(logTag, map)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody responseBody) throws Exception {
                        // 上报结果无需处理
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

}
