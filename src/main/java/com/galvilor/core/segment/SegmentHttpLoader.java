/*
 * Fetches segment bodies over HTTP, either blocking (loadSegmentSync fills and returns the
 * Segment) or queued (loadSegment reports to a SegmentLoaderCallback). Both build their request
 * the same way through newCall, from the segment's URL plus optional headers, on a static client
 * derived from the shared ProxyHttpHelper client. init should run before loads so the configured
 * timeout applies; until then every call is bounded by 15 seconds.
 */
package com.galvilor.core.segment;

import com.galvilor.core.p2p.P2pConfig;
import com.galvilor.core.utils.ProxyHttpHelper;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads segments over HTTP on a dispatcher of its own, so cancelAllRequests leaves other requests
 * of the shared client alone.
 */
public class SegmentHttpLoader {

    /**
     * Volatile so loading threads see the client that init replaces.
     */
    private static volatile OkHttpClient client = build(15000);

    /**
     * Keeps the shared client's settings but gives this client a fresh Dispatcher; callTimeout
     * bounds the whole call, from connecting to reading the body.
     */
    private static OkHttpClient build(int timeoutMs) {
        return ProxyHttpHelper.getInstance().getOkHttpClient().newBuilder()
                .dispatcher(new Dispatcher())
                .callTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    /** Takes the config's download timeout. */
    public static void init(P2pConfig config) {
        client = build(config.getDownloadTimeout());
    }

    private static Call newCall(Segment segment, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(segment.getUrlString());
        // Each header replaces any earlier one of the same name; a null map adds none.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return client.newCall(builder.build());
    }

    private static String contentType(Response response) {
        // Falls back to the segment's default type when the response has no Content-Type.
        return response.header("Content-Type", Segment.getDefaultContentType());
    }

    /**
     * Fills the segment with the body of a successful response; on failure the segment keeps no
     * buffer.
     */
    public static Segment loadSegmentSync(Segment segment, Map<String, String> headers) {
        try (Response response = newCall(segment, headers).execute()) {
            if (response.isSuccessful()) {
                segment.setBuffer(response.body().bytes());
                segment.setContentType(contentType(response));
            } else {
                Logger.w("segment %s answered %d", segment.getSegId(), response.code());
            }
        } catch (IOException e) {
            Logger.w("segment %s failed: %s", segment.getSegId(), e);
        }
        return segment;
    }

    public static void loadSegment(final Segment segment, Map<String, String> headers, final SegmentLoaderCallback callback) {
        newCall(segment, headers).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled through cancelAllRequests reports isFresh false; any other I/O
                // failure reports true.
                callback.onFailure(segment.getSegId(), !call.isCanceled());
            }

            @Override
            public void onResponse(Call call, Response response) {
                byte[] body = null;
                String type = null;
                // The body is read inside the try, so the response is closed before the callback
                // runs; a non-2xx status or a failed read leaves body null and is reported as a
                // fresh failure.
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        body = r.body().bytes();
                        type = contentType(r);
                    }
                } catch (IOException e) {
                    Logger.w("segment %s failed: %s", segment.getSegId(), e);
                }
                if (body != null) {
                    callback.onResponse(body, type);
                } else {
                    callback.onFailure(segment.getSegId(), true);
                }
            }
        });
    }

    public static void cancelAllRequests() {
        client.dispatcher().cancelAll();
    }
}
