/*
 * Sends HTTPS requests to the app's server through one shared OkHttp client and returns each
 * response body as a string. get, post2 and postBody each turn a path into a full URL via
 * ServerAddress.of, build a Request, and hand it to execute2, which retries after connect and
 * socket timeouts. Failures reach callers unchecked: execute2 rethrows through sneakyThrow, so
 * callers see IOException or ReportException without declaring either.
 */
package org.rennenix.mixun.api.http;

import android.content.ContentValues;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.util.Logger;

public class HttpClient {
    public static final MediaType JSON_TYPE = MediaType.parse("application/json");
    /**
     * Created once in the static block and shared by every request, so its connection pool and
     * settings apply to the whole process.
     */
    private static OkHttpClient client;

    static {
        // Set up before any method can run: a 5-second connect timeout, OkHttp's own retry on
        // connection failure, HTTP/1.1, HTTP/2 and SPDY/3 allowed, and the shared default
        // connection pool.
        client = new OkHttpClient();
        client.setConnectTimeout(5, TimeUnit.SECONDS);
        client.setRetryOnConnectionFailure(true);
        client.setProtocols(Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2, Protocol.SPDY_3));
        client.setConnectionPool(ConnectionPool.getDefault());

    }

    private static String execute2(Request request, String call) {
        try {
            // At most three attempts. A ConnectException or SocketTimeoutException on attempts 1
            // and 2 is logged and retried. On the third attempt (i == 2) it is wrapped in
            // ReportException. Any other exception leaves the loop at once.
            for (int i = 0; i < 3; i++) {
                try {
                    Response response = client.newCall(request).execute();
                    Logger.debug("web",call + ", state = SUCCESS");
                    // The body is read for every status code, so error responses also come back as
                    // strings; string() reads the whole body and closes it.
                    return response.body().string();
                } catch (ConnectException e) {
                    Logger.error("web", call + ", state = CONNECT TIMEOUT, times = " + (i + 1));
                    if (i == 2) {
                        throw new ReportException("CONNECT TIMEOUT", e);
                    }
                } catch (SocketTimeoutException e) {
                    Logger.error("web", call + ", state = SOCKET TIMEOUT, times = " + (i + 1));
                    if (i == 2) {
                        throw new ReportException("SOCKET TIMEOUT", e);
                    }
                }
            }
            throw new ReportException();
        } catch (Throwable e) {
            // Rethrows whatever was caught, checked or not, without wrapping it, so this method
            // needs no throws clause.
            throw sneakyThrow(e);
        }
    }

    public static String get(String uri) {
        Request request; // OkHttp的请求。
        // uri is only the path part; it is appended to the fixed base address before
        // ServerAddress.of produces the final URL.
        String url = ServerAddress.of("https://www.service.example:443" + uri);

        request = new Request.Builder() // 新建一个请求。
                .url(url) // 指定URL。
                .build();

        return execute2(request, "get: " + uri);
    }

    public static String post2(String uri, ContentValues data) {
        RequestBody body; // OkHttp的请求体。
        Request request; // OkHttp的请求。
        String url = ServerAddress.of("https://www.service.example:443" + uri);
        FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();

        if (data != null && data.size() > 0) {
            Set<Map.Entry<String, Object>> paramsSet = data.valueSet();
            for (Map.Entry<String, Object> entry : paramsSet) {
                if (entry.getValue() != null) {
                    // Each value must be a String. Values of other types fail this cast with
                    // ClassCastException, and null values are skipped.
                    formBodyBuilder.add(entry.getKey(), (String) entry.getValue());
                }
            }
        } else {
            //没有参数时添加空参数，保证请求体不为空
            formBodyBuilder.add("", "");
        }
        body = formBodyBuilder.build();


        request = new Request.Builder() // 新建一个请求。
                .url(url) // 指定URL。
                .post(body)
                .build();

        return execute2(request, "post: " + uri);
    }

    //处理请求包含请求头，请求body
    public static String postBody(String uri, ContentValues headers, String bodyCnt) {
        RequestBody body; // OkHttp的请求体。
        Request request; // OkHttp的请求。
        String url = ServerAddress.of("https://www.service.example:443" + uri);
        Request.Builder builder = new Request.Builder();

        if (headers != null && headers.size() > 0) {
            Set<Map.Entry<String, Object>> headerSet = headers.valueSet();
            for (Map.Entry<String, Object> entry : headerSet) {
                if (entry.getValue() != null) {
                    // Same rule as post2's form fields: values must be Strings, and a null value
                    // adds no header.
                    builder.addHeader(entry.getKey(), (String) entry.getValue());
                }
            }
        }

        if (bodyCnt == null) {
            bodyCnt = "";
        }
        // A null body is sent as an empty JSON-typed body instead of failing.
        body = RequestBody.create(JSON_TYPE, bodyCnt);


        request = builder // 新建一个请求。
                .url(url) // 指定URL。
                .post(body)
                .build();

        return execute2(request, "post: " + uri);
    }

    //不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site and the cast is erased at runtime,
        // so the original throwable is thrown unchanged. The RuntimeException return type only
        // lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
