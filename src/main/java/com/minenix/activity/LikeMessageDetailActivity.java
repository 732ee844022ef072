/*
 * Shows the users who liked one opus in a pull-to-refresh list, paging through results with a
 * cursor. initData reads the opus id from the intent and loads the first page. Pulling down or
 * tapping the error image reloads from the start, and pulling up fetches the next page. Each
 * request goes through UserManager, whose callback updates the cursor, stops the refresh
 * indicator, and either merges the page into the adapter's list or shows the error image.
 */
package com.minenix.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.adapter.LikeMessageDetailAdapter;
import com.minenix.base.TitleActivity;
import com.minenix.manager.UserManager;
import com.minenix.model.LikeUser;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;

import java.util.List;

public class LikeMessageDetailActivity extends TitleActivity {

    private PullToRefreshRecyclerView ptrrv_content;
    private ImageView iv_errorNet;
    private RecyclerView rv_content;
    private LikeMessageDetailAdapter adapter;

    /**
     * Paging cursor sent with next-page requests. "-1" asks for the first page, and while it holds
     * "-1" a pull-up ends at once with a "no more" toast and sends no request. Each successful
     * response replaces it with the returned id.
     */
    private String minId = "-1";
    private long opusId;

    /**
     * notifyAdapter clears and appends to this list and then notifies the adapter, so changes
     * appear only if it is the list the adapter displays.
     */
    private List<LikeUser> totalList;

    /**
     * Stays true until a load succeeds, so the full-screen error image appears only when nothing
     * has loaded yet; later failures just stop the refresh indicator.
     */
    private boolean firstLoading = true;

    @Override
    protected void setContentView() {
        setView(R.layout.activity_like_message_detail);
    }

    @Override
    protected void findView() {
        ptrrv_content = (PullToRefreshRecyclerView) findViewById(R.id.ptrrv_content);
        iv_errorNet = (ImageView) findViewById(R.id.iv_errorNet);
    }

    @Override
    protected void initView() {
        ImageUtils.bitmapAttach(this, iv_errorNet, R.drawable.error_net);
        setTitle("点赞详情");
        setBack(true);

        rv_content = ptrrv_content.getRefreshableView();
        rv_content.setLayoutManager(new LinearLayoutManager(this));
        ptrrv_content.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new LikeMessageDetailAdapter(this);
        rv_content.setAdapter(adapter);
        totalList = adapter.getList();
    }

    @Override
    protected void initData() {
        // 获得传递过来的
        opusId = getIntent().getExtras().getLong("opusId");
        showLoadingDialog();
        loadData(true);
    }

    @Override
    protected void addListener() {
        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                loadData(true);
            }
        });
        ptrrv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadData(false);
            }
        });
    }

    private void loadData(final boolean isFirst) {
        String requestId = minId;
        if (isFirst) {
            requestId = "-1";
        } else {
            // Example: after a response sets the cursor to "-1", a pull-up reaches here, shows the
            // toast and calls onRefreshComplete so the indicator does not keep spinning.
            if (minId.equals("-1")) {
                Toast.makeText(this, "没有更多内容了", Toast.LENGTH_SHORT).show();
                ptrrv_content.onRefreshComplete();
                return;
            }
        }
        UserManager.getLikeMessageDetailList(requestId, opusId, new UserManager.OnGetLikeListListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingComplete();
                // Called on both success and failure, because the pull-to-refresh view keeps
                // showing its indicator until told the refresh is complete.
                ptrrv_content.onRefreshComplete();
                if (firstLoading) {
                    iv_errorNet.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void OnGetLikeList(List<LikeUser> list, String newMinId) {
                firstLoading = false;
                minId = newMinId;
                loadingComplete();
                ptrrv_content.onRefreshComplete();
                iv_errorNet.setVisibility(View.GONE);
                notifyAdapter(isFirst, list);
            }
        });
    }

    /**
     * A first-page load with an empty result clears the list and shows "暂无数据". An empty later page
     * only shows "没有更多数据了" and leaves the list unchanged.
     */
    private void notifyAdapter(boolean isFirst, List<LikeUser> list) {
        if (isFirst) {
            totalList.clear();
            if (list.size() == 0) {
                adapter.notifyDataSetChanged();
                Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (list.size() == 0)
            Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
        totalList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        ImageUtils.bitmapDetach(iv_errorNet);
        super.onDestroy();
    }
}
