/*
 * Shows ProductMessage entries as rows with a cover image, a total label count, the last time and
 * a badge for new labels. The adapter itself is the one click listener for every row: it turns the
 * clicked view into a position through the attached RecyclerView and passes that entry to
 * OnItemClickListener. Taps on the cover are handled separately and open the product detail
 * through StepIntoHelper.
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
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.ProductMessage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LabelMessageAdapter extends RecyclerView.Adapter<LabelMessageAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<ProductMessage> list;

    public List<ProductMessage> getList() {
        return list;
    }

    /**
     * Set when the adapter is attached; onClick needs it to turn a clicked row into an adapter
     * position.
     */
    private RecyclerView recycler;

    public LabelMessageAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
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
        final ProductMessage message = list.get(position);

        // A count of zero or less hides the badge. Counts above 99 show "99+", so 150 becomes
        // "99+" while 7 shows "7".
        if (message.getNewLabelTimes() <= 0) {
            holder.ll_newContainer.setVisibility(View.GONE);
            holder.tv_newLabelCount.setVisibility(View.GONE);
        } else {
            holder.ll_newContainer.setVisibility(View.VISIBLE);
            holder.tv_newLabelCount.setVisibility(View.VISIBLE);
            if (message.getNewLabelTimes() > 99) {
                holder.tv_newLabelCount.setText("99+");
            } else {
                holder.tv_newLabelCount.setText("" + message.getNewLabelTimes());
            }
        }

        holder.tv_totalLabelCount.setText("" + message.getLabelTimes());
        holder.tv_messageTime.setText(message.getLastTime());

        Picasso.with(context).
                load(message.getLogo())
                .resize(200, 200)
                .centerCrop()
                .placeholder(R.drawable.home_topic_product_default_img)
                .error(R.drawable.yishanchuzuopin_tupian)
                .into(holder.iv_cover);

        holder.iv_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the message captured at this bind, so the cover always opens the entry the
                // row currently shows.
                StepIntoHelper.toDetail(context, message.getUrl(), message.getName(), message.getOpusId(), message.getLogo(), message.getUrl());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_label_message, parent, false);
        // One shared listener serves every row; the position is looked up at click time and so
        // stays correct after items move.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Returns -1 (NO_POSITION) for a view not currently bound. The range check skips that
            // case and any position past the end of the list.
            int position = recycler.getChildAdapterPosition(v);
            if (position >= 0 && position <= list.size() - 1) {
                listener.onItemClick(position, list.get(position), v);
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, ProductMessage message, View v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_cover;
        private TextView tv_newLabelCount;
        private TextView tv_totalLabelCount;
        private LinearLayout ll_newContainer;
        private TextView tv_messageTime;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_cover = (ImageView) itemView.findViewById(R.id.iv_label_cover);
            tv_newLabelCount = (TextView) itemView.findViewById(R.id.tv_newLabelCount);
            tv_totalLabelCount = (TextView) itemView.findViewById(R.id.tv_totalLabelCount);
            ll_newContainer = (LinearLayout) itemView.findViewById(R.id.ll1);
            tv_messageTime = (TextView) itemView.findViewById(R.id.tv_message_date);
        }
    }
}
