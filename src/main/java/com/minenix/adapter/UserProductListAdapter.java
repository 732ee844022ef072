/*
 * Shows products as image cards in a RecyclerView, sizing each image to roughly half the screen
 * width while keeping the logo's aspect ratio. The adapter sets itself as the click listener of
 * every item view. A click is mapped back to a position through the RecyclerView captured in
 * onAttachedToRecyclerView, then the position, product and view go to the OnItemClickListener set
 * through setListener.
 */
package com.minenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.model.Product;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UserProductListAdapter extends RecyclerView.Adapter<UserProductListAdapter.ViewHolder> implements View.OnClickListener {
    private List<Product> list;
    private Context context;
    private RecyclerView recycler;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public UserProductListAdapter(List<Product> list, Context context) {
        this.list = list;
        this.context = context;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // onClick needs this RecyclerView to look up positions, so clicks rely on the adapter
        // having been attached first.
        this.recycler = recyclerView;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product info = list.get(position);
        // Ten pixels come off the screen width before halving. On a 1080 px screen the width is
        // (1080 - 10) / 2 = 535, and a 400 by 600 logo gets a height of 600 * 535 / 400 = 802 with
        // integer division.
        int width = (AppCtx.getInstance().getScreenWidth() - 10) / 2;
        int height = info.getLogoHeight() * width / info.getLogoWidth();
        holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        // Picasso decodes at three quarters of the view size (401 by 601 in that example) and
        // center-crops to fill the view.
        Picasso.with(context).load(info.getLogoUrl()).resize(width * 3 / 4, height * 3 / 4).centerCrop().
                into(holder.imageView);
        holder.textView.setText(info.getName());
        holder.textView_count.setText("浏览  " + info.getBrowseTimes());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_userinfo, parent, false);
        // A single listener, the adapter itself, serves every item view.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when no listener is set or while an item animation runs. The
        // NO_POSITION check skips a view whose adapter position is unknown, such as one being
        // removed.
        if (listener != null && !recycler.getItemAnimator().isRunning()) {
            int position = recycler.getChildAdapterPosition(v);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onItemClick(position, list.get(position), v);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position, Product info, View view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textView;
        private TextView textView_count;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView_item_userinfo);
            textView = (TextView) itemView.findViewById(R.id.textView_item_userinfo);
            textView_count = (TextView) itemView.findViewById(R.id.textView_item_view);
        }
    }
}
