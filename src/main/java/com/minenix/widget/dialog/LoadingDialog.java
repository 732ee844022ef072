package com.minenix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.minenix.R;

/**
 * A small box with a spinner and a message, shown while work is in progress.
 */
public class LoadingDialog extends Dialog {

    private final TextView tv_msg;

    public LoadingDialog(Context context) {
        super(context, R.style.WidgetLoadingDialogStyle);
        setContentView(R.layout.view_loading_dialog);
        tv_msg = (TextView) findViewById(R.id.tv_loadingDialog_msg);
    }

    /**
     * Replaces the message; may be called while the box is showing.
     */
    public void setText(String text) {
        tv_msg.setText(text == null ? "" : text);
    }
}
