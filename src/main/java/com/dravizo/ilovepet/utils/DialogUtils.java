/*
 * Builds the app's two kinds of dialogs. The first is a plain list of tappable rows, used by
 * AvatarUtils. The second is an AlertDialog with a positive button and a 取消 button. wrap turns a
 * View.OnClickListener into a dialog button listener, and CustomBaseDialog uses it as well. Each
 * of these helpers shows its dialog before returning it.
 */
package com.dravizo.ilovepet.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.ilovepet.R;

public class DialogUtils {

    public static Dialog showDialog(Context context, String[] titles, View.OnClickListener[] listeners) {
        // The short form makes the list cancelable, so the back key or a tap outside closes it.
        return showDialog(context, true, titles, listeners);
    }

    /**
     * A list of titles; row 0 is the heading. Tapping row i runs listeners[i] and closes the list.
     */
    public static Dialog showDialog(Context context, boolean cancelable, String[] titles,
            final View.OnClickListener[] listeners) {
        final Dialog dialog = new Dialog(context);
        // Removes the window's title bar, since row 0 already serves as the heading.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding on every side of each row, converted to pixels.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            TextView row = new TextView(context);
            row.setText(titles[i]);
            row.setPadding(padding, padding, padding, padding);
            // The heading row gets its own colour, but it is still clickable and runs
            // listeners[0].
            row.setTextColor(context.getResources().getColor(i == 0 ? R.color.tab_unselected : R.color.text_dark));
            // listeners must be at least as long as titles, or indexing fails while the rows are
            // being built.
            final View.OnClickListener listener = listeners[i];
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list closes before the listener runs, so a listener that opens another
                    // dialog or screen is not left with the list still showing.
                    dialog.dismiss();
                    listener.onClick(v);
                }
            });
            layout.addView(row);
        }
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    public static AlertDialog showAlertDialog(Context context, String message,
            View.OnClickListener ok, View.OnClickListener cancel) {
        // Passes an empty title, which the length check in showAlertDialog2 skips, so no title bar
        // appears.
        return showAlertDialog2(context, "", message, "确定", ok, cancel);
    }

    public static AlertDialog showAlertDialog2(Context context, String title, String message,
            String positiveText, View.OnClickListener positive, View.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(positiveText, wrap(positive))
                .setNegativeButton("取消", wrap(negative));
        // title must not be null, because its length is read here.
        if (title.length() > 0) {
            builder.setTitle(title);
        }
        return builder.show();
    }

    public static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dialog buttons have no View, so the wrapped listener receives null and must not
                // use its argument.
                listener.onClick(null);
            }
        };
    }
}
