/*
 * Binds Follower objects to rows with an avatar and a nickname. On the user's own list, it also
 * adds a follow button driven by each follower's isAttender flag. getView reuses rows through a
 * ViewHolder tag and rebinds the button's text, colours and click handler for every row. A tap
 * flips the flag on the Follower object itself, redraws the list, then asks UserManager to follow
 * or unfollow; onFailed writes the old flag back and redraws again.
 */
package com.minenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minenix.R;
import com.minenix.manager.ProductManager;
import com.minenix.manager.UserManager;
import com.minenix.model.Follower;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝名单的适配器: avatar and nickname per row. On the user's own list (isMy) each row also has a
 * follow button, from the follower's isAttender flag (0: not followed back). Row taps are the
 * activity's.
 */
public class FollowerAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Follower> list;
    /**
     * Fixed at construction; when false, no row shows the follow button.
     */
    private boolean isMy;

    public FollowerAdapter(Context context, boolean isMy) {
        this.context = context;
        this.isMy = isMy;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
    }

    /**
     * Returns the live backing list. After changing it, the caller calls notifyDataSetChanged().
     */
    public List<Follower> getList() {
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
        // The id is just the position, so it does not follow a follower when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is none to reuse; otherwise its holder comes back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_user_item, parent, false);
            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.image_user_head);
            holder.follow = (TextView) convertView.findViewById(R.id.text_follow);
            holder.name = (TextView) convertView.findViewById(R.id.text_user_name);
            // Follower carries no gender.
            convertView.findViewById(R.id.text_user_sex).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This is final so the click handler and the request callbacks change this exact Follower
        // even after the row view is reused.
        final Follower follower = list.get(position);
        holder.name.setText(follower.getNickName());
        Picasso.with(context)
                .load(follower.getUserImage())
                .transform(UserCommentAdapter.ROUND_TRANSFORM)
                .resize(100, 100)
                .centerCrop()
                .placeholder(R.drawable.drawer_default)
                .error(R.drawable.drawer_default)
                .into(holder.head);

        // Only on the user's own list does isAttender say whether the user follows this fan.
        if (!isMy) {
            // A reused row may still show a button from the own list, so it is hidden explicitly
            // before the early return.
            holder.follow.setVisibility(View.GONE);
            return convertView;
        }
        holder.follow.setVisibility(View.VISIBLE);
        // Every value other than 0, not only 1, counts as already followed here.
        if (follower.getIsAttender() == 0) {
            holder.follow.setText("关注");
            holder.follow.setTextColor(context.getResources().getColor(R.color.wasai_yellow));
            holder.follow.setBackgroundResource(R.drawable.bg_text_followed);
        } else {
            holder.follow.setText("已关注");
            holder.follow.setTextColor(context.getResources().getColor(R.color.text_followed));
            holder.follow.setBackgroundResource(R.drawable.bg_text_follow);
        }
        // The handler is replaced on every bind, so a reused row never acts on the follower it
        // showed before.
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Optimistic toggle as in SearchUserAdapter: the flag flips at once and is restored
                // when the request fails.
                if (follower.getIsAttender() == 0) {
                    // The flag is flipped before the request and notifyDataSetChanged redraws at
                    // once, so the button changes without waiting for the server.
                    follower.setIsAttender(1);
                    notifyDataSetChanged();
                    // The follower id is passed as a string here, while cancelAttender below takes
                    // the id as it is.
                    UserManager.addAttender("" + follower.getFollowerId(), 1, "", new ProductManager.OnGetSucceedListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed() {
                            // On failure, 0 is written back rather than the flag being toggled, so
                            // the row returns to not followed whatever was tapped in between.
                            follower.setIsAttender(0);
                            notifyDataSetChanged();
                            Toast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    follower.setIsAttender(0);
                    notifyDataSetChanged();
                    UserManager.cancelAttender(follower.getFollowerId(), new ProductManager.OnGetSucceedListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed() {
                            // This restores the followed state that the tap cleared.
                            follower.setIsAttender(1);
                            notifyDataSetChanged();
                            Toast.makeText(context, "取消失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView head;
        private TextView follow;
        private TextView name;
    }
}
