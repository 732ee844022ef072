/*
 * Binds a list of Label items into RecyclerView rows, each showing either a text body or a
 * playable voice clip, plus the sender's round avatar, name and a delete checkbox.
 * onBindViewHolder picks initRecordView or initContentView by label type, then initCommonView
 * fills the parts every row shares. Select mode, switched by setSelectButtonVisible, decides what
 * taps do: while it is on, row taps move labels in and out of deleteLabels; while it is off, long
 * presses go to the listener and avatar taps open user info. voicePosition and oldId remember the
 * row last tapped to play, and a rebind of that row starts its animation and countdown.
 */
package com.minenix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.helper.ServiceHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.Label;
import com.minenix.widget.dialog.AlertDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class LabelManagerAdapter extends RecyclerView.Adapter<LabelManagerAdapter.ViewHolder> {
    private Context context;
    private List<Label> labels;
    /**
     * Labels checked for deletion while select mode is on. Row taps add and remove entries,
     * setSelectButtonVisible empties it, and callers read it directly.
     */
    public List<Label> deleteLabels;
    private boolean showSelectButton;
    private OnItemLongClickListener longClickListener;
    private AlertDialog dialog;
    /**
     * Adapter position of the row last tapped to play, or -1 when none has been tapped.
     * initRecordView and each timer tick compare against it.
     */
    public int voicePosition = -1;
    /**
     * Id of the label last sent for playback, starting at 0. Tapping play on the same label again
     * does nothing, because the click handler acts only when the id differs.
     */
    public long oldId;


    /**
     * Returns the backing list itself, so callers that change it must also call the notify
     * methods.
     */
    public List<Label> getLabels() {
        return labels;
    }

    public LabelManagerAdapter(Context context) {
        this.context = context;
        labels = new ArrayList<>();
        deleteLabels = new ArrayList<>();

        dialog = new AlertDialog(context).builder();
        dialog.setCancelable(false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_recoder_label_manager_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Set on every bind because holders are recycled and may still carry the other mode's
        // visibility.
        if (showSelectButton) {
            holder.deleteLayout.setVisibility(View.VISIBLE);
        } else {
            holder.deleteLayout.setVisibility(View.GONE);
        }

        final Label label = labels.get(position);
        // Labels of type 2 get the voice layout; every other type gets the text layout.
        if (label.getType() == 2) {
            initRecordView(holder, position, label);
        } else {
            initContentView(holder, position, label);
        }

        initCommonView(holder, position, label);
    }

    private void initContentView(final ViewHolder holder, final int position, Label label) {
        RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) holder.deleteLayout.getLayoutParams();
        // The checkbox column sits 15 pixels down on text rows and 20 on voice rows. The margin is
        // reassigned on each bind so a recycled holder does not keep the other row kind's offset.
        deleteParams.topMargin = 15;
        holder.deleteLayout.setLayoutParams(deleteParams);

        holder.voiceLayout.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.VISIBLE);

        holder.content.setText(label.getContent());
        holder.contentDate.setText(label.getCreateTime());
    }

    private void initRecordView(final ViewHolder holder, final int position, final Label label) {
        RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) holder.deleteLayout.getLayoutParams();
        deleteParams.topMargin = 20;
        holder.deleteLayout.setLayoutParams(deleteParams);

        holder.voiceLayout.setVisibility(View.VISIBLE);
        holder.contentLayout.setVisibility(View.GONE);

        // Shows the clip length in the same unit the timer below treats as seconds.
        holder.recordLength.setText("" + label.getSoundTime());

        holder.recordDate.setText(label.getCreateTime());

        // The spinner shown by a play tap stays visible until this row is bound again.
        holder.pb.setVisibility(View.GONE);

        // Stops the countdown left from this holder's previous bind, so it cannot keep rewriting
        // recordLength for a different label.
        if (holder.timer != null) {
            holder.timer.cancel();
        }
        // For example, a sound time of 5 gives a 5000 ms countdown ticking every 1000 ms. Each
        // tick writes the whole seconds left (4, 3, …), but only while this row is still
        // voicePosition.
        CountDownTimer timer = new CountDownTimer(label.getSoundTime() * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (voicePosition == position) {
                    holder.recordLength.setText("" + millisUntilFinished / 1000);
                }
            }

            @Override
            public void onFinish() {

            }
        };

        // Only the playing row runs the frame animation and a fresh countdown; cancel before start
        // resets it. Every other row shows the static icon with the animation stopped.
        if (voicePosition == position) {
            holder.animText.setVisibility(View.GONE);
            holder.recordPlay.setVisibility(View.VISIBLE);
            ((AnimationDrawable) holder.recordPlay.getDrawable()).start();
            timer.cancel();
            timer.start();
        } else {
            holder.animText.setVisibility(View.VISIBLE);
            holder.recordPlay.setVisibility(View.GONE);
            ((AnimationDrawable) holder.recordPlay.getDrawable()).stop();
            timer.cancel();
        }

        // Kept on the holder so the next bind can cancel it.
        holder.timer = timer;

        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the row and label, swaps both icons for the spinner, and asks
                // ServiceHelper to play the sound. No notify call is made here, so the animation
                // starts only when the row is rebound.
                if (label.getId() != oldId) {
                    voicePosition = position;
                    oldId = label.getId();
                    holder.recordPlay.setVisibility(View.GONE);
                    holder.animText.setVisibility(View.GONE);
                    holder.pb.setVisibility(View.VISIBLE);
                    ServiceHelper.resetPlayRecord(context, label.getSound());
                }
            }
        });
    }


    private void initCommonView(final ViewHolder holder, final int position, final Label label) {
        // Resets to unselected first, then marks the row selected if any entry in deleteLabels has
        // the same id. Matching is by id, not by object.
        holder.checkDelete.setImageResource(R.drawable.label_unselect);
        for (int i = 0; i < deleteLabels.size(); i++) {
            if (deleteLabels.get(i).getId() == label.getId()) {
                holder.checkDelete.setImageResource(R.drawable.label_selected);
                break;
            }
        }

        holder.userName.setText(label.getFromNickName());

        Picasso.with(context).
                load(label.getUserLogoUrl()).
                resize(80,80).
                transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        // Crops a centred square, then paints it as a circle. For example, a
                        // 100x60 source gives x = (100-60)/2 = 20 and y = 0, cutting a 60x60
                        // square at (20,0). The uncropped source is recycled once it has been
                        // copied.
                        int targetWidth = 0;
                        int x = 0;
                        int y = 0;

                        int targetHeight = 0;
                        if (source.getWidth() != source.getHeight()) {
                            if (source.getWidth() < source.getHeight()) {
                                y = (source.getHeight() - source.getWidth()) / 2;
                            } else {
                                x = (source.getWidth() - source.getHeight()) / 2;
                            }
                            targetWidth = Math.min(source.getWidth(), source.getHeight());
                            targetHeight = targetWidth;
                            Bitmap result = Bitmap.createBitmap(source, x, y, targetWidth, targetHeight);
                            source.recycle();
                            source = result;
                        } else {
                            targetHeight = source.getHeight();
                            targetWidth = source.getWidth();
                        }

                        // Draws a full-size oval in the border colour, then the image oval inset
                        // by 2 pixels on top of it, leaving a 2-pixel ring around the avatar.
                        Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                        Paint paint = new Paint();
                        paint.setDither(true);
                        paint.setAntiAlias(true);
                        BitmapShader shader;
                        shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                        Canvas canvas = new Canvas(result);
                        RectF rectF = new RectF(0, 0, targetWidth, targetHeight);
                        RectF innerRect = new RectF(2, 2, targetWidth - 2, targetHeight - 2);
                        Paint borderPaint = new Paint();
                        borderPaint.setColor(context.getResources().getColor(R.color.headBorderColor));
                        borderPaint.setAntiAlias(true);
                        borderPaint.setStrokeWidth(2);
                        canvas.drawOval(rectF, borderPaint);
                        canvas.drawOval(innerRect, paint);
                        // Picasso's Transformation contract requires recycling the input when a
                        // new bitmap is returned.
                        source.recycle();
                        return result;
                    }

                    @Override
                    public String key() {
                        // Picasso uses this key to cache the transformed result.
                        return "round";
                    }
                })
                .placeholder(R.drawable.drawer_default).resize(80, 80).centerCrop()
                .error(R.drawable.drawer_default)
                .into(holder.head);

        holder.head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens user info only outside select mode, so that avatar taps do nothing while
                // choosing labels.
                if (!showSelectButton) {
                    StepIntoHelper.toUserInfo(context, label.getFromUserId());
                }
            }
        });

        holder.labelLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!showSelectButton) {
                    // Expects setLongClickListener to have been called before any long press
                    // outside select mode. Returning false leaves the long press unconsumed.
                    longClickListener.onItemClick(position, label);
                }
                return false;
            }
        });

        holder.labelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode, toggles both the label's selected flag and its membership in
                // deleteLabels, and updates the checkbox at once without a rebind. Outside select
                // mode the tap does nothing.
                if (showSelectButton) {
                    if (label.isSelected()) {
                        deleteLabels.remove(label);
                        label.setSelected(false);
                        holder.checkDelete.setImageResource(R.drawable.label_unselect);
                    } else {
                        deleteLabels.add(label);
                        label.setSelected(true);
                        holder.checkDelete.setImageResource(R.drawable.label_selected);
                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return labels.size();
    }

    /**
     * Switching mode either way unselects and clears every pending label, then rebinds all rows so
     * the checkbox column and click behaviour follow the new mode.
     */
    public void setSelectButtonVisible(boolean visible) {
        showSelectButton = visible;
        for (Label deleteLabel : deleteLabels) {
            deleteLabel.setSelected(false);
        }
        deleteLabels.clear();
        notifyDataSetChanged();
    }

    public void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView head;
        private ImageView recordPlay;
        private TextView recordLength;
        private TextView userName;
        private TextView recordDate;
        private TextView contentDate;
        private TextView content;
        private ImageView checkDelete;

        private RelativeLayout labelLayout;

        private RelativeLayout contentLayout;
        private RelativeLayout voiceLayout;

        private FrameLayout playLayout;

        private ImageView animText;
        private RelativeLayout deleteLayout;
        private ProgressBar pb;
        /**
         * Countdown created by the most recent bind of this holder; initRecordView cancels it
         * before replacing it.
         */
        private CountDownTimer timer;

        public ViewHolder(View itemView) {
            super(itemView);

            head = (ImageView) itemView.findViewById(R.id.image_user_head);
            recordPlay = (ImageView) itemView.findViewById(R.id.image_record_animation);
            recordLength = (TextView) itemView.findViewById(R.id.text_record_length);
            userName = (TextView) itemView.findViewById(R.id.text_user_name);
            recordDate = (TextView) itemView.findViewById(R.id.text_record_label_add_date);
            contentDate = (TextView) itemView.findViewById(R.id.text_content_label_add_date);
            content = (TextView) itemView.findViewById(R.id.text_lable_content);
            checkDelete = (ImageView) itemView.findViewById(R.id.check_delete);
            labelLayout = (RelativeLayout) itemView.findViewById(R.id.layout_label_item);

            contentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_content);
            voiceLayout = (RelativeLayout) itemView.findViewById(R.id.layout_record);
            playLayout = (FrameLayout) itemView.findViewById(R.id.layout_voice_play);
            animText = (ImageView) itemView.findViewById(R.id.iv_anim_voice);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.layout_choose_delete);
            pb = (ProgressBar) itemView.findViewById(R.id.pb_anim);
        }
    }

    /**
     * Receives long presses made outside select mode, with the row's position and label.
     */
    public interface OnItemLongClickListener {
        public void onItemClick(int position, Label label);
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, Label label, View v);
    }
}
