/*
 * Lists fonts in a RecyclerView. Each cell shows one of two logo pairs depending on its selected
 * flag, plus a download control driven by the font's progress value. Tapping the download area
 * starts DownLoadFontService with the font as an extra, sets its progress to 0 and rebinds that
 * cell so the progress bar appears. The bar only moves when the Font's progress changes and the
 * adapter is notified. Whole-cell clicks go to one listener, with the position found at click
 * time.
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

import com.minenix.R;
import com.minenix.model.Font;
import com.minenix.service.DownLoadFontService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TextStyleAdapter extends RecyclerView.Adapter<TextStyleAdapter.ViewHolder> implements  View.OnClickListener{

    private Context context;
    private List<Font> list;
    private RecyclerView recycler;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int postion, Font font, View view);
    }

    public TextStyleAdapter(Context mContext) {
        this.context = mContext;
        this.list = new ArrayList<>();
    }

    public List<Font> getList() {
        return list;
    }

    public void setListener(TextStyleAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recycler = recyclerView;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        final Font font = list.get(i);
        // The selected and unselected background/image pairs are switched together, so exactly one
        // pair is visible.
        if (font.isSelected()){
            viewHolder.v_selectedBg.setVisibility(View.VISIBLE);
            viewHolder.iv_selectedContent.setVisibility(View.VISIBLE);
            viewHolder.v_Bg.setVisibility(View.GONE);
            viewHolder.iv_content.setVisibility(View.GONE);
        }else{
            viewHolder.v_Bg.setVisibility(View.VISIBLE);
            viewHolder.iv_content.setVisibility(View.VISIBLE);
            viewHolder.v_selectedBg.setVisibility(View.GONE);
            viewHolder.iv_selectedContent.setVisibility(View.GONE);
        }
        // Position 0 uses two bundled drawables instead of the font's logo URLs, so its Font's
        // logos are not loaded.
        if (i == 0){
            Picasso.with(context).load(R.drawable.ziti_moren_btn_normal).into(viewHolder.iv_content);
            Picasso.with(context).load(R.drawable.ziti_moren_btn_focused).into(viewHolder.iv_selectedContent);
        }else{
            // Picasso loads into the held ImageViews asynchronously, and each rebind starts a new
            // load for the same targets.
            Picasso.with(context).load(font.getLogo1()).into(viewHolder.iv_content);
            Picasso.with(context).load(font.getLogo2()).into(viewHolder.iv_selectedContent);
        }
        // Progress -1 means not downloaded, so only the download area shows. 101 means finished,
        // so both controls hide. Any other value, for example 40, shows the bar at 40.
        if (font.getProgress() == -1) {
            viewHolder.ll_download.setVisibility(LinearLayout.VISIBLE);
            viewHolder.pb_progress.setVisibility(ProgressBar.GONE);
        } else {
            if (font.getProgress() == 101){
                viewHolder.ll_download.setVisibility(LinearLayout.GONE);
                viewHolder.pb_progress.setVisibility(ProgressBar.GONE);
            }else{
                viewHolder.ll_download.setVisibility(LinearLayout.GONE);
                viewHolder.pb_progress.setVisibility(ProgressBar.VISIBLE);
                viewHolder.pb_progress.setProgress(font.getProgress());
            }
        }
        // A new click listener is set on every bind and captures this bind's font and position.
        viewHolder.ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DownLoadFontService.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("downLoadFont", font);
                intent.putExtras(bundle);
                context.startService(intent);
                // Setting progress to 0 immediately makes the rebind swap the download area for
                // the bar before any later progress value arrives. notifyItemChanged rebinds only
                // position i.
                font.setProgress(0);
                notifyItemChanged(i);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_textstyle, viewGroup, false);
        itemView.setOnClickListener(this);
        return new ViewHolder(itemView);
    }


    @Override
    public void onClick(View view) {
        if (listener != null){
            // The position comes from the RecyclerView at click time, and -1 for an unbound view
            // fails the range check.
            int position = recycler.getChildAdapterPosition(view);
            if (position >=0 && position < list.size()){
                listener.onItemClick(position,list.get(position), view);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private View v_selectedBg;
        private View v_Bg;
        private ImageView iv_content;
        private ImageView iv_selectedContent;
        private ProgressBar pb_progress;
        private LinearLayout ll_download;

        public ViewHolder(View itemView) {
            super(itemView);
            v_selectedBg = itemView.findViewById(R.id.v_item_textStyle_selectedBg);
            v_Bg = itemView.findViewById(R.id.v_item_textStyle_Bg);
            iv_content = (ImageView) itemView.findViewById(R.id.iv_item_textStyle_content);
            iv_selectedContent = (ImageView) itemView.findViewById(R.id.iv_item_textStyle_selected_content);
            pb_progress = (ProgressBar) itemView.findViewById(R.id.pb_item_tab_progress);
            ll_download = (LinearLayout) itemView.findViewById(R.id.ll_item_textStyle_doenload);
        }
    }

}
