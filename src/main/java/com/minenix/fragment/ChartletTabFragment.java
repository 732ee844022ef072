/*
 * Shows a horizontal strip of chartlets at the bottom of the DIY screen and turns taps into
 * add-chartlet requests. On creation it fetches the sort list, then the first sort's chartlets,
 * which ChartletHelper flattens into the strip. A tap builds a javascript call and posts it in an
 * AddChartletEvent. The "more" button opens the full browser through DiyActivity, and a
 * ChartletChangeEvent from there replaces the strip's list, scrolls to the chosen item and adds
 * it. Progress events update items in place, and exit posts ClickDiyShadowEvent.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.minenix.R;
import com.minenix.activity.DiyActivity;
import com.minenix.adapter.ChartletTabViewAdapter;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.AddChartletEvent;
import com.minenix.eventbus.ChartletChangeEvent;
import com.minenix.eventbus.ClickDiyShadowEvent;
import com.minenix.eventbus.DownLoadChartletInfoEvent;
import com.minenix.helper.ChartletHelper;
import com.minenix.manager.ChartletManager;
import com.minenix.model.Chartlet;
import com.minenix.model.Sort;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 底部贴图显示
 */

public class ChartletTabFragment extends BaseFragment {
    /**
     * Host activity, cast to DiyActivity; re-read on every onResume.
     */
    private Context context;

    private TextView tv_moreChartlet;
    private RecyclerView rv_content;
    private ImageView iv_exit;

    private ChartletTabViewAdapter chartletTabViewAdapter;
    /**
     * Obtained from the adapter's getList(); the fragment appends to it or replaces its contents,
     * then notifies the adapter.
     */
    private List<Chartlet> chartletList;
    // 现在的position
    private int nowChartletPosition = 0;

    /**
     * 初始化 设置上下文、注册eventbus
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 1，加载布局 2，查找控件 3，初始化控件 4，初始化数据 5，添加控件监听
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chartlet_tab, container, false);
        findView(view);
        initView();
        // initData must run after initView because its callbacks add to chartletList, which
        // initView assigns.
        initData();
        addListener();
        return view;
    }

    //findviewbyId 将控件变为成员变量
    private void findView(View view) {
        rv_content = (RecyclerView) view.findViewById(R.id.rv_chartletTab_content);
        iv_exit = (ImageView) view.findViewById(R.id.iv_exit);
        tv_moreChartlet = (TextView) view.findViewById(R.id.tv_tab_more);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        chartletTabViewAdapter = new ChartletTabViewAdapter(context);
        chartletList = chartletTabViewAdapter.getList();
        rv_content.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv_content.setAdapter(chartletTabViewAdapter);
        rv_content.setItemAnimator(null);
    }

    /**
     * 加载第一个分类的贴图数据
     */
    private void initData() {
        AppCtx.getInstance().getChartletSort(new AppCtx.OnGetSortListListener() {
            @Override
            public void getSortList(List<Sort> list) {
                // Only the first sort is loaded; a null or empty sort list leaves the strip empty
                // without a message.
                if (list != null && !list.isEmpty()) {
                    //获取chartlet数据成功后展示
                    ChartletManager.getChartletList(list.get(0).getType(), new ChartletManager.OnGetChartletListListener() {
                        @Override
                        public void onGetChartletList(Map<String, List<Chartlet>> map) {
                            // The helper flattens the tip-name map into one list, which is
                            // appended to any items already present.
                            List<Chartlet> contentList = ChartletHelper.getProgressChartletList(map);
                            chartletList.addAll(contentList);
                            chartletTabViewAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 1，点击“更多” 2，adapter点击事件 3，退出事件
     */
    private void addListener() {
        //更多按钮
        tv_moreChartlet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event, then opens the full browser with nowChartletPosition,
                // which the shown code leaves at 0.
                MobclickAgent.onEventValue(context, "action_more_tietu", null, 0);
                ((DiyActivity) context).showChartletList(nowChartletPosition);
            }
        });
        //通过adapter的点击事件来添加chartlet
        chartletTabViewAdapter.setListener(new ChartletTabViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Chartlet info, View view) {
                addChartlet(info);
            }
        });
        //退出按钮
        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit is delegated to the subscribers of ClickDiyShadowEvent.
                EventBus.getDefault().post(new ClickDiyShadowEvent());
            }
        });
    }

    //拼接添加贴图的js调用，并通过事件发送
    private void addChartlet(Chartlet chartlet) {
        MobclickAgent.onEventValue(context, "action_change_tietu", null, 0);
        // Example for id 42: the first argument is a JSON string with type dynamic_element and id
        // 42, and the second is a JSON string with path ../../../chartlets/42/resources.
        String url = "javascript:wi_n2h_add_dynamic_element('{\"type\" : \"dynamic_element\",\"id\":\"" +
                chartlet.getId() + "\"}','{\"path\":\"../../../chartlets/" + chartlet.getId() + "/resources\"}')";
        AddChartletEvent event = new AddChartletEvent();
        event.setUrl(url);
        event.setChartlet(chartlet);
        // Posted to the default EventBus carrying both the script and the chartlet itself.
        EventBus.getDefault().post(event);
    }

    // eventBus start =========================================
    /**
     * 刷新下载进度，下载失败时弹出提示
     * @param info
     */
    public void onEventMainThread(DownLoadChartletInfoEvent info) {
        // Updates every item with the matching id and redraws only that row; a progress of -1
        // means failure and shows a toast.
        for (int i = 0; i < chartletList.size(); i++) {
            Chartlet item = chartletList.get(i);
            if (info.getId() == item.getId()) {
                item.setProgress(info.getProgress());
                if (info.getProgress() == -1) {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
                chartletTabViewAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * 刷新当前贴图的chartlets并通知更新
     * @param info
     */
    public void onEventMainThread(ChartletChangeEvent info) {
        ((DiyActivity) context).nowPage = DiyActivity.DIYFRAGMENTTAB;
        // A null or empty list leaves the strip unchanged; otherwise its contents are replaced
        // entirely.
        if (info.getList() != null && info.getList().size() > 0) {
            chartletList.clear();
            chartletList.addAll(info.getList());
            chartletTabViewAdapter.notifyDataSetChanged();
            // Position -1 means no item was chosen, so the list is replaced without scrolling or
            // adding.
            if (info.getPosition() != -1) {
                LinearLayoutManager manager = (LinearLayoutManager) rv_content.getLayoutManager();
                //当前屏第一个组件
                int firstVisiblePosition = manager.findFirstVisibleItemPosition();
                //当前屏最后一个组件
                int lastVisiblePosition = manager.findLastVisibleItemPosition();
                //选中位置在屏内则按其视图左侧位置滚动，否则直接滚动到该位置
                if (info.getPosition() <= lastVisiblePosition && info.getPosition() >= firstVisiblePosition) {
                    View toView = manager.findViewByPosition(info.getPosition());
                    // Scrolling by the view's left offset brings the chosen item to the strip's
                    // left edge; for example, a left of 300 px scrolls the content 300 px.
                    rv_content.scrollBy(toView.getLeft(), 0);
                } else {
                    rv_content.scrollToPosition(info.getPosition());
                }
                // The chosen item is then added through addChartlet, the same path as a tap.
                addChartlet(chartletList.get(info.getPosition()));
            }
        }
    }
    // eventBus end ===========================================
    //----------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so the cast in the listeners uses the current activity.
        context = getActivity();
    }

    @Override
    public void onDestroy() {
        // Pairs with the guarded registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
