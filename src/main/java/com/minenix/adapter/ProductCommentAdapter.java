package com.minenix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.Comment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品评论列表的适配器: avatar, nickname, text and time per row. All rows belong to the same opus,
 * so the cover is hidden. A row tap goes to the listener (the page starts a reply); the avatar
 * opens the user.
 */
public class ProductCommentAdapter extends RecyclerView.Adapter<ProductCommentAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<Comment> list;
    private RecyclerView recycler;
    private OnItemClickListener listener;

    public ProductCommentAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Returns the live backing list. After changing it, the caller calls notifyDataSetChanged().
     */
    public List<Comment> getList() {
        return list;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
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
        final Comment comment = list.get(position);
        Picasso.with(context).load(comment.getUserImage())
                .transform(UserCommentAdapter.ROUND_TRANSFORM)
                .resize(100, 100)
                .centerCrop()
                .placeholder(R.drawable.drawer_default)
                .error(R.drawable.drawer_default)
                .into(holder.iv_header);
        holder.tv_name.setText(comment.getFromNickName());
        holder.tv_content.setText(comment.getShowContent());
        holder.tv_time.setText(comment.getCreateTime());
        // Set again on every bind, because a recycled row may have shown another comment.
        holder.iv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toUserInfo(context, comment.getFromUserId());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_user_comment, parent, false);
        // One listener serves all rows; the position is resolved at click time.
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int position = recycler.getChildAdapterPosition(v);
            if (position >= 0 && position <= list.size() - 1) {
                listener.onItemClick(position, list.get(position), v);
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, Comment info, View view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_header;
        private TextView tv_name;
        private TextView tv_content;
        private TextView tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_header = (ImageView) itemView.findViewById(R.id.iv_commentItem_user);
            tv_name = (TextView) itemView.findViewById(R.id.tv_commentItem_username);
            tv_content = (TextView) itemView.findViewById(R.id.tv_commentItem_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_commentItem_createtime);
            itemView.findViewById(R.id.iv_commentItem_cover).setVisibility(View.GONE);
        }
    }
}
