/*
 * Lists users found by a search in a RecyclerView, each with a circular avatar, nickname, gender
 * label and follow button. The button updates the row at once by flipping the user's isAttender
 * flag and calling notifyItemChanged. It then asks UserManager to follow or unfollow, and flips
 * the flag back if that call fails. Tapping the avatar or the row opens the user's profile through
 * StepIntoHelper; a row tap finds its position through the RecyclerView captured in
 * onAttachedToRecyclerView.
 */
package com.minenix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minenix.R;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.ProductManager;
import com.minenix.manager.UserManager;
import com.minenix.model.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.ViewHolder> implements View.OnClickListener {

    private List<User> users;
    private Context context;

    private RecyclerView recycler;
    private OnItemClickListener listener;


    public SearchUserAdapter(Context context) {
        this.context = context;
        users = new ArrayList<>();
    }

    /**
     * Live list; callers fill it and notify the adapter.
     */
    public List<User> getUsers() {
        return users;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so onClick can map a tapped row view back to its adapter position.
        this.recycler = recyclerView;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final User user = users.get(position);
        holder.name.setText(user.getNickName());
        // An isAttender of 0 means not followed and shows the label for "follow"; any other value
        // shows "followed" with the other colour and background.
        if (user.getIsAttender() == 0) {
            holder.follow.setText("关注");
            holder.follow.setTextColor(context.getResources().getColor(R.color.wasai_yellow));
            holder.follow.setBackgroundResource(R.drawable.bg_text_followed);
        } else {
            holder.follow.setText("已关注");
            holder.follow.setTextColor(context.getResources().getColor(R.color.text_followed));
            holder.follow.setBackgroundResource(R.drawable.bg_text_follow);
        }


        // 0 is shown as male, 1 as female, and any other value as "other".
        if (user.getGender() == 0) {
            holder.sex.setText("男");
        } else if (user.getGender() == 1) {
            holder.sex.setText("女");
        } else {
            holder.sex.setText("其它");
        }
        // Resize and centerCrop run before the custom transform, so the avatar normally reaches it
        // as a 100x100 square that only needs its circle drawn.
        Picasso.with(context)
                .load(user.getUserImage())
                .transform(new Transformation() {

                    @Override
                    public Bitmap transform(Bitmap source) {
                        int width = source.getWidth();
                        int height = source.getHeight();
                        int x = 0;
                        int y = 0;
                        // crop the longer side to a centred square
                        if (width != height) {
                            if (width < height) {
                                // Example: an 80x120 source gives y = 20, keeping the middle
                                // 80x80.
                                y = (height - width) / 2;
                            } else {
                                x = (width - height) / 2;
                            }
                            height = Math.min(width, height);
                            width = height;
                            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, width, height);
                            // Picasso requires the input to be recycled when a different bitmap is
                            // returned.
                            source.recycle();
                            source = squaredBitmap;
                        }
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Paint paint = new Paint();
                        paint.setDither(true);
                        paint.setAntiAlias(true);
                        BitmapShader shader = new BitmapShader(source,
                                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                        Canvas canvas = new Canvas(bitmap);
                        RectF rect = new RectF(0, 0, width, height);

                        // Inscribed in a square, the oval is a circle; ARGB_8888 keeps the corners
                        // transparent.
                        canvas.drawOval(rect, paint);
                        source.recycle();

                        return bitmap;
                    }

                    @Override
                    public String key() {
                        // A new transform object is made on every bind, but the shared key "round"
                        // lets Picasso reuse cached avatars across binds and with other transforms
                        // keyed the same.
                        return "round";
                    }
                })
                .resize(100, 100)
                .centerCrop()
                .placeholder(R.drawable.drawer_default)
                .error(R.drawable.drawer_default)
                .into(holder.head);


        // The click listener captures this bind's user and position.
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getIsAttender() == 0) {
                    // The flag and label change before the request is sent, so the row flips at
                    // once.
                    user.setIsAttender(1);
                    notifyItemChanged(position);
                    // The numeric id is passed as text by concatenating it with an empty string.
                    UserManager.addAttender("" + user.getUserId(), 1, "", new ProductManager.OnGetSucceedListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed() {
                            // On failure, restores the unfollowed state and redraws the row.
                            user.setIsAttender(0);
                            notifyItemChanged(position);
                            Toast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // The unfollow path mirrors the follow path: flip to 0 now and restore 1 on
                    // failure.
                    user.setIsAttender(0);
                    notifyItemChanged(position);
                    UserManager.cancelAttender(user.getUserId(), new ProductManager.OnGetSucceedListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed() {
                            user.setIsAttender(1);
                            notifyItemChanged(position);
                            Toast.makeText(context, "取消失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        holder.head.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // An avatar tap opens the same profile as a row tap.
                StepIntoHelper.toUserInfo(context,user.getUserId());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_user_item, parent, false);
        // Row taps arrive in this adapter's onClick, which opens the profile directly.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        int position = recycler.getChildAdapterPosition(v);
        // NO_POSITION comes back when the view no longer has an adapter position, for example
        // while it is being removed; the size check guards against a list that shrank.
        if (position == RecyclerView.NO_POSITION || position >= users.size()) {
            return;
        }
        StepIntoHelper.toUserInfo(context, users.get(position).getUserId());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView head;
        private TextView follow;
        private TextView name;
        private TextView sex;

        public ViewHolder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.image_user_head);
            follow = (TextView) itemView.findViewById(R.id.text_follow);
            name = (TextView) itemView.findViewById(R.id.text_user_name);
            sex = (TextView) itemView.findViewById(R.id.text_user_sex);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, User user, View view);
    }
}
