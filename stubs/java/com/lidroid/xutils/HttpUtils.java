/* stubs/: a small working replacement of the xUtils 2 library (not served here), written from the app's calls. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Makes each request on a background thread and answers on the main looper. */
public class HttpUtils {

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Returns nothing in this stub, unlike xUtils 2, whose send returns an HttpHandler that can
     * cancel the request.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        callBack.onStart();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String body = new String(fetch(method, url, params), StandardCharsets.UTF_8);
                main.post(() -> callBack.onSuccess(new ResponseInfo<T>((T) body)));
            } catch (Exception e) {
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                main.post(() -> callBack.onFailure(error, e.getMessage()));
            }
        }).start();
    }

    /** The reply's body for a 2xx status; POST writes the params' body entity with their content type. */
    static byte[] fetch(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException, HttpException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name());
        if (params != null && params.getBodyEntity() != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", params.getContentType());
            try (OutputStream out = connection.getOutputStream()) {
                params.getBodyEntity().writeTo(out);
            }
        }
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            throw new HttpException(status + " " + connection.getResponseMessage());
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
