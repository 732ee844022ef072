/*
 * Shows text snippets in a RecyclerView and styles each cell by its selected flag. Clicks are
 * reported to one listener. The caller fills and changes the list through getList and must call a
 * notify method itself, because nothing in this adapter does. Every item view shares this adapter
 * as its click listener, and the position is looked up from the clicked view at click time.
 */
package com.minenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.model.TextContent;

import java.util.ArrayList;
import java.util.List;

public class TextChooseAdapter extends RecyclerView.Adapter<TextChooseAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<TextContent> contents;
    private RecyclerView recycler;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int postion,TextContent content,View view);
    }

    public TextChooseAdapter(Context mContext) {
        this.mContext = mContext;
        contents = new ArrayList<>();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the backing list itself, so any edit to it changes what the adapter shows.
     */
    public List<TextContent> getList(){
        return contents;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // onClick needs this recycler to map a clicked view to its position, so clicks work only
        // after the adapter is attached.
        this.recycler = recyclerView;
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        TextContent textContent=contents.get(i);
        holder.content.setText(textContent.getContent());
        // Both branches set the background and the text color, so a recycled cell never keeps the
        // look of the previous item.
        if(textContent.isSelected()){
            holder.content.setBackgroundResource(R.drawable.bg_text_choosed);
            holder.content.setTextColor(mContext.getResources().getColor(R.color.background_text_black));
        }else{
            holder.content.setTextColor(mContext.getResources().getColor(R.color.background_text_color));
            holder.content.setBackgroundResource(R.drawable.bg_text_choose);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.adpater_text_choose, viewGroup, false);
        itemView.setOnClickListener(this);
        return new ViewHolder(itemView);
    }


    @Override
    public void onClick(View view) {
        if (listener != null){
            // Reading the position at click time keeps it correct after items move. A view with no
            // adapter position yields -1, which the range check drops.
            int position = recycler.getChildAdapterPosition(view);
            if (position >=0 && position < contents.size()){
                listener.onItemClick(position,contents.get(position), view);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView content;

        public ViewHolder(View view) {
            super(view);
            content = (TextView) view.findViewById(R.id.tv_text);
        }
    }

}
