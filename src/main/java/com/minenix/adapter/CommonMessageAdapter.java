/*
 * Lists the user's works with counts of new and total likes, comments or labels; the constructor's
 * messageType picks one kind for the whole adapter. The constructor fills the three tip strings
 * through initBaseData before any holder exists, and each ViewHolder copies them into its views
 * when it is created. onBindViewHolder shows the new-count badge, the total for the chosen kind,
 * the time and a rounded cover loaded by Picasso. Tapping the cover opens the work's detail
 * through StepIntoHelper, while tapping elsewhere on a row goes to the outside listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.activity.CommonMessageActivity;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.ProductMessage;
import com.minenix.utils.common.ScreenUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用消息的适配器
 */
public class CommonMessageAdapter extends RecyclerView.Adapter<CommonMessageAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Every ViewHolder constructor reads the three tip texts, so initBaseData must set them before
     * onCreateViewHolder first runs.
     */
    private String newTips;
    private String allTipsBefore;
    private String allTipsLater;

    private Context context;
    private OnItemClickListener listener;
    private RecyclerView recycler;
    private List<ProductMessage> list;
    /**
     * messageType picks the counters and the tip texts, one of CommonMessageActivity's types.
     * Any other value leaves the tip strings null and the count fields unset.
     */
    private int messageType;
    private Transformation roundRectTransform;  //图片圆角

    public interface OnItemClickListener {
        void onItemClick(int postion, ProductMessage messageInfo, View v);
    }

    public CommonMessageAdapter(Context context,int messageType) {
        this.context = context;
        this.messageType = messageType;
        this.list = new ArrayList<ProductMessage>();
        initBaseData();
        // Draws the source through a clamped BitmapShader as a rounded rectangle onto a new
        // ARGB_8888 bitmap of the same size, which leaves the corners transparent.
        roundRectTransform = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                int width = source.getWidth();
                int height = source.getHeight();
                Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAntiAlias(true);
                BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                Canvas canvas = new Canvas(result);
                RectF rect = new RectF(0, 0, width, height);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                // The corner radius is ScreenUtils.dip2px(5) on both axes and applies to the
                // bitmap after Picasso's resize and centerCrop, which run before custom
                // transformations.
                canvas.drawRoundRect(rect, ScreenUtils.dip2px(5), ScreenUtils.dip2px(5), paint);
                // Picasso requires a transformation that returns a new bitmap to recycle the
                // source, so the source must not be used after this.
                source.recycle();
                return result;
            }

            @Override
            public String key() {
                // Picasso includes this key in its cache key, so a constant string is enough while
                // the radius stays fixed.
                return "roundrect";
            }
        };
    }

    /**
     * Chooses the three tip texts from messageType; it has to run in the constructor, before any
     * holder is created.
     */
    private void initBaseData() {
        switch (this.messageType) {
            case CommonMessageActivity.LIKEMESSAGE:
                newTips = "有小伙伴给你的作品点赞啦";
                allTipsBefore = "该作品总共被点赞";
                allTipsLater = "次";
                break;
            case CommonMessageActivity.COMMENTMESSAGE:
                newTips = "有小伙伴评论你的作品啦";
                allTipsBefore = "该作品总共被评论";
                allTipsLater = "次";
                break;
            case CommonMessageActivity.LABELMESSAGE:
                newTips = "有小伙伴给你的作品加标签啦";
                allTipsBefore = "该作品已有";
                allTipsLater = "条标签";
                break;
            default:
                break;
        }
    }

    public List<ProductMessage> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recycler = recyclerView;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductMessage message = list.get(position);
        // The badge is hidden only when all three new counters are 0 or less, whatever messageType
        // is; the number shown comes only from the counter of the chosen kind.
        if(!(message.getNewLabelTimes()>0||message.getNewLikeTimes()>0||message.getNewCommentTimes()>0)){
            holder.ll_newContainer.setVisibility(View.GONE);
            holder.tv_newMessageCount.setVisibility(View.GONE);
        }else {
            holder.ll_newContainer.setVisibility(View.VISIBLE);
            holder.tv_newMessageCount.setVisibility(View.VISIBLE);
            // Counts above 99 of the chosen kind are capped, so 150 new likes in a like list show
            // 99+, while 99 shows 99.
            if((messageType==CommonMessageActivity.LIKEMESSAGE&&message.getNewLikeTimes()>99)||(messageType==CommonMessageActivity.COMMENTMESSAGE&&message.getNewCommentTimes()>99)||(messageType==CommonMessageActivity.LABELMESSAGE&&message.getNewLabelTimes()>99)){
                holder.tv_newMessageCount.setText("99+");
            }else{
                switch (messageType){
                    case CommonMessageActivity.LIKEMESSAGE:
                        // Concatenating with an empty string matters, because setText with a bare
                        // int would treat the number as a string resource ID.
                        holder.tv_newMessageCount.setText(""+message.getNewLikeTimes());
                        break;
                    case CommonMessageActivity.COMMENTMESSAGE:
                        holder.tv_newMessageCount.setText("" + message.getNewCommentTimes());
                        break;
                    case CommonMessageActivity.LABELMESSAGE:
                        holder.tv_newMessageCount.setText("" + message.getNewLabelTimes());
                        break;
                }
            }
        }

        switch (messageType){
            case CommonMessageActivity.LIKEMESSAGE:
                holder.tv_totalMessageCount.setText("" + message.getLikeTimes());
                break;
            case CommonMessageActivity.COMMENTMESSAGE:
                holder.tv_totalMessageCount.setText("" + message.getCommentTimes());
                break;
            case CommonMessageActivity.LABELMESSAGE:
                holder.tv_totalMessageCount.setText("" + message.getLabelTimes());
                break;
        }
        holder.tv_messageTime.setText(message.getLastTime());
        Picasso.with(context).load(message.getLogo())
               .resize(200,200)
               .centerCrop()
               .placeholder(R.drawable.home_topic_product_default_img)
               .error(R.drawable.yishanchuzuopin_tupian)
               .transform(roundRectTransform)
               .into(holder.iv_cover);
        // A new listener is set on every bind and replaces the one from the holder's previous
        // item, so a cover tap always opens the message bound now. The cover consumes the tap, so
        // it does not reach the row listener.
        holder.iv_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toDetail(context,message.getUrl(),message.getName(),message.getOpusId(),message.getLogo(),message.getUrl());
            }
        });

    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_common_message, viewGroup, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            int position = recycler.getChildAdapterPosition(view);
            // Checks that the position lies within the list, which also rules out the -1 given for
            // a view without an adapter position.
            if (position >= 0 && position <= list.size() - 1) {
                listener.onItemClick(position, list.get(position), view);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_cover;
        private TextView tv_newMessageCount;
        private TextView tv_totalMessageCount;
        private LinearLayout ll_newContainer;
        private TextView tv_messageTime;
        private TextView tv_newtips;
        private TextView tv_allTipsBefore;
        private TextView tv_allTipsLater;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_cover = (ImageView) itemView.findViewById(R.id.iv_label_cover);
            tv_newMessageCount = (TextView) itemView.findViewById(R.id.tv_newMessageCount);
            tv_totalMessageCount = (TextView) itemView.findViewById(R.id.tv_totalMessageCount);
            ll_newContainer = (LinearLayout) itemView.findViewById(R.id.ll1);
            tv_messageTime = (TextView) itemView.findViewById(R.id.tv_message_date);

            tv_newtips = (TextView) itemView.findViewById(R.id.tv_newtips);
            tv_allTipsBefore = (TextView) itemView.findViewById(R.id.tv_allTipsBefore);
            tv_allTipsLater = (TextView) itemView.findViewById(R.id.tv_allTipsLater);

            // The tip texts are set once here, not in onBindViewHolder, because they are the same
            // for every row of this adapter.
            tv_newtips.setText(newTips);
            tv_allTipsBefore.setText(allTipsBefore);
            tv_allTipsLater.setText(allTipsLater);
        }
    }
}
