/*
 * OkHttp interceptor that stamps each outgoing request with a fixed Version header and the
 * User-Agent chosen at construction, then passes the rebuilt request down the chain.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.baijiayun.videoplayer.util.VideoPlayerUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    public final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        // Null or empty input becomes an empty header value; any other value is passed through
        // encodeHeadInfo once here rather than on each request.
        if (TextUtils.isEmpty(userAgent)) {
            this.userAgent = "";
        } else {
            this.userAgent = VideoPlayerUtils.encodeHeadInfo(userAgent);
        }
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // header() replaces any existing value with the same name, and newBuilder leaves the
        // original request untouched.
        Request requestWithUserAgent = originalRequest.newBuilder()
                .header("Version", "4.8.0-codec")
                .header("User-Agent", userAgent)
                .build();
        return chain.proceed(requestWithUserAgent);
    }
}
