/*
 * Builds one shared Retrofit APIService on top of the app-wide OkHttp client and hands it out
 * through a static getter. The enum constant's constructor runs once, when ApiHolder is first
 * used, so every caller gets the same instance, with logging, the global exception interceptor and
 * timeouts of 10 s to connect, 30 s to read and 10 s to write.
 */
package com.baijiayun.videoplayer;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.network.APIService;
import com.baijiayun.network.OkHttpClientSingleton;
import com.baijiayun.network.interceptor.BJYHttpLoggingInterceptor;
import com.baijiayun.network.interceptor.GlobalExceptionInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ApiServiceProvider {

    public enum ApiHolder{
        INSTANCE;

        public final APIService apiService;

        ApiHolder(){
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder(OkHttpClientSingleton.getInstance());
            BJYHttpLoggingInterceptor logInterceptor = new BJYHttpLoggingInterceptor();
            // Request headers are logged only in develop mode; otherwise the interceptor keeps the
            // level it starts with.
            if (BJYPlayerSDK.IS_DEVELOP_MODE) {
                logInterceptor.setLevel(BJYHttpLoggingInterceptor.Level.HEADERS);
            }
            httpBuilder.addInterceptor(logInterceptor).addInterceptor(new GlobalExceptionInterceptor()).connectTimeout(10000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).writeTimeout(10000, TimeUnit.MILLISECONDS);
            Retrofit retrofit = new Retrofit.Builder().baseUrl("https://www.baijiayun.com").client(httpBuilder.build()).build();
            apiService = retrofit.create(APIService.class);
        }

        public final APIService getApiService(){
            return INSTANCE.apiService;
        }
    }

    public static APIService getApiService(){
        return ApiHolder.INSTANCE.getApiService();
    }
}
