package com.galvilor.core.utils;

import com.galvilor.core.download.ProxyCacheUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class UtilFunc {

    /**
     * Viewers of one channel meet under the same id: it is made from the videoId when given
     * (the app passes one without credentials), else from the URL without its query.
     */
    public static String getChannelIdHls(String url, String wsSignalerAddr, String protocolVersion, String videoId, String prefix) {
        String key = videoId != null ? videoId : url.split("\\?")[0];
        return (prefix == null ? "" : prefix) + md5(protocolVersion + "|" + wsSignalerAddr + "|" + key);
    }

    public static String md5(String string) {
        return ProxyCacheUtils.computeMD5(string);
    }

    /**
     * The query of decoded parameters, names sorted and values encoded, or null when empty.
     */
    public static String asUrlParams(Map<String, List<String>> params) {
        if (params == null || params.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : new TreeMap<>(params).entrySet()) {
            String name = encode(entry.getKey());
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                sb.append('&').append(name);
            }
            else for (String value : entry.getValue()) {
                sb.append('&').append(name);
                if (value != null) sb.append('=').append(encode(value));
            }
        }
        return sb.substring(1);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isVideoContentType(int length) {
        return length > 0;
    }

    /**
     * A body is taken as media unless it is empty or its type is text, a playlist or a document.
     */
    public static boolean isVideoContentType(String contentType, int length) {
        if (!isVideoContentType(length)) return false;
        if (contentType == null) return true;
        String type = contentType.toLowerCase(Locale.ENGLISH);
        return !(type.startsWith("text/") || type.contains("html") || type.contains("json")
                || type.contains("xml") || type.contains("mpegurl"));
    }

    public static byte[] mergeBytes(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
