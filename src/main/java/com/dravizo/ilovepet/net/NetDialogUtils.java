package com.dravizo.ilovepet.net;

import android.app.ProgressDialog;

/**
 * Holds the progress dialog shown while a request runs; PerfectAsyncHandler closes it when the
 * request ends.
 */
public class NetDialogUtils {

    static ProgressDialog progressDialog;

    public static void dissmissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
