/*
 * Feeds a ListView with notification rows held as TypeMessage items, in three layouts: someone
 * liked a work, someone commented, and someone followed the user. getItemViewType turns each
 * message's type into a row type by subtracting 2. getView uses that number to pick the layout and
 * holder when a row is created, and to cast a reused row's tag back to its holder. Binding loads
 * avatars through the circular transform and work covers through the rounded-corner transform with
 * Picasso, and wires taps to StepIntoHelper. Rows enter only through the live list handed out by
 * getList.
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
import com.minenix.model.Follower;
import com.minenix.model.LikeUser;
import com.minenix.model.TypeMessage;
import com.minenix.utils.common.ScreenUtils;
import com.minenix.widget.dialog.AlertDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing rows, indexed by ListView position; callers fill it through getList.
     */
    private List<TypeMessage> list;
    private Transformation roundTransform;//圆形切图
    private Transformation roundRectTransform;//圆角切图
    private AlertDialog dialog;

    public MessageDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
        this.context = context;

        // Turns any bitmap into a circle: crop to the central square, then paint it through a
        // shader into an oval on a transparent bitmap. Example: a 120x80 source gets x = (120 -
        // 80) / 2 = 20 and becomes the 80x80 square starting at column 20.
        roundTransform = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                int width = source.getWidth();
                int height = source.getHeight();
                int x = 0;
                int y = 0;
                // crop the longer side to a centred square
                if (width != height) {
                    if (width < height) {
                        // Portrait case: an 80x120 source gets y = 20, which trims 20 rows from
                        // the top and 20 from the bottom.
                        y = (height - width) / 2;
                    } else {
                        x = (width - height) / 2;
                    }
                    height = Math.min(width, height);
                    width = height;
                    Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, width, height);
                    // Picasso requires a transform that returns a different bitmap to recycle its
                    // input; from here on the square copy takes the original's place.
                    source.recycle();
                    source = squaredBitmap;
                }
                // ARGB_8888 keeps an alpha channel, so the area outside the oval stays
                // transparent.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setDither(true);
                paint.setAntiAlias(true);
                // CLAMP never shows here, because the shader's bitmap is exactly the size of the
                // canvas it fills.
                BitmapShader shader = new BitmapShader(source,
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                Canvas canvas = new Canvas(bitmap);
                RectF rect = new RectF(0, 0, width, height);
                // An oval inscribed in a square rect is a circle.
                canvas.drawOval(rect, paint);
                // Recycles whatever source now refers to: the original when it was already square,
                // or the cropped copy otherwise.
                source.recycle();
                return bitmap;
            }

            @Override
            public String key() {
                // Picasso adds this key to its cache key, so any transform keyed "round" shares
                // cached results with this one.
                return "round";
            }
        };

        // Keeps the source size and only rounds the corners, with a 5 dp radius converted to
        // pixels by ScreenUtils.dip2px.
        roundRectTransform = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                int w = source.getWidth();
                int h = source.getHeight();

                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAntiAlias(true);
                BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                Canvas canvas = new Canvas(bitmap);
                RectF rect = new RectF(0, 0, w, h);
                // Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas,
                // so the curved corners and scaled pixels come out smooth.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawRoundRect(rect, ScreenUtils.dip2px(5.0F), ScreenUtils.dip2px(5.0F), paint);
                // Recycled because the returned bitmap is a new one, as Picasso requires.
                source.recycle();

                return bitmap;
            }

            @Override
            public String key() {
                // A distinct key keeps rounded covers cached apart from circular avatars.
                return "roundrect";
            }
        };

        dialog = new AlertDialog(context).builder();
        dialog.setCancelable(false);
    }


    /**
     * Returns the live list, not a copy; after changing it a caller must call notifyDataSetChanged
     * for the ListView to redraw.
     */
    public List<TypeMessage> getList() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder matching this row's type gets set; the other two stay null.
        LikeViewHolder likeViewHolder = null;
        CommentViewHolder commentViewHolder = null;
        FollowerViewHolder followerViewHolder = null;
        TypeMessage message = list.get(position);
        int type = getItemViewType(position);
        // A fresh row is inflated for its type, and its holder is stored as the view tag so later
        // reuse can skip findViewById.
        if (convertView == null) {
            switch (type) {
                // Like and comment rows share item_user_comment and its view ids; they differ only
                // in holder class and in which model fields are bound.
                case 0:
                    convertView = inflater.inflate(R.layout.item_user_comment, parent, false);
                    likeViewHolder = new LikeViewHolder();
                    likeViewHolder.iv_header = (ImageView) convertView.findViewById(R.id.iv_commentItem_user);
                    likeViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_commentItem_username);
                    likeViewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_commentItem_content);
                    likeViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_commentItem_createtime);
                    likeViewHolder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_commentItem_cover);
                    convertView.setTag(likeViewHolder);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_user_comment, parent, false);
                    commentViewHolder = new CommentViewHolder();
                    commentViewHolder.iv_header = (ImageView) convertView.findViewById(R.id.iv_commentItem_user);
                    commentViewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_commentItem_username);
                    commentViewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_commentItem_content);
                    commentViewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_commentItem_createtime);
                    commentViewHolder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_commentItem_cover);
                    convertView.setTag(commentViewHolder);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.item_notification_message, parent, false);
                    followerViewHolder = new FollowerViewHolder();
                    followerViewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_item_content);
                    followerViewHolder.tv_createTime = (TextView) convertView.findViewById(R.id.tv_item_createTime);
                    followerViewHolder.iv_userLogo = (ImageView) convertView.findViewById(R.id.iv_item_logo);
                    convertView.setTag(followerViewHolder);
                    break;
            }
        } else {
            // ListView only hands back a convertView built for the same getItemViewType value, so
            // the tag cast matches the holder created above.
            switch (type) {
                case 0:
                    likeViewHolder = (LikeViewHolder) convertView.getTag();
                    break;
                case 1:
                    commentViewHolder = (CommentViewHolder) convertView.getTag();
                    break;
                case 2:
                    followerViewHolder = (FollowerViewHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case 0:
                // Precondition: a message whose type gives row 0 must carry a LikeUser, or this
                // cast throws ClassCastException.
                final LikeUser likeUser = (LikeUser) message.getContentObj();
                // Picasso resizes and centre-crops to 100x100 before custom transforms run, so
                // roundTransform usually receives a square and only draws the circle.
                Picasso.with(context).load(likeUser.getUserImage()).
                        transform(roundTransform).
                        resize(100, 100).
                        centerCrop().
                        placeholder(R.drawable.drawer_default).
                        error(R.drawable.drawer_default).into(likeViewHolder.iv_header);
                likeViewHolder.tv_name.setText(likeUser.getNickName());
                likeViewHolder.tv_content.setText(likeUser.getShowContent());
                likeViewHolder.tv_time.setText(likeUser.getCreateTime());
                // Listeners are set on every bind, so a recycled row opens the user of the item it
                // now shows; the listener captures the final local.
                likeViewHolder.iv_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StepIntoHelper.toUserInfo(context, likeUser.getLikeUserId());
                    }
                });

                // The cover shows a topic placeholder while loading and a different image if
                // loading fails, and is cropped to 200x200 before its corners are rounded.
                Picasso.with(context)
                        .load(likeUser.getLogoUrl())
                        .placeholder(R.drawable.home_topic_default_img)
                        .error(R.drawable.yishanchuzuopin_tupian)
                        .resize(200, 200)
                        .centerCrop()
                        .transform(roundRectTransform)
                        .into(likeViewHolder.iv_cover);
                likeViewHolder.iv_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StepIntoHelper.toDetail(context, likeUser.getUrl(), likeUser.getName(),likeUser.getOpusId(),likeUser.getLogoUrl(),likeUser.getUrl());
                    }
                });
                break;
            case 1:
                // Row 1 must carry a Comment; the commenter's name and id come from its
                // from-fields.
                final Comment comment = (Comment) message.getContentObj();
                Picasso.with(context).load(comment.getUserImage()).
                        transform(roundTransform).
                        resize(100, 100).
                        centerCrop().
                        placeholder(R.drawable.drawer_default).
                        error(R.drawable.drawer_default).into(commentViewHolder.iv_header);
                commentViewHolder.tv_name.setText(comment.getFromNickName());
                commentViewHolder.tv_content.setText(comment.getShowContent());
                commentViewHolder.tv_time.setText(comment.getCreateTime());
                commentViewHolder.iv_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StepIntoHelper.toUserInfo(context, comment.getFromUserId());
                    }
                });

                Picasso.with(context)
                        .load(comment.getLogoUrl())
                        .placeholder(R.drawable.home_topic_default_img)
                        .error(R.drawable.yishanchuzuopin_tupian)
                        .resize(200, 200)
                        .centerCrop()
                        .transform(roundRectTransform)
                        .into(commentViewHolder.iv_cover);
                commentViewHolder.iv_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StepIntoHelper.toDetail(context, comment.getUrl(), comment.getName(),comment.getOpusId(),comment.getLogoUrl(),comment.getUrl());
                    }
                });
                break;
            case 2:
                // Row 2 must carry a Follower, or this cast throws.
                final Follower follower = (Follower) message.getContentObj();
                Picasso.with(context).load(follower.getUserImage()).
                        transform(roundTransform).
                        resize(100, 100).
                        centerCrop().
                        placeholder(R.drawable.drawer_default).
                        error(R.drawable.drawer_default).into(followerViewHolder.iv_userLogo);
                // The follower's nickname followed by a fixed suffix meaning "followed me".
                followerViewHolder.tv_content.setText(follower.getNickName() + " 关注了我");
                // Unlike the other rows, the time shown comes from the message itself, not from
                // the content object.
                followerViewHolder.tv_createTime.setText(message.getCreateTime());
                // The whole row, not just the avatar, opens the follower's profile.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StepIntoHelper.toUserInfo(context, follower.getFollowerId());
                    }
                });
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps this many recycle pools and requires every getItemViewType result to lie
        // between 0 and 5.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        TypeMessage message = list.get(position);
        // Example: type 2 gives 0 (like row), 3 gives 1 (comment row), and 4 gives 2 (follow row).
        return message.getType() - 2;
    }

    /**
     * Holder for like rows; its fields are set once at inflation and reused while the row is
     * recycled.
     */
    class LikeViewHolder {
        private ImageView iv_header;
        private ImageView iv_cover;
        private TextView tv_name;
        private TextView tv_content;
        private TextView tv_time;
    }

    class CommentViewHolder {
        private ImageView iv_header;
        private ImageView iv_cover;
        private TextView tv_name;
        private TextView tv_content;
        private TextView tv_time;
    }

    class FollowerViewHolder {
        TextView tv_content;
        TextView tv_createTime;
        ImageView iv_userLogo;
    }
}
