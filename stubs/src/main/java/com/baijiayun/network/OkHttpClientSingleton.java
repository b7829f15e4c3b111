// Stand-in for the maker's network layer (outside library): the shared base OkHttp client that
// every API client derives from, and the business code that counts as success.
package com.baijiayun.network;

import okhttp3.OkHttpClient;

public final class OkHttpClientSingleton {
    /** The "code" of a result that counts as success (see LPGsonConverterFactory). */
    public static int CODE_SUCCESS = 0;
    private static volatile OkHttpClient instance;

    private OkHttpClientSingleton() {
    }

    public static OkHttpClient getInstance() {
        if (instance == null) {
            synchronized (OkHttpClientSingleton.class) {
                if (instance == null) {
                    instance = new OkHttpClient.Builder().build();
                }
            }
        }
        return instance;
    }
}
