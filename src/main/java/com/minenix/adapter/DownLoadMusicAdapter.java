/*
 * Lists downloadable music with a download button, a progress bar and a selected highlight, all
 * driven by each DownLoadMusicItem's progress and selected flag. Progress -1 means not downloaded,
 * 101 means finished, and any other value is drawn on the bar as a percentage. The download button
 * starts DownLoadMusicService for its item and marks it as started. A tap on the rest of the row
 * goes to the outside listener, using the position found through the RecyclerView saved on attach.
 */
package com.minenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.model.DownLoadMusicItem;
import com.minenix.service.DownLoadMusicService;

import java.util.ArrayList;
import java.util.List;

//下载音乐列表适配器
public class DownLoadMusicAdapter extends RecyclerView.Adapter<DownLoadMusicAdapter.ViewHolder> implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(int position, DownLoadMusicItem downLoadMusicItem, View view);
    }

    private Context context;
    private List<DownLoadMusicItem> list;
    private RecyclerView recycler;
    private OnItemClickListener listener;

    public DownLoadMusicAdapter(Context context) {
        this.context = context;
        list = new ArrayList<DownLoadMusicItem>();
    }

    public List<DownLoadMusicItem> getList() {
        return list;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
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
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The item and position are final so that the per-bind download listener below captures
        // the row as bound; unlike row taps, this button works with no listener set.
        final DownLoadMusicItem item = list.get(position);

        //下载
        holder.tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is passed serialized under the key downLoadMusicItem; setting its
                // progress to 0 and notifying the bound position rebinds the row with the bar in
                // place of the button.
                Intent i = new Intent(context, DownLoadMusicService.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("downLoadMusicItem", item);
                i.putExtras(bundle);
                context.startService(i);
                item.setProgress(0);  //设置下载进度
                notifyItemChanged(position);
            }

        });
        holder.tv_musicName.setText(item.getName());

        // Each case sets the background as well as visibility, since the holder may come from an
        // item in another state.
        switch (item.getProgress()) {
            case -1:  //未下载
                holder.tv_download.setVisibility(View.VISIBLE);
                holder.pb_progress.setVisibility(View.GONE);
                holder.ll_container.setBackgroundColor(Color.parseColor("#1a1a1a"));
                break;
            case 101:  //下载完成
                holder.tv_download.setVisibility(View.GONE);
                holder.pb_progress.setVisibility(View.GONE);
                holder.ll_container.setBackgroundResource(R.drawable.bg_musiclist_scale);
                break;
            default:  //下载中
                holder.tv_download.setVisibility(View.GONE);
                holder.pb_progress.setVisibility(View.VISIBLE);
                holder.pb_progress.setProgress(item.getProgress());
                holder.ll_container.setBackgroundColor(Color.parseColor("#1a1a1a"));
                break;
        }
        // This is checked after the switch, so the yellow selected background wins over the
        // background of any download state.
        if (item.isSelected()) {
            holder.ll_container.setBackgroundResource(R.drawable.background_scale_yellow);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music_download, viewGroup, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            int position = recycler.getChildAdapterPosition(view);
            // Returns early for -1, the value given for a view with no adapter position, and for
            // any index past the end of the list.
            if (position < 0 || position >= list.size()) {
                return;
            }
            listener.onItemClick(position, list.get(position), view);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_musicName;
        private TextView tv_download;
        private ProgressBar pb_progress;
        private LinearLayout ll_container;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_musicName = (TextView) itemView.findViewById(R.id.tv_musicDownloadItem_name);
            tv_download = (TextView) itemView.findViewById(R.id.tv_musicDownloadItem_download);
            pb_progress = (ProgressBar) itemView.findViewById(R.id.pb_musicDownloadItem_progress);
            ll_container = (LinearLayout) itemView.findViewById(R.id.ll_musicDownloadItem_container);
        }
    }

}
