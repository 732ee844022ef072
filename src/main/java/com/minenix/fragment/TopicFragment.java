/*
 * Shows a vertical pull-to-refresh list of Mark entries fetched through MarkManager, and tapping
 * an entry opens its product's detail through StepIntoHelper. The EventBus registration happens in
 * onCreateView and ends in onDestroyView, so it follows the view, not the fragment. minId is the
 * paging cursor: a first load resets it to "-1", and a later load that still finds "-1" stops with
 * a toast instead of sending a request. A failure shows the retry image only while no load has
 * succeeded.
 */
package com.minenix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.adapter.TopicAdapter;
import com.minenix.base.BaseActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.ReturnTopEvent;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.MarkManager;
import com.minenix.model.Mark;
import com.minenix.model.Product;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 话题页面
 */
public class TopicFragment extends BaseFragment {
    private PullToRefreshRecyclerView ptrrv_content;
    private RecyclerView rv_content;
    private ImageView iv_errorNet;

    private Context context;
    private TopicAdapter adapter;
    private List<Mark> totalList;
    /**
     * Paging cursor sent to MarkManager; "-1" means start from the beginning.
     */
    private String minId = "-1";
    /**
     * Stays true until the first successful reply; after that, failures leave the list in place
     * without the error image.
     */
    private boolean firstLoading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_topic, container, false);
        // Registration is tied to each view creation and undone in onDestroyView; the guard stops
        // a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        findView(view);
        initView();
        initData();
        addListener();
        return view;
    }

    private void findView(View view) {
        ptrrv_content = (PullToRefreshRecyclerView) view.findViewById(R.id.ptrrv_topicFragment_content);
        iv_errorNet = (ImageView) view.findViewById(R.id.iv_errorNet);
    }

    private void initView() {
        ImageUtils.bitmapAttach(context, iv_errorNet, R.drawable.error_net);
        rv_content = ptrrv_content.getRefreshableView();
        rv_content.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initData() {
        adapter = new TopicAdapter(context);
        rv_content.setAdapter(adapter);
        // Alias of the adapter's list, which notifyAdapter clears and fills.
        totalList = adapter.getList();
        // First load without the loading dialog; a failure shows the error image because
        // firstLoading is still true.
        loadData(true);
    }

    private void addListener() {
        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showLoadingDialog();
                loadData(true);
            }
        });
        ptrrv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-to-refresh reloads from the start, so the result replaces the list rather
                // than adding to it.
                loadData(true);
            }
        });
        adapter.setListener(new TopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Mark data, View view) {
                // The detail screen gets the product's url in two argument positions, along with
                // the mark's logo url.
                Product product = data.getOpus();
                StepIntoHelper.toDetail(context, product.getUrl(), product.getName(), product.getId(), data.getLogoUrl(), product.getUrl(), false);
            }
        });
    }

    private void loadData(final boolean first) {
        // A first load restarts from "-1". Otherwise "-1" means no further page: the indicator
        // stops, the toast shows and no request is sent.
        if (first) {
            minId = "-1";
        } else {
            if ("-1".equals(minId)) {
                ptrrv_content.onRefreshComplete();
                Toast.makeText(context, "以上是所有内容", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        MarkManager.getMarkList(minId, new MarkManager.OnGetMarkListListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((BaseActivity) context).loadingComplete();
                ptrrv_content.onRefreshComplete();
                // Shows the error image only while no load has succeeded; after that, a failure
                // leaves the list unchanged.
                loadErrorUI();

            }

            @Override
            public void getMarkList(List<Mark> list) {
                ((BaseActivity) context).loadingComplete();
                iv_errorNet.setVisibility(View.GONE);
                // From here on, failures no longer show the error image.
                firstLoading = false;
                notifyAdapter(list, first);
            }
        });
    }

    private void loadErrorUI() {
        if (firstLoading) {
            iv_errorNet.setVisibility(View.VISIBLE);
        }
    }

    private void notifyAdapter(List<Mark> list, boolean first) {
        ptrrv_content.onRefreshComplete();
        // A first load replaces the entries; otherwise the new marks are appended after the
        // existing ones.
        if (first) {
            totalList.clear();
        }
        totalList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * EventBus refuses to register a subscriber without an onEvent method, so the registration in
     * onCreateView needs this one, empty as in TextChooseActivity.
     */
    public void onEventMainThread(ReturnTopEvent event) {
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView, so events stop once the view is gone.
        EventBus.getDefault().unregister(this);
        // Releases the bitmap attached to the error image in initView.
        ImageUtils.bitmapDetach(iv_errorNet);
        super.onDestroyView();
    }
}
