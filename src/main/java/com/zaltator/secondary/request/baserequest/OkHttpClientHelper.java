package com.zaltator.secondary.request.baserequest;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client that the app's requests share.
 */
public class OkHttpClientHelper {
    private static OkHttpClient sOkHttpClient;

    /**
     * Synchronized so concurrent first calls build a single client, and every request shares its
     * connection pool.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient();
        }
        return sOkHttpClient;
    }
}
