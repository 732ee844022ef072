/*
 * Base activity that shares one lazily created LoadingDialog among all its show, hide and listener
 * methods. It reports page start and end to MobclickAgent on resume and pause. Push startup is
 * announced in onCreate, where the simple class name is stored as the page name. Subclasses call
 * showLoadingDialog or showNotCancelDialog, then loadingComplete to dismiss.
 */
package com.minenix.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.minenix.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends FragmentActivity {
    private LoadingDialog dialog;
    public String currentName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        currentName = this.getClass().getSimpleName();
    }

    public void showLoadingDialog() {
        showLoadingDialog("正在加载...");
    }

    public void showLoadingDialog(String msg) {
        Log.i("BaseActivity", "showLoadingDialog ");
        if (dialog == null) {
            Log.i("BaseActivity", "showLoadingDialog dialog null");
            dialog = new LoadingDialog(this);
            dialog.setCanceledOnTouchOutside(false);
        }
        // A dialog that is already showing is left as it is, so its text is not replaced by msg.
        if (dialog != null && !isLoadingDialogShowing()) {
            Log.i("BaseActivity", "showLoadingDialog dialog != null");
            dialog.show();
            // Cancelable is set again on each show because showNotCancelDialog may have turned it
            // off on the same shared dialog.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            Log.i("BaseActivity", "showLoadingDialog dialog setCanceledOnTouchOutside false");
            dialog.setText(msg);
        }
    }

    public void showNotCancelDialog() {
        showNotCancelDialog("正在加载...");
    }

    public void showNotCancelDialog(String msg) {
        if (dialog == null) {
            dialog = new LoadingDialog(this);
            dialog.setCancelable(false);

        }
        if (dialog != null && !isLoadingDialogShowing()) {
            dialog.show();
            // Set again on every show, since an earlier showLoadingDialog may have made the shared
            // dialog cancelable.
            dialog.setCancelable(false);
            dialog.setText(msg);

        }
    }

    public void loadingComplete() {
        if (dialog != null && isLoadingDialogShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isLoadingDialogShowing() {
        return (dialog != null && dialog.isShowing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(currentName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(currentName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A showing dialog is dismissed before the field is cleared. This also fires any dismiss
        // listener set through setLoadingCompleteListener.
        loadingComplete();
        dialog = null;
    }


    /**
     * loading完成的监听事件
     *
     * @param listener
     */
    public void setLoadingCompleteListener(final OnLoadingCompleteListener listener) {
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        // The listener fires on every dismiss of the shared dialog, whether from loadingComplete,
        // the back key when cancelable, or onDestroy; resetDialog removes it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.loadingComplete();
            }
        });
    }

    public void resetDialog() {
        // Does nothing when no dialog has been created yet.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
        }
    }

    public interface OnLoadingCompleteListener {
        void loadingComplete();
    }
}
