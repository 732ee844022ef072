/*
 * Lists Campaign banners in a RecyclerView, each row with a screen-width image, the campaign name
 * and a countdown text. The constructor computes one banner size by scaling the
 * bannerWidth/bannerHeight dimensions to the screen width, and each ViewHolder applies that size
 * to its image. Binding also sets each campaign's active flag from the countdown result. Clicks
 * reach the OnItemClickListener through this adapter's onClick, which uses the RecyclerView saved
 * on attach to find the position.
 */
package com.minenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.helper.CampaignHelper;
import com.minenix.model.Campaign;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CampaignListAdapter extends RecyclerView.Adapter<CampaignListAdapter.ViewHolder> implements View.OnClickListener{
    private Context context;
    private List<Campaign> list;
    private int width;
    private int height;
    private RecyclerView recycler;
    private OnItemClickListener listener;

    public CampaignListAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
        int heightTemp = (int) context.getResources().getDimension(R.dimen.bannerHeight);
        int widthTemp = (int) context.getResources().getDimension(R.dimen.bannerWidth);
        width = AppCtx.getInstance().getScreenWidth();
        // Keeps the dimension resources' aspect ratio at full screen width; example: 360x150
        // banner dimensions on a 1080-pixel-wide screen give height 1080*150/360 = 450.
        height = width * heightTemp / widthTemp;
    }

    public List<Campaign> getList() {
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
        Campaign campaign = list.get(position);
        Picasso.with(context).load(campaign.getCampainLogoUrl())
                .resize(width * 3 / 4, height * 3 / 4)
                .placeholder(R.drawable.faxian_banner_quesheng)
                .error(R.drawable.faxian_banner_quesheng)
                .into(holder.imageView);
        holder.tv_content.setText(campaign.getShowName());
        // The reference time is the current epoch seconds plus the campaign's getTimeLap offset,
        // formatted by longToString, and countdown builds the text from it and the end time.
        String s = CampaignHelper.countdown(campaign.getEndTime(), CampaignHelper.longToString(System.currentTimeMillis() / 1000 + campaign.getTimeLap()));
        // Only the exact text "话题已结束" (topic has ended) marks the campaign inactive; any other
        // countdown text shows the end label with white time text.
        if(!s.equals("话题已结束")){
            holder.tv_end.setVisibility(View.VISIBLE);
            // The model's active flag is written as a side effect of binding, so it reflects the
            // moment this row was last bound.
            campaign.setActive(true);
            holder.tv_time.setTextColor(Color.parseColor("#ffffff"));
        }else{
            campaign.setActive(false);
            holder.tv_end.setVisibility(View.GONE);
            holder.tv_time.setTextColor(Color.parseColor("#666666"));
        }
        holder.tv_time.setText(s);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_campainlist, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the item animator is running, so a click during an add, remove or
        // move animation does nothing.
        if (listener!=null&&!recycler.getItemAnimator().isRunning()){
            int position = recycler.getChildAdapterPosition(v);
            // Drops NO_POSITION (-1) and any index past the end of the list.
            if (position>=0&&position<=list.size()-1){
                listener.onItemClick(position,list.get(position),v);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView tv_time;
        private TextView tv_content;
        private TextView tv_end;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_item_campainlist_content);
            //设置imageview宽高
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            tv_time = (TextView) itemView.findViewById(R.id.tv_item_campainList_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_item_campaignlist_content);
            tv_end = (TextView) itemView.findViewById(R.id.text_item_end_time);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position, Campaign campaign, View view);
    }
}
