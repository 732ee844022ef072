/*
 * Binds a list of Comment objects into recycled list rows and loads each avatar, and optionally
 * the cover, through Picasso with the two bitmap transformations defined here. On first use,
 * getView inflates a row and caches its child views in a ViewHolder. On every call it binds the
 * text, images and click handlers of the given position again. The caller fills and changes the
 * backing list through getList. showCover is fixed at construction and decides whether covers are
 * loaded and clickable. ROUND_TRANSFORM is also used by the other adapters of this package.
 */
package com.minenix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.Comment;
import com.minenix.utils.common.ScreenUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表的适配器: one comment per row (avatar, nickname, text, time and the cover of the
 * commented opus), the same row as the comment type of MessageDetailAdapter. Row taps are left to
 * the list's OnItemClickListener; only the avatar and the cover handle their own taps.
 */
public class UserCommentAdapter extends BaseAdapter {

    /**
     * Crops to a centred square and draws it through an oval: a circular avatar. It keeps no
     * state, so the adapters of this package that show round avatars share it.
     */
    static final Transformation ROUND_TRANSFORM = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            // Worked example: a 300x200 source takes the else branch, so x = (300-200)/2 = 50 and
            // y = 0, and a 200x200 square is cut from column 50. With an odd difference such as
            // 301x200, integer division gives x = 50, so the extra column is dropped on the right.
            int width = source.getWidth();
            int height = source.getHeight();
            int x = 0;
            int y = 0;
            if (width != height) {
                if (width < height) {
                    y = (height - width) / 2;
                } else {
                    x = (width - height) / 2;
                }
                height = Math.min(width, height);
                width = height;
                // The square is a new bitmap, so the original is recycled right after; Picasso
                // expects the input to be recycled whenever a transformation returns a different
                // bitmap.
                Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, width, height);
                source.recycle();
                source = squaredBitmap;
            }
            // ARGB_8888 keeps an alpha channel, so the area outside the oval stays transparent
            // instead of black.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            // The shader maps source pixels one to one from the origin; the target has the same
            // size as the square, so CLAMP only affects the edge pixels.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            Canvas canvas = new Canvas(bitmap);
            // The rectangle is square here, so the oval is a circle that touches all four sides.
            canvas.drawOval(new RectF(0, 0, width, height), paint);
            // Recycles either the untouched square original or the cropped copy from above,
            // because the returned bitmap is always a fresh one.
            source.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso puts this key into its cache key, so it must differ from every other
            // transformation whose output could be cached for the same request.
            return "round";
        }
    };

    /**
     * Rounds the corners of a cover with a 5 dp radius, keeping its size. Shared like
     * ROUND_TRANSFORM.
     */
    static final Transformation ROUND_RECT_TRANSFORM = new Transformation() {

        @Override
        public Bitmap transform(Bitmap source) {
            int w = source.getWidth();
            int h = source.getHeight();
            // The output keeps the source size, so the corner radius is measured in pixels of the
            // bitmap that reaches this point. For covers that bitmap is 200x200, because Picasso
            // resizes and crops before it applies transformations.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            Canvas canvas = new Canvas(bitmap);
            // Forces anti-aliasing and bitmap filtering on everything drawn through this canvas,
            // which smooths the curved edges of the rounded corners.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawRoundRect(new RectF(0, 0, w, h), ScreenUtils.dip2px(5.0F), ScreenUtils.dip2px(5.0F), paint);
            source.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            return "roundrect";
        }
    };

    private Context context;
    private LayoutInflater inflater;
    /**
     * Created empty by the adapter and never replaced, so the reference returned by getList stays
     * valid for the adapter's whole life.
     */
    private List<Comment> list;
    /**
     * False where every row belongs to the same opus, so the cover would only repeat it.
     */
    private boolean showCover;

    /**
     * Rows built through this constructor always show the cover.
     */
    public UserCommentAdapter(Context context) {
        this(context, true);
    }

    /**
     * Protected, so only subclasses or code in this package can turn covers off.
     */
    protected UserCommentAdapter(Context context, boolean showCover) {
        this.context = context;
        this.showCover = showCover;
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
    }

    /**
     * Returns the live backing list. After changing it, the caller calls notifyDataSetChanged().
     */
    public List<Comment> getList() {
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
        // The position serves as the id, so ids are not stable when the list is reordered or
        // changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is inflated against the parent so it gets its layout params, but it is not
        // attached (false); the ListView adds the returned view itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_user_comment, parent, false);
            holder = new ViewHolder();
            holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_commentItem_user);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_commentItem_username);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_commentItem_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_commentItem_createtime);
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_commentItem_cover);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the anonymous click listeners below can capture the comment of this
        // position.
        final Comment comment = list.get(position);
        // The image is resized to 100x100 and center-cropped before the transform runs, so
        // ROUND_TRANSFORM gets a square and only applies the circular mask. Calling into() on a
        // recycled ImageView replaces any request still pending for it. The default drawable is
        // shown while loading and on failure.
        Picasso.with(context).load(comment.getUserImage())
                .transform(ROUND_TRANSFORM)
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

        // showCover never changes after construction, so every row of one adapter takes the same
        // branch.
        if (showCover) {
            holder.iv_cover.setVisibility(View.VISIBLE);
            // The cover is cropped to 200x200 and then given rounded corners; it uses one image
            // while loading and another if the load fails.
            Picasso.with(context)
                    .load(comment.getLogoUrl())
                    .placeholder(R.drawable.home_topic_default_img)
                    .error(R.drawable.yishanchuzuopin_tupian)
                    .resize(200, 200)
                    .centerCrop()
                    .transform(ROUND_RECT_TRANSFORM)
                    .into(holder.iv_cover);
            // Rebuilt on each bind so the tap opens the opus of the comment now shown in this row.
            holder.iv_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StepIntoHelper.toDetail(context, comment.getUrl(), comment.getName(), comment.getOpusId(), comment.getLogoUrl(), comment.getUrl());
                }
            });
        } else {
            // GONE frees the space in the layout that the cover would take, not just its pixels.
            holder.iv_cover.setVisibility(View.GONE);
        }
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
