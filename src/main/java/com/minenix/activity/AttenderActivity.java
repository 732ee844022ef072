/*
 * Shows a paged list of Attender records for the userId in the intent, loaded through
 * UserManager.getAttenderList with a cursor string, minId. Each response supplies the cursor for
 * the next page, and "-1" serves both as the cursor sent on a refresh and as the value that blocks
 * any further loading. Pulling down refreshes the list. Stopping a scroll at the bottom loads the
 * next page into the adapter's list. Tapping a row opens the user info screen for that attender.
 */
package com.minenix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minenix.R;
import com.minenix.adapter.AttenderAdapter;
import com.minenix.base.TitleActivity;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.UserManager;
import com.minenix.model.Attender;
import com.minenix.utils.common.FileUtils;

import java.util.List;

/**
 * 关注名单
 */
public class AttenderActivity extends TitleActivity {
    private PullToRefreshListView  ptrl_refresh;
    private AttenderAdapter adapter;
    private long userId;
    /**
     * The adapter's own list, so changing it and then calling notifyDataSetChanged updates the
     * view.
     */
    private List<Attender> totalList;
    /**
     * Recomputed on every scroll. For example, a first visible item of 10 with 5 rows visible and
     * 15 in total gives 10 + 5 == 15, so the value is true.
     */
    private boolean isBottom;
    /**
     * Starts at "-1" and is replaced by the cursor from each successful response. While it equals
     * "-1", load-more requests are refused.
     */
    private String minId = "-1";
    private ListView listView;
    private boolean isMy;
    @Override
    protected void setContentView() {
        setView(R.layout.activity_follow);
    }

    @Override
    protected void findView() {
        ptrl_refresh = (PullToRefreshListView) findViewById(R.id.ptrlv_follow_refresh);
    }

    @Override
    protected void initView() {
        setTitle("关注名单");
        setBack(true);
        listView = ptrl_refresh.getRefreshableView();
        // Only pull-down is enabled here, because the next pages are loaded by the scroll
        // listener.
        ptrl_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    protected void initData() {
        FileUtils.clearCache(this);
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getLong("userId");
        isMy = bundle.getBoolean("isMy");
        initListView();
    }

    @Override
    protected void addListener() {
        ptrl_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadAttendersData(true);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A next-page load starts only when scrolling comes to rest with the last row
                // visible.
                if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    loadAttendersData(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
        setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from the list view position to index totalList, so position 1 maps
                // to the first attender.
                Attender attender = totalList.get(position - 1);
                StepIntoHelper.toUserInfo(AttenderActivity.this, attender.getAttenderId());
            }
        });
    }

    private void initListView() {
        adapter = new AttenderAdapter(this,isMy);
        totalList = adapter.getList();
        listView.setAdapter(adapter);
        loadAttendersData(true);
    }

    private void loadAttendersData(final boolean isFirst) {
        if (!isFirst){
            // No request is made at the end of the data, but the refresh indicator is still
            // stopped.
            if (minId.equals("-1")){
                Toast.makeText(AttenderActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
                ptrl_refresh.onRefreshComplete();
                return;
            }
        }
        // The dialog opened here is closed in notifyAdapter, or in onErrorResponse on failure.
        showLoadingDialog();
        // A refresh always sends "-1", whatever cursor is stored.
        UserManager.getAttenderList(userId, isFirst ? "-1" : minId, new UserManager.OnGetAttenderListListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingComplete();
                ptrl_refresh.onRefreshComplete();
                Toast.makeText(AttenderActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnGetAttenderList(List<Attender> list, String minId) {
                // The cursor is stored before the list is updated, even when the page is empty.
                AttenderActivity.this.minId = minId;
                notifyAdapter(isFirst, list);
            }
        });
    }

    private void notifyAdapter(boolean isFirst, List<Attender> list) {
        loadingComplete();
        ptrl_refresh.onRefreshComplete();
        // An empty page only shows a notice; on a refresh it also empties the list.
        if (list.size() == 0){
            if (isFirst){
                totalList.clear();
                adapter.notifyDataSetChanged();
            }
            Toast.makeText(AttenderActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
        }else{
            // A non-empty refresh replaces the list, while a non-empty next page is appended to
            // it.
            if (isFirst){
                totalList.clear();
            }
            totalList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
