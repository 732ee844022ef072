/*
 * Lists topics in a RecyclerView. Each cell shows a large logo as wide as the screen, a small
 * 100x100 logo, a title, a formatted date and a description. The large logo's height is computed
 * once in the constructor from two dimension resources so their aspect ratio is kept. The inner
 * ViewHolder reads the same width and height to size its ImageView to match Picasso's resize.
 * Tapping the small logo opens the topic detail screen, while taps elsewhere on the cell go to the
 * listener unless an item animation is running.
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
import com.minenix.app.AppCtx;
import com.minenix.helper.CampaignHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.Mark;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.ViewHolder> implements  View.OnClickListener{

    private Context context;
    private List<Mark> list;
    private RecyclerView recycler;
    private OnItemClickListener listener;
    /**
     * Shared by every cell: set once in the constructor and used both for the Picasso resize and
     * the logo's layout params.
     */
    private int width;
    private int height;

    public interface OnItemClickListener {
        void onItemClick(int postion, Mark mark, View view);
    }

    public TopicAdapter(Context mContext) {
        this.context = mContext;
        this.list = new ArrayList<>();
        int heightTemp = (int) context.getResources().getDimension(R.dimen.topic_logo_temHeight);
        int widthTemp = (int) context.getResources().getDimension(R.dimen.topic_logo_temWidth);
        width = AppCtx.getInstance().getScreenWidth();
        // Multiplying before dividing keeps integer precision. For example, a screen width of 1080
        // with dimensions of 300 high and 600 wide gives 1080*300/600 = 540. Both dimensions are
        // cast to int first, and widthTemp must not be 0.
        height = width * heightTemp / widthTemp;
    }

    public List<Mark> getList(){
        return list;
    }

    public void setListener(TopicAdapter.OnItemClickListener listener) {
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
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final Mark mark = list.get(i);
        // The large bitmap is resized to the same width and height the ViewHolder gives the
        // ImageView, so the two match.
        Picasso.with(context).load(mark.getLogoUrl()).resize(width, height).into(viewHolder.iv_logo);
        Picasso.with(context).load(mark.getMinLogo()).resize(100,100).into(viewHolder.iv_minLogo);
        viewHolder.tv_title.setText(mark.getName());
        // The raw newTime value is turned into display text by CampaignHelper.
        viewHolder.tv_date.setText(CampaignHelper.dateStringFormat(mark.getNewTime()));
        viewHolder.tv_desc.setText(mark.getDescription());
        // The detail screen receives the id, background logo, small logo and name straight from
        // the Mark bound here.
        viewHolder.iv_minLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StepIntoHelper.toTopicDetail(context,mark.getId(),mark.getBgLogo(),mark.getMinLogo(),mark.getName());
            }
        });
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_topic, viewGroup, false);
        itemView.setOnClickListener(this);
        return new ViewHolder(itemView);
    }


    @Override
    public void onClick(View view) {
        // Clicks during item animations are dropped, and the position is looked up at click time.
        if (listener != null && !recycler.getItemAnimator().isRunning()){
            int position = recycler.getChildAdapterPosition(view);
            // position <= size - 1 is the same bound as position < size. The -1 returned for an
            // unbound view fails the first test.
            if (position >=0 && position <= list.size() - 1){
                listener.onItemClick(position,list.get(position), view);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView iv_logo;
        private ImageView iv_minLogo;
        private TextView tv_title;
        private TextView tv_date;
        private TextView tv_desc;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_logo = (ImageView) itemView.findViewById(R.id.iv_item_logo);
            iv_minLogo = (ImageView)itemView.findViewById(R.id.iv_item_minLogo);
            // As a non-static inner class, ViewHolder reads the adapter's computed width and
            // height. This fixes the logo to that size whatever the layout file declares.
            iv_logo.setLayoutParams(new LinearLayout.LayoutParams(width,height));
            tv_title = (TextView) itemView.findViewById(R.id.tv_item_title);
            tv_date = (TextView) itemView.findViewById(R.id.tv_item_date);
            tv_desc = (TextView) itemView.findViewById(R.id.tv_item_desc);
        }
    }
}
