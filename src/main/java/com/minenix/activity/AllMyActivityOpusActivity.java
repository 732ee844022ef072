/*
 * Shows the ranked Product list for the activity whose id arrives in the launching intent, and
 * pages it from CampaignManager.getMyRank. Pulling down reloads page 1 and replaces the list,
 * while pulling up requests the next page and appends it. The page counter pn is shared by every
 * request and callback: it moves forward on each request and moves back on a failed one. Until the
 * first load succeeds, a failure shows an error image that retries page 1 when tapped. Page 1 is
 * also reloaded each time the activity resumes.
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
import com.minenix.adapter.AllMyActivityOpusAdapter;
import com.minenix.base.TitleActivity;
import com.minenix.manager.CampaignManager;
import com.minenix.model.Product;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 显示作品排名
 */
public class AllMyActivityOpusActivity extends TitleActivity {
    private PullToRefreshRecyclerView ptrrv_content;
    private RecyclerView rv_content;
    private AllMyActivityOpusAdapter adapter;
    /**
     * This is the adapter's own list, so notifyAdapter changes it in place before calling
     * notifyDataSetChanged.
     */
    private List<Product> opusList;
    /**
     * Holds the next page to request. For example, a pull-up with pn at 3 requests page 3 and
     * leaves pn at 4, and a failure then puts it back to 3.
     */
    private int pn = 1;
    private long activityId;
    /**
     * Stays true until the first successful response, so the error image is only shown or hidden
     * around that first load.
     */
    private boolean firstLoading = true;
    private ImageView iv_errorNet;
    @Override
    protected void setContentView() {
        setView(R.layout.activity_all_my_activity_opus);
    }

    @Override
    protected void findView() {
        ptrrv_content = (PullToRefreshRecyclerView) findViewById(R.id.ptrrv_content);
        iv_errorNet = (ImageView) findViewById(R.id.iv_errorNet);
    }

    @Override
    protected void initView() {
        setTitle("所有作品排名");
        setBack(true);
        ImageUtils.bitmapAttach(this,iv_errorNet, R.drawable.error_net);
        rv_content = ptrrv_content.getRefreshableView();
        rv_content.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AllMyActivityOpusAdapter(this);
        rv_content.setAdapter(adapter);
        // BOTH enables pull-down for a refresh and pull-up for the next page.
        ptrrv_content.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void initData() {
        // The launching intent must carry extras with an "activityId" long, otherwise getExtras()
        // returns null here.
        activityId = getIntent().getExtras().getLong("activityId");
        opusList = adapter.getList();
        // Both callbacks call loadingComplete, so the dialog is closed whether the request
        // succeeds or fails.
        showLoadingDialog();
        loadData(true);
    }

    @Override
    protected void addListener() {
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
        adapter.setListener(new AllMyActivityOpusAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Product message,View view) {
            }
        });
        iv_errorNet.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                loadData(true);
            }
        });
    }

    private void loadData(final boolean isFirst){
        if (isFirst){
            pn = 1;
        }
        CampaignManager.getMyRank(pn++, activityId, new CampaignManager.OnGetMyRank() {
            @Override
            public void onGetProductList(List<Product> list) {
                loadingComplete();
                ptrrv_content.onRefreshComplete();
                if (firstLoading){
                    firstLoading = false;
                    iv_errorNet.setVisibility(View.GONE);
                }
                // A null list is taken as the end of the data and leaves the list unchanged. A
                // non-null empty list still goes to notifyAdapter, which clears the list on a
                // refresh.
                if (list == null){
                    Toast.makeText(AllMyActivityOpusActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
                }else {
                    notifyAdapter(list, isFirst);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingComplete();
                ptrrv_content.onRefreshComplete();
                if (firstLoading){
                    iv_errorNet.setVisibility(View.VISIBLE);
                }
                // Undoes the increment from the request, so the next pull asks for the same page
                // again.
                --pn;
            }
        });
    }

    protected  void notifyAdapter(List<Product> list ,boolean isFirst){
        // A refresh replaces the contents, while a pull-up appends to them.
        if (isFirst){
            opusList.clear();
        }
        opusList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData(true);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ImageUtils.bitmapDetach(iv_errorNet);
        super.onDestroy();
    }
}
