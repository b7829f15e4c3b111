// Stand-in for the maker's network layer (outside library): a call that fails on the way (no
// connection, a broken stream) becomes an HttpException; an answer, whatever its HTTP status, goes
// on to the caller, which reads the status itself (the download worker stops on 403, 404 and 5xx).
package com.baijiayun.network.interceptor;

import com.baijiayun.network.HttpException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class GlobalExceptionInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (HttpException e) {
            throw e;
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }
}
