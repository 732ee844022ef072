/*
 * Lists topic messages. Each row shows a rounded cover, title, activity name wrapped in '#',
 * modification time and the message text. The text goes into two TextViews, and showRed picks
 * which one is visible together with a red dot. Tapping the cover opens the work's detail through
 * StepIntoHelper. Tapping elsewhere on the row reaches the adapter's onClick. It uses the
 * RecyclerView stored in onAttachedToRecyclerView to find the position and passes the message to
 * the listener.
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
import com.minenix.model.TopicMessage;
import com.minenix.utils.common.ScreenUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class TopicMessageAdapter extends RecyclerView.Adapter<TopicMessageAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private RecyclerView recycler;
    private List<TopicMessage> list;

    /**
     * Returns the backing list itself; callers change it in place and notify the adapter.
     */
    public List<TopicMessage> getList() {
        return list;
    }

    public TopicMessageAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept for onClick, which needs it to map a clicked view to a position.
        this.recycler = recyclerView;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the cover's anonymous listener can capture it; each bind installs a
        // new listener, replacing the one left from the holder's previous row.
        final TopicMessage message = list.get(position);
        // Cover is fetched at 200 x 200, centre-cropped, then given rounded corners by
        // roundRectTransform before display.
        Picasso.with(context)
                .load(message.getLogo())
                .resize(200, 200)
                .centerCrop()
                .placeholder(R.drawable.home_topic_product_default_img)
                .error(R.drawable.yishanchuzuopin_tupian)
                .transform(roundRectTransform)
                .into(holder.iv_cover);
        // The tip views receive the same text, so whichever one the showRed branch makes visible
        // is already filled.
        holder.tv_common_tips.setText(message.getMessageContent());
        holder.tv_red_tips.setText(message.getMessageContent());
        holder.tv_common_tips.setText(message.getMessageContent());
        // Only a value of exactly 1 selects the red style; any other value gives the plain one.
        // Both branches set all three views because holders are reused.
        if(message.getShowRed()==1){
            holder.iv_red_round.setVisibility(View.VISIBLE);
            holder.tv_red_tips.setVisibility(View.VISIBLE);
            holder.tv_common_tips.setVisibility(View.GONE);
        }else{
            holder.iv_red_round.setVisibility(View.GONE);
            holder.tv_red_tips.setVisibility(View.GONE);
            holder.tv_common_tips.setVisibility(View.VISIBLE);
        }
        holder.tv_title.setText(message.getName());
        holder.tv_campaignName.setText("#" + message.getActivityName() + "#");
        holder.tv_date.setText(message.getModTime());
        holder.iv_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toDetail(context,message.getUrl(),message.getName(),message.getOpusId(), message.getLogo(),message.getUrl());
            }
        });
    }

    /**
     * One instance is shared by every bind. Picasso uses key() to tell transformed results apart
     * in its cache, so "roundrect" must stay distinct from other transformations' keys.
     */
    private Transformation roundRectTransform = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();
            int height = source.getHeight();
            // The source is drawn through a clamped shader into a new bitmap of the same size, so
            // only pixels inside the rounded rectangle are painted and the corners stay
            // transparent.
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setAntiAlias(true);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            p.setShader(shader);
            Canvas canvas = new Canvas(output);
            RectF rect = new RectF(0, 0, width, height);
            // This filter adds anti-aliasing and bitmap filtering to every draw on the canvas,
            // which smooths the curved corners.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
            // The 5dp radius is applied in bitmap pixels, here on the 200 x 200 decoded image, not
            // on the size the view finally displays.
            canvas.drawRoundRect(rect, ScreenUtils.dip2px(5), ScreenUtils.dip2px(5), p);

            // Picasso requires a transformation that returns a new bitmap to recycle its input;
            // the output was drawn into a separate bitmap, so it is unaffected.
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            return "roundrect";
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_topic_message, parent, false);
        // Every row shares this adapter as its click listener; the row is identified later from
        // the view.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int position = recycler.getChildAdapterPosition(v);
            // Drops NO_POSITION (-1) and any position past the end of the list, such as a stale
            // view after the list shrank.
            if (position >= 0 && position <= list.size() - 1) {
                listener.onItemClick(position, list.get(position), v);//通过这个list就能访问具体数据了
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TopicMessage TopicMessage, View view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_cover;
        private ImageView iv_red_round;
        private TextView tv_title;
        private TextView tv_campaignName;
        private TextView tv_common_tips;
        private TextView tv_red_tips;
        private TextView tv_date;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            iv_red_round = (ImageView) itemView.findViewById(R.id.iv_red_round);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_campaignName = (TextView) itemView.findViewById(R.id.tv_campaignName);
            tv_common_tips = (TextView) itemView.findViewById(R.id.tv_common_tips);
            tv_red_tips = (TextView) itemView.findViewById(R.id.tv_red_tips);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }
}
