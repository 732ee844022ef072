/*
 * Lists chartlets with a thumbnail and a download state, and turns taps into either a download
 * request or a callback. The state is encoded in each Chartlet's progress value: -1 means not
 * downloaded, 101 means downloaded, and anything else is a percentage in progress.
 * onBindViewHolder draws that state, and onClick reads it to decide whether to start
 * DownLoadChartletService or call the outside listener.
 */
package com.minenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.model.Chartlet;
import com.minenix.service.DownLoadChartletService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChartletTabViewAdapter extends RecyclerView.Adapter<ChartletTabViewAdapter.ViewHolder> implements View.OnClickListener{
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(int postion ,Chartlet info,View v);
    }
    private Context context;
    private List<Chartlet> list;
    private OnItemClickListener listener;
    /**
     * Set on attach and used by onClick to find which row was tapped.
     */
    private RecyclerView recycler;
    public ChartletTabViewAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<Chartlet>();
    }
    public List<Chartlet> getList() {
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

        // Holders are reused, so the more-label is hidden and the item is shown again on every
        // bind.
        holder.tv_more.setVisibility(View.GONE);
        holder.rl_tab_item.setVisibility(View.VISIBLE);

        Chartlet info = list.get(position);
        // Picasso scales the logo to fit within 150 by 150 pixels and shows the same default image
        // while loading and on failure.
        Picasso.with(context).load(info.getLogo())
                .resize(150,150)
                .placeholder(R.drawable.zhizuo_tietusuolue_quesheng)
                .error(R.drawable.zhizuo_tietusuolue_quesheng)
                .centerInside()
                .into(holder.imageView);

        if(info.getProgress()==-1){  //未下载 progress=-1
            holder.iv_download.setVisibility(View.VISIBLE);
            holder.pb_progress.setVisibility(View.GONE);
        }else if(info.getProgress()==101){//已下载
            holder.iv_download.setVisibility(View.GONE);
            holder.pb_progress.setVisibility(View.GONE);
        }else{ //正在下载 progress 0-100
            // Any value other than -1 and 101 goes straight to the bar, so 40 draws it at 40
            // percent.
            holder.pb_progress.setVisibility(View.VISIBLE);
            holder.iv_download.setVisibility(View.GONE);
            holder.pb_progress.setProgress(info.getProgress());
        }

    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chartlet_tab_list, viewGroup, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View view) {
        // Without a listener nothing happens, not even the download start below.
        if(listener!=null) {
            int position = recycler.getChildAdapterPosition(view);
            if(position>= 0 &&position <= list.size()){
                // The Chartlet is passed serialized under the key downLoadChartlet; setting its
                // progress to 0 and rebinding swaps the download icon for the progress bar at
                // once.
                if (list.get(position).getProgress() == -1) {//未下载，点击下载
                    Intent i = new Intent(context, DownLoadChartletService.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("downLoadChartlet", list.get(position));
                    i.putExtras(bundle);
                    context.startService(i);
                    list.get(position).setProgress(0);  //设置下载进度
                    notifyItemChanged(position);
                } else if (list.get(position).getProgress() == 101||position==0) {//已下载或第一项，回调点击
                       listener.onItemClick(position, list.get(position), view);
                }
            }
        }

    }
    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        private ImageView iv_download;
        private ProgressBar pb_progress;
        private TextView tv_more;
        private RelativeLayout rl_tab_item;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_logo);
            iv_download = (ImageView) itemView.findViewById(R.id.iv_item_tab_download);
            pb_progress = (ProgressBar) itemView.findViewById(R.id.pb_item_tab_progress);
            tv_more = (TextView) itemView.findViewById(R.id.tv_tab_more);
            rl_tab_item = (RelativeLayout) itemView.findViewById(R.id.rl_tab_item);
        }
    }
}
