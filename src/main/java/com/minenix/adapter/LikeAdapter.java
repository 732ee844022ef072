/*
 * Binds LikeUser entries to rows showing the liker's avatar, nickname, text, time and the cover of
 * the liked opus. It reuses the comment row layout through a ViewHolder tag. Both images load with
 * Picasso on every bind, and each image gets a fresh click handler tied to that row's LikeUser:
 * the avatar opens the user's page, the cover opens the opus detail.
 */
package com.minenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.LikeUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞列表的适配器: one like per row (avatar, nickname, text, time and the cover of the liked
 * opus), the same row as the like type of MessageDetailAdapter. The avatar opens the user, the
 * cover opens the opus.
 */
public class LikeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<LikeUser> list;

    public LikeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
    }

    /**
     * Returns the live backing list. After changing it, the caller calls notifyDataSetChanged().
     */
    public List<LikeUser> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not any id of the like.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The comment row layout is used because it already has avatar, name, content, time
            // and cover views.
            convertView = inflater.inflate(R.layout.item_user_comment, parent, false);
            holder = new ViewHolder();
            holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_commentItem_user);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_commentItem_username);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_commentItem_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_commentItem_createtime);
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_commentItem_cover);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This is final so both click handlers capture this row's LikeUser rather than reading a
        // position later.
        final LikeUser likeUser = list.get(position);
        // The avatar is cropped square to 100 by 100 before the round transform, with the default
        // drawer image while loading and on error.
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
        // Set again on every bind, because a recycled row may have shown another like.
        holder.iv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toUserInfo(context, likeUser.getLikeUserId());
            }
        });

        // The cover uses a different image while loading and on error, and a 200 by 200 crop with
        // rounded corners.
        Picasso.with(context)
                .load(likeUser.getLogoUrl())
                .placeholder(R.drawable.home_topic_default_img)
                .error(R.drawable.yishanchuzuopin_tupian)
                .resize(200, 200)
                .centerCrop()
                .transform(UserCommentAdapter.ROUND_RECT_TRANSFORM)
                .into(holder.iv_cover);
        // This is bound anew on every row, like the avatar handler, so a reused row never opens
        // the previous opus.
        holder.iv_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUrl is passed both as the first and the last argument, together with the
                // name, opus id and logo.
                StepIntoHelper.toDetail(context, likeUser.getUrl(), likeUser.getName(), likeUser.getOpusId(), likeUser.getLogoUrl(), likeUser.getUrl());
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView iv_header;
        private ImageView iv_cover;
        private TextView tv_name;
        private TextView tv_content;
        private TextView tv_time;
    }
}
