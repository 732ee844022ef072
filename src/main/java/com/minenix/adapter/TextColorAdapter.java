/*
 * Lists text colors as swatches in a RecyclerView. Position 0 is a fixed default cell that shows a
 * label instead of a swatch. Later positions paint the swatch from their color string and show a
 * border when selected. Clicks go through one shared listener that finds the position on the
 * RecyclerView at click time. It passes the element at that index to the caller's listener, index
 * 0 included.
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
import com.minenix.model.TextColorTab;

import java.util.ArrayList;
import java.util.List;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ViewHolder> implements  View.OnClickListener{

    private Context context;
    private List<TextColorTab> list;
    private RecyclerView recycler;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int postion, TextColorTab color, View view);
    }

    public TextColorAdapter(Context mContext) {
        this.context = mContext;
        this.list = new ArrayList<>();
    }

    public List<TextColorTab> getList(){
        return list;
    }

    public void setListener(TextColorAdapter.OnItemClickListener listener) {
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
        // Element 0's color is never read here, so its string is not parsed. The list still needs
        // an element at index 0 so that positions line up with the elements.
        if (i == 0){
            viewHolder.tv_default.setVisibility(View.VISIBLE);
            viewHolder.v_scale.setVisibility(View.GONE);
            viewHolder.v_border.setVisibility(View.GONE);
        }else{
            viewHolder.v_scale.setVisibility(View.VISIBLE);
            viewHolder.tv_default.setVisibility(View.GONE);
            TextColorTab textColorTab = list.get(i);
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, for
            // example "#12345" with five digits. Every element past index 0 therefore needs a
            // valid color string.
            viewHolder.v_scale.setBackgroundColor(Color.parseColor(textColorTab.getColor()));
            // The border's visibility is set in both cases because held views are recycled between
            // positions.
            if (textColorTab.isSelected()){
                viewHolder.v_border.setVisibility(View.VISIBLE);
            }else{
                viewHolder.v_border.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_textcolor, viewGroup, false);
        itemView.setOnClickListener(this);
        return new ViewHolder(itemView);
    }


    @Override
    public void onClick(View view) {
        if (listener != null){
            // A view with no adapter position yields -1, and the bounds check drops it.
            int position = recycler.getChildAdapterPosition(view);
            if (position >=0 && position < list.size()){
                listener.onItemClick(position, list.get(position), view);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private View v_scale;
        private View v_border;
        private TextView tv_default;

        public ViewHolder(View itemView) {
            super(itemView);
            v_scale = itemView.findViewById(R.id.v_scale_textColor);
            v_border = itemView.findViewById(R.id.v_scale_border);
            tv_default = (TextView) itemView.findViewById(R.id.tv_scale_default);
        }
    }

}
