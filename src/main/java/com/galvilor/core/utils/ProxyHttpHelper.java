/*
 * Holds one OkHttpClient with a 10-second connect and 15-second read timeout; TrackerClient uses
 * it directly and SegmentHttpLoader derives its own client from it.
 */
package com.galvilor.core.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ProxyHttpHelper {

    private static final ProxyHttpHelper instance = new ProxyHttpHelper();
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static ProxyHttpHelper getInstance() {
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
