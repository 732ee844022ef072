/*
 * Shows Chartlet entries in a RecyclerView whose single row layout holds four containers; binding
 * makes exactly one visible by the item's layout type: divider, section title, entry without an
 * image, or image entry with download state. For image entries the progress field holds the state:
 * -1 not downloaded, 101 downloaded, other values a 0 to 100 bar. Tapping an undownloaded entry
 * starts DownLoadChartletService with the serialized item and sets its progress to 0; tapping a
 * downloaded entry calls the OnItemClickListener. The RecyclerView captured on attach turns tapped
 * views back into positions.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.model.Chartlet;
import com.minenix.service.DownLoadChartletService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChartletContentAdapter extends RecyclerView.Adapter<ChartletContentAdapter.ViewHolder> implements View.OnClickListener{
    private Context context;
    private List<Chartlet> list;
    private OnItemClickListener listener;
    private RecyclerView recycler;

    public ChartletContentAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public List<Chartlet> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recycler = recyclerView;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Chartlet chartlet = list.get(position);
        // Every branch sets all four containers' visibility because a reused holder may still be
        // showing the container of its previous item.
        if(chartlet.getLayoutType() == 1){ //分割线
            holder.rl_lineContainer.setVisibility(View.VISIBLE);
            holder.rl_youtuContainer.setVisibility(View.GONE);
            holder.ll_titleContainer.setVisibility(View.GONE);
            holder.rl_wutuContainer.setVisibility(View.GONE);
        }else if(chartlet.getLayoutType() == 2) { //标题
            holder.ll_titleContainer.setVisibility(View.VISIBLE);
            holder.rl_lineContainer.setVisibility(View.GONE);
            holder.rl_youtuContainer.setVisibility(View.GONE);
            holder.rl_wutuContainer.setVisibility(View.GONE);
            // The section title text comes from the entry's tag.
            holder.tv_title.setText(chartlet.getTag());
        }else if(chartlet.getLayoutType() == 3){ //无图
            holder.rl_wutuContainer.setVisibility(View.VISIBLE);
            holder.ll_titleContainer.setVisibility(View.GONE);
            holder.rl_lineContainer.setVisibility(View.GONE);
            holder.rl_youtuContainer.setVisibility(View.GONE);
        }else{
            holder.rl_youtuContainer.setVisibility(View.VISIBLE);
            holder.rl_wutuContainer.setVisibility(View.GONE);
            holder.ll_titleContainer.setVisibility(View.GONE);
            holder.rl_lineContainer.setVisibility(View.GONE);
            // The image is loaded only in this branch; in the other branches iv_chartlet is left
            // as it was.
            Picasso.with(context).load(chartlet.getLogo())
                    .resize(150, 150)
                    .placeholder(R.drawable.zhizuo_tietusuolue_quesheng)
                    .error(R.drawable.zhizuo_tietusuolue_quesheng)
                    .centerInside()
                    .into(holder.iv_chartlet);
            // Not downloaded: only the download icon is shown.
            if (chartlet.getProgress()==-1){
                holder.iv_download.setVisibility(View.VISIBLE);
                holder.pb_progress.setVisibility(View.GONE);
            }else if(chartlet.getProgress()==101){
                holder.iv_download.setVisibility(View.GONE);
                holder.pb_progress.setVisibility(View.GONE);
            }
            else {
                holder.iv_download.setVisibility(View.GONE);
                holder.pb_progress.setVisibility(View.VISIBLE);
                // With the bar's maximum set to 100 in the ViewHolder, values 0 to 100 map
                // straight to its fill.
                holder.pb_progress.setProgress(chartlet.getProgress());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chartletcontent, parent, false);
        // All rows share the adapter as their click listener, so the position is looked up when
        // the tap happens.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener!=null){
            int position =recycler.getChildAdapterPosition(v);
            // Drops NO_POSITION (-1) and any index past the end of the list.
            if (position>=0&&position<=list.size()-1){
                if (list.get(position).getProgress()==-1){//-1意味着未下载，所以应该下载
                    Intent intent = new Intent(context, DownLoadChartletService.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("downLoadChartlet",list.get(position));
                    intent.putExtras(bundle);
                    context.startService(intent);
                    // Setting progress to 0 switches the row to the progress-bar state, so a
                    // repeated tap matches neither branch and the service is not started again.
                    list.get(position).setProgress(0);
                    // Only this row is rebound.
                    notifyItemChanged(position);
                }
                else if (list.get(position).getProgress()==101){//已下载完成则进入相应功能
                    listener.onItemClick(position,list.get(position),v);
                }
            }
        }
    }


    /**
     * Holds the views of all four containers so one row layout can switch among them at bind time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
       private RelativeLayout rl_youtuContainer;//有图
        private RelativeLayout rl_lineContainer;//分割线
        private LinearLayout ll_titleContainer;//标题
        private RelativeLayout rl_wutuContainer;//无图
        private ImageView iv_chartlet;
        private ImageView iv_download;
        private ProgressBar pb_progress;
        private TextView tv_title;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_youtuContainer = (RelativeLayout) itemView.findViewById(R.id.rl_item_content_youtu);
            rl_lineContainer = (RelativeLayout)itemView.findViewById(R.id.rl_item_content_line);
            ll_titleContainer = (LinearLayout)itemView.findViewById(R.id.ll_item_content_title);
            rl_wutuContainer = (RelativeLayout)itemView.findViewById(R.id.rl_item_content_wutu);
            iv_chartlet = (ImageView) itemView.findViewById(R.id.iv_item_content_chatlet);
            iv_download = (ImageView) itemView.findViewById(R.id.iv_item_content_download);
            pb_progress = (ProgressBar) itemView.findViewById(R.id.pb_item_content_progress);
            tv_title = (TextView) itemView.findViewById(R.id.tv_item_content_title);
            // Sets the bar's maximum to 100 so progress values are read as percentages.
            pb_progress.setMax(100);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position, Chartlet chartlet, View view);
    }
}
