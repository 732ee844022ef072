package com.minenix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minenix.R;

/**
 * A centred confirmation box built fluently: new AlertDialog(ctx).builder().setTitle(..)
 * .setMsg(..).setPositiveButton(..).setNegativeButton(..).show(). Only the parts that were set
 * are shown; a title alone, or a single button, is fine. A button runs its listener and then
 * closes the box. One instance may be shown again and again with new texts and listeners; each
 * setter replaces the earlier value.
 */
public class AlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private TextView btn_neg;
    private TextView btn_pos;
    private View line_btn;

    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;
    private boolean cancelable = true;
    private OnDialogDismissListener dismissListener;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Inflates the content and makes the window, without showing it; returns this same
     * instance.
     */
    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        txt_title = (TextView) view.findViewById(R.id.tv_alertDialog_title);
        txt_msg = (TextView) view.findViewById(R.id.tv_alertDialog_msg);
        btn_neg = (TextView) view.findViewById(R.id.btn_alertDialog_neg);
        btn_pos = (TextView) view.findViewById(R.id.btn_alertDialog_pos);
        line_btn = view.findViewById(R.id.v_alertDialog_line);

        dialog = new Dialog(context, R.style.WidgetDialogStyle);
        // The box is 85% of the screen width.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
        dialog.setContentView(view, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDialogDismiss();
                }
            }
        });
        return this;
    }

    public AlertDialog setTitle(String title) {
        ensureBuilt();
        showTitle = true;
        txt_title.setText(title == null ? "" : title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        ensureBuilt();
        showMsg = true;
        txt_msg.setText(msg == null ? "" : msg);
        return this;
    }

    /**
     * Whether back closes the box. May be called before or after show.
     */
    public AlertDialog setCancelable(boolean cancel) {
        cancelable = cancel;
        if (dialog != null) {
            dialog.setCancelable(cancel);
        }
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        ensureBuilt();
        showPosBtn = true;
        btn_pos.setText(text == null ? "" : text);
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        ensureBuilt();
        showNegBtn = true;
        btn_neg.setText(text == null ? "" : text);
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Runs once each time the box closes, however it was closed. May be set before builder.
     */
    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        dismissListener = listener;
    }

    public void show() {
        ensureBuilt();
        txt_title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        txt_msg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
        btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        line_btn.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    private void ensureBuilt() {
        if (dialog == null) {
            builder();
        }
    }

    public interface OnDialogDismissListener {
        void onDialogDismiss();
    }
}
