/*
 * Shows a paged two-column grid of theme templates for one category, each item tracking its
 * download progress. The arguments supply the recommend flag, type, activity id and campaign name;
 * initData builds a ThemeListAdapter and keeps the adapter's own list as totalList, then loadData
 * asks TemplateManager for the current page. Each reply is converted to DownLoadThemeItem, handed
 * to UpdateTemplateTask, and either replaces the list on page 1 or is appended to it. Pull-down
 * restarts at page 1 and pull-up requests the next page, while DownLoadInfoEvent updates single
 * items; the EventBus registration from onCreate lasts until onDestroy.
 */
package com.minenix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.adapter.ThemeListAdapter;
import com.minenix.asynctask.UpdateTemplateTask;
import com.minenix.base.BaseActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.DownLoadInfoEvent;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.TemplateHelper;
import com.minenix.manager.TemplateManager;
import com.minenix.model.DownLoadThemeItem;
import com.minenix.model.Theme;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ThemeListFragment extends BaseFragment {

    /**
     * Host activity; the load path casts it to BaseActivity to show and dismiss the loading
     * dialog.
     */
    private Context context;
    private ImageView iv_errorNet;
    private int type;
    private PullToRefreshRecyclerView rv_content;
    private ThemeListAdapter adapter;
    private long activityId;
    private String campaignName;
    private int isRecommend;
    /**
     * Same list object the adapter draws from, so adding to it and notifying the adapter changes
     * the grid.
     */
    private List<DownLoadThemeItem> totalList;
    /**
     * Template ids read from SharedPreferencesHelper; they are read again on every page-1 result.
     */
    private List<Integer> downloadedIds;
    private RecyclerView recyclerView;
    private String productData;
    /**
     * Page number sent with the next request; a result while it is 1 clears the list first.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    public void setOnClickable(boolean on) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_theme_list, container, false);

        findView(view);
        initView();
        initData();
        addListener();
        return view;
    }

    private void findView(View view) {
        iv_errorNet = (ImageView) view.findViewById(R.id.iv_errorNet);
        rv_content = (PullToRefreshRecyclerView) view.findViewById(R.id.listViewDownload);
        recyclerView = rv_content.getRefreshableView();
    }

    private void initView() {
        ImageUtils.bitmapAttach(context, iv_errorNet, R.drawable.error_net);
        // BOTH enables pull-down and pull-up, which the refresh listener maps to a reload and to
        // the next page.
        rv_content.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // With no item animator, the frequent notifyItemChanged calls during downloads redraw
        // items without a change animation.
        recyclerView.setItemAnimator(null);
    }

    private void initData() {
        isRecommend = getArguments().getInt("isRecommend");
        type = getArguments().getInt("newType");
        activityId = getArguments().getLong("activityId");
        campaignName = getArguments().getString("campaignName");
        page = 1;
        adapter = new ThemeListAdapter(context, activityId, campaignName, type);
        // Alias of the adapter's list, so notifyAdapter edits what the adapter shows.
        totalList = adapter.getList();

        recyclerView.setAdapter(adapter);

        //获取已下载的列表
        downloadedIds = SharedPreferencesHelper.getTempletListId();
        ((BaseActivity) context).showLoadingDialog();
        // isFirst is true, so a failure dismisses the dialog and shows the error image.
        loadData(true);
    }

    private void addListener() {
        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadData(true);
            }
        });
        rv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                page = 1;
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadData(false);
            }
        });
    }


    private void loadData(final boolean isFirst) {
        TemplateManager.getTemplateList(new TemplateManager.OnGetThemeListListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The refresh indicator stops on every failure, but only a first load dismisses
                // the dialog and shows the error image; a failed pull keeps the current items.
                rv_content.onRefreshComplete();
                if (isFirst) {
                    ((BaseActivity) context).loadingComplete();
                    iv_errorNet.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void getThemeList(List<Theme> data, int newPage) {
                iv_errorNet.setVisibility(View.GONE);
                // The page from the reply is adopted and notifyAdapter then adds one: a reply of 2
                // appends its items and the next pull-up asks for 3, while a reply of 1 clears the
                // list.
                page = newPage;
                List<DownLoadThemeItem> list = TemplateHelper.themeToItem(data);
                // The same converted items are both sent to UpdateTemplateTask and displayed.
                new UpdateTemplateTask(context).execute(list);
                notifyAdapter(list);
            }
        }, type, isRecommend + "", page);
    }

    private void notifyAdapter(List<DownLoadThemeItem> list) {
        ((BaseActivity) context).loadingComplete();
        rv_content.onRefreshComplete();

        // Only a page-1 result replaces the contents and marks downloaded items; later pages are
        // appended without that check.
        if (page == 1) {
            totalList.clear();
            setThemeItemProgress(list);
        }
        page++;
        totalList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void setThemeItemProgress(List<DownLoadThemeItem> list) {
        downloadedIds = SharedPreferencesHelper.getTempletListId();
        for (int i = 0; i < list.size(); i++) {
            DownLoadThemeItem item = list.get(i);
            if (downloadedIds.contains(item.getTemplateId())) {
                // Items whose template id is in the stored downloaded list are given progress 101.
                item.setProgress(101);
            }
        }
    }

    //下载监听回调
    public void onEventMainThread(DownLoadInfoEvent event) {

        // Scans the whole list, so every item with the event's id is updated and only those
        // positions are redrawn; a progress of -1 also shows the failure toast.
        for (int i = 0; i < totalList.size(); i++) {
            DownLoadThemeItem item = totalList.get(i);
            if (event.getId() == item.getTemplateId()) {
                item.setProgress(event.getProgress());
                if (event.getProgress() == -1) {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
                adapter.notifyItemChanged(i);
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Counterpart of the bitmapAttach in initView, done together with unregistering.
        ImageUtils.bitmapDetach(iv_errorNet);
        super.onDestroy();
    }
}
