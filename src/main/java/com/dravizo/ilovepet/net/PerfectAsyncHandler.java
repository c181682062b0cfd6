/*
 * Turns the server's JSON envelope into two simple callbacks and closes the progress dialog on
 * every outcome. A body whose err field is 200 goes to onGetSuccessTotal with the whole object,
 * then to onGetSuccess with its data field; any other err passes msg to onGetFailure.
 */
package com.dravizo.ilovepet.net;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PerfectAsyncHandler extends AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onFinish();
        NetDialogUtils.dissmissProgressDialog();
        JSONObject o;
        if (responseBody != null) {
            try {
                o = new JSONObject(new String(responseBody));
                // A missing or non-numeric err lands in the outer catch and reports the fixed
                // server-error message.
                if (o.getInt("err") == 200) {
                    try {
                        onGetSuccessTotal(o.toString());
                        onGetSuccess(o.getString("data"));
                    } catch (JSONException e) {
                        // Reached when data is absent, so success still fires, with an empty
                        // string.
                        onGetSuccess("");
                    }
                } else {
                    onGetFailure(o.optString("msg"));
                }
            } catch (JSONException e) {
                onGetFailure("服务器内部错误");
                e.printStackTrace();
            }
        } else {
            onGetFailure("服务器内部错误");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
        onFinish();
        NetDialogUtils.dissmissProgressDialog();
        // For an HTTP error the raw response body becomes the failure text; with no body the text
        // is empty.
        if (bytes == null) {
            onGetFailure(new String(""));
        } else {
            onGetFailure(new String(bytes));
        }
    }

    @Override
    public void onFinish() {}

    public void onGetSuccessTotal(String jsonTotalObject) {}

    abstract public void onGetSuccess(String jsonObj);

    abstract public void onGetFailure(String errInfo);
}
