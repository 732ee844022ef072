/*
 * Binds message entry rows, each built from a map of icon id, title and unread count, with the
 * count shown as a badge. The caller fills the list through getList and then redraws. getView
 * reuses rows through a ViewHolder tag and sets the badge visibility both ways, because a reused
 * row may have shown a badge before.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息入口列表的适配器. Each row is a map: "imgId" (Integer drawable id), "content" (String title)
 * and "count" (Integer unread count, shown as a badge when above zero, "99+" above 99).
 */
public class MessageListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> list;

    public MessageListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
    }

    /**
     * Returns the live backing list. After changing it, the caller calls notifyDataSetChanged().
     */
    public List<Map<String, Object>> getList() {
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
        // The id is just the position; the maps carry no id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_list, parent, false);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_item_messageIcon);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_item_messageContent);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_item_messageCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = list.get(position);
        // The casts mean imgId must be an Integer and content a String; a missing imgId fails when
        // it is unboxed.
        holder.iv_icon.setImageResource((Integer) map.get("imgId"));
        holder.tv_content.setText((String) map.get("content"));
        // Unboxing throws if the map has no "count", so every row must carry one.
        int count = (Integer) map.get("count");
        // Zero or a negative count hides the badge rather than showing "0".
        if (count <= 0) {
            holder.tv_count.setVisibility(View.GONE);
        } else {
            holder.tv_count.setVisibility(View.VISIBLE);
            // For example, 5 shows "5", 99 shows "99", and 100 or more shows "99+".
            holder.tv_count.setText(count > 99 ? "99+" : "" + count);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_content;
        TextView tv_count;
    }
}
