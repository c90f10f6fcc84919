package com.sydalor.eurorepar.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Network helpers: POST and GET over HttpURLConnection, the request token, the connection state
 * and image loading. A failed request answers with a fixed text that the screens compare against.
 */
public class Request {

    /**
     * System property with a base URL such as "http://127.0.0.1:8080". Unset on a phone. When set,
     * every request goes to that address with the path and query of the original link kept, so
     * all backend hosts named in the code reach one local server.
     */
    public static final String BACKEND_PROPERTY = "eurorepar.backend";

    /**
     * Milliseconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT = 15000;

    private static String resolve(String link) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (backend == null || backend.isEmpty()) return link;
        int path = link.indexOf('/', link.indexOf("://") + 3);
        return backend + (path < 0 ? "/" : link.substring(path));
    }

    /**
     * Params go in list order, with names and values percent-encoded as UTF-8, so "a b" is sent as
     * "a+b".
     */
    private static String encode(ArrayList<ItemParam> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) sb.append("&");
            sb.append(URLEncoder.encode(params.get(i).name, "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(params.get(i).value, "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads to the end of the stream, so the whole body is held in memory.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static HttpURLConnection open(String link) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(link)).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    /**
     * Sends the params as a urlencoded form and returns the body, or
     * "Ошибка при выполнении пост запроса" when the request fails.
     */
    public static String postRequest(String link, ArrayList<ItemParam> params) {
        try {
            HttpURLConnection connection = open(link);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body has to be written and the stream closed before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(encode(params).getBytes("UTF-8"));
            }
            return new String(read(connection), "UTF-8");
        } catch (Exception e) {
            // A status of 400 or above makes getInputStream throw, so such answers end up here
            // too.
            Log.w("Request", "postRequest(): " + e);
            return "Ошибка при выполнении пост запроса";
        }
    }

    /**
     * Returns the body of the link, or "Ошибка при выполнении гет запроса" when the request fails.
     */
    public static String getRequest(String link) {
        try {
            return new String(read(open(link)), "UTF-8");
        } catch (Exception e) {
            Log.w("Request", "getRequest(): " + e);
            return "Ошибка при выполнении гет запроса";
        }
    }

    /**
     * Token of a request: the MD5 hex of its params joined as name=value&name=value.
     */
    public static String findMD5(ArrayList<ItemParam> params) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) sb.append("&");
            // Unlike encode(), names and values go in unescaped, so the token covers the raw text
            // and not the form body that is sent.
            sb.append(params.get(i).name).append("=").append(params.get(i).value);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
                // Two lowercase hex digits per byte, so the 16-byte digest gives 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static NetworkInfo networkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = networkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Name of the active network type such as "WIFI" or "MOBILE", or "NONE" without one.
     */
    public static String getInternetTypeName(Context context) {
        NetworkInfo info = networkInfo(context);
        return info == null ? "NONE" : info.getTypeName();
    }

    /**
     * Downloads and decodes an image; null when the link fails or is not an image.
     */
    public static Bitmap loadImage(String link) {
        try {
            byte[] bytes = read(open(link));
            // Bytes that are not an image give null here instead of an exception.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.w("Request", "loadImage(): " + e);
            return null;
        }
    }
}
