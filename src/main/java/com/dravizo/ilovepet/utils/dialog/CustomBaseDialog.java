package com.dravizo.ilovepet.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.dravizo.ilovepet.utils.DialogUtils;

/**
 * An alert with a title, a message and two buttons that run View listeners.
 */
public class CustomBaseDialog extends AlertDialog {

    public CustomBaseDialog(Context context) {
        super(context);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, DialogUtils.wrap(listener));
    }

    public void setNeutralButton(String text, View.OnClickListener listener) {
        setButton(BUTTON_NEUTRAL, text, DialogUtils.wrap(listener));
    }
}
