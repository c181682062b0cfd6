package com.dravizo.ilovepet.net;

/**
 * PerfectAsyncHandler calls this when a request ends. No request shows a dialog through this
 * class: each screen shows and closes its own waitingDialog, so there is nothing to close here.
 */
public class NetDialogUtils {

    public static void dissmissProgressDialog() {
    }
}
