/*
 * Shows downloadable template themes as a RecyclerView of logos with download-state overlays. Each
 * DownLoadThemeItem's progress holds its state: -1 not downloaded, 101 downloaded, and any other
 * value a percentage shown on a progress bar. A tap on an undownloaded item starts
 * DownLoadTemplateService with the serialized item, sets its progress to 0, rebinds the list and
 * logs an analytics event. Taps on downloaded items, and on the first item unless it is
 * undownloaded, go to the OnItemClickListener.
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
import com.minenix.model.DownLoadThemeItem;
import com.minenix.service.DownLoadTemplateService;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChangeTemplateAdapter extends RecyclerView.Adapter<ChangeTemplateAdapter.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<DownLoadThemeItem> list;
    private RecyclerView recycler;
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ChangeTemplateAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    public List<DownLoadThemeItem> getList() {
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
        // Each bind hides the more label and shows the item container, so every bound row displays
        // a theme.
        holder.tv_more.setVisibility(View.GONE);
        holder.rl_tab_item.setVisibility(View.VISIBLE);
        DownLoadThemeItem info = list.get(position);
        Picasso.with(context).load(info.getLogoUrl())
                .resize(200, 200)
                .into(holder.imageView);
        // Not downloaded: the download icon and the undownloaded view are shown and the progress
        // bar is hidden.
        if (info.getProgress()==-1){
            holder.iv_download.setVisibility(View.VISIBLE);
            holder.v_unDownloadedView.setVisibility(View.VISIBLE);
            holder.pb_progress.setVisibility(View.GONE);
        }
        else if (info.getProgress()==101){
            holder.iv_download.setVisibility(View.GONE);
            holder.v_unDownloadedView.setVisibility(View.GONE);
            holder.pb_progress.setVisibility(View.GONE);
        }
        else{
            holder.pb_progress.setVisibility(View.VISIBLE);
            holder.iv_download.setVisibility(View.GONE);
            holder.v_unDownloadedView.setVisibility(View.VISIBLE);
            holder.pb_progress.setProgress(info.getProgress());
        }
        // Selection only changes the row background to a yellow border, so a change of selection
        // shows only after the row is rebound.
        if (info.isSelected()){
            holder.rl_tab_item.setBackgroundResource(R.drawable.background_border_notround_yellow);
        }else{
            holder.rl_tab_item.setBackgroundResource(R.drawable.background_none);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_change_template, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int position = recycler.getChildAdapterPosition(v);
            if (position >= 0&&position<=list.size()) {
                if (list.get(position).getProgress()==-1){//-1意味着未下载，所以应该下载
                    Intent intent = new Intent(context, DownLoadTemplateService.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("downLoadThemeItem",list.get(position));
                    intent.putExtras(bundle);
                    context.startService(intent);
                    // Setting progress to 0 moves the row straight to the progress-bar state, so a
                    // repeated tap no longer matches -1 and does not start the service again.
                    list.get(position).setProgress(0);
                    // Rebinds every row, not only the tapped one.
                    notifyDataSetChanged();
                    MobclickAgent.onEventValue(context, "button_template_download", null, 0);
                }
                else if (list.get(position).getProgress()==101||position==0){//已下载完成或点击的是第一项则进入相应功能
                    listener.onItemClick(position, list.get(position), v);
                }
            }
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView iv_download;
        private ProgressBar pb_progress;
        private TextView tv_more;
        private RelativeLayout rl_tab_item;
        private View v_unDownloadedView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_logo);
            iv_download = (ImageView) itemView.findViewById(R.id.iv_item_tab_download);
            pb_progress = (ProgressBar) itemView.findViewById(R.id.pb_item_tab_progress);
            tv_more = (TextView) itemView.findViewById(R.id.tv_tab_more);
            rl_tab_item = (RelativeLayout) itemView.findViewById(R.id.rl_tab_item);
            v_unDownloadedView=itemView.findViewById(R.id.v_unDownloaded);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, DownLoadThemeItem downLoadThemeItem, View view);
    }
}
