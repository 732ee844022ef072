/*
 * Renders a list of Tips as selectable labels and forwards row taps to an outside listener. Each
 * Tips object's chosen flag picks the look at bind time. A chosen tip gets dark text on a yellow
 * rounded background with a yellow line, and any other tip gets default text, no background and a
 * grey line. The caller changes the selection by editing the objects in getList and rebinding, and
 * onClick finds the tapped position through the RecyclerView stored on attach.
 */
package com.minenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.model.Tips;

import java.util.ArrayList;
import java.util.List;

public class ChartletTipsAdapter extends RecyclerView.Adapter<ChartletTipsAdapter.ViewHolder> implements View.OnClickListener{
     public  interface OnItemClickListener{
        void onItemClick(int position, Tips choosedTips, View v);
    }
    private RecyclerView recycler;
    private Context context;
    private OnItemClickListener listener;
    private List<Tips> list;

    public ChartletTipsAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<Tips>();
    }
    public List<Tips> getList() {
        return list;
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
        Tips tips = list.get(position);
        if(tips.isChoosed()){
            holder.tv_sortName.setTextColor(context.getResources().getColor(R.color.app_deepBlack));
            holder.tv_sortName.setBackgroundResource(R.drawable.round_rect_yellow);
            holder.v_line.setBackgroundColor(context.getResources().getColor(R.color.wasai_yellow));
        }else{
            holder.tv_sortName.setTextColor(context.getResources().getColor(R.color.cahrlet_tips_textColor_normal));
            // The background must be cleared because a reused holder may still carry the yellow
            // drawable from a chosen item.
            holder.tv_sortName.setBackground(null);
            holder.v_line.setBackgroundColor(Color.parseColor("#666666"));
        }
        holder.tv_sortName.setText(tips.getName());

    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chartlet_tips, viewGroup, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored when no listener is set or while the item animator is running.
        if(listener!=null&&!recycler.getItemAnimator().isRunning()){
            int position = recycler.getChildAdapterPosition(view);
            // Accepts only positions from 0 to size-1, which also rejects the -1 returned for a
            // view without an adapter position.
            if(position>=0&&position<=list.size()-1){
                listener.onItemClick(position,list.get(position),view);
            }
        }
    }
    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_sortName;
        private View v_line;


        public ViewHolder(View itemView) {
            super(itemView);
            tv_sortName = (TextView) itemView.findViewById(R.id.tv_tips_name);
            v_line = itemView.findViewById(R.id.v_line);
        }
    }

}
