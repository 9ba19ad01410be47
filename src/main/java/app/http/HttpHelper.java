/*
 * Issues HEAD requests through the shared proxy OkHttp client and follows redirects by hand until
 * a non-redirect response, which is returned still open, so the caller must close it. It also
 * computes HMAC-MD5 digests over byte data, which toHexString renders as lowercase hex.
 */
package app.http;

import com.galvilor.core.download.ProxyCacheException;
import com.galvilor.core.utils.ProxyHttpHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHelper {
    /**
     * Sends HEAD requests and follows redirects itself, returning the first non-redirect response
     * (or a redirect whose location is missing or can't be resolved).
     * A timeout of zero or less keeps the shared client's timeouts.
     */
    public static Response headFollowRedirects(String url, int maxRedirects, int timeoutMs) throws ProxyCacheException, IOException {
        OkHttpClient okHttpClient = ProxyHttpHelper.getInstance().getOkHttpClient();
        // A positive timeout builds a derived client with newBuilder, so the shared client itself
        // keeps its own timeouts for every other caller.
        if (timeoutMs > 0) {
            OkHttpClient.Builder builder = okHttpClient.newBuilder();
            builder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            builder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            builder.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            okHttpClient = builder.build();
        }

        int redirectCount = 0;
        boolean isRedirect = false;
        Response response;
        do {
            Request req = new Request.Builder().head().url(url).build();
            response = okHttpClient.newCall(req).execute();

            String location = response.header("Location");
            // Resolving against the URL that was actually requested turns a relative Location such
            // as /a/b into an absolute URL; resolve gives null for an unusable value.
            HttpUrl next = location == null ? null : response.request().url().resolve(location);
            // A 3xx whose Location is missing or unresolvable is not followed; it ends the loop
            // and is returned as the final response.
            isRedirect = response.isRedirect() && next != null;
            if (isRedirect) {
                url = next.toString();
                // Each followed redirect response is closed before the next request so its
                // connection is released.
                response.close();
                redirectCount++;
            }

            // The count is checked after incrementing: with maxRedirects 2, a third redirect makes
            // redirectCount 3 and throws, its response already closed.
            if (redirectCount > maxRedirects) {
                throw new ProxyCacheException("Too many redirects: " + redirectCount);
            }
        } while (isRedirect);

        return response;
    }

    public static String hmacMd5Hex(byte[] data, byte[] key)
    {
        try
        {
            // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
            SecretKeySpec signinKey = new SecretKeySpec(key, "HmacMD5");

            // 取得带有指定算法HmacMD5的 Mac对象
            Mac mac = Mac.getInstance("HmacMD5");

            // 用给定密钥初始化 Mac对象
            mac.init(signinKey);

            // 完成 Mac 操作
            byte[] digest = mac.doFinal(data);

            return toHexString(digest);

        }
        catch (Exception e)
        {
            // Any failure here, such as a key that SecretKeySpec rejects, is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public static String toHexString(byte[] b)
    {
        char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        // Two characters per byte, so a 16-byte MD5 digest becomes 32 hex characters.
        char[] buf = new char[b.length << 1];
        for (int i = 0, j = 0; i < b.length; i++)
        {
            // High nibble first: byte 0x3C masks to 0x30 and shifts to 3, giving '3', then the low
            // nibble gives 'c'.
            buf[j++] = DIGITS[(b[i] & 0xf0) >>> 4];
            buf[j++] = DIGITS[b[i] & 0x0f];
        }
        return new String(buf);
    }

}
