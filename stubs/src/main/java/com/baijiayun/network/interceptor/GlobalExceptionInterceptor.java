// Stand-in for the maker's network layer (outside library): a response with a failed HTTP status
// becomes an HttpException with that status and its message.
package com.baijiayun.network.interceptor;

import com.baijiayun.network.HttpException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class GlobalExceptionInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) {
            int code = response.code();
            String message = response.message();
            response.close();
            throw new HttpException(code, message.isEmpty() ? "HTTP " + code : message);
        }
        return response;
    }
}
