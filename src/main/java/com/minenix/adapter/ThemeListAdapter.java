/*
 * Lists downloadable templates in a RecyclerView. Each cell shows a cover, a title, a new or hot
 * badge, and one control chosen by the item's progress value: a download button, a progress bar,
 * or a use button once the template is downloaded. Tapping the cover opens a preview, tapping
 * download starts DownLoadTemplateService and sets progress to 0, and tapping use goes on to photo
 * picking. The preview and use taps pass the constructor's id, campaign name and type through
 * StepIntoHelper. Every tap is filtered by ClickUtils.isFastClick, and the three button taps also
 * record an analytics event through MobclickAgent.
 */
package com.minenix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.helper.TemplateHelper;
import com.minenix.model.DownLoadThemeItem;
import com.minenix.service.DownLoadTemplateService;
import com.minenix.utils.common.ClickUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * These three values are fixed for the adapter's life and passed unchanged into every preview
     * and use call.
     */
    protected long activityId;
    private int type;
    private Context context;
    private List<DownLoadThemeItem> list;
    private RecyclerView recycler;
    private OnItemClickListener listener;
    private String campaignName;

    public interface OnItemClickListener {
        void onItemClick(int postion, DownLoadThemeItem theme, View view);
    }

    public ThemeListAdapter(Context mContext, long activityId,String campaignName, int type) {
        this.context = mContext;
        this.list = new ArrayList<>();
        this.activityId = activityId;
        this.campaignName = campaignName;
        this.type = type;
    }

    public List<DownLoadThemeItem> getList() {
        return list;
    }

    public void setListener(ThemeListAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recycler = recyclerView;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        final DownLoadThemeItem item = list.get(i);
        // Covers are scaled to 370x470 and centered inside. The same fallback drawable shows while
        // loading and when the load fails.
        Picasso.with(context).load(item.getLogoUrl())
                .resize(370, 470)
                .placeholder(R.drawable.mobanxuanze_mobanfengmian_quesheng)
                .error(R.drawable.mobanxuanze_mobanfengmian_quesheng)
                .centerInside()
                .into(viewHolder.iv_cover);
        viewHolder.iv_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isFastClick()) {
                    MobclickAgent.onEventValue(context, "button_template_preview", null, 0);
                    // When progress is 101, the preview uses the local demo path built from the
                    // template id and true as the flag after isRecommend. Otherwise it opens the
                    // template URL plus "/demo/index.html", passes -1 instead of the template id,
                    // and passes false as that flag.
                    if (item.getProgress() == 101) {//已下载模板默认进行本地demo
                        StepIntoHelper.toTemplateExample(context, FilePathHelper.getPath4TemplateDemo(item.getTemplateId()),
                                item.getName() + "模版预览",item.getTemplateId(),activityId,campaignName,item.getMusicId(),type, item.getSettings(),item.getIsRecommend(),true, TemplateHelper.itemtoTheme(item));
                    } else {//模板进行网页 demo
                        StepIntoHelper.toTemplateExample(context, item.getTemplateUrl() + "/demo/index.html",
                                item.getName() + "模版预览 ",-1,activityId,campaignName,item.getMusicId(),type, item.getSettings(),item.getIsRecommend(),false, TemplateHelper.itemtoTheme(item));
                    }
                }
            }
        });
        viewHolder.tv_title.setText(item.getName());
        viewHolder.ib_download.setTag(viewHolder);
        viewHolder.ib_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isFastClick()) {
                    Intent intent = new Intent(context, DownLoadTemplateService.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("downLoadThemeItem", item);
                    intent.putExtras(bundle);
                    context.startService(intent);
                    // Progress 0 makes the next bind hide the download button and show the bar at
                    // once. notifyDataSetChanged rebinds every visible cell, not just this one.
                    item.setProgress(0);
                    notifyDataSetChanged();
                    MobclickAgent.onEventValue(context, "button_template_download", null, 0);
                }
            }
        });
        viewHolder.bt_do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isFastClick()) {
                    StepIntoHelper.toPickPhoto(context, item.getTemplateId(),activityId,campaignName,item.getMusicId(),type, item.getSettings(),item.getIsRecommend(),TemplateHelper.itemtoTheme(item));
                    MobclickAgent.onEventValue(context, "button_template_use", null, 0);
                }
            }
        });
        // The new badge wins when both flags are 1. If neither flag is 1, the badge is hidden.
        if (item.getIsNew() == 1) {
            viewHolder.iv_type.setVisibility(View.VISIBLE);
            viewHolder.iv_type.setImageResource(R.drawable.moban_zuixin_biaoqian);
        } else {
            if (item.getIsHot() == 1) {
                viewHolder.iv_type.setVisibility(View.VISIBLE);
                viewHolder.iv_type.setImageResource(R.drawable.moban_zuire_biaoqian);
            } else {
                viewHolder.iv_type.setVisibility(View.GONE);
            }
        }
        // Progress -1 shows download, 101 shows use, and any other value shows the bar at that
        // value against its max of 100, so 55 fills it a little over half. All three visibilities
        // are set in every case so recycled cells stay consistent.
        switch (item.getProgress()) {
            case -1:
                viewHolder.ib_download.setVisibility(View.VISIBLE);
                viewHolder.bt_do.setVisibility(View.GONE);
                viewHolder.ncpb_progress.setVisibility(View.GONE);
                break;
            case 101:
                viewHolder.ib_download.setVisibility(View.GONE);
                viewHolder.bt_do.setVisibility(View.VISIBLE);
                viewHolder.ncpb_progress.setVisibility(View.GONE);
                break;
            default:
                viewHolder.ib_download.setVisibility(View.GONE);
                viewHolder.bt_do.setVisibility(View.GONE);
                viewHolder.ncpb_progress.setVisibility(View.VISIBLE);
                viewHolder.ncpb_progress.setProgress(item.getProgress());
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.download_templet_item, viewGroup, false);
        itemView.setOnClickListener(this);
        return new ViewHolder(itemView);
    }


    @Override
    public void onClick(View view) {
        // Whole-cell clicks are dropped while any item animation is running, as well as when the
        // fast-click check rejects them.
        if (listener != null && !recycler.getItemAnimator().isRunning()) {
            if (!ClickUtils.isFastClick()) {
                int position = recycler.getChildAdapterPosition(view);
                // A view with no adapter position is ignored rather than indexed into the list.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onItemClick(position, list.get(position), view);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_type;
        private ImageView iv_cover;
        private TextView tv_title;
        private Button bt_do;
        private Button ib_download;
        private ProgressBar ncpb_progress;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_type = (ImageView) itemView.findViewById(R.id.iv_templater_type);
            iv_cover = (ImageView) itemView.findViewById(R.id.iv_item_cover);
            tv_title = (TextView) itemView.findViewById(R.id.tv_item_title);
            bt_do = (Button) itemView.findViewById(R.id.progress_done);
            ib_download = (Button) itemView.findViewById(R.id.download_button);
            ncpb_progress = (ProgressBar) itemView.findViewById(R.id.download_progress);
            // Sets the scale that progress values from 0 to 100 are drawn against.
            ncpb_progress.setMax(100);
        }
    }

}
