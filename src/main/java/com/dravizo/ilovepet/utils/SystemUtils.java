/*
 * Hides or shows the soft keyboard for an activity's window.
 */
package com.dravizo.ilovepet.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SystemUtils {

    public static void hideSoftKeyboard(Activity activity) {
        // Hiding needs the window token of the focused view. With no focused view, nothing
        // happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            getInputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Activity activity) {
        // toggleSoftInput toggles, so it does not check whether the keyboard is already showing.
        getInputMethodManager(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private static InputMethodManager getInputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
