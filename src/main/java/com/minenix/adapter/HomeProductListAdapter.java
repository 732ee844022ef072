/*
 * Binds Product entries into half-screen-wide cells showing the scaled product image, name, view
 * count, optional recording and topic markers, the owner's avatar cropped to a bordered circle
 * and, when showLike is set, a like toggle. Likes are applied at once to the Product and the cell
 * before ProductManager is called. On failure the old value is restored and the row is found again
 * by id and refreshed. A long press shows, only when the stored user type is 102, an action sheet
 * whose two choices each lead through a confirm dialog to a ProductManager call; on success the
 * product is removed from the list. Plain clicks and long presses are also passed to the
 * registered listeners.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.ProductManager;
import com.minenix.model.Product;
import com.minenix.utils.common.AnimationUtils;
import com.minenix.widget.dialog.ActionSheetDialog;
import com.minenix.widget.dialog.AlertDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class HomeProductListAdapter extends RecyclerView.Adapter<HomeProductListAdapter.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private RecyclerView recycler;
    private OnItemClickListener listener;
    private OnItemLongClickListener longListener;
    private List<Product> list;
    /**
     * Built once in the constructor and reused for every confirmation that showNoPassDialog opens.
     */
    private AlertDialog dialog;
    /**
     * Built once in the constructor and reused for every confirmation that showPassToStarDialog
     * opens.
     */
    private AlertDialog passDialog;

    public List<Product> getList() {
        return list;
    }

    /**
     * When false, onBindViewHolder hides the like control and the v_like view on every cell.
     */
    private boolean showLike;

    /**
     * Notifies the whole data set so that all visible cells rebind with the new like visibility.
     */
    public void setShowLike(boolean showLike) {
        this.showLike = showLike;
        this.notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnLongItemListener(HomeProductListAdapter.OnItemLongClickListener listener) {
        this.longListener = listener;
    }

    /**
     * Picasso transformation for user avatars; its key "round" becomes part of Picasso's cache
     * key, so rounded results are cached apart from plain images.
     */
    private Transformation roundTransform;

    public HomeProductListAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();

        roundTransform = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                int width = source.getWidth();
                int height = source.getHeight();
                int x = 0;
                int y = 0;
                //裁剪成方形图
                if (width != height) {
                    // The centred square is kept. For a 300x400 source, y = (400 - 300) / 2 = 50
                    // and size = 300, so rows 50 to 349 survive.
                    if (width < height)
                        y = (height - width) / 2;
                    else
                        x = (width - height) / 2;

                    int size = Math.min(width, height);
                    Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
                    // The original is recycled once the square copy exists; from here on, source
                    // refers to the square.
                    source.recycle();
                    source = squared;
                    width = size;
                    height = size;
                }
                //裁剪完是方形图，下面进行方形圆
                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setDither(true);
                paint.setAntiAlias(true);
                // CLAMP tiling together with an oval drawn over the whole square paints the image
                // only inside the circle.
                final BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                Canvas canvas = new Canvas(output);
                // The full oval is filled with headBorderColor first, then the image is drawn into
                // an oval inset by 2 px, which leaves a 2 px coloured ring around the avatar.
                RectF rect = new RectF(0, 0, width, height);
                RectF rect_inner = new RectF(2, 2, width - 2, height - 2);
                Paint paintBg = new Paint();
                paintBg.setColor(HomeProductListAdapter.this.context.getResources().getColor(R.color.headBorderColor));
                paintBg.setAntiAlias(true);
                paintBg.setStrokeWidth(2);
                canvas.drawOval(rect, paintBg);
                canvas.drawOval(rect_inner, paint);
                // Picasso's Transformation contract requires the input to be recycled when a
                // different bitmap is returned.
                source.recycle();
                return output;
            }

            @Override
            public String key() {
                return "round";
            }
        };
        // With setCancelable(false), a back press does not dismiss these dialogs.
        dialog = new AlertDialog(context).builder();
        dialog.setCancelable(false);
        passDialog = new AlertDialog(context).builder();
        passDialog.setCancelable(false);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recycler = recyclerView;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Picasso.with(context).load(R.drawable.yonghuzuopin_zhanshi_heidi).into(holder.iv_bg);
        final Product info = list.get(position);
        if (showLike) {
            holder.ll_like_Con.setVisibility(View.VISIBLE);
            holder.v_like.setVisibility(View.VISIBLE);
            // Only isLiked == 1 shows the selected heart; any other value shows it unselected.
            if (info.getIsLiked() == 1)
                holder.iv_like.setSelected(true);
            else
                holder.iv_like.setSelected(false);
        } else {
            holder.ll_like_Con.setVisibility(View.GONE);
            holder.v_like.setVisibility(View.GONE);
        }
        // Cell height follows the logo's aspect ratio. On a 1080 px screen, width = (1080 - 10) /
        // 2 = 535, and a 400x600 logo gives height = 535 * 600 / 400 = 802. Multiplying before
        // dividing keeps the integer result exact to the pixel.
        int width = (AppCtx.getInstance().getScreenWidth() - 10) / 2;
        int height = width * info.getLogoHeight() / info.getLogoWidth();
        holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        // Decodes at three quarters of the cell size to save memory: for 535x802 the integer math
        // width / 4 * 3 gives 399x600.
        Picasso.with(context).load(info.getLogoUrl()).resize(width / 4 * 3, height / 4 * 3).centerCrop().into(holder.imageView);
        holder.textView.setText(info.getName());
        if (info.getHaveRecord() == 0)
            holder.iv_recorder.setVisibility(View.GONE);
        else
            holder.iv_recorder.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the space of the topic label, so the cell layout is the
        // same with or without a topic.
        if (info.getIsActivityOpus() == 0)
            holder.topicName.setVisibility(View.INVISIBLE);
        else {
            holder.topicName.setVisibility(View.VISIBLE);
            holder.topicName.setText("#" + info.getActivityName() + "#");
        }
        Picasso.with(context).load(info.getUserLogoUrl()).resize(80, 80).
                transform(roundTransform).placeholder(R.drawable.drawer_default).resize(80, 80).centerCrop().
                error(R.drawable.drawer_default).into(holder.imageViewHead);
        // Concatenating with "" turns the count into a String; an int passed straight to setText
        // would be treated as a string resource id.
        holder.textView_count.setText("" + info.getBrowseTimes());
        // These listeners are created on every bind and capture this row's Product, so a recycled
        // view always acts on the item it currently shows.
        holder.imageViewHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toUserInfo(context, info.getUserId());
            }
        });
        holder.ll_like_Con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like state is flipped locally first, so the heart reacts at once; the server
                // call follows, and its callback undoes the flip on failure.
                if (info.getIsLiked() == 0) {
                    info.setIsLiked(1);
                    // getAdapterPosition is read at click time because the bind-time position may
                    // be stale after inserts or removals; NO_POSITION means the holder is no
                    // longer bound.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) HomeProductListAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                    showLikeAnimator(holder.iv_like);
                    // onSuccess is empty because the Product and the cell already hold the new
                    // state.
                    ProductManager.likeProduct(info.getId(), new ProductManager.OnGetSucceedListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed() {
                            info.setIsLiked(0);
                            // The callback may arrive after the list has changed, so the row is
                            // found again by product id instead of using a captured position. If
                            // the product is gone, nothing is refreshed.
                            int index = indexOfProduct(info.getId());
                            if (index >= 0) HomeProductListAdapter.this.notifyItemChanged(index);
                            Toast.makeText(context, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    info.setIsLiked(0);
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) HomeProductListAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                    ProductManager.disLikeProduct(info.getId(), new ProductManager.OnGetSucceedListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed() {
                            info.setIsLiked(1);
                            int index = indexOfProduct(info.getId());
                            if (index >= 0) HomeProductListAdapter.this.notifyItemChanged(index);
                            Toast.makeText(context, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void showLikeAnimator(ImageView iv_like) {
        AnimationUtils.scaleXYAndRestore(iv_like, 1.5f, 1.5f);
    }

    /**
     * Linear search by product id that returns the first matching index, or -1 when no product has
     * that id.
     */
    private int indexOfProduct(long opusId) {
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getId() == opusId)
                return i;
        return -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_homefragment, parent, false);
        // The adapter is the shared click and long-click listener for every item view; positions
        // are resolved when the event arrives.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int position = recycler.getChildAdapterPosition(v);
            if (position >= 0 && position < list.size())
                listener.onItemClick(position, list.get(position), v);
        }
    }

    /**
     * Always returns true, so the long press is consumed and no click follows, even when the
     * position is out of range.
     */
    @Override
    public boolean onLongClick(View v) {
        int position = recycler.getChildAdapterPosition(v);
        if (position < 0 || position >= list.size())
            return true;
        // Only a stored user type of 102 gets the review action sheet; the long-press listener, if
        // set, is called for every user afterwards.
        if (SharedPreferencesHelper.getUserType() == 102)
            showSelectDialog(list.get(position).getId(), position);
        if (longListener != null)
            longListener.onItemLongClick(position, list.get(position), v);
        return true;
    }

    /**
     * Builds a new cancelable action sheet each time. The first choice opens showNoPassDialog and
     * the second opens showPassToStarDialog, both for the same product id.
     */
    private void showSelectDialog(final long opusId, final int position) {
        ActionSheetDialog dialog = new ActionSheetDialog(context).builder().setCancelable(true).setCanceledOnTouchOutside(true).
                addSheetItem("将该作品从广场打回",
                        ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                showNoPassDialog(opusId, position);
                            }
                        }).addSheetItem("将该作品添加至精选",
                        ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                showPassToStarDialog(opusId, position);
                            }
                        });
        dialog.show();
    }

    /**
     * After confirmation, calls ProductManager.inspectProduct for the id. On success the product
     * is found again by id and removed with notifyItemRemoved, so neighbouring cells animate into
     * place; on failure only a toast appears.
     */
    private void showNoPassDialog(final long opusId, final int position) {

        dialog.setTitle("审核提示").setMsg("确定将此作品从广场打回吗？").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductManager.inspectProduct(new ProductManager.OnGetSucceedListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                        int index = indexOfProduct(opusId);
                        if (index >= 0) {
                            list.remove(index);
                            notifyItemRemoved(index);
                        }
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }, opusId);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    /**
     * Same flow as showNoPassDialog, but calls ProductManager.passStarProduct; on success the
     * product also leaves this list.
     */
    private void showPassToStarDialog(final long opusId, final int position) {
        passDialog.setTitle("审核提示").setMsg("确定将此作品放入精选吗？").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductManager.passStarProduct(new ProductManager.OnGetSucceedListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                        int index = indexOfProduct(opusId);
                        if (index >= 0) {
                            list.remove(index);
                            notifyItemRemoved(index);
                        }
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }, opusId);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Product info, View v);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, Product info, View v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView textView;
        private ImageView imageViewHead;
        private TextView textView_count;
        private ImageView iv_recorder;
        private TextView topicName;
        private ImageView iv_bg;
        private ImageView iv_like;
        private LinearLayout ll_like_Con;
        private View v_like;

        /**
         * All child views are looked up once per holder, so binding does no findViewById calls.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView_item_homeFragment);
            textView = (TextView) itemView.findViewById(R.id.textView_item_homeFragment);
            imageViewHead = (ImageView) itemView.findViewById(R.id.roundedImageView_item_homeFragement);
            textView_count = (TextView) itemView.findViewById(R.id.textView_item_view);
            iv_recorder = (ImageView) itemView.findViewById(R.id.image_recorder);
            topicName = (TextView) itemView.findViewById(R.id.textView_item_topic);
            iv_bg = (ImageView) itemView.findViewById(R.id.iv_item_home_bg);
            iv_like = (ImageView) itemView.findViewById(R.id.iv_like);
            ll_like_Con = (LinearLayout) itemView.findViewById(R.id.ll_like_Con);
            v_like = itemView.findViewById(R.id.v_like);
        }
    }
}
