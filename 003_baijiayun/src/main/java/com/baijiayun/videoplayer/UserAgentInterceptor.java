/*
 * OkHttp interceptor that sets a fixed Version header and a User-Agent, encoded once at
 * construction, on every request it handles.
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
        // A null or empty agent becomes an empty header value; otherwise it is encoded here, not
        // on every request.
        this.userAgent = TextUtils.isEmpty(userAgent) ? "" : VideoPlayerUtils.encodeHeadInfo(userAgent);
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // header() replaces any existing value of the same name rather than adding a second one.
        Request requestWithUserAgent = originalRequest.newBuilder()
                .header("Version", "4.6.0-notbs")
                .header("User-Agent", userAgent)
                .build();
        return chain.proceed(requestWithUserAgent);
    }
}
