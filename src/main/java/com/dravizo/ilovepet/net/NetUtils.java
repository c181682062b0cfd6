/*
 * Sends the app's HTTP requests through AsyncHttpClient, creating a fresh client with a 60-second
 * timeout on every call. The GET that takes a context appends device, version and user id to the
 * query string, and postJSON adds the same three fields to the JSON body, so callers supply only
 * endpoint-specific data. Both POST methods check connectivity first; when offline they call the
 * handler's onFailure directly with status -101 and a fixed message instead of sending.
 */
package com.dravizo.ilovepet.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dravizo.ilovepet.Contants;
import com.dravizo.ilovepet.utils.Utils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {
    public static String lastURL = null;
    public static RequestParams lastParams = null;

    /**
     * Milliseconds passed to setTimeout; 60 * 1000 is 60 seconds.
     */
    private static final int DEFAULT_TIMEOUT = 60 * 1000;

    public static void get(String url, RequestParams params,
            AsyncHttpResponseHandler handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(DEFAULT_TIMEOUT);
        client.get(url, params, handler);
    }

    public static void get(Context context, String url,
            AsyncHttpResponseHandler handler) {
        // Picks the separator so the extra fields join any existing query: a URL already holding
        // "?page=2" gets "&device=...", one with no query gets "?device=...". Unlike post, no
        // connectivity check is made here.
        if (url.contains("?")) {
            url += "&device=android&version=" + Contants.versionName + "&pet_uid=" + Contants.getUserID(context);
        } else {
            url += "?device=android&version=" + Contants.versionName + "&pet_uid=" + Contants.getUserID(context);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(DEFAULT_TIMEOUT);
        // The URL is sent exactly as built, so string values must already be percent-encoded by
        // the caller, as UrlUtils does.
        client.setURLEncodingEnabled(false);
        client.get(url, handler);
    }

    public static void post(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler handler) {
        if (Utils.isConnectingToInternet(context)) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(DEFAULT_TIMEOUT);
            client.post(url, params, handler);
        } else {
            // Headers and error are null on this path; the message bytes become the handler's
            // failure text.
            handler.onFailure(-101, null, new String("网络连接失败").getBytes(), null);
        }
    }

    public static void postJSON(Context context, String url, JSONObject json, AsyncHttpResponseHandler handler) {
        if (Utils.isConnectingToInternet(context)) {
            try {
                json.put("device", "android");
                json.put("version", Contants.versionName);
                // Checks the whole serialized text, so a pet_uid the caller already put is kept
                // rather than replaced.
                if (!json.toString().contains("pet_uid")) {
                    json.put("pet_uid", Contants.getUserID(context));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String str = json.toString();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(DEFAULT_TIMEOUT);
            HttpEntity entity = null;
            try {
                byte[] bytes = str.getBytes("utf-8");
                entity = new ByteArrayEntity(bytes);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            client.post(context, url, entity, "application/json", handler);
        } else {
            handler.onFailure(-101, null, new String("网络连接失败").getBytes(), null);
        }
    }
}
