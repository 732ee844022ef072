package com.minenix.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minenix.R;

/**
 * A toast in the middle of the screen with an icon over its message. It may be kept and shown
 * again with a new icon and text.
 */
public class TipsToast extends Toast {

    private ImageView iv_icon;
    private TextView tv_msg;

    public TipsToast(Context context) {
        super(context);
    }

    public static TipsToast makeText(Context context, CharSequence text, int duration) {
        TipsToast toast = new TipsToast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_tips_toast, null);
        toast.iv_icon = (ImageView) view.findViewById(R.id.iv_tipsToast_icon);
        toast.tv_msg = (TextView) view.findViewById(R.id.tv_tipsToast_msg);
        toast.tv_msg.setText(text);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        return toast;
    }

    /**
     * Shows the drawable above the message.
     */
    public void setIcon(int iconResId) {
        if (iv_icon != null) {
            iv_icon.setImageResource(iconResId);
            iv_icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the message of the custom view (Toast's own setText works only for its default view).
     */
    @Override
    public void setText(CharSequence s) {
        if (tv_msg != null) {
            tv_msg.setText(s);
        } else {
            super.setText(s);
        }
    }
}
