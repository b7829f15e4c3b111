// Stand-in for the maker's network layer (outside library): the shared base OkHttp client that
// every API client derives from, and the business code that counts as success.
// When the system property stubs.trustStore names a PKCS12 key store (password from
// stubs.trustStorePassword, default "changeit"), its certificates are trusted besides the JDK's.
package com.baijiayun.network;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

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
                    instance = create();
                }
            }
        }
        return instance;
    }

    private static OkHttpClient create() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        String store = System.getProperty("stubs.trustStore");
        if (store != null && !store.isEmpty()) {
            try {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keyStore.load(in, System.getProperty("stubs.trustStorePassword", "changeit").toCharArray());
                }
                int i = 0;
                for (X509Certificate ca : trustManager(null).getAcceptedIssuers()) {
                    keyStore.setCertificateEntry("jdk-default-" + i++, ca);
                }
                X509TrustManager trustManager = trustManager(keyStore);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(null, new TrustManager[]{trustManager}, null);
                builder.sslSocketFactory(ssl.getSocketFactory(), trustManager);
            } catch (Exception e) {
                throw new IllegalStateException("cannot use trust store " + store, e);
            }
        }
        return builder.build();
    }

    /** The X509 trust manager over keyStore, or over the JDK's default trust when null. */
    private static X509TrustManager trustManager(KeyStore keyStore) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("no X509TrustManager");
    }
}
