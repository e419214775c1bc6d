package com.zenvonor.rrims.member.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zenvonor.rrims.member.widgets.CustomDialog;

public class DialogUtil {

    /**
     * A message with one button; onDismiss runs however the dialog closes.
     */
    public static Dialog showTips(Context context, String title, String msg, String buttonText,
                                  DialogInterface.OnClickListener onClick,
                                  DialogInterface.OnDismissListener onDismiss) {
        // onClick is given to the single positive button.
        Dialog dialog = dialogBuilder(context, title, msg).setPositiveButton(buttonText, onClick).create();
        // The listener is set on the built dialog, so it runs however the dialog closes.
        dialog.setOnDismissListener(onDismiss);
        return dialog;
    }

    /**
     * A builder with title (null for none) and message; the caller adds the buttons.
     */
    public static CustomDialog.Builder dialogBuilder(Context context, String title, String msg) {
        return new CustomDialog.Builder(context).setTitle(title).setMessage(msg);
    }

    /**
     * A builder showing a view; titleId is a string resource, 0 for no title.
     */
    public static CustomDialog.Builder dialogBuilder(Context context, int titleId, View view) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        // 0 is never a valid resource id, so it stands for "no title".
        if (titleId != 0) {
            builder.setTitle(context.getString(titleId));
        }
        return builder.setContentView(view);
    }
}
