// Stand-in for the maker's network layer (outside library): an error with a code and a message.
// An IOException, so OkHttp interceptors and Retrofit converters may throw it.
package com.baijiayun.network;

import java.io.IOException;

public class HttpException extends IOException {
    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    /** Wraps another failure: code -1, the failure's message. */
    public HttpException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = -1;
    }

    public int getCode() {
        return code;
    }
}
