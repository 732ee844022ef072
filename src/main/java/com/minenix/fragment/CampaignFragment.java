/*
 * Lists campaigns in a pull-to-refresh RecyclerView, paging through CampaignManager at 20 items
 * per page. Pulling down or tapping the retry image reloads from page 1 and replaces the list;
 * pulling up fetches the next page and appends it. EventBus registration spans onCreateView to
 * onDestroyView, while a Timer started in onResume and cancelled in onStop redraws the adapter
 * every second. Item taps open the campaign detail, and the host must be a BaseActivity for the
 * loading-dialog calls.
 */
package com.minenix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.minenix.adapter.CampaignListAdapter;
import com.minenix.base.BaseActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.ReturnTopEvent;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.CampaignManager;
import com.minenix.model.Campaign;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CampaignFragment extends BaseFragment{
    private Context context;
    private RecyclerView rv_content;
    private CampaignListAdapter adapter;
    private PullToRefreshRecyclerView ptrrv_content;
    /**
     * Next page to request, counting from 1; each request advances it, and a failed request
     * restores it from oldPn.
     */
    private int pageNumber = 1;
    private static final int pageSize = 20;
    private List<Campaign> totallist;
    private ImageView iv_errorNet;
    private boolean firstLoad = true;
    private Timer timer;
    private Handler handler = new Handler();
    /**
     * Value of pageNumber before the current request, used to roll paging back on error.
     */
    private int oldPn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_campain,container,false);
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
        ptrrv_content = (PullToRefreshRecyclerView) view.findViewById(R.id.ptrrv_campainFragment_content);
        iv_errorNet = (ImageView) view.findViewById(R.id.iv_errorNet);
    }

    private void initView() {
        ImageUtils.bitmapAttach(context,iv_errorNet,R.drawable.error_net);
        rv_content = ptrrv_content.getRefreshableView();
        rv_content.setLayoutManager(new LinearLayoutManager(context));
        // BOTH enables pull-down refresh and pull-up load-more, which reach the two listener
        // callbacks set in addListener.
        ptrrv_content.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void initData() {
        adapter = new CampaignListAdapter(context);
        rv_content.setAdapter(adapter);
        totallist = adapter.getList();
        loadCampainList(true);
    }

    private void addListener() {
        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCampainList(true);
                ((BaseActivity)context).showLoadingDialog();
            }
        });
        ptrrv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadCampainList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadCampainList(false);
            }
        });
        adapter.setListener(new CampaignListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Campaign camp, View view) {
                StepIntoHelper.toCampaignDetail(context, camp);
            }
        });
    }

    private void loadCampainList(final boolean isFirst) {
        // Paging trace: a refresh saves oldPn, requests page 1 and leaves pageNumber at 2; a
        // pull-up then saves 2, requests page 2 and leaves 3. If that request fails, pageNumber
        // returns to 2, so the next pull-up asks for the same page; a failed refresh restores
        // whatever value it replaced.
        oldPn = pageNumber;
        if(isFirst) {
            oldPn = pageNumber;
            pageNumber = 1;
        }
        CampaignManager.getCampaignList(pageNumber++, pageSize, new CampaignManager.OnGetCampaignListListener() {
            @Override
            public void onGetCampaignList(List<Campaign> list) {
                // An empty page ends the spinner and shows a toast but still goes through
                // notifyAdapter, so a refresh that returns nothing empties the list; pageNumber
                // stays advanced.
                if (list.size() == 0) {
                    Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    ptrrv_content.onRefreshComplete();
                }
                ((BaseActivity)context).loadingComplete();
                firstLoad = false;
                iv_errorNet.setVisibility(View.GONE);
                notifyAdapter(list,isFirst);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ((BaseActivity)context).loadingComplete();
                ptrrv_content.onRefreshComplete();
                pageNumber = oldPn;
                // The retry image appears only if nothing has loaded yet; later failures leave the
                // existing list on screen.
                if(firstLoad) {
                    iv_errorNet.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * With isFirst the page replaces totallist, the adapter's own list; otherwise it is appended.
     */
    private void notifyAdapter(List<Campaign> list, boolean isFirst) {
        ptrrv_content.onRefreshComplete();
        if(isFirst) {
            totallist.clear();
        }
        totallist.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(ReturnTopEvent event){
        if(event.getPosition() == 2){
            rv_content.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroyView() {
        ImageUtils.bitmapDetach(iv_errorNet);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancelling any earlier Timer keeps a single refresh loop running across repeated
        // resumes.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the redraw is posted through
                // handler, which runs it on the looper of the thread that created the fragment
                // rather than on the Timer thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        },0,1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
