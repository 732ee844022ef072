/*
 * Bottom sheet of choices. builder inflates the layout and pins the window full width to the
 * bottom of the screen. addSheetItem only records items in a list, and show turns that list into
 * rows. setCancelable, setCanceledOnTouchOutside and show each build the dialog first if builder
 * was never called. Because rows are rebuilt on every show, items added after one show appear on
 * the next, and the list is never cleared.
 */
package com.minenix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minenix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices that rises from the bottom of the screen, with a cancel button below them.
 * Built fluently: new ActionSheetDialog(ctx).builder().setCancelable(..)
 * .setCanceledOnTouchOutside(..).addSheetItem(..)...; then show(). Tapping an item closes the
 * sheet and calls its listener.
 */
public class ActionSheetDialog {

    private static final int ITEM_HEIGHT_DP = 45;

    private final Context context;
    private Dialog dialog;
    private LinearLayout ll_content;
    /**
     * Add order is display order and gives each item's 1-based index.
     */
    private final List<SheetItem> sheetItems = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new view and Dialog, replacing the earlier ones; the recorded items
     * survive and are drawn into the new content on show.
     */
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_actionSheet_content);
        view.findViewById(R.id.tv_actionSheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no item listener runs.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.WidgetActionSheetDialogStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            // Left-bottom gravity with zero offsets and a MATCH_PARENT width keeps the sheet flush
            // with the bottom edge across the whole screen.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        ensureBuilt();
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        ensureBuilt();
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Adds a choice below the earlier ones. The listener gets the item's place in the sheet,
     * counting from 1.
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        // Touches no views, so it may be called before builder. A null colour or listener is
        // handled when rows are made.
        sheetItems.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show() {
        ensureBuilt();
        setSheetItems();
        dialog.show();
    }

    private void setSheetItems() {
        // Clears the rows from an earlier show so a repeated show doesn't duplicate them.
        ll_content.removeAllViews();
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        for (int i = 0; i < sheetItems.size(); i++) {
            // Captured per row so each click reports its own place, e.g. the third item reports 3.
            final int index = i + 1;
            final SheetItem item = sheetItems.get(i);
            // Dividers go only between rows, so n items get n−1 one-pixel lines.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#FFC6C6C6"));
                ll_content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setGravity(Gravity.CENTER);
            // A null colour falls back to Blue.
            textView.setTextColor(Color.parseColor((item.color == null ? SheetItemColor.Blue : item.color).getName()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the listener runs, so a listener that opens another
                    // dialog isn't covered by this one.
                    dialog.dismiss();
                    if (item.itemClickListener != null) {
                        item.itemClickListener.onClick(index);
                    }
                }
            });
            ll_content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Lazy build, so the public setters work without an explicit builder call.
     */
    private void ensureBuilt() {
        if (dialog == null) {
            builder();
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        final String name;
        final OnSheetItemClickListener itemClickListener;
        final SheetItemColor color;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public enum SheetItemColor {
        Blue("#037BFF");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
