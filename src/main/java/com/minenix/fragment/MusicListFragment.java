/*
 * Lists downloadable music from TemplateManager in a pull-to-refresh RecyclerView and lets the
 * user pick a downloaded track for DiyActivity. Pull-down, or a tap on the error image, reloads
 * from the start with id "-1". Pull-up requests the next page with the minId returned by the
 * previous load, and a returned "-1" means no more pages. Download progress arrives as
 * DownLoadMusicInfoEvent on the main thread and updates the matching rows. Tapping a finished item
 * records nowMusicId, posts the item through EventBus and goes back.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.activity.DiyActivity;
import com.minenix.adapter.DownLoadMusicAdapter;
import com.minenix.base.BaseActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.DownLoadMusicInfoEvent;
import com.minenix.helper.DiyHelper;
import com.minenix.manager.TemplateManager;
import com.minenix.model.DownLoadMusicItem;
import com.minenix.model.Music;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MusicListFragment extends BaseFragment {
    
    /**
     * Static, so it is shared by all instances and outlives the fragment; it is set only when a
     * finished item is chosen.
     */
    public static long nowMusicId; //正在使用的音乐

    /**
     * Taken from adapter.getList(); notifyAdapter and the progress handler edit it and then notify
     * the adapter.
     */
    private List<DownLoadMusicItem> totalList; // 所有数据集合
    
    private ImageView iv_errorNet;
    private LinearLayout ll_back;
    
    private PullToRefreshRecyclerView ptrrv_content; // 列表控件
    private RecyclerView rv_content; // 列表
    
    private Context context;
    
    private DownLoadMusicAdapter adapter; // 适配器
    
    /**
     * True until the first successful load. The error image is shown or hidden only while this is
     * true, so a later failed load leaves the list in place.
     */
    private boolean firstLoading = true;
    
    /**
     * Paging cursor: "-1" is sent for a fresh load, and when the server returns it, there are no
     * further pages.
     */
    private String minId = "-1"; // 最小的id
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Registered in onCreate and unregistered in onDestroy, so progress events keep arriving
        // while the fragment exists, even between view recreations.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_musiclist, container, false);
        
        // The order matters: initView creates rv_content, which initData needs for setAdapter, and
        // addListener needs the adapter that initData creates.
        findView(view);
        
        initView();
        
        initData();
        
        addListener();
        
        return view;
    }
    
    private void findView(View view) {
        ll_back = (LinearLayout) view.findViewById(R.id.ll_musicListFragment_back);
        ptrrv_content = (PullToRefreshRecyclerView) view.findViewById(R.id.ptrrv_musicListFragment_content);
        iv_errorNet = (ImageView) view.findViewById(R.id.iv_musicListFragment_netError);
    }
    
    private void initView() {
        ImageUtils.bitmapAttach(context, iv_errorNet, R.drawable.error_net);
        
        // BOTH enables pull-down, which reloads, and pull-up, which loads the next page.
        ptrrv_content.setMode(PullToRefreshBase.Mode.BOTH);
        rv_content = ptrrv_content.getRefreshableView();
        rv_content.setLayoutManager(new LinearLayoutManager(context));
        // Removing the item animator stops RecyclerView's change animation, which would otherwise
        // flash a row on each notifyItemChanged during progress updates.
        rv_content.setItemAnimator(null);
    }
    
    private void initData() {
        adapter = new DownLoadMusicAdapter(context);
        totalList = adapter.getList();
        rv_content.setAdapter(adapter);
        loadData(true);
    }
    
    private void addListener() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((DiyActivity) context).back();
            }
        });
        
        adapter.setListener(new DownLoadMusicAdapter.OnItemClickListener() {
            
            @Override
            public void onItemClick(int position, DownLoadMusicItem item, View view) {
                // The item is looked up by position in totalList; the item argument is not used.
                DownLoadMusicItem downLoadMusicItem = totalList.get(position);
                
                // -1 marks a failed download and is ignored here. 101 is the only value treated as
                // finished; any other value shows the "not downloaded yet" toast.
                if (downLoadMusicItem.getProgress() != -1) {
                    if (downLoadMusicItem.getProgress() == 101) {
                        MobclickAgent.onEventValue(context, "action_change_music", null, 0); 
                        nowMusicId = downLoadMusicItem.getMusicId();
                        // The selected item itself is posted as the event for other subscribers to
                        // receive.
                        EventBus.getDefault().post(downLoadMusicItem);
                        ((DiyActivity) context).back();
                    } else {
                        Toast.makeText(context, "尚未下载成功，请稍等", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        
        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showLoadingDialog();
                // Reloads from the first page; the loading dialog is closed by either callback in
                // loadData.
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
    
    /**
     * 数据加载
     * 
     */
    private void loadData(final boolean isFirst) {
      
        // A pull-up after the last page (minId "-1") only shows the "all data shown" toast and
        // ends the refresh, with no request sent.
        if (!isFirst) {
            if (minId.equals("-1")) {
                Toast.makeText(context, "以上是全部数据", Toast.LENGTH_SHORT).show();
                ptrrv_content.onRefreshComplete();
                return;
            }
        }
        
        TemplateManager.getMusicList(isFirst ? "-1" : minId, new TemplateManager.OnGetMusicListListener() {
            
            @Override
            public void onErrorResponse(VolleyError arg0) {

                ((BaseActivity) context).loadingComplete();

                // The refresh is completed on failure too, so the pull indicator stops.
                ptrrv_content.onRefreshComplete();
                
                if (firstLoading) {
                    iv_errorNet.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void getMusicList(List<Music> list, String minId) {
                ptrrv_content.onRefreshComplete();
                
                // The callback's minId parameter shadows the field, hence the qualified
                // assignment; the next pull-up sends this value.
                MusicListFragment.this.minId = minId;
                
                if (firstLoading) {
                    iv_errorNet.setVisibility(View.GONE);
                }
                firstLoading = false;
                
                ((BaseActivity) context).loadingComplete();
                    
                // isFirst is captured from this loadData call, so a pull-down replaces the list
                // and a pull-up appends to it.
                notifyAdapter(isFirst, list);
            }
        });
    }
    
    /**
     * 通知适配器
     * 
     * @param isFirst
     * @param list
     */
    private void notifyAdapter(final boolean isFirst, List<Music> list) {
        if (isFirst) {
            // Clearing before adding turns a fresh load into a full replacement rather than a
            // duplicate of the rows already shown.
            totalList.clear();
        }
        
        totalList.addAll(DiyHelper.getMusicListInfo(list));
        adapter.notifyDataSetChanged();
    }
    
    /**
     * EventBus  接收事件
     * 
     * @param event
     */
    public void onEventMainThread(DownLoadMusicInfoEvent event) {
        // The loop does not stop at the first match, so every row with the event's music id is
        // updated and redrawn.
        for (int i = 0; i < totalList.size(); i++) {
            DownLoadMusicItem item = totalList.get(i);
            
            if (event.getId() == item.getMusicId()) {
                item.setProgress(event.getProgress());
                
                if (event.getProgress() == -1) {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
                // Only the changed row is rebound, not the whole list.
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bitmap that initView attached to the error image.
        ImageUtils.bitmapDetach(iv_errorNet);
    }
    
    @Override
    public void onDestroy() {
        // Unregistered only in onDestroy, matching the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
