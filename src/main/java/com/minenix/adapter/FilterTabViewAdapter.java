/*
 * Feeds a RecyclerView with TabInfo entries from a list that the caller fills through getList.
 * Each entry is drawn as an image, a name and a border that marks the selected entry. Every item
 * view uses this adapter as its click listener. A click is mapped back to a position through the
 * RecyclerView saved in onAttachedToRecyclerView, then passed with its TabInfo to the registered
 * OnItemClickListener. No method here calls a notify method, so a caller that edits the list or
 * the selected flags must notify the adapter afterwards.
 */
package com.minenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.model.TabInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterTabViewAdapter extends RecyclerView.Adapter<FilterTabViewAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<TabInfo> list;
    /**
     * Saved in onAttachedToRecyclerView; onClick reads it to turn a clicked item view back into
     * its adapter position.
     */
    private RecyclerView recycler;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemClickListener listener;

    public FilterTabViewAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public List<TabInfo> getList() {
        return list;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recycler = recyclerView;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind hides the "more" label and shows the tab background, because a recycled holder
        // may still carry the state of an earlier row.
        holder.tv_more.setVisibility(View.GONE);
        holder.ll_tab_background.setVisibility(View.VISIBLE);
        TabInfo info = list.get(position);
        // A file path wins over a resource id. If the path is null and the id is 0, no load starts
        // and the ImageView keeps whatever it showed before.
        if (info.getUrl() != null) {
            Picasso.with(context).load(new File(info.getUrl())).resize(200, 200).centerInside().
                    into(holder.imageView);
        } else if (info.getResId() != 0) {
            Picasso.with(context).load(info.getResId()).resize(200, 200).centerInside().
                    into(holder.imageView);
        }

        // The other branch clears the border explicitly, so a recycled view does not keep the
        // selection border of another tab.
        if (info.isSelected())
            holder.ll_tab_background.setBackgroundResource(R.drawable.background_border_yellow);
        else
            holder.ll_tab_background.setBackgroundResource(R.drawable.background_none);
        holder.tv_name.setText(info.getName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_filter_tab_list, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int position = recycler.getChildAdapterPosition(v);
            // getChildAdapterPosition gives NO_POSITION (negative) for a view that has no current
            // position, for example while it is being removed; the range check drops such clicks
            // and any position past the end of the list.
            if (position >= 0 && position < list.size())
                listener.onItemClick(position, list.get(position), v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TabInfo info, View v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private RelativeLayout ll_tab_background;
        private TextView tv_more;
        private TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_logo);
            ll_tab_background = (RelativeLayout) itemView.findViewById(R.id.ll_tab_item);
            tv_more = (TextView) itemView.findViewById(R.id.tv_item_tab_more);
            tv_name = (TextView) itemView.findViewById(R.id.tv_tab_name);
        }
    }

}
