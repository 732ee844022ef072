/*
 * Drives a full-screen chartlet browser with three linked lists: a horizontal sort bar, a vertical
 * tips index, and a three-column content grid inside a pull-to-refresh wrapper. The sort list
 * comes from AppCtx. Choosing a sort fetches a map of tip name to chartlets from ChartletManager,
 * which becomes the tips list and a flattened grid whose section start offsets are kept in
 * positionMap. Tapping a tip scrolls the grid to its offset, while manual scrolling highlights the
 * tip whose section reaches the top; isSelectedToPosition, needScroll and toPosition coordinate
 * the two. Download progress arrives over EventBus, and the chosen or saved list is handed back to
 * DiyActivity.
 */
package com.minenix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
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
import com.minenix.adapter.ChartletContentAdapter;
import com.minenix.adapter.ChartletSortAdapter;
import com.minenix.adapter.ChartletTipsAdapter;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.ChartletClickBackEvent;
import com.minenix.eventbus.DownLoadChartletInfoEvent;
import com.minenix.helper.ChartletHelper;
import com.minenix.manager.ChartletManager;
import com.minenix.model.Chartlet;
import com.minenix.model.Sort;
import com.minenix.model.Tips;
import com.minenix.service.DownLoadChartletService;
import com.minenix.utils.common.ClickUtils;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 贴图
 */

public class ChartletFragment extends BaseFragment {
    /**
     * Host activity, cast to DiyActivity when results are handed back; re-read in onResume if it
     * is null.
     */
    private Context context;

    private RecyclerView rv_sort;
    private RecyclerView rv_tips;
    private PullToRefreshRecyclerView ptrrv_content;
    private RecyclerView rv_content;
    private LinearLayout ll_back;

    /**
     * Made visible when a content request fails; tapping it retries the current sort.
     */
    private ImageView iv_errorNet;

    //索引名称到内容位置的MAP
    private Map<String, Integer> positionMap;
    //标记当前选中的分类类型，防止重复选中
    private int nowSort = -1;
    //标记当前的Sort位置
    private int currentSortPosition;
    //标记开始分类，用于判断是否需要回传贴图列表
    private int startChartPosition;
    //标记是否点击事件造成的滚动，否则点击事件将被滚动监听回调
    private boolean isSelectedToPosition = false;
    /**
     * Target grid position for the second-pass scroll, or -1 when none is pending. selectTips
     * writes it through this.toPosition because that method has a local variable of the same name.
     */
    private int toPosition = -1;
    //标记是否需要进行二次滚动
    private boolean needScroll;
    // 回传的Chartlets集合
    private List<Chartlet> returnList;

    //Adapter以及List
    private ChartletSortAdapter sortAdapter;
    /**
     * Each list comes from its adapter's getList(); the fragment fills these lists and then calls
     * the matching notify method.
     */
    private List<Sort> sortList;
    private ChartletTipsAdapter tipsAdapter;
    private List<Tips> tipsList;
    private ChartletContentAdapter contentAdapter;
    private List<Chartlet> contentList;

    /**
     * 初始化 设置上下文、注册eventbus
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The guard avoids registering twice if onCreate runs for an instance that is still
        // registered; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 1，加载布局 2，查找控件 3，初始化控件 4，初始化数据 5，添加控件监听
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chartlet, container, false);
        findView(view);
        initView();
        // loadData must follow initView because initSortList fills sortList, which initSortView
        // assigns. addListener likewise needs the adapters created in initView.
        loadData();
        addListener();
        return view;
    }

    //将控件变更为成员变量
    private void findView(View view){
        rv_sort = (RecyclerView) view.findViewById(R.id.rv_chartletFragment_sort);
        rv_tips = (RecyclerView) view.findViewById(R.id.rv_chartletFragment_tips);
        ptrrv_content = (PullToRefreshRecyclerView) view.findViewById(R.id.rv_chartletFragment_content);
        ll_back = (LinearLayout) view.findViewById(R.id.ll_chartletFragment_back);
        iv_errorNet = (ImageView) view.findViewById(R.id.iv_errorNet);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initSortView();
        initTipsView();
        initContentView();
        // Paired with bitmapDetach in onDestroyView, so the image is attached again each time the
        // view is rebuilt.
        ImageUtils.bitmapAttach(context, iv_errorNet, R.drawable.error_net);
    }

    /**
     * 初始化数据
     */
    private void loadData() {
        // Created here once per view; loadContentList clears and refills it for every loaded sort.
        positionMap = new HashMap<>();
        initSortList();
    }

    /**
     * 添加监听
     */
    private void addListener() {
        // sort点击事件
        sortAdapter.setListener(new ChartletSortAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Sort sort, View view) {
                if (!ClickUtils.isFastClick())
                    //防止重复点击
                    selectSort(position);
            }
        });

        // tips点击事件
        tipsAdapter.setListener(new ChartletTipsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Tips tips, View view) {
                if (!ClickUtils.isFastClick()) {
                    //切换滚动的标签。阻止滚动监听
                    isSelectedToPosition = true;
                    // Setting the flag before selectTips makes onScrolled ignore the scroll this
                    // tap starts, so sections passing the top do not override the tapped tip. The
                    // flag is cleared when the grid goes idle.
                    selectTips(position);
                }
            }
        });

        //content滚动监听
        rv_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 为false时表示非点击造成的滚动，true时表示阻止滚动监听
                if (!isSelectedToPosition) {
                    GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                    //获取第一个可见的位置；如果该位置是索引的起始位置，那么响应滚动事件
                    int firstPosition = manager.findFirstVisibleItemPosition();
                    // Reacts only when the first visible item is a recorded section start, the
                    // spacer before a title. Example: with sections at 0 and 9, item 9 becoming
                    // first selects the second tip, while item 10 changes nothing.
                    if (positionMap.containsValue(firstPosition)) {
                        for (String tipsName : positionMap.keySet()) {
                            //在Tips中寻找HashMap中与firstPosition值相等的实例，并设置其选中状态
                            //将其他选中状态设置为false
                            if (positionMap.get(tipsName) == firstPosition) {
                                // Matches the tip by name, clears every choice, marks that tip and
                                // stops the inner search; the outer loop still visits every key.
                                for (int i = 0; i < tipsList.size(); i++) {
                                    if (tipsList.get(i).getName().equals(tipsName)) {
                                        for (int j = 0; j < tipsList.size(); j++) {
                                            tipsList.get(j).setChoosed(false);
                                        }
                                        tipsList.get(i).setChoosed(true);
                                        tipsAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //当滚动停止时恢复滚动监听，并在需要时进行二次滚动的处理
                //newState 0代表停止滚动
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //恢复滚动监听
                    isSelectedToPosition = false;
                    //滚动二次处理
                    if (needScroll) {
                        // Second pass after a downward tip jump. If the target is now on screen,
                        // the grid scrolls by its top offset so the section lands at the top;
                        // otherwise another scroll to the target is requested.
                        GridLayoutManager manager = (GridLayoutManager) rv_content.getLayoutManager();
                        int firstVisiblePosition = manager.findFirstVisibleItemPosition();
                        int lastVisiblePosition = manager.findLastVisibleItemPosition();
                        if (toPosition >= firstVisiblePosition && toPosition <= lastVisiblePosition) {
                            int distance = manager.findViewByPosition(toPosition).getTop();
                            rv_content.smoothScrollBy(0, distance);
                        } else {
                            rv_content.smoothScrollToPosition(toPosition);
                        }
                        // Cleared so that the idle state after the corrective scroll does not
                        // start yet another pass.
                        needScroll = false;
                    }
                }
            }
        });

        //单击选中贴图
        contentAdapter.setListener(new ChartletContentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Chartlet chartlet, View view) {
                if (!ClickUtils.isFastClick()) {
                    //回传贴图列表及选中位置
                    SparseArray<List<Chartlet>> map = ChartletHelper.getProgressChartletList(contentList, position);
                    ((DiyActivity) context).chartletBack(map.valueAt(0), map.keyAt(0));
                }
            }
        });

        // 后退事件
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    clickBack();
                }
            }
        });

        //下拉刷新事件
        ptrrv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Reloads the sort whose type equals nowSort; if no sort matches, no request is
                // sent.
                for (int i = 0; i < sortList.size(); i++) {
                    if (nowSort == sortList.get(i).getType()) {
                        loadChartletContentData(i);
                        break;
                    }
                }
            }
        });

        //错误点击事件
        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries using currentSortPosition, which selectSort keeps up to date, instead of
                // searching by nowSort.
                loadChartletContentData(currentSortPosition);
            }
        });
    }

    /**
     * 初始化分类布局
     */
    private void initSortView() {
        LinearLayoutManager sortManager = new LinearLayoutManager(context);
        sortManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_sort.setLayoutManager(sortManager);
        sortAdapter = new ChartletSortAdapter(context);
        sortList = sortAdapter.getList();
        rv_sort.setAdapter(sortAdapter);
    }

    /**
     * 初始化索引布局
     */
    private void initTipsView() {
        rv_tips.setLayoutManager(new LinearLayoutManager(context));
        tipsAdapter = new ChartletTipsAdapter(context);
        tipsList = tipsAdapter.getList();
        rv_tips.setAdapter(tipsAdapter);
    }

    /**
     * 初始化内容布局
     */
    private void initContentView() {
        rv_content = ptrrv_content.getRefreshableView();
        // Three columns: loadContentList pads every section to a multiple of three, so each
        // section's spacer-title-spacer row starts at column 0.
        rv_content.setLayoutManager(new GridLayoutManager(context, 3));
        contentAdapter = new ChartletContentAdapter(context);
        contentList = contentAdapter.getList();
        rv_content.setAdapter(contentAdapter);
        // With no item animator, the frequent notifyItemChanged calls from download progress
        // redraw rows in place without change animations.
        rv_content.setItemAnimator(null);
    }

    //----------------------------------------------------------------------------------------------
    // initSortList start =====================================
    /**
     * 初始化分类List，默认加载
     */
    private void initSortList() {
        AppCtx.getInstance().getChartletSort(new AppCtx.OnGetSortListListener() {
            @Override
            public void getSortList(List<Sort> list) {
                // A null list is treated as a network failure and shows a toast; an empty list is
                // ignored, leaving the sort bar blank.
                if (list == null) {
                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                } else if (!list.isEmpty()) {
                    sortList.addAll(list);
                    sortAdapter.notifyDataSetChanged();
                    // Selects currentSortPosition: 0 on first creation, or the sort open before
                    // the view was destroyed. onDestroyView resets nowSort to -1, so this call is
                    // not skipped.
                    selectSort(currentSortPosition);
                }
            }
        });

    }
    // initSortList end =======================================
    //----------------------------------------------------------------------------------------------

    /**
     * 选择分类
     * 逻辑代码  标记nowSort用于防止重复点击  将状态全部设置为false之后挑选position并设置为true
     * 刷新adapter，并加载content
     *
     * @param position
     */
    private void selectSort(int position) {
        // Selecting the type already shown is ignored, so a repeat tap does not reload the
        // content.
        if (nowSort != sortList.get(position).getType()) {
            currentSortPosition = position;

            // Leaving the sort that was open when the view was last destroyed stores its list with
            // progress in returnList before the content is replaced. startChartPosition must be a
            // valid index into sortList here.
            if (nowSort == sortList.get(startChartPosition).getType()) {
                //离开起始分类时保存当前贴图列表
                returnList = ChartletHelper.getProgressChartletList(contentList);
            }
            nowSort = sortList.get(position).getType();

            //设置选中状态
            for (int i = 0; i < sortList.size(); i++) {
                sortList.get(i).setChoosed(false);
            }
            sortList.get(position).setChoosed(true);
            sortAdapter.notifyDataSetChanged();
            // The load is asynchronous; tips and grid change only when ChartletManager calls back.
            loadChartletContentData(position);
        }
    }

    /**
     * 选择索引
     * 逻辑代码   将状态全部设置为false之后挑选position并设置为true
     * 刷新adapter，并滚动content
     * 判断toPosition的位置 并作出相应转换
     *
     * @param position
     */
    private void selectTips(int position) {
        // An empty tips list does nothing, so position is indexed only when at least one tip
        // exists.
        if (tipsList.size() != 0) {
            for (int i = 0; i < tipsList.size(); i++) {
                //将所有的状态属为false
                tipsList.get(i).setChoosed(false);
            }
            //当前position选中
            tipsList.get(position).setChoosed(true);
            //刷新adapter
            tipsAdapter.notifyDataSetChanged();
            // positionMap为HashMap值为整数
            if (positionMap != null && positionMap.containsKey(tipsList.get(position).getName())) {
                //拿取name对应的索引
                int toPosition = positionMap.get(tipsList.get(position).getName());
                GridLayoutManager manager = (GridLayoutManager) rv_content.getLayoutManager();
                //拿取第一个可见的组件
                int firstVisiblePosition = manager.findFirstVisibleItemPosition();
                //拿取最后一个可见的组件
                int lastVisiblePosition = manager.findLastVisibleItemPosition();
                // An on-screen target is scrolled by its view's top, so the section's spacer
                // aligns with the grid top; for example, a top of 240 px scrolls down 240. No
                // second pass is needed.
                if (toPosition >= firstVisiblePosition && toPosition <= lastVisiblePosition) {
                    //如果组件在当前屏内则拿取该组件位于recyclerView的top高度
                    int distance = manager.findViewByPosition(toPosition).getTop();
                    rv_content.smoothScrollBy(0, distance);
                    this.toPosition = -1;
                } else {
                    // smoothScrollToPosition stops once the target is visible, so a target below
                    // the screen ends near the bottom edge and needScroll asks the idle handler to
                    // finish the alignment. A target above arrives at the top and needs no second
                    // pass.
                    rv_content.smoothScrollToPosition(toPosition);
                    if (toPosition > lastVisiblePosition) {
                        needScroll = true;
                        this.toPosition = toPosition;
                    }else{
                        this.toPosition = -1;
                    }
                }
            }
        }
    }

    /**
     * 加载content
     * 请求失败时显示错误图片
     * 否则通过loadTipsList()    loadContentList()加载索引和内容
     *
     * @param position
     */
    private void loadChartletContentData(int position) {
        // The request is keyed by the sort's type, not by its position in the bar.
        ChartletManager.getChartletList(sortList.get(position).getType(), new ChartletManager.OnGetChartletListListener() {
            @Override
            public void onGetChartletList(Map<String, List<Chartlet>> map) {
                // Both callbacks end the refresh spinner. Success hides the error image even when
                // map is null, in which case the current tips and grid stay as they are.
                ptrrv_content.onRefreshComplete();
                iv_errorNet.setVisibility(View.GONE);
                if (map != null) {
                    // Tips are rebuilt before the grid. Both iterate the same map's keySet, so tip
                    // order and section order match.
                    loadTipsList(map);
                    loadContentList(map);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ptrrv_content.onRefreshComplete();
                iv_errorNet.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 得到的map转化为list
     * Tips初始化，是内容的索引
     *
     * @param map
     */
    private void loadTipsList(Map<String, List<Chartlet>> map) {
        tipsList.clear();
        for (String key : map.keySet()) {
            tipsList.add(new Tips(key));
        }
        tipsAdapter.notifyDataSetChanged();
        // Highlights the first tip of each newly loaded sort and scrolls to it when positionMap
        // holds its name.
        selectTips(0);
    }

    /**
     * 设置贴图显示形式
     * List, positionMap初始设置，并用于加入的分类，是索引与content间的衔接
     * 标题和空白位置的初始处理
     * 通过Map来初始下载进度
     *
     * @param map
     */
    private void loadContentList(Map<String, List<Chartlet>> map) {
        contentList.clear();
        // positionMap is rebuilt together with contentList, so its offsets always describe the
        // grid just built.
        positionMap.clear();
        //已下载的贴图id
        List<Long> downloadedList = ChartletHelper.getDownloadedChartlet();
        for (String key : map.keySet()) {
            //key--分类名称，value--分类贴图
            positionMap.put(key, contentList.size());
            //空白区域的生成
            contentList.add(new Chartlet(1));
            Chartlet chartlet1 = new Chartlet(2);
            //标题初始设置
            chartlet1.setTag(key);
            contentList.add(chartlet1);
            contentList.add(new Chartlet(1));
            List<Chartlet> list = map.get(key);
            for (int i = 0; i < list.size(); i++) {
                Chartlet chartlet = list.get(i);
                //如果该贴图正在下载，同步下载服务中的进度，否则设为未下载
                if (DownLoadChartletService.map != null && DownLoadChartletService.map.containsKey(chartlet.getId())) {
                    chartlet.setProgress(DownLoadChartletService.map.get(chartlet.getId()).getProgress());
                } else {
                    chartlet.setProgress(-1);
                }
                //如果该贴图已下载，则设置下载进度为已下载
                if (downloadedList.contains(chartlet.getId())) {
                    chartlet.setProgress(101);
                }
                contentList.add(chartlet);
            }
            //防止显示异常设置空位置
            if (map.get(key).size() % 3 != 0) {
                for (int j = 0; j < 3 - map.get(key).size() % 3; j++) {
                    contentList.add(new Chartlet(3));
                }
            }
        }
        contentAdapter.notifyDataSetChanged();
    }

    /**
     * 处理点击后退事件
     * 如果当前nowsort等于startChartPosition分类
     * 拿到当前chartlet，并处理进度
     */
    private void clickBack() {
        // The bounds check covers a sort list shorter than startChartPosition, such as an empty
        // one. The current grid is returned only when the open sort is the starting one; otherwise
        // null is passed back.
        if (startChartPosition < sortList.size() && nowSort == sortList.get(startChartPosition).getType()) {
            returnList = ChartletHelper.getProgressChartletList(contentList);
        } else {
            returnList = null;
        }


        ((DiyActivity) context).chartletBack(returnList);
        //令页面回到默认状态
        ((DiyActivity) context).nowPage = DiyActivity.DIYFRAGMENTTAB;
    }

    //----------------------------------------------------------------------------------------------
    // eventBus start =========================================

    /**
     * 下载进度获取
     * 更新对应贴图的进度，进度为-1表示下载失败，弹出提示
     * 通过通知刷新对应条目
     *
     * @param info
     */
    public void onEventMainThread(DownLoadChartletInfoEvent info) {
        // Scans every item, updating and redrawing each one whose id matches; a progress of -1
        // marks failure and shows a toast.
        for (int i = 0; i < contentList.size(); i++) {
            Chartlet chartlet = contentList.get(i);
            if (info.getId() == chartlet.getId()) {
                chartlet.setProgress(info.getProgress());
                //下载失败提示
                if (info.getProgress() == -1) {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
                contentAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * 底部返回事件
     *
     * @param event
     */
    public void onEventMainThread(ChartletClickBackEvent event) {
        // Lets the bottom back control leave through the same path as ll_back, including the
        // returnList handling.
        clickBack();
    }

    // eventBus end ===========================================
    //----------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        //上下文为空时重新获取
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public void onDestroyView() {
        //记录当前分类位置，用于判断是否回传贴图列表
        startChartPosition = currentSortPosition;
        //标记
        nowSort = -1;
        //图片回收
        ImageUtils.bitmapDetach(iv_errorNet);
        super.onDestroyView();
    }

    /**
     * Registration spans onCreate to onDestroy, so it survives view rebuilds between onDestroyView
     * and onCreateView.
     */
    @Override
    public void onDestroy() {
        //注销eventbus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
