/*
 * Shows a row of sort tabs backed by a list of Sort objects, which the caller fills through
 * getList and then refreshes with the usual notify calls. When a row is bound, each Sort's chosen
 * flag decides its underline and text colour, so changing the selection means updating those flags
 * and rebinding. Every row uses this adapter as its click listener, and onClick maps the tapped
 * view back to a Sort through the RecyclerView saved on attach.
 */
package com.minenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.model.Sort;
import com.minenix.utils.common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

//整个标签的适配器
//点击方法在外部实现
public class ChartletSortAdapter extends RecyclerView.Adapter<ChartletSortAdapter.ViewHolder> implements View.OnClickListener{
     public  interface OnItemClickListener{
        void onItemClick(int position, Sort choosedSort, View v);
    }
    private RecyclerView recycler;
    private Context context;
    private OnItemClickListener listener;
    private List<Sort> list;

    public ChartletSortAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<Sort>();
    }
    public List<Sort> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Saved so onClick can turn a tapped row view back into an adapter position.
        recycler = recyclerView;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sort sort = list.get(position);
        if(sort.isChoosed()){
            holder.v_underLine.setVisibility(View.VISIBLE);
            holder.tv_sortName.setTextColor(context.getResources().getColor(R.color.wasai_yellow));
        }else{
            // INVISIBLE rather than GONE keeps the underline's space, so chosen and unchosen tabs
            // keep the same height; both branches set both views because holders are reused.
            holder.v_underLine.setVisibility(View.INVISIBLE);
            holder.tv_sortName.setTextColor(context.getResources().getColor(R.color.chartlet_sort_textColor));
        }
        holder.tv_sortName.setText(sort.getName());

    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chartlet_sort, viewGroup, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored when no listener is set or while an item animation is still running.
        if(listener!=null&&!recycler.getItemAnimator().isRunning()){
            int position = recycler.getChildAdapterPosition(view);
            // getChildAdapterPosition gives -1 for a view with no current adapter position, so
            // this bound also filters out that case.
            if(position>=0&&position<=list.size()-1){
                listener.onItemClick(position,list.get(position),view);
            }
        }
    }
    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_sortName;
        private View v_underLine;
        private LinearLayout ll_container;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_sortName = (TextView) itemView.findViewById(R.id.tv_sort_name);
            v_underLine = itemView.findViewById(R.id.v_sort_underline);
            ll_container = (LinearLayout) itemView.findViewById(R.id.ll_tab_container);

            //动态设置宽度
                   if(getItemCount()==0)return;
                    // The width is computed once, when the holder is created, from the item count
                    // at that moment, and the early return above avoids dividing by zero on an
                    // empty list. Example: a 1080-pixel screen with 4 sorts gives 270 each, while
                    // 30 sorts give 36, and the dip2px(60) floor replaces that.
                    int itemWidth = AppCtx.getInstance().getScreenWidth() / getItemCount();
                    if(ScreenUtils.dip2px(60)>itemWidth){itemWidth = ScreenUtils.dip2px(60);}
                    ll_container.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        }
    }

}
