/*
 * Abstract activity that puts a common title bar above each screen. It inflates activity_title,
 * looks up the bar's views, then calls five abstract hooks in a fixed order so subclasses can add
 * and wire their content. Subclass layouts go into the container below the bar through setView,
 * normally called from the no-argument setContentView hook. The remaining methods show, hide or
 * fill the title, the back button and the right-hand slot, which holds either an image or a text
 * at a time.
 */
package com.minenix.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minenix.R;

public abstract class TitleActivity extends BaseActivity {
    private LinearLayout linearLayout_container, linearLayout_back;

    private RelativeLayout relativeLayout_titleBar;
    private TextView textView_title, textView_right;
    private ImageView imageView_right;
    private FrameLayout frameLayout_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);
        linearLayout_container = (LinearLayout) findViewById(R.id.linearLayout_container);
        relativeLayout_titleBar = (RelativeLayout) findViewById(R.id.titleBar_base);
        textView_title = (TextView) findViewById(R.id.textView_title);
        linearLayout_back = (LinearLayout) findViewById(R.id.linearLayout_back_base);
        frameLayout_right = (FrameLayout) findViewById(R.id.frameLayout_right_base);
        imageView_right = (ImageView) findViewById(R.id.imageView_setting_base);
        textView_right = (TextView) findViewById(R.id.textView_right_base);
        // Order matters: content must be inflated before findView looks up its views, and data and
        // listeners come after the views are ready. This is the abstract no-argument overload, not
        // Activity's setContentView(int).
        setContentView();
        findView();
        initView();
        initData();
        addListener();
    }

    protected abstract void setContentView();

    protected abstract void findView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void addListener();

    protected void setView(int layoutRes) {
        // Inflating with a null parent means the root layout_ attributes of layoutRes are not
        // applied. Each call appends another view after the container's existing children.
        View view = LayoutInflater.from(this).inflate(layoutRes, null);
        linearLayout_container.addView(view);
    }

    public void setTitleVisible(boolean isVisible) {
        if (isVisible) {
            relativeLayout_titleBar.setVisibility(View.VISIBLE);
        } else {
            relativeLayout_titleBar.setVisibility(View.GONE);
        }
    }

    protected void setTitle(String title) {
        textView_title.setText(title);
    }

    protected void setOwnTitleColor(int color) {
        textView_title.setTextColor(color);
    }

    public void setBack(boolean isVisivble) {
        if (isVisivble) {
            linearLayout_back.setVisibility(View.VISIBLE);
            // This finish listener replaces any earlier back listener, so call
            // setOnBackClickListener after setBack(true) to keep a custom one.
            linearLayout_back.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            linearLayout_back.setVisibility(View.GONE);
        }
    }

    public void setRight(boolean show) {
        if (show) {
            frameLayout_right.setVisibility(View.VISIBLE);
        } else {
            frameLayout_right.setVisibility(View.GONE);
        }
    }

    public void setRightImage(int resId) {
        // Image and text are exclusive in the right slot: each setter hides the other one and
        // makes the frame visible.
        textView_right.setVisibility(View.GONE);
        imageView_right.setVisibility(View.VISIBLE);
        imageView_right.setImageResource(resId);
        setRight(true);
    }

    public void setRightText(String Str) {
        imageView_right.setVisibility(View.GONE);
        textView_right.setVisibility(View.VISIBLE);
        textView_right.setText(Str);
        setRight(true);
    }

    public void setRightTextColor(int color) {
        textView_right.setTextColor(color);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        linearLayout_back.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        // Both the frame and the text view get the listener. A tap on the text, which becomes
        // clickable once it has a listener, then runs the same action as a tap elsewhere in the
        // frame.
        frameLayout_right.setOnClickListener(listener);
        textView_right.setOnClickListener(listener);
    }
}
