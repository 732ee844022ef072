package com.minenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.model.Comment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The danmaku (弹幕) over the detail page: one comment per row, the commenter's avatar and the
 * text. The caller inserts at 0 and fades the older rows through each comment's alpha, which
 * every bind applies to the row.
 */
public class DanmuAdapter extends RecyclerView.Adapter<DanmuAdapter.ViewHolder> {

    private Context context;
    private List<Comment> list;

    public DanmuAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Returns the live backing list. After changing it, the caller calls notifyItem*() or
     * notifyDataSetChanged().
     */
    public List<Comment> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Comment comment = list.get(position);
        holder.itemView.setAlpha(comment.getAlpha());
        holder.tv_content.setText(comment.getContent());
        Picasso.with(context).load(comment.getUserImage())
                .transform(UserCommentAdapter.ROUND_TRANSFORM)
                .resize(100, 100)
                .centerCrop()
                .placeholder(R.drawable.drawer_default)
                .error(R.drawable.drawer_default)
                .into(holder.iv_userLogo);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_danmu, parent, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_userLogo;
        private TextView tv_content;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_userLogo = (ImageView) itemView.findViewById(R.id.iv_item_danmuUserLogo);
            tv_content = (TextView) itemView.findViewById(R.id.tv_item_danmuContent);
        }
    }
}
