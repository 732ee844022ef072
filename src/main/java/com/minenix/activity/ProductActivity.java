/*
 * Shows the user's collected products in a two-column staggered grid, with pull-down refresh,
 * pull-up paging and unfavouriting by long press. TitleActivity calls the setContentView,
 * findView, initView, initData and addListener hooks, and initData builds the adapter and starts
 * the first load. Paging runs on the minId cursor: a first load resets it to "-1", and each
 * response stores the minId the server returns. A "-1" at load-more time means there is nothing
 * more to fetch. collectList is the adapter's own list, so each edit is followed by a matching
 * notify call to keep the grid in step.
 */
package com.minenix.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.adapter.HomeProductListAdapter;
import com.minenix.base.TitleActivity;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.ProductListManager;
import com.minenix.manager.ProductManager;
import com.minenix.model.Product;
import com.minenix.widget.PullToRefreshRecyclerView;
import com.minenix.widget.dialog.AlertDialog;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductActivity extends TitleActivity{
    private RecyclerView rv_product;
    private PullToRefreshRecyclerView ptrrv_product;
    private HomeProductListAdapter collectAdapter;
    private List<Product> collectList;
    /**
     * Paging cursor sent with each request; "-1" means start from the top, or no more data when
     * loading more.
     */
    private String minId = "-1";
    private ImageView iv_errorNet;
    private boolean isErrorShowing;
    public static String MYPRODUCT = "myproduct";
    public static String MYCOLLECTPRODUCT = "mycollect";

    @Override
    protected void setContentView() {
        setView(R.layout.activity_product);
    }

    @Override
    protected void findView() {
        ptrrv_product = (PullToRefreshRecyclerView) findViewById(R.id.ptrrv_product);
        iv_errorNet = (ImageView) findViewById(R.id.iv_errorNet);
    }

    @Override
    protected void initView() {
        // Error image shown when the first load fails; tapping it retries a full load.
        Picasso.with(this).load(R.drawable.error_net).into(iv_errorNet);
        // BOTH enables pull-down for refresh and pull-up for the next page.
        ptrrv_product.setMode(PullToRefreshBase.Mode.BOTH);
        rv_product = ptrrv_product.getRefreshableView();
        rv_product.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        setBack(true);
    }

    @Override
    protected void initData() {
        setTitle("收藏作品");
        initMyCollect();
    }

    @Override
    protected void addListener() {
        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCollectData(true);
            }
        });
        ptrrv_product.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadCollectData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadCollectData(false);
            }
        });
        // The item listeners are attached only if the adapter already exists when this hook runs.
        if (collectAdapter != null) {
            collectAdapter.setListener(new HomeProductListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, Product info, View view) {
                    StepIntoHelper.toDetail(ProductActivity.this, info.getUrl(), info.getName(), info.getId(), info.getLogoUrl(), info.getUrl());
                    // Only the in-memory count is raised; the grid item is not notified here.
                    info.setBrowseTimes(info.getBrowseTimes() + 1);
                }
            });
            collectAdapter.setOnLongItemListener(new HomeProductListAdapter.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(final int position, final Product info, View view) {
                    showDelete(info, position);
                }
            });
        }
    }

    private void initMyCollect() {
        collectAdapter = new HomeProductListAdapter(this);
        // Same list object the adapter draws from; notifyCollectAdapter and the delete callback
        // change it directly.
        collectList = collectAdapter.getList();
        rv_product.setAdapter(collectAdapter);
        loadCollectData(true);
    }

    private void loadCollectData(final boolean isFirst) {
        if (isFirst) {
            minId = "-1";
        } else {
            // minId 为 -1 表示已无更多数据
            if ("-1".equals(minId)) {
                Toast.makeText(this, "没有更多作品了", Toast.LENGTH_SHORT).show();
                ptrrv_product.onRefreshComplete();
                return;
            }
        }
        // The dialog is closed by loadingComplete on both the error path and the success path.
        showLoadingDialog();
        ProductListManager.getCollectProductList(minId, new ProductListManager.OnGetProductListListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a failed first load shows the error image; a failed page load just ends the
                // refresh.
                loadErrorUI(isFirst);
            }

            @Override
            public void getProductListResult(List<Product> list, String minId, String maxId) {
                if (isErrorShowing) {
                    hideErrorUI();
                }
                // Stores the server's cursor for the next pull-up; a "-1" here makes the next
                // load-more stop with a toast.
                ProductActivity.this.minId = minId;
                notifyCollectAdapter(list, isFirst);
            }
        });
    }

    private void loadErrorUI(boolean isFirst) {
        loadingComplete();
        ptrrv_product.onRefreshComplete();
        if (isFirst) {
            iv_errorNet.setVisibility(View.VISIBLE);
            isErrorShowing = true;
        }
    }

    private void hideErrorUI() {
        iv_errorNet.setVisibility(View.GONE);
        isErrorShowing = false;
    }

    private void notifyCollectAdapter(List<Product> list, boolean isFirst) {
        loadingComplete();
        ptrrv_product.onRefreshComplete();
        // E.g. 10 shown items and a refresh returning 6: range 0–10 is reported removed, then 6
        // inserted at 0; a page of 6 is inserted at 10 instead.
        int startPosition = collectList.size();
        if (isFirst) {
            collectList.clear();
            collectAdapter.notifyItemRangeRemoved(0, startPosition);
            startPosition = 0;
        }
        collectList.addAll(list);
        collectAdapter.notifyItemRangeInserted(startPosition, list.size());
    }

    private void showDelete(final Product info, final int position) {
        AlertDialog dialog = new AlertDialog(ProductActivity.this).builder();
        // The dialog can only be closed through its buttons.
        dialog.setCancelable(false);
        dialog.setTitle("取消提示").setMsg("确定要取消\"" + info.getName() + "\"的收藏吗？").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductManager.unCollectProduct(info.getId(), new ProductManager.OnGetSucceedListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(ProductActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                        // The item's current index is looked up and it is removed once the
                        // server confirms.
                        int index = collectList.indexOf(info);
                        // A negative index means the item is no longer in the list, for example
                        // after a refresh, so nothing is removed.
                        if (index >= 0) {
                            collectList.remove(index);
                            collectAdapter.notifyItemRemoved(index);
                        }
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(ProductActivity.this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }
}
