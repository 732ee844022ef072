/*
 * Shows HomeTopicListModel entries as square logo tiles, each a third of the screen width after
 * subtracting 8 dp, with a default image while loading and on error. Every item view uses this
 * adapter as its click listener. A click is mapped back to a position through the RecyclerView
 * saved on attachment and passed with its model to the OnItemClickListener. The list comes from
 * getList and no method here notifies, so the caller must notify after changing it.
 */
package com.minenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.model.HomeTopicListModel;
import com.minenix.utils.common.ScreenUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HomeTopicAdapter extends RecyclerView.Adapter<HomeTopicAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private RecyclerView recycler;
    private OnItemClickListener listener;
    private List<HomeTopicListModel> list;
    private int width, height;

    public HomeTopicAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
        // Computed once in the constructor. For example, if dip2px(8.0f) yields 24 px on a 1080 px
        // screen, each side is (1080 - 24) / 3 = 352 px.
        width = (AppCtx.getInstance().getScreenWidth() - ScreenUtils.dip2px(8.0f)) / 3;
        height = width;
    }

    public List<HomeTopicListModel> getList() {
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
    public void onBindViewHolder(ViewHolder holder, int position) {
        HomeTopicListModel model = list.get(position);
        // The image is decoded at no more than 200x200 with centerInside, whatever the tile size.
        Picasso.with(context).load(model.getLogoUrl()).resize(200, 200).centerInside().
                placeholder(R.drawable.home_topic_default_img).error(R.drawable.home_topic_default_img).
                into(holder.iv_topicLogo);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_topic, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the item animator runs, so a tap during an add or remove
        // animation cannot resolve to a position that is about to change.
        if (listener != null && !recycler.getItemAnimator().isRunning()) {
            int position = recycler.getChildAdapterPosition(v);
            // Drops NO_POSITION and any index past the end of the list.
            if (position >= 0 && position <= list.size() - 1)
                listener.onItemClick(position, list.get(position), v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, HomeTopicListModel info, View v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_topicLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_topicLogo = (ImageView) itemView.findViewById(R.id.iv_item_topicLogo);
            // Every tile has the same size, so it is set once when the holder is created; these
            // LinearLayout params assume that the image's parent is a LinearLayout.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
            iv_topicLogo.setLayoutParams(param);
        }
    }
}
