/*
 * Shows products as equal-sized cells whose size is derived from the screen width, each with a
 * logo loaded by Picasso, a name, a formatted creation time and a browse count. The cell size is
 * computed once in the constructor. Each holder applies it to its logo view, and each bind reuses
 * it to scale the image. Item clicks go through the adapter's onClick. It uses the RecyclerView
 * captured in onAttachedToRecyclerView to find the position and passes the matching Product to the
 * listener.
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
import com.minenix.app.AppCtx;
import com.minenix.helper.CampaignHelper;
import com.minenix.model.Product;
import com.minenix.utils.common.ScreenUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailAdapter extends RecyclerView.Adapter<TopicDetailAdapter.ViewHolder> implements View.OnClickListener {

    private RecyclerView recycler;
    private Context context;
    private List<Product> list;
    private int width;
    private int height;

    public List<Product> getList() {
        return list;
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public TopicDetailAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
        // Half the screen width after subtracting 5dp: if 5dp is 15px on a 1080px screen, (1080 -
        // 15) / 2 = 532. Height keeps a 660:650 ratio, 532 * 660 / 650 = 540 after integer
        // division.
        width = (AppCtx.getInstance().getScreenWidth() - ScreenUtils.dip2px(5)) / 2;
        height = width * 660 / 650;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept for onClick, which needs it to turn a clicked view into a position.
        this.recycler = recyclerView;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product info = list.get(position);
        // Decodes at three quarters of the cell size, 399 x 405 for the 532 x 540 example, and
        // centre-crops to fill; the ImageView itself is the full cell size.
        Picasso.with(context).load(info.getLogoUrl()).resize(width * 3 / 4, height * 3 / 4).centerCrop().into(holder.iv_logo);
        holder.tv_title.setText(info.getName());
        holder.tv_date.setText(CampaignHelper.dateStringFormat(info.getCreateTime()));
        // Concatenating an empty string turns the value into text before setText.
        holder.tv_viewCount.setText(info.getBrowseTimes() + "");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_topic_detail, parent, false);
        view.setOnClickListener(this);

        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Clicks that arrive while the item animator is running are dropped.
            if (!recycler.getItemAnimator().isRunning()) {
                int position = recycler.getChildAdapterPosition(v);
                // NO_POSITION means the view is not bound to a row, so there is no Product to
                // pass.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onItemClick(position, list.get(position), v);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_logo;
        private TextView tv_title;
        private TextView tv_viewCount;
        private TextView tv_date;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_logo = (ImageView) itemView.findViewById(R.id.iv_item_topicDetail_logo);
            tv_title = (TextView) itemView.findViewById(R.id.tv_item_topicDetail_title);
            tv_viewCount = (TextView) itemView.findViewById(R.id.tv_item_topicDetail_viewCount);
            tv_date = (TextView) itemView.findViewById(R.id.tv_item_topicDetail_date);

            // Every holder gets the same fixed cell size, computed in the adapter's constructor.
            iv_logo.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Product info, View view);
    }
}
