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
import com.minenix.model.Attender;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 关注名单的适配器: avatar and name per row. On the user's own list (isMy) each row also has a
 * follow button: everyone on it starts followed, a tap unfollows and a second tap follows again.
 * Row taps are the activity's.
 */
public class AttenderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Attender> list;
    private boolean isMy;
    /**
     * Ids unfollowed from this list since it was shown. Attender has no flag of its own for it,
     * since every attender of the own list is followed when loaded.
     */
    private Set<Long> cancelledIds;

    public AttenderAdapter(Context context, boolean isMy) {
        this.context = context;
        this.isMy = isMy;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
        cancelledIds = new HashSet<>();
    }

    /**
     * Returns the live backing list. After changing it, the caller calls notifyDataSetChanged().
     */
    public List<Attender> getList() {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_user_item, parent, false);
            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.image_user_head);
            holder.follow = (TextView) convertView.findViewById(R.id.text_follow);
            holder.name = (TextView) convertView.findViewById(R.id.text_user_name);
            // Attender carries no gender.
            convertView.findViewById(R.id.text_user_sex).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Attender attender = list.get(position);
        holder.name.setText(attender.getRemarkName());
        Picasso.with(context)
                .load(attender.getUserImage())
                .transform(UserCommentAdapter.ROUND_TRANSFORM)
                .resize(100, 100)
                .centerCrop()
                .placeholder(R.drawable.drawer_default)
                .error(R.drawable.drawer_default)
                .into(holder.head);

        // Only the user's own list can be changed from here.
        if (!isMy) {
            holder.follow.setVisibility(View.GONE);
            return convertView;
        }
        holder.follow.setVisibility(View.VISIBLE);
        final Long id = attender.getAttenderId();
        if (cancelledIds.contains(id)) {
            holder.follow.setText("关注");
            holder.follow.setTextColor(context.getResources().getColor(R.color.wasai_yellow));
            holder.follow.setBackgroundResource(R.drawable.bg_text_followed);
        } else {
            holder.follow.setText("已关注");
            holder.follow.setTextColor(context.getResources().getColor(R.color.text_followed));
            holder.follow.setBackgroundResource(R.drawable.bg_text_follow);
        }
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Optimistic toggle as in SearchUserAdapter: the row changes at once and changes
                // back when the request fails.
                if (cancelledIds.contains(id)) {
                    cancelledIds.remove(id);
                    notifyDataSetChanged();
                    UserManager.addAttender("" + attender.getAttenderId(), 1, "", new ProductManager.OnGetSucceedListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed() {
                            cancelledIds.add(id);
                            notifyDataSetChanged();
                            Toast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    cancelledIds.add(id);
                    notifyDataSetChanged();
                    UserManager.cancelAttender(attender.getAttenderId(), new ProductManager.OnGetSucceedListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed() {
                            cancelledIds.remove(id);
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
