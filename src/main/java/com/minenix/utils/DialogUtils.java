/*
 * Shows icon tip toasts and a loading dialog through two static fields shared by every caller, one
 * for the toast and one for the dialog. Calls to showLoadingDialog should be paired with
 * loadingComplete, which dismisses the dialog and clears the field so the next show builds a fresh
 * dialog for the caller's context.
 */
package com.minenix.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.widget.dialog.LoadingDialog;
import com.minenix.widget.dialog.TipsToast;

public class DialogUtils {

    private static LoadingDialog dialog;
    private static TipsToast tipsToast;

    public static void showAlreadyTips(String msg){
        showTips(R.drawable.tips_success, msg);
    }

    public static void showWarningTips(String msg){
        showTips(R.drawable.tips_warning, msg);
    }

    /**
     * The toast is created once, with the application base context, and then reused. Below
     * ICE_CREAM_SANDWICH the current one is cancelled before showing again. Icon and text are set
     * after show(), so they update the toast that is already on screen.
     */
    public static void showTips(int iconId, String msg){
        if (tipsToast != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                tipsToast.cancel();
            }
        } else {
            tipsToast = TipsToast.makeText(AppCtx.getInstance().getBaseContext(), msg, Toast.LENGTH_SHORT);
        }
        tipsToast.show();
        tipsToast.setIcon(iconId);
        tipsToast.setText(msg);
    }

    public static void showLoadingDialog(Context context) {
        showLoadingDialog("正在加载...",context);
    }

    /**
     * Builds a new dialog for this context unless one is showing, so a dialog dismissed with the
     * back key is not shown again on another screen.
     */
    public static void showLoadingDialog(String text, Context context) {
        // Any dialog that is not showing, including one dismissed by the user, is replaced with a
        // new one bound to the given context.
        if (dialog == null || !isLoadingDialogShowing()) {
            dialog = new LoadingDialog(context);
            dialog.setCanceledOnTouchOutside(false);
        }

        if (dialog != null && !isLoadingDialogShowing()) {
            dialog.show();
            dialog.setText(text);
        }
    }

    /**
     * Dismisses the loading dialog before the warning tip, so the tip is not hidden behind it.
     */
    public static void showErrorLoadingDialog(){
        loadingComplete();
        showWarningTips("网络异常");
    }

    /**
     * The field is cleared even when the dialog was already hidden, so the next showLoadingDialog
     * always builds a new dialog.
     */
    public static void loadingComplete() {
        if (dialog != null) {
            if (isLoadingDialogShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }


    public static boolean isLoadingDialogShowing() {
        return dialog != null && dialog.isShowing();
    }
}
