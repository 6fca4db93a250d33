/*
 * Sends one HTTP request with HttpURLConnection off the main thread and reports the outcome to an
 * HttpRequestListener on the main thread. Parameters come either as a map, URL-encoded into the
 * query of a GET or into a form body, or as a JSON string sent as the body. onPreExecute may show
 * a progress dialog. doInBackground sends the request and records any failure in mError, and
 * onPostExecute dismisses the dialog and picks onSuccess or onFail from mError alone.
 */
package com.vallaria.support.utils.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.vallaria.support.listener.HttpRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 发送一个Http请求. Its one argument is the request method; null means POST. The result goes to
 * the listener on the main thread.
 */
public class HttpRequestAsyncTask extends AsyncTask<String, Void, String> {

    private Context mContext;

    private String mRequestUrl;

    private Map<String, Object> mParamMap;

    private String mJsonParam;

    private Map<String, String> mHeaderDatas;

    private HttpRequestListener mRequestListener;

    /**
     * Read in onPreExecute, so it only matters if it is set before execute.
     */
    private boolean mShowLoading = true;

    private ProgressDialog mLoadingDialog;

    /**
     * Set when the request fails: the status code, or the exception's message.
     */
    private String mError;

    public HttpRequestAsyncTask(Context cxt, String requestUrl, Map<String, Object> paramMap,
                                Map<String, String> headerDatas, HttpRequestListener requestListener) {
        mContext = cxt;
        mRequestUrl = requestUrl;
        mParamMap = paramMap;
        mHeaderDatas = headerDatas;
        mRequestListener = requestListener;
    }

    public HttpRequestAsyncTask(Context cxt, String requestUrl, String paramJson,
                                Map<String, String> headerDatas, HttpRequestListener requestListener) {
        // The cast picks the map constructor, since a bare null would match both. mJsonParam is
        // set afterwards because the delegated constructor leaves it null.
        this(cxt, requestUrl, (Map<String, Object>) null, headerDatas, requestListener);
        mJsonParam = paramJson;
    }

    public void setShowLoading(boolean showLoading) {
        mShowLoading = showLoading;
    }

    @Override
    protected void onPreExecute() {
        // The dialog needs an Activity; with any other context no loading is shown, even when
        // mShowLoading is true.
        if (mShowLoading && mContext instanceof Activity) {
            mLoadingDialog = ProgressDialog.show(mContext, null, null);
        }
    }

    @Override
    protected String doInBackground(String... methods) {
        String method = methods[0] == null ? HttpRequestExector.REQUEST_POST : methods[0];
        boolean get = HttpRequestExector.REQUEST_GET.equals(method);
        try {
            // A map goes URL-encoded: as the query of a GET, else as a form body.
            String body = mParamMap == null ? mJsonParam : encode(mParamMap);
            String url = mRequestUrl;
            if (get && mParamMap != null) {
                url += (url.contains("?") ? "&" : "?") + body;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Released here too when the request fails partway.
            try {
                connection.setRequestMethod(method);
                // A GET never carries a body, and without a map or a JSON string neither a body
                // nor a Content-Type is sent.
                boolean sendBody = !get && body != null;
                if (sendBody) {
                    connection.setRequestProperty("Content-Type", mParamMap == null
                            ? "application/json" : "application/x-www-form-urlencoded");
                }
                // Custom headers are set after Content-Type, so a header of the same name replaces
                // it.
                if (mHeaderDatas != null) {
                    for (Map.Entry<String, String> header : mHeaderDatas.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (sendBody) {
                    connection.setDoOutput(true);
                    OutputStream os = connection.getOutputStream();
                    os.write(body.getBytes("UTF-8"));
                    os.close();
                }
                // Any status outside 200 to 299, for example 404, becomes mError "404" with a null
                // result.
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    mError = String.valueOf(code);
                    return null;
                }
                return read(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // String.valueOf turns a null message into "null", so mError is never null after a
            // failure and onFail is still chosen.
            mError = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        if (mError == null) {
            mRequestListener.onSuccess(result);
        } else {
            mRequestListener.onFail(mError);
        }
    }

    /**
     * Pairs are joined with & in the map's iteration order, with keys and values encoded as UTF-8
     * and spaces as +. Null values become "null", and an empty map gives "".
     */
    private static String encode(Map<String, Object> paramMap) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> param : paramMap.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * All bytes are collected before decoding as UTF-8, so a character split across two 1024-byte
     * reads stays whole.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        in.close();
        return bos.toString("UTF-8");
    }
}
