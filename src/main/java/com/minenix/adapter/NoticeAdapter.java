package com.minenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.model.Campaign;
import com.minenix.model.Notice;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表的适配器: the team's notices, one per row with its text and time. A campaign notice
 * (type 5) shows the campaign's name and logo; the others show their text beside the team icon.
 * Row taps are the activity's.
 */
public class NoticeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Notice> list;

    public NoticeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
    }

    /**
     * Returns the live backing list. After changing it, the caller calls notifyDataSetChanged().
     */
    public List<Notice> getList() {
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
            convertView = inflater.inflate(R.layout.item_notification_message, parent, false);
            holder = new ViewHolder();
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_item_content);
            holder.tv_createTime = (TextView) convertView.findViewById(R.id.tv_item_createTime);
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_item_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Notice notice = list.get(position);
        // ResponseParserHelper.getNoticeList sets a Campaign as the content of type 5 and the
        // inner "content" string for every other type.
        if (notice.getType() == 5) {
            Campaign campaign = (Campaign) notice.getContentObj();
            holder.tv_content.setText(campaign.getName());
            Picasso.with(context).load(campaign.getCampainLogoUrl())
                    .resize(100, 100)
                    .centerCrop()
                    .placeholder(R.drawable.xiaoxi_wasai_ic)
                    .error(R.drawable.xiaoxi_wasai_ic)
                    .into(holder.iv_logo);
        } else {
            holder.tv_content.setText((String) notice.getContentObj());
            // A recycled row may still be loading a campaign logo.
            Picasso.with(context).cancelRequest(holder.iv_logo);
            holder.iv_logo.setImageResource(R.drawable.xiaoxi_wasai_ic);
        }
        holder.tv_createTime.setText(notice.getCreateTime());
        return convertView;
    }

    class ViewHolder {
        TextView tv_content;
        TextView tv_createTime;
        ImageView iv_logo;
    }
}
