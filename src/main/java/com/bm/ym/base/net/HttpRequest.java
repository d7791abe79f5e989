/*
 * Sends form posts and multipart uploads to AppApi.BASE_URL plus a path, and downloads files from
 * full URLs, through one shared OkHttpClient singleton. post and postUpFileMore build a request
 * body and hand it to send. send enqueues the call, parses the reply with Gson into the caller's
 * BaseResponse subclass and routes it by status. Bad URLs, network errors, non-2xx codes and
 * unparsable bodies all reach the ResultCallback on the main thread through the shared Handler.
 * failed builds each of these failures as status 0 with a fixed message.
 */
package com.bm.ym.base.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bm.ym.app.AppApi;
import com.bm.ym.base.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：表单 post、文件上传、文件下载。
 * 返回体 {"status":int,"msg":string,"data":...} 按调用者给的响应类解析，status 为 1 走 success，
 * 其他走 failed；回调都在主线程。
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";
    /**
     * Used for transport failures, non-2xx responses and malformed URLs; DATA_ERROR covers bodies
     * that Gson cannot parse or that parse to null.
     */
    private static final String NET_ERROR = "网络异常，请稍后重试";
    private static final String DATA_ERROR = "数据异常，请稍后重试";
    private static HttpRequest instance;

    /**
     * One client serves every request, so connections are pooled; OkHttp runs enqueued calls on
     * its own background threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * Bound to the main looper. OkHttp callbacks arrive on background threads, so each result is
     * posted here before the callback sees it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private HttpRequest() {
    }

    /**
     * Synchronized lazy creation, so two threads asking at the same moment still get one instance.
     */
    public static synchronized HttpRequest getInstance() {
        if (instance == null) {
            instance = new HttpRequest();
        }
        return instance;
    }

    /**
     * 表单请求
     */
    public void post(Context context, String path, Map<String, String> map, Class<? extends BaseResponse> clazz, ResultCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // A null map value goes out as an empty field instead of being passed to the
                // builder as null.
                builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        send(path, builder.build(), clazz, callback);
    }

    /**
     * 上传单个文件
     */
    public void postUpFile(Context context, String path, File file, String fileParam, Map<String, String> map, Class<? extends BaseResponse> clazz, ResultCallback callback) {
        // Wraps the file and its part name in one-element arrays; a null file therefore uploads
        // only the form fields.
        postUpFileMore(context, path, new File[]{file}, new String[]{fileParam}, map, clazz, callback);
    }

    /**
     * 上传多个文件，files 与 fileParams 按下标对应，为 null 的文件跳过
     */
    public void postUpFileMore(Context context, String path, File[] files, String[] fileParams, Map<String, String> map, Class<? extends BaseResponse> clazz, ResultCallback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // Part names come from fileParams at the same index, so fileParams must be at least as
        // long as files, and files itself must not be null.
        for (int i = 0; i < files.length; i++) {
            if (files[i] == null) {
                continue;
            }
            // Each file becomes an application/octet-stream part that carries its own file name;
            // OkHttp reads the file when the request is written, not at this point.
            builder.addFormDataPart(fileParams[i], files[i].getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), files[i]));
        }
        send(path, builder.build(), clazz, callback);
    }

    /**
     * 下载文件，保存为 dirPath/fileName
     */
    public void downLoadFile(Context context, String fullUrl, final String fileName, final String dirPath, final ResultCallback callback) {
        Request request;
        try {
            // An unparsable URL makes the builder throw IllegalArgumentException; it is reported
            // as a network failure instead of reaching the caller.
            request = new Request.Builder().url(fullUrl).build();
        } catch (IllegalArgumentException e) {
            failed(callback, NET_ERROR);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d(TAG, call.request().url() + " " + e);
                failed(callback, NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        failed(callback, NET_ERROR);
                        return;
                    }
                    // Missing parent directories are created first; FileOutputStream then
                    // overwrites any existing file with the same name.
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(new File(dir, fileName));
                    try {
                        // Copies in 8 KB chunks, so a large download is never held in memory
                        // whole.
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        // Closes the file even when a read or write throws; the response itself is
                        // closed in the outer finally.
                        out.close();
                    }
                    // A download has no JSON reply, so success is reported with a locally built
                    // response of status 1.
                    final BaseResponse baseResponse = new BaseResponse();
                    baseResponse.status = 1;
                    baseResponse.msg = "下载成功";
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(baseResponse);
                        }
                    });
                } catch (IOException e) {
                    LogUtil.d(TAG, call.request().url() + " " + e);
                    failed(callback, NET_ERROR);
                } finally {
                    // Runs on every path, including the early return for a non-2xx code, and
                    // releases the connection.
                    response.close();
                }
            }
        });
    }

    private void send(String path, RequestBody body, final Class<? extends BaseResponse> clazz, final ResultCallback callback) {
        Request request;
        try {
            // BASE_URL 在调用时读取，启动和测试会改它
            request = new Request.Builder().url(AppApi.BASE_URL + path).post(body).build();
        } catch (IllegalArgumentException e) {
            failed(callback, NET_ERROR);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d(TAG, call.request().url() + " " + e);
                failed(callback, NET_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Assigned only when parsing completes; every other branch returns before the null
                // check below.
                final BaseResponse baseResponse;
                try {
                    if (!response.isSuccessful()) {
                        failed(callback, NET_ERROR);
                        return;
                    }
                    // The whole body is read as a string so it can be logged before parsing.
                    String str = response.body().string();
                    LogUtil.d(TAG, call.request().url() + " " + str);
                    // Gson fills the caller's subclass. Malformed JSON throws JsonParseException
                    // (a data error), and an empty body gives null, which is handled below.
                    baseResponse = gson.fromJson(str, clazz);
                } catch (IOException e) {
                    LogUtil.d(TAG, call.request().url() + " " + e);
                    failed(callback, NET_ERROR);
                    return;
                } catch (JsonParseException e) {
                    LogUtil.d(TAG, call.request().url() + " " + e);
                    failed(callback, DATA_ERROR);
                    return;
                } finally {
                    // Closed before the callback is posted, since the body is already held in str.
                    response.close();
                }
                if (baseResponse == null) {
                    failed(callback, DATA_ERROR);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 1 counts as success. Any other server status, e.g. 0 or 2,
                        // goes to failed with the server's own msg.
                        if (baseResponse.status == 1) {
                            callback.success(baseResponse);
                        } else {
                            callback.failed(baseResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a status 0 response that carries msg and posts it to the main thread, so callers
     * handle local and server failures through the same failed callback.
     */
    private void failed(final ResultCallback callback, String msg) {
        final BaseResponse baseResponse = new BaseResponse();
        baseResponse.status = 0;
        baseResponse.msg = msg;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.failed(baseResponse);
            }
        });
    }
}
