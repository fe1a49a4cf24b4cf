// Stand-in for the SupDialogUtils library (not served by any registry here), written from its
// callers: one progress dialog or progress bar dialog at a time.
package com.fingerth.supdialogutils;

import android.app.ProgressDialog;
import android.content.Context;

public final class SYSDiaLogUtils {

    public enum SYSDiaLogType {
        IosType, RoundWidthNumberProgressBar
    }

    private static ProgressDialog dialog;

    private SYSDiaLogUtils() {
    }

    public static void showProgressDialog(Context context, SYSDiaLogType type, String message, boolean cancelable, boolean canceledOnTouchOutside) {
        show(context, message, ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public static void showProgressBar(Context context, SYSDiaLogType type, String message) {
        show(context, message, ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
    }

    public static void setProgressBar(int progress) {
        if (dialog != null) {
            dialog.setProgress(progress);
        }
    }

    public static void dismissProgress() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private static void show(Context context, String message, int style) {
        dismissProgress();
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(style);
        dialog.setMessage(message);
        dialog.setMax(100);
        dialog.show();
    }
}
