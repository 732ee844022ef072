/*
 * A tab view that holds an icon and a caption, inflated from view_tab and set up from the
 * CustomTabView XML attributes. The constructor reads the attributes into fields, initView applies
 * them to the two child views, and setChooesed later switches between the selected and normal
 * look.
 */
package com.minenix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minenix.R;

public class CustomTabView extends LinearLayout {

    private TextView textView_tab;
    private ImageView imageView_tab;
    /**
     * -1 in the size, color and icon-dimension fields means the attribute was not given, so
     * initView keeps the child view's own value. An explicit opaque white color also reads as -1
     * and is treated the same way.
     */
    private float textSize = -1;
    private int textColor = -1;
    private float imageViewWidth = -1;
    private float imageViewHeight = -1;
    private String text = "";
    private int drawableId;

    public CustomTabView(Context context) {
        this(context, null);
    }

    public CustomTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CustomTabView,defStyle,0);
        textSize = typedArray.getDimension(R.styleable.CustomTabView_tabCaptionSize,-1);
        textColor = typedArray.getInteger(R.styleable.CustomTabView_tabColor,-1);
        drawableId = typedArray.getResourceId(R.styleable.CustomTabView_tabIcon,R.drawable.ic_launcher);
        imageViewWidth = typedArray.getDimension(R.styleable.CustomTabView_tabIconBreadth,-1);
        imageViewHeight = typedArray.getDimension(R.styleable.CustomTabView_tabIconHeight,-1);
        text = typedArray.getString(R.styleable.CustomTabView_tabCaption);
        typedArray.recycle();

        // findViewById on the returned view works because, with attachToRoot true, the returned
        // view is this layout itself.
        View view = LayoutInflater.from(context).inflate(R.layout.view_tab, this, true); // this important will auto add this view to parent view group
        imageView_tab = (ImageView) view.findViewById(R.id.imageView_tab);
        textView_tab = (TextView) view.findViewById(R.id.textView_tab);
        initView();
    }

    private void initView() {
        if (textSize != -1) {
            textView_tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (textColor != -1) {
            textView_tab.setTextColor(textColor);
        }
        imageView_tab.setImageResource(drawableId);

        // Only the width is tested. If the height attribute is missing it stays -1, which
        // LayoutParams reads as MATCH_PARENT.
        if (imageViewWidth != -1) {
            imageView_tab.setLayoutParams(new LinearLayout.LayoutParams((int)imageViewWidth,(int)imageViewHeight));
        }
        textView_tab.setText(text);
    }

    /**
     * Selected disables the icon, so it shows its disabled drawable state, and applies the
     * tab_choosed color. Unselected restores textColor, which is opaque white when no color
     * attribute was given.
     */
    public void setChooesed(boolean isChooesed) {
        imageView_tab.setEnabled(!isChooesed);
        if (!isChooesed) {
            textView_tab.setTextColor(textColor);
        }else {
            textView_tab.setTextColor(getResources().getColor(R.color.tab_choosed));
        }
    }

    /**
     * Null when the caption attribute is absent.
     */
    public String getText() {
        return text;
    }
}
