/*
 * Wraps one OkHttpClient to send GET, form or JSON POST, and file-download requests, with
 * asynchronous results reported through AsyncCallback. Each short overload funnels into a fuller
 * one: the GET overloads into the five-argument getAsync, and the POST overloads into the
 * five-argument postAsync. The synchronous post and postAsync both build their request with
 * buildPostRequest. Asynchronous calls are queued on the client's dispatcher, so callbacks arrive
 * on OkHttp worker threads, not the caller's. Only status 200 counts as success: other statuses
 * reach onFailure with the code and a null message, and network errors reach it with a null code
 * and the exception text.
 */
package com.talbeto.common.utils;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpHelper {
    private static final String TAG = OkHttpHelper.class.getSimpleName();
    private static final String DEFAULT_ENCODE = "utf-8";
    /**
     * Maximum idle connections kept for reuse; both constructors that build their own client pair
     * it with a five-minute keep-alive.
     */
    private static int connectionPoolSize = 100; // 连接池大小，复用连接以减少HTTPS握手开销
    /**
     * All four values are milliseconds and feed only the shared default client; the call timeout
     * bounds the whole call end to end, while the other three bound single connect, read or write
     * steps.
     */
    private static int CONNECT_TIMEOUT = 5000; // 连接超时
    private static int CALL_TIMEOUT = 150000; // 调用超时
    private static int READ_TIMEOUT = 15000; // 读取超时
    private static int WRITE_TIMEOUT = 10000; // 写入超时
    /**
     * Assigned once by a constructor and shared by every request from this helper, so all requests
     * share its connection pool and dispatcher threads.
     */
    private OkHttpClient client;

    /**
     * Created lazily by defaultInstance and then kept for the life of the process.
     */
    private static volatile OkHttpHelper defaultInstance;

    /**
     * The outer null check skips locking once the instance exists; the second check inside the
     * class lock stops two racing threads from each building a client. Unlike the four-int
     * constructor, this client is limited to HTTP/1.1.
     */
    public static OkHttpHelper defaultInstance() {
        if (defaultInstance == null) {
            synchronized (OkHttpHelper.class) {
                if (defaultInstance == null) {
                    defaultInstance = new OkHttpHelper(new OkHttpClient.Builder()
                            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                            .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                            .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                            .callTimeout(CALL_TIMEOUT, TimeUnit.MILLISECONDS)
                            .followRedirects(true) //允许重定向，默认就是true
                            .followSslRedirects(true) // 允许https重定向
                            .protocols(Arrays.asList(Protocol.HTTP_1_1)) // 强制http1.1
                            .connectionPool(new ConnectionPool(connectionPoolSize, 5, TimeUnit.MINUTES))
                            .build());
                }
            }
        }

        return defaultInstance;
    }

    /**
     * Builds a private client from caller timeouts in milliseconds; in OkHttp a value of 0 means
     * no timeout, and the allowed protocols are left at OkHttp's defaults.
     */
    public OkHttpHelper(int connectTimeout, int readTimeout, int writeTimeout, int callTimeout) {
        client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .callTimeout(callTimeout, TimeUnit.MILLISECONDS)
                .followRedirects(true) //允许重定向，默认就是true
                .followSslRedirects(true) // 允许https重定向
                .connectionPool(new ConnectionPool(connectionPoolSize, 5, TimeUnit.MINUTES))
                .build();
    }

    /**
     * Uses the given client as is, so the static timeouts and pool size above do not apply to it.
     */
    public OkHttpHelper(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Sends no query parameters and no extra headers.
     */
    public void getAsync(String url, AsyncCallback cb) {
        getAsync(url, null, DEFAULT_ENCODE, cb);
    }

    public void getAsync(String url, Map<String, String> params, AsyncCallback cb) {
        getAsync(url, params, DEFAULT_ENCODE, cb);
    }

    public void getAsync(String url, Map<String, String> params, String encode, AsyncCallback cb) {
        getAsync(url, params, null, encode, cb);
    }

    /**
     * Builds the URL and headers, logs the request, and queues the call; this method returns
     * before any network work is done.
     */
    public void getAsync(String url, Map<String, String> params, Map<String, String> header, String encode, AsyncCallback cb) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, so that error reaches
        // the caller directly instead of the callback.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each pair is percent-encoded and appended after any query string already present
                // in url.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder requestBuilder
                = new Request.Builder()
                .url(urlBuilder.build());

        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                // addHeader keeps any earlier value with the same name instead of replacing it.
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // Taken before enqueue, so the logged time also includes any wait in the dispatcher queue.
        final long startTime = System.currentTimeMillis();
        Logger.trace(TAG, "url:" + url);
        Logger.trace(TAG, "params:" + (params == null ? "" : params.toString()));
        Logger.trace(TAG, "headers:" + (header == null ? "" : header.toString()));
        Logger.trace(TAG, "encode:" + encode);

        Call call = client.newCall(requestBuilder.build());

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (cb != null) {
                    // A transport failure has no HTTP status, so the code argument is null.
                    cb.onFailure(null, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final long endTime = System.currentTimeMillis();
                Logger.trace(TAG, "consume time:" + (endTime - startTime));
                // string() reads the whole body into memory and closes it; this happens before the
                // status check, so bodies of failed responses are logged too.
                String body = response.body().string();
                Logger.trace(TAG, String.format("code:%s, body:%s", response.code(), body));
                if (cb != null) {
                    // Only exactly 200 succeeds; for example, a 204 or 404 goes to onFailure with
                    // that code, and its body is dropped.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        cb.onSuccess(body, response.headers());
                    } else {
                        cb.onFailure(response.code(), null);
                    }
                }
            }
        });
    }

    public void postAsync(String url, AsyncCallback cb) {
        postAsync(url, null, null, null, cb);
    }

    public void postAsync(String url, Map<String, String> params, AsyncCallback cb) {
        postAsync(url, params, null, null, cb);
    }

    public void postAsync(String url, Map<String, String> params, Map<String, String> header, AsyncCallback cb) {
        postAsync(url, params, header, null, cb);
    }
    /**
     * GETs url and writes the whole body to filePath, passing filePath to onSuccess once the file
     * is written.
     */
    public void downloadFile(String filePath, String url, AsyncCallback cb) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        Request.Builder requestBuilder
                = new Request.Builder()
                .url(urlBuilder.build());

        final long startTime = System.currentTimeMillis();
        Logger.trace(TAG, "url:" + url);

        Call call = client.newCall(requestBuilder.build());

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (cb != null) {
                    cb.onFailure(null, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final long endTime = System.currentTimeMillis();
                Logger.trace(TAG, "consume time:" + (endTime - startTime));
                // The entire download is held in memory before writing, so heap use equals the
                // file size.
                byte[] body = response.body().bytes();
                Logger.trace(TAG, String.format("code:%s, body length:%s", response.code(), body != null ? body.length : 0));
                // Returning here before any disk work leaves an existing file at filePath
                // untouched.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    if (cb != null) {
                        cb.onFailure(response.code(), null);
                    }
                    return;
                }

                BufferedOutputStream out = null;
                try {
                    File file = new File(filePath);
                    if (!file.getParentFile().exists()) {
                        // The result of mkdirs is not checked; if the directories cannot be made,
                        // opening the stream below throws and the catch reports it.
                        file.getParentFile().mkdirs();
                    }

                    // FileOutputStream without append mode truncates any existing file at this
                    // path.
                    out = new BufferedOutputStream(new FileOutputStream(filePath));
                    out.write(body);
                    // Closing here flushes the buffer, so the file is complete before onSuccess
                    // runs; the finally block closes it only if an exception came first.
                    out.close();
                    if (cb != null) {
                        cb.onSuccess(filePath, response.headers());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cb != null) {
                        cb.onFailure(null, "保存文件错误,path=" + e.getMessage());
                    }
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            Logger.error(TAG, "finally BufferedOutputStream shutdown close");
                        }
                    }
                }
            }
        });
    }

    /**
     * Chooses the body by json. When json is non-empty, params go into the query string and the
     * body is json's bytes. Otherwise params are form-encoded into the body and the URL is
     * unchanged. For example, with params {a:1}, json "{}" gives POST url?a=1 with body "{}",
     * while json null gives body "a=1".
     */
    private Request buildPostRequest(String url, Map<String, String> params, Map<String, String> headers, String json){
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();

        // 如果有json数据，执行上报json数据
        Request.Builder requestBuilder = null;
        if (!TextUtils.isEmpty(json)) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }

            // A body made from bare bytes carries no media type, so any Content-Type must come
            // from the headers map.
            requestBuilder = new Request.Builder()
                    .url(urlBuilder.build())
                    .post(RequestBody.create(json.getBytes()));

        } else { // 表单方式上报
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
            }

            // With null or empty params this is still a POST, with an empty form body.
            RequestBody requestBody = formBuilder.build();
            requestBuilder = new Request.Builder()
                    .url(urlBuilder.build())
                    .post(requestBody);
        }

        // Headers are added after either branch, so they apply to both JSON and form requests.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return requestBuilder.build();
    }

    /**
     * Blocks the calling thread until the call finishes, so it cannot be used on Android's main
     * thread. It returns the body whatever the status code, or null after an IOException.
     */
    public String post(String url, Map<String, String> params, Map<String, String> headers, String json) {
        Request request = buildPostRequest(url, params, headers, json);

        final long startTime = System.currentTimeMillis();
        Logger.trace(TAG, "url:" + url);
        Logger.trace(TAG, "params:" + (params == null ? "" : params.toString()));
        Logger.trace(TAG, "headers:" + (headers == null ? "" : headers.toString()));

        try {
            Response response = client.newCall(request).execute();
            final long endTime = System.currentTimeMillis();
            Logger.trace(TAG, "consume time:" + (endTime - startTime));
            return response.body().string();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return null;
    }

    /**
     * Asynchronous counterpart of post. The request is built the same way, and results are
     * delivered with the same 200-only rule as getAsync.
     */
    public void postAsync(String url, Map<String, String> params, Map<String, String> header, String json, AsyncCallback cb) {
        Request request = buildPostRequest(url, params, header, json);

        final long startTime = System.currentTimeMillis();
        Logger.trace(TAG, "url:" + url);
        Logger.trace(TAG, "params:" + (params == null ? "" : params.toString()));
        Logger.trace(TAG, "headers:" + (header == null ? "" : header.toString()));

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (cb != null) {
                    cb.onFailure(null, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final long endTime = System.currentTimeMillis();
                Logger.trace(TAG, "consume time:" + (endTime - startTime));
                String body = response.body().string();
                Logger.trace(TAG, String.format("code:%s, body:%s", response.code(), body));
                if (cb != null) {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        cb.onSuccess(body, response.headers());
                    } else {
                        cb.onFailure(response.code(), null);
                    }
                }
            }
        });
    }

    /**
     * At most one of the two methods runs per request, on an OkHttp worker thread. For HTTP
     * errors, code is the status and message is null; for transport errors, code is null.
     */
    public interface AsyncCallback {
        void onSuccess(String content, Headers headers);

        void onFailure(Integer code, String message);
    }

    /**
     * Prints the caller's thread id and then the callback's, which shows that callbacks arrive on
     * a different thread.
     */
    public static void main(String[] args) throws Exception {
        System.out.println(Thread.currentThread().getId());
        OkHttpHelper.defaultInstance().getAsync("https://test.example/api/v1/push", new AsyncCallback() {
            @Override
            public void onSuccess(String content, Headers headers) {
                System.out.println(String.format("thread[%s] success", Thread.currentThread().getId()));
            }

            @Override
            public void onFailure(Integer code, String message) {
                System.out.println(String.format("thread[%s] fail:%s", Thread.currentThread().getId(), code));
            }
        });
    }
}
