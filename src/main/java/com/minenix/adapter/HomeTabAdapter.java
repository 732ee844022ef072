/*
 * Supplies a practically endless strip of circular tag icons. getItemCount reports
 * Integer.MAX_VALUE and each position shows the tag at position % tags.size(), so scrolling wraps
 * round the tag list. The item at currentPosition is drawn at 1.2 times its base size with full
 * opacity, and the others at 1/1.2 with half opacity. setCurrentPosition and setTags do not
 * notify, so the caller must rebind the affected items itself.
 */
package com.minenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.model.Tag;
import com.minenix.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeTabAdapter extends RecyclerView.Adapter<HomeTabAdapter.ViewHolder> {


    private Context context;
    private LayoutInflater mInflater;
    private List<Tag> tags;
    private int currentPosition;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public HomeTabAdapter(Context context, List<Tag> datats, int currentPosition) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.tags = datats;
        this.currentPosition = currentPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = mInflater.inflate(R.layout.item_tab, viewGroup, false);
        // Each cell is a square one fifth of the screen wide, so five fit across; on a 1080 px
        // screen that is 216 px per side.
        view.getLayoutParams().width = AppCtx.getInstance().getScreenWidth() / 5;
        view.getLayoutParams().height = AppCtx.getInstance().getScreenWidth() / 5;
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (CircleImageView) view.findViewById(R.id.item_tab_image);
        // The image's layout size is recorded before any bind changes it. onBindViewHolder always
        // scales from these values, so repeated binds of a recycled holder do not compound: a base
        // of 100 becomes 120 when current and 83 otherwise.
        viewHolder.baseWidth = viewHolder.mImg.getLayoutParams().width;
        viewHolder.baseHeight = viewHolder.mImg.getLayoutParams().height;
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Only the item whose raw position equals currentPosition is enlarged; other positions
        // that show the same tag through the modulo are not.
        if (position == currentPosition) {
            viewHolder.mImg.getLayoutParams().height = (int) (viewHolder.baseHeight * 1.2f);
            viewHolder.mImg.getLayoutParams().width = (int) (viewHolder.baseWidth * 1.2f);
            viewHolder.mImg.setAlpha(1f);
        } else {
            viewHolder.mImg.getLayoutParams().height = (int) (viewHolder.baseHeight / 1.2f);
            viewHolder.mImg.getLayoutParams().width = (int) (viewHolder.baseWidth / 1.2f);
            viewHolder.mImg.setAlpha(0.5f);
        }
        // With an empty tag list the modulo would divide by zero, so the image load is skipped and
        // only the size and alpha change.
        if (tags.size() > 0)
            Picasso.with(context).load(tags.get(position % tags.size()).getIcon()).into(viewHolder.mImg);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView mImg;
        int baseWidth;
        int baseHeight;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
