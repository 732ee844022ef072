/*
 * Shows a RecyclerView list of Product works, each row with a rounded-corner cover image, the
 * work's name, its activity name wrapped in # signs, and its rank. The constructor builds one
 * Picasso Transformation, and every bind reuses it to load the logo; binding also sets the cover
 * to open the product detail page through StepIntoHelper. Taps elsewhere on a row reach this
 * adapter's onClick, which uses the RecyclerView saved in onAttachedToRecyclerView to turn the row
 * view back into an index, then passes the Product to the registered OnItemClickListener. Callers
 * fill the list through getList and must call notify methods themselves.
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
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.Product;
import com.minenix.utils.common.ScreenUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class AllMyActivityOpusAdapter extends RecyclerView.Adapter<AllMyActivityOpusAdapter.ViewHolder> implements View.OnClickListener{
    private Context context;
    private List<Product> list;
    private RecyclerView recycler;
    private OnItemClickListener listener;
    private Transformation transformation;

    /**
     * Returns the live backing list rather than a copy, so callers change items here and then call
     * a notify method for the RecyclerView to see the change.
     */
    public List<Product> getList() {
        return list;
    }

    public AllMyActivityOpusAdapter(final Context context) {
        this.context = context;
        list = new ArrayList<>();
         // Built once and shared by every row; its key becomes part of Picasso's cache key, so all
         // covers transformed here are cached under the same "roundrect" variant name.
         transformation = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                int width = source.getWidth();
                int height = source.getHeight();
                Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAntiAlias(true);
                BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                Canvas canvas = new Canvas(output);
                RectF rect = new RectF(0.0f, 0.0f, width, height);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                // The horizontal corner radius scales with the bitmap's aspect ratio while the
                // vertical radius stays at 5dp; after the 200x200 centerCrop in onBindViewHolder
                // both sides are 200, so size = 200*5/200 = 5 and both radii are dip2px(5).
                float size = width * 5f / height;
                canvas.drawRoundRect(rect, ScreenUtils.dip2px(size),
                        ScreenUtils.dip2px(5f), paint);
                // Picasso expects a transformation that returns a new bitmap to recycle the source
                // itself.
                source.recycle();
                return output;
            }

            @Override
            public String key() {
                return "roundrect";
            }
        };
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept so onClick can map a clicked row view to its adapter position.
        recycler = recyclerView;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Product product = list.get(position);
        Picasso.with(context).load(product.getLogo())
                .resize(200,200).centerCrop().placeholder(R.drawable.home_topic_product_default_img)
                .error(R.drawable.yishanchuzuopin_tupian).transform(transformation)
                .into(holder.iv_cover);
        holder.tv_opusTitle.setText(product.getName());
        holder.tv_campaignName.setText("#"+product.getActivityName()+"#");
        // Concatenating with an empty string converts the rank value to text before display.
        holder.tv_opusRank.setText(""+product.getRank());
        // A fresh listener is set on each bind so the cover always opens the product now bound to
        // this holder; the cover handles its own taps, so those taps do not reach the row-level
        // onClick.
        holder.iv_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toDetail(context,product.getUrl(),product.getName(),product.getId(),product.getLogo(),
                        product.getUrl());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_all_my_activity_opus, parent, false);
        // All rows share the adapter as their click listener, so the clicked index is looked up
        // when the tap happens rather than stored at bind time.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_cover;
        private TextView tv_opusTitle;
        private TextView tv_campaignName;
        private TextView tv_opusRank;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tv_opusTitle = (TextView) itemView.findViewById(R.id.tv_opusTitle);
            tv_campaignName = (TextView) itemView.findViewById(R.id.tv_campaignName);
            tv_opusRank = (TextView) itemView.findViewById(R.id.tv_opusRank);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener!=null){
            // getChildAdapterPosition can return NO_POSITION (-1) for a row being removed or not
            // yet laid out; the range check drops that case and any index past the end of the
            // list.
            int position = recycler.getChildAdapterPosition(v);
            if (position>=0&&position<=list.size()-1){
                listener.onItemClick(position,list.get(position),v);
            }
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position, Product product,View view);
    }
}
