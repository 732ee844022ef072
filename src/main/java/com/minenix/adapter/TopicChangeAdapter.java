/*
 * Shows a list of topics with one fixed first row ahead of the campaigns in its list, so adapter
 * position p maps to campaigns index p - 1. On each bind, a row's clickability and text colour are
 * first reset to the values captured when its holder was created. Rows whose campaign's first
 * template id differs from templateId are then disabled and recoloured. Row clicks go to the
 * adapter's own onClick, which finds the position through the InnerRecyclerView passed in and
 * forwards it to the listener.
 */
package com.minenix.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.model.Campaign;
import com.minenix.widget.InnerRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TopicChangeAdapter extends RecyclerView.Adapter<TopicChangeAdapter.ViewHolder> implements View.OnClickListener {
    private InnerRecyclerView recycler;
    private List<Campaign> campaigns;
    private Context context;
    /**
     * Compared with the id of each campaign's first template in onBindViewHolder; a mismatch
     * disables that row.
     */
    private int templateId;

    public TopicChangeAdapter(Context context, InnerRecyclerView recycler, int templateId){
        this.context = context;
        this.recycler = recycler;
        this.templateId = templateId;
        this.campaigns = new ArrayList<>();
    }

    /**
     * Returns the backing list itself, so callers fill it in place and then notify the adapter.
     */
    public List<Campaign> getList() {
        return campaigns;
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One more than the campaign count because of the fixed first row, so an empty list still
        // yields 1.
        return campaigns.size()+1;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Holders are recycled, so this restores the creation-time state first; without it, a row
        // disabled for one campaign would stay disabled when rebound to another.
        viewHolder.layout.setClickable(viewHolder.defaultClickable);
        viewHolder.topic.setTextColor(viewHolder.defaultColors);
        if(position == 0){
            viewHolder.topic.setText("#无#");
        }else {
            // Skips the fixed row: position 3 reads campaigns.get(2).
            Campaign campaign = campaigns.get(position - 1);
            if (campaign.getTemplateIds() != null && !campaign.getTemplateIds().equals("") && campaign.getTemplateIds().size() > 0) {
                // Only the first template is compared: with templateId 7, a first template id of 9
                // makes the row non-clickable in bg_text_topic_click colour, while 7 keeps the
                // defaults.
                if (campaign.getTemplateIds().get(0).getId() != templateId) {
                    viewHolder.layout.setClickable(false);
                    viewHolder.topic.setTextColor(context.getResources().getColor(R.color.bg_text_topic_click));
                    viewHolder.topic.setText("#" + campaign.getName() + "#");
                } else {
                    viewHolder.topic.setText("#" + campaign.getName() + "#");
                }
            } else {
                viewHolder.topic.setText("#" + campaign.getName() + "#");
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_topic_item, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView topic;
        private LinearLayout layout;
        private TextView divider;
        private ColorStateList defaultColors;
        private boolean defaultClickable;
        public ViewHolder(View view) {
            super(view);
            topic = (TextView) view.findViewById(R.id.text_topic_item);
            layout = (LinearLayout) view.findViewById(R.id.layout_topic_item);
            divider = (TextView) view.findViewById(R.id.text_divider);
            // Read once from the freshly inflated layout, so these are the layout defaults that
            // onBindViewHolder restores.
            defaultColors = topic.getTextColors();
            defaultClickable = layout.isClickable();
        }
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            int position = recycler.getChildAdapterPosition(view);
            // The upper bound is campaigns.size() rather than size() - 1 because of the extra
            // first row; RecyclerView.NO_POSITION (-1) fails the lower bound.
            if(position >= 0 && position <= campaigns.size()) {
                listener.onItemClick(position, view);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
