/*
 * Shows a row of tabs in which position 0 is always a "more" cell and the other positions show a
 * logo, given either as a local file path or as a drawable resource, plus a yellow border when
 * selected. The adapter owns an initially empty list that callers fill and change through getList.
 * After changing it they must notify the adapter, as any RecyclerView adapter needs. Clicks are
 * resolved to a position through the RecyclerView saved on attach, then forwarded to the
 * registered listener.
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
import com.minenix.model.TabInfo;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TabViewAdapter extends RecyclerView.Adapter<TabViewAdapter.ViewHolder> implements View.OnClickListener {


    private Context context;
    private List<TabInfo> list;
    private RecyclerView recycler;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener=listener;
    }
    public interface OnItemClickListener {
        void onItemClick(int position, TabInfo tabInfo, View view);
    }

    public TabViewAdapter(Context context) {

        this.context=context;
        // Starts empty, so getItemCount is 0 until a caller adds tabs through getList.
        list=new ArrayList<>();

    }

    /**
     * Returns the live backing list, so edits through it change what the adapter shows.
     */
    public List<TabInfo> getList() {
        return list;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recycler=recyclerView;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // the first item is the "more" entry
        if (position==0){
            holder.tv_more.setVisibility(View.VISIBLE);
            holder.ll_tab_background.setVisibility(View.GONE);
        }else{
            holder.tv_more.setVisibility(View.GONE);
            holder.ll_tab_background.setVisibility(View.VISIBLE);
            TabInfo info=list.get(position);
            // A local file path takes precedence over the bundled resource. With no url and a
            // resource id of 0, nothing is loaded into this view.
            if (info.getUrl()!=null){
                // centerInside scales the image to fit within 200x200 while keeping its aspect
                // ratio.
                Picasso.with(context).load(new File(info.getUrl())).resize(200, 200).centerInside().into(holder.imageView);
            }else{
                if (info.getResId()!=0){
                    Picasso.with(context).load(info.getResId()).resize(200,200).centerInside().into(holder.imageView);
                }
            }
            if (info.isSelected()){
                holder.ll_tab_background.setBackgroundResource(R.drawable.background_border_notround_yellow);
            }else{
                // Clearing the background matters because a recycled holder may still carry the
                // yellow border from a selected tab.
                holder.ll_tab_background.setBackground(null);
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_tab_list,parent,false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v) {

        if (listener!=null){
            int position=recycler.getChildAdapterPosition(v);
            // Rejects NO_POSITION (-1) and positions past the end, for example when the list
            // shrank before a pending layout.
            if (position<0 || position>=list.size()) return;

            listener.onItemClick(position, list.get(position), v);

        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private LinearLayout ll_tab_background;
        private TextView tv_more;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView=(ImageView)itemView.findViewById(R.id.iv_logo);
            ll_tab_background=(LinearLayout)itemView.findViewById(R.id.ll_tab_item);
            tv_more=(TextView)itemView.findViewById(R.id.tv_item_tab_more);
        }
    }
}
