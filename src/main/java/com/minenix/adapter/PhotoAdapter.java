/*
 * Fills a GridView with square thumbnails for a list of ImageModel items. Each cell is sized once
 * at inflation to half of AppCtx.HalfPicWidth. Every bind goes through the static LoadPhoto, which
 * finds the image's thumbnail file by id and loads it with Picasso, rotated by the angle read from
 * the original image path. The list can be swapped by reference, appended to, replaced in place or
 * cleared, and each of these is followed by notifyDataSetChanged.
 */
package com.minenix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.model.ImageModel;
import com.minenix.utils.media.ImageUtils;
import com.minenix.utils.media.ThumbnailUtils;
import com.minenix.utils.thirdparty.PicassoUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Shared across calls and overwritten by every getView, so it only means anything inside one
     * call.
     */
    private ViewHolder viewHolder;
    private GridView gridView;
    private Context mContext;
    private List<ImageModel> list;

    /**
     * 构造方法
     *
     * @param context
     */
    public PhotoAdapter(Context context, GridView gridView) {
        mInflater = LayoutInflater.from(context);
        this.gridView = gridView;
        list = new ArrayList<>();
        mContext = context;
    }

    public void setImageList(List<ImageModel> listImage) {
        // Keeps the caller's list itself, so later addPicList, replacePicList and clearAll also
        // change that same list.
        list = listImage;
        notifyDataSetChanged();
    }

    /**
     * add
     *
     * @param listImage
     */
    public void addPicList(List<ImageModel> listImage) {
        list.addAll(listImage);
        notifyDataSetChanged();
    }

    /**
     * replace
     *
     * @param listImage
     */
    public void replacePicList(List<ImageModel> listImage) {
        // If listImage is the same object as list, clear empties it first and the adapter ends up
        // empty.
        list.clear();
        list.addAll(listImage);
        notifyDataSetChanged();
    }

    /**
     * clear
     */
    public void clearAll() {
        // list can only be null after setImageList(null).
        if (list != null) {
            list.clear();
            notifyDataSetChanged();
        }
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

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.vw_album_grid_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.album_sp);
            ViewGroup.LayoutParams lp = viewHolder.image.getLayoutParams();
            // Shifting right by one halves the width; with a HalfPicWidth of 360, each cell is
            // 180x180 px.
            lp.height = AppCtx.HalfPicWidth>>1;
            lp.width = AppCtx.HalfPicWidth>>1;
            viewHolder.image.setLayoutParams(lp);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageModel imageModel = list.get(position);
        LoadPhoto(mContext, imageModel, viewHolder.image);
        return convertView;
    }

    /**
     * Loads the thumbnail for imageModel into iv, rotated to match the original file. If the model
     * is null, iv is left as it is; if the thumbnail path is null, any pending request for iv is
     * cancelled and iv is cleared.
     */
    public static void LoadPhoto(Context context,ImageModel imageModel, ImageView iv) {

        if (imageModel == null) {
            return;
        }
        String tpath = ThumbnailUtils.inst().getThumbnail4Path(context, imageModel.get_id(),
                true, true);

        if (tpath == null) {
            Picasso.with(context).cancelRequest(iv);
            iv.setImageDrawable(null);
            return;
        }

        Log.d(PhotoAdapter.class.getSimpleName(), "loading thumb" + tpath);
        // A negative angle is treated as no rotation.
        int angle = ImageUtils.rotateImage2(imageModel.getPath());
        if (angle < 0) {
            angle = 0;
        }

        // Without rotation the thumbnail is scaled to exactly 200x200; the rotated path adds
        // centerInside, which keeps the aspect ratio within that box.
        if (angle == 0) {
            Picasso.with(context).load("file://" + tpath).
                    resize(200, 200).into(iv);
        } else {
            Picasso.with(context).load("file://" + tpath).
                    resize(200, 200).transform(new PicassoUtils.TransformationRotateDefend(angle)).centerInside().into(iv);
        }
    }

    public class ViewHolder {
        public ImageView image;
        public ImageView selectImage;

    }
}
