// Stand-in for the maker's network layer (outside library): logs requests and responses through
// LPLogger at the level set; logs nothing until a level other than NONE is set.
package com.baijiayun.network.interceptor;

import com.baijiayun.bjyutils.log.LPLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BJYHttpLoggingInterceptor implements Interceptor {
    public enum Level { NONE, BASIC, HEADERS, BODY }

    private static final String TAG = "BJYHttp";
    private static final long MAX_BODY_LOG = 64 * 1024;
    private volatile Level level = Level.NONE;

    public BJYHttpLoggingInterceptor setLevel(Level level) {
        this.level = level == null ? Level.NONE : level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = level.compareTo(Level.HEADERS) >= 0;
        LPLogger.d(TAG, "--> " + request.method() + " " + request.url());
        if (headers) {
            LPLogger.d(TAG, request.headers().toString());
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        LPLogger.d(TAG, "<-- " + response.code() + " " + response.message() + " " + request.url()
                + " (" + (System.nanoTime() - start) / 1000000 + "ms)");
        if (headers) {
            LPLogger.d(TAG, response.headers().toString());
        }
        if (level == Level.BODY && response.body() != null) {
            LPLogger.d(TAG, response.peekBody(MAX_BODY_LOG).string());
        }
        return response;
    }
}
