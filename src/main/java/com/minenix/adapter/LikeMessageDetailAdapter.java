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
import com.minenix.model.LikeUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The users who liked one opus (点赞详情): avatar, nickname, text and time per row. All rows
 * belong to the same opus, so the cover is hidden. Tapping a row opens that user.
 */
public class LikeMessageDetailAdapter extends RecyclerView.Adapter<LikeMessageDetailAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<LikeUser> list;
    private RecyclerView recycler;

    public LikeMessageDetailAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Returns the live backing list. After changing it, the caller calls notifyDataSetChanged().
     */
    public List<LikeUser> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so onClick can map a row view back to its adapter position.
        recycler = recyclerView;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LikeUser likeUser = list.get(position);
        Picasso.with(context).load(likeUser.getUserImage())
                .transform(UserCommentAdapter.ROUND_TRANSFORM)
                .resize(100, 100)
                .centerCrop()
                .placeholder(R.drawable.drawer_default)
                .error(R.drawable.drawer_default)
                .into(holder.iv_header);
        holder.tv_name.setText(likeUser.getNickName());
        holder.tv_content.setText(likeUser.getShowContent());
        holder.tv_time.setText(likeUser.getCreateTime());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_user_comment, parent, false);
        v.setOnClickListener(this);
        return new ViewHolder(v);
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time; NO_POSITION (-1) while a row is being removed is
        // dropped by the range check.
        int position = recycler.getChildAdapterPosition(v);
        if (position >= 0 && position <= list.size() - 1) {
            StepIntoHelper.toUserInfo(context, list.get(position).getLikeUserId());
        }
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
