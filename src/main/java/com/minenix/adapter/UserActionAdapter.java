/*
 * Renders a timeline of products. Each row has the poster's circular avatar, nickname, product
 * name, a collect button, a logo scaled to a share of screen width, an optional activity tag and a
 * vertical line sized to the row. Rows are grouped by the first ten characters of createTime. A
 * date header shows only on the first row of each run of equal prefixes, so rows must be ordered
 * by that prefix for each group to get one header. Avatar and logo taps navigate through
 * StepIntoHelper.
 */
package com.minenix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.helper.DateHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.ProductManager;
import com.minenix.model.Product;
import com.minenix.utils.common.ScreenUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class UserActionAdapter extends RecyclerView.Adapter<UserActionAdapter.ViewHolder> {

    private Context context;
    /**
     * Filled by callers through getList(); the adapter itself never adds or removes entries.
     */
    private List<Product> list = new ArrayList<>();

    public List<Product> getList() {
        return list;
    }

    public UserActionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Product product = list.get(position);
        // The header shows at position 0 or when this row's prefix differs from the previous
        // row's: for prefixes A, A, B it shows on rows 0 and 2 only. substring(0, 10) needs
        // createTime of at least ten characters.
        if (position == 0 || !(product.getCreateTime().substring(0, 10)).equals(list.get(position - 1).getCreateTime().substring(0, 10))) {
            holder.ll_dateContainer.setVisibility(View.VISIBLE);
            holder.tv_date.setText(DateHelper.stringToMyStringDate(product.getCreateTime().substring(0, 10)));
        } else {
            holder.ll_dateContainer.setVisibility(View.GONE);
        }

        // Avatar decoded at 80 x 80 and cut into a circle by roundTransform.
        Picasso.with(context).load(product.getUserLogoUrl()).resize(80, 80).transform(roundTransform).placeholder(R.drawable.ic_laucher).error(R.drawable.ic_laucher).into(holder.iv_userHeader);
        holder.iv_userHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toUserInfo(context, product.getUserId());
            }
        });
        holder.tv_userName.setText(product.getNickName() + "");
        holder.tv_productName.setText(product.getName());
        // Only 0 shows the uncollected label in white; any other value shows the collected label
        // in the item-name colour.
        if (product.getIsCollected() == 0) {
            holder.tv_collect.setText("收藏");
            holder.tv_collect.setTextColor(Color.WHITE);
        } else {
            holder.tv_collect.setText("已收藏");
            holder.tv_collect.setTextColor(context.getResources().getColor(R.color.user_action_item_name_text_color));
        }
        holder.tv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set to 1 and every row is redrawn before the request, so the label
                // flips at once. onFailed resets it to 0 and redraws; onSuccess only shows a
                // toast.
                if (product.getIsCollected() == 1) {
                    Toast.makeText(context, "作品已收藏了", Toast.LENGTH_SHORT).show();
                } else {
                    product.setIsCollected(1);
                    notifyDataSetChanged();
                    ProductManager.collectProduct(product.getId(), new ProductManager.OnGetSucceedListener() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailed() {
                            Toast.makeText(context, "收藏失败，请稍后再试", Toast.LENGTH_SHORT).show();
                            product.setIsCollected(0);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        // Logo width is 37/75 of the screen and height keeps the logo's aspect ratio. On a 1080px
        // screen the width is 1080 * 37 / 75 = 532, and a 600 x 800 logo gets 800 * 532 / 600 =
        // 709. getLogoWidth() must be nonzero, because integer division by zero throws.
        int width = AppCtx.getInstance().getScreenWidth();//图片宽度
        width = width * 37 / 75;
        int height = product.getLogoHeight() * width / product.getLogoWidth();
        holder.iv_productLogo.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        Picasso.with(context).load(product.getLogo()).into(holder.iv_productLogo);
        holder.iv_productLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toDetail(context, product.getUrl(),product.getName(),product.getId(),product.getLogoUrl(),product.getUrl());
            }
        });

        // The line is 36dp longer when the activity tag is visible, then adds 35dp plus the logo
        // height: with the tag, 71dp plus 709px in the example above. It is 1dp wide and set
        // 47.5dp from the left and 45dp from the top as RelativeLayout params.
        int lineHeight = 0;
        if (product.getIsActivityOpus() == 0) {
            holder.tv_topic.setVisibility(View.GONE);
        } else {
            holder.tv_topic.setVisibility(View.VISIBLE);
            holder.tv_topic.setText(product.getActivityName());
            lineHeight += ScreenUtils.dip2px(36);
        }
        lineHeight += ScreenUtils.dip2px(35) + height;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(1), lineHeight);
        layoutParams.setMargins(ScreenUtils.dip2px(47.5f), ScreenUtils.dip2px(45), 0, 0);
        holder.v_line.setLayoutParams(layoutParams);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_action, parent, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_dateContainer;
        private TextView tv_date;
        private ImageView iv_userHeader;
        private TextView tv_userName;
        private TextView tv_productName;
        private TextView tv_collect;
        private ImageView iv_productLogo;
        private TextView tv_topic;
        private View v_line;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_item_date);
            ll_dateContainer = (LinearLayout) itemView.findViewById(R.id.ll_item_dateContainer);
            iv_userHeader = (ImageView) itemView.findViewById(R.id.iv_item_userHeader);
            tv_userName = (TextView) itemView.findViewById(R.id.tv_item_userName);
            tv_productName = (TextView) itemView.findViewById(R.id.tv_item_productName);
            tv_collect = (TextView) itemView.findViewById(R.id.tv_item_collect);
            iv_productLogo = (ImageView) itemView.findViewById(R.id.iv_item_productLogo);
            tv_topic = (TextView) itemView.findViewById(R.id.tv_item_topic);
            v_line = itemView.findViewById(R.id.v_item_line);
        }
    }

    /**
     * Crops a non-square source to its centred square, then draws it through a clamped shader as
     * an oval filling the output, leaving a circle with transparent corners. For example, an 80 x
     * 100 source gets y offset (100 - 80) / 2 = 10 and becomes an 80 x 80 square.
     */
    private Transformation roundTransform = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();
            int height = source.getHeight();

            int x = 0;
            int y = 0;
            if (width != height) {
                //裁剪成正方形
                if (width < height) {
                    y = (height - width) / 2;
                } else {
                    x = (width - height) / 2;
                }
                width = height = Math.min(width, height);
                Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, width, height);
                // The original is recycled once the square copy exists, and source then points at
                // the copy, so the final recycle frees the copy; for a square input only that
                // final recycle runs, on the original.
                source.recycle();
                source = squaredBitmap;
            }

            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Paint p = new Paint();
            p.setDither(true);
            p.setAntiAlias(true);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            p.setShader(shader);

            Canvas canvas = new Canvas(output);
            RectF rect = new RectF(0, 0, width, height);
            canvas.drawOval(rect, p);

            source.recycle();
            return output;
        }

        @Override
        public String key() {
            // Picasso's cache key for circular results; it must differ from other transformations'
            // keys, such as "roundrect".
            return "round";
        }
    };
}
