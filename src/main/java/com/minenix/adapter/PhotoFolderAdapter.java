package com.minenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.model.AlbumModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The local photo albums, one per row: the first photo as cover, the album name and the number of
 * photos. The list is the caller's, filled by MediaHelper; row taps are the activity's.
 */
public class PhotoFolderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AlbumModel> list;

    public PhotoFolderAdapter(Context context, List<AlbumModel> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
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
            convertView = inflater.inflate(R.layout.item_photo_folder, parent, false);
            holder = new ViewHolder();
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_item_folderCover);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_folderName);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_item_folderCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AlbumModel album = list.get(position);
        holder.tv_name.setText(album.getBucket());
        holder.tv_count.setText(album.getListImage().size() + "张");
        // LoadPhoto leaves the view as it is when it has nothing to load, so a recycled row is
        // cleared first.
        Picasso.with(context).cancelRequest(holder.iv_cover);
        holder.iv_cover.setImageDrawable(null);
        if (album.getListImage().size() > 0) {
            PhotoAdapter.LoadPhoto(context, album.getListImage().get(0), holder.iv_cover);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_cover;
        TextView tv_name;
        TextView tv_count;
    }
}
