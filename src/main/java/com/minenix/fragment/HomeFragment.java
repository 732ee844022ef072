/*
 * Shows a home screen made of a two-column staggered product grid under a header that holds an
 * auto-advancing banner pager with dot indicators, a horizontal topic strip and two tag filters.
 * Products are paged with a minId cursor: loadData(true) resets it to "-1" and replaces the list,
 * while loadData(false) appends the page after the cursor the last response returned. Network
 * results reach the grid through notifyList, the banner through RecommendToImage and initDots, and
 * the topics through the adapter's shared list. A Timer started in onResume posts to a main-thread
 * Handler every two seconds to advance the banner, and onStop and onDestroyView cancel it. The
 * fragment listens on the default EventBus for ReturnTopEvent and posts ChooseToCampaignEvent.
 */
package com.minenix.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.activity.MainActivity;
import com.minenix.adapter.CyclePagerAdapter;
import com.minenix.adapter.HomeProductListAdapter;
import com.minenix.adapter.HomeTopicAdapter;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.ChooseToCampaignEvent;
import com.minenix.eventbus.ReturnTopEvent;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.CampaignManager;
import com.minenix.manager.ProductListManager;
import com.minenix.model.Campaign;
import com.minenix.model.HomeTopicListModel;
import com.minenix.model.Product;
import com.minenix.model.Recommend;
import com.minenix.utils.common.ScreenUtils;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;
import com.minenix.widget.RecyclerViewHeader;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Views, adapters and paging state live in fields because the listeners set up in addListener and
 * the network callbacks read and change them after onCreateView has returned.
 */
public class HomeFragment extends BaseFragment {

    private Context context;
    private ImageView iv_errorNet;
    private RecyclerView recyclerView;
    /**
     * Paging cursor sent to getHomeProductList. "-1" asks for the first page, and after each
     * successful response it holds the minId the server returned. When that returned value is
     * "-1", pull-up loading stops.
     */
    private String minId = "-1";
    private HomeProductListAdapter adapter;
    /**
     * This is the adapter's own list from getList, so adding to it and then calling notifyItem*
     * updates the grid without giving the adapter a new list.
     */
    private List<Product> totalList;
    /**
     * Cursor from before the current request, restored in onErrorResponse so that a failed request
     * keeps the previous position.
     */
    private String oldMinId;

    private RecyclerViewHeader header;
    private ViewPager vp_containner;
    private CyclePagerAdapter headAdapter;
    private List<View> headList;

    private PullToRefreshRecyclerView ptrrv_refresh;
    private int width;
    private int height;
    /**
     * One indicator per banner page. initDots and selectDots keep exactly one dot disabled, and
     * that dot marks the current page.
     */
    private ImageView[] dots;
    private LinearLayout ll_dotsContainer;
    private List<Recommend> recommendList;
    /**
     * Set on ACTION_DOWN and zeroed by a large ACTION_MOVE, so a drag is never taken as a tap on
     * ACTION_UP.
     */
    private long startClickTime = 0;
    /**
     * While true, the timer tick skips auto-advance, so the banner does not move under the user's
     * finger.
     */
    private boolean isTouch;
    /**
     * While false, the grid's touch listener consumes every touch. Both product callbacks set it
     * back to true.
     */
    private boolean isScroll = true;

    /**
     * Created on the main thread, so Runnables posted from the Timer thread run on the UI thread.
     * It is nulled in onDestroyView and recreated in onResume when needed.
     */
    private Handler handler = new Handler();
    private Timer timer;
    private float startX;
    private float startY;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * True while the error image is shown. The next successful product load hides the image and
     * clears this flag.
     */
    private boolean isError;
    private RecyclerView rv_homeTopic;
    private List<HomeTopicListModel> homeTopcList;
    private HomeTopicAdapter homeTopicAdapter;
    private TextView tv_homeTopic_more;
    private TextView tv_tag_all;
    private TextView tv_tag_jx;

    /**
     * True until the first successful product response, and loadFirstData shows the loading dialog
     * only while it is true. loadData's parameter of the same name shadows this field.
     */
    private boolean isFirst = true;

    /**
     * Tag values. currentTag lets the click handlers ignore a tag that is already selected, and
     * isStar is the value sent to getHomeProductList. Both start at JXTAG.
     */
    private final static int ALLTAG = -1;
    private final static int JXTAG = 1;
    private int currentTag = JXTAG;
    private int isStar = JXTAG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept and later cast to BaseActivity and MainActivity, so the host must
        // be a MainActivity or the casts in loadData and notifyList throw.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_home, container, false);

        // Guards against registering twice when the view is recreated while the fragment is still
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The order matters: initView builds the header views and the pager that addListener uses,
        // and initData creates the adapter that addListener attaches its click listener to.
        findView(view);
        initView();
        initData();
        addListener();

        return view;
    }

    protected void findView(View view) {
        ptrrv_refresh = (PullToRefreshRecyclerView) view.findViewById(R.id.ptrrv_homeFragment_refresh);
        recyclerView = ptrrv_refresh.getRefreshableView();
        iv_errorNet = (ImageView) view.findViewById(R.id.iv_homeFragment_errorNet);
    }

    protected void initView() {
        ImageUtils.bitmapAttach(context, iv_errorNet, R.drawable.error_net);
        // BOTH enables pull-down, which reloads the first page, and pull-up, which loads the next
        // page.
        ptrrv_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Must run before addListener, because it creates vp_containner, the tag TextViews and
        // tv_homeTopic_more.
        initHeader();
    }

    protected void initData() {
        adapter = new HomeProductListAdapter(context);
        totalList = adapter.getList();
        recyclerView.setAdapter(adapter);
        loadFirstData();

    }

    protected void addListener() {
        // Pull-down reloads products and topics but not the banner. Pull-up only appends products.
        ptrrv_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadData(true);
                loadHomeTopic();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadData(false);
            }
        });

        vp_containner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // dots stays null until the first banner response reaches initDots.
                if (dots != null) {
                    selectDots(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        startX = 0;
        startY = 0;
        // Returns false so the pager still receives every event and can swipe normally. The
        // listener only watches for taps.
        vp_containner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        isTouch = true;
                        startClickTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isTouch = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isTouch = false;
                        // A tap means ACTION_UP within 120 ms of ACTION_DOWN. For example, down at
                        // 1000 ms and up at 1100 ms gives 100 ≤ 120, so it counts as a tap. A move
                        // of 30 px horizontally or 20 px vertically sets startClickTime to 0,
                        // which makes the elapsed time huge.
                        if (System.currentTimeMillis() - startClickTime <= 120) {

                            int currentItem = vp_containner.getCurrentItem();
                            // the banner may not be loaded yet
                            if (recommendList == null || currentItem >= recommendList.size()) {
                                break;
                            }
                            Recommend recommend = recommendList.get(currentItem);

                            // Entity type 0 opens the generic detail page. Any other type opens
                            // the campaign detail when entityInfo is present and otherwise falls
                            // back to the generic page.
                            if (recommend.getEntityType() == 0) {
                                StepIntoHelper.toDetail(context, recommend.getUrl(), recommend.getTitle(), recommend.getEntityId(), recommend.getPic(), recommend.getUrl());

                            } else {
                                Campaign campaign = recommend.getEntityInfo();
                                if (campaign != null) {
                                    StepIntoHelper.toCampaignDetail(context, recommend.getEntityInfo());
                                } else {
                                    StepIntoHelper.toDetail(context, recommend.getUrl(), recommend.getTitle(), recommend.getEntityId(), recommend.getPic(), recommend.getUrl());
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getX() - startX) >= 30 || Math.abs(event.getY() - startY) >= 20) {
                            startClickTime = 0;
                        }
                        break;
                }
                return false;
            }
        });

        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstData();
            }
        });

        adapter.setListener(new HomeProductListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Product info, View view) {
                StepIntoHelper.toDetail(context, info.getUrl(), info.getName(), info.getId(), info.getLogoUrl(), info.getUrl());
                // Raises the shown browse count locally and redraws only that item, without
                // another request.
                info.setBrowseTimes(info.getBrowseTimes()+1);
                adapter.notifyItemChanged(position);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so the grid cannot be scrolled while isScroll
                // is false.
                return !isScroll;
            }
        });

        tv_homeTopic_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ChooseToCampaignEvent());
            }
        });

        tv_tag_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicking the tag that is already selected does nothing, so it cannot trigger a
                // reload.
                if (currentTag != ALLTAG) {
                    selectTag(ALLTAG, tv_tag_all, tv_tag_jx);
                }
            }
        });

        tv_tag_jx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentTag != JXTAG) {
                    selectTag(JXTAG, tv_tag_jx, tv_tag_all);
                }
            }
        });
    }

    /**
     * Re-enables the other tags and disables the chosen one so it cannot be clicked again. It then
     * switches isStar and currentTag, shows the loading dialog and reloads the first page. Setting
     * firstLoading lets a failure show the error image.
     */
    private void selectTag(int tag, TextView tv_tag, TextView... tv_other) {
        for (int i = 0; i < tv_other.length; i++) {
            tv_other[i].setEnabled(true);
            tv_other[i].setTextColor(Color.parseColor("#7d7d7d"));
        }

        tv_tag.setEnabled(false);
        tv_tag.setTextColor(Color.parseColor("#171717"));
        isStar = tag;
        currentTag = tag;
        ((BaseActivity) context).showLoadingDialog();
        firstLoading = true;
        loadData(true);
    }

    /**
     * True until a product response succeeds. Only while it is true does a failed request show the
     * error image, so a failed later page just ends the refresh.
     */
    boolean firstLoading = true;

    private void loadData(final boolean isFirst) {

        // Saved before the cursor is reset so that onErrorResponse can restore it.
        oldMinId = minId;

        if (isFirst) {
            oldMinId = minId;
            minId = "-1";
        } else {

            // A stored cursor of "-1" after a non-first request means the last response gave no
            // further cursor. The load ends with a toast and sends no request.
            if ("-1".equals(minId)) {
                ((MainActivity) context).loadingComplete();
                ptrrv_refresh.onRefreshComplete();
                Toast.makeText(context, "以上是全部内容", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        ProductListManager.getHomeProductList(minId, "", isStar, new ProductListManager.OnGetProductListListener() {
            @Override
            public void getProductListResult(List<Product> list, String minId, String maxId) {
                isScroll = true;

                firstLoading = false;
                ((BaseActivity)context).loadingComplete();
                // Qualified with HomeFragment.this because the parameter isFirst shadows the
                // field.
                HomeFragment.this.isFirst = false;

                if (isError) {
                    iv_errorNet.setVisibility(View.GONE);
                    isError = false;
                }

                // Stores the cursor from the response. The next pull-up sends it, and "-1" ends
                // paging.
                HomeFragment.this.minId = minId;

                notifyList(isFirst, list);


            }
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                isScroll = true;

                ((BaseActivity)context).loadingComplete();
                ptrrv_refresh.onRefreshComplete();
                // Restores the cursor, so a failed reload does not leave minId at "-1" and block
                // pull-up.
                HomeFragment.this.minId = oldMinId;
                if (firstLoading) {
                    loadErrorUI();
                }
            }
        });
    }

    /**
     * Requests products, banner and topics together. Used at startup and when the error image is
     * tapped.
     */
    private void loadFirstData() {

        if (isFirst) {
            ((BaseActivity) context).showLoadingDialog();
        }
        loadData(true);
        loadHead();
        loadHomeTopic();
    }

    /**
     * startPosition is the old size, used as the insert point. For example, with 20 items a
     * refresh returning 10 removes range 0–20 and inserts 10 at 0, while a pull-up returning 10
     * inserts them at 20.
     */
    private void notifyList(boolean isFirst, List<Product> list) {

        ((MainActivity) context).loadingComplete();
        ptrrv_refresh.onRefreshComplete();
        int startPosition = totalList.size();

        if (isFirst) {

            totalList.clear();

            adapter.notifyItemRangeRemoved(0, startPosition);
            startPosition = 0;

        }

        // An empty first page leaves the grid empty with one toast, and an empty later page shows
        // another toast. Only a non-empty page is added.
        if (list.size() == 0 && isFirst) {
            Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();

        } else if (list == null || list.size() == 0) {

            Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();

        } else {

            totalList.addAll(list);

            adapter.notifyItemRangeInserted(startPosition, list.size());
        }
    }

    private void initHeader() {

        header = RecyclerViewHeader.fromXml(context, R.layout.view_banner_home);
        header.attachTo(recyclerView);

        vp_containner = (ViewPager) header.findViewById(R.id.vp_banner_container);
        ll_dotsContainer = (LinearLayout) header.findViewById(R.id.ll_banner_dotsContainer);
        rv_homeTopic = (RecyclerView) header.findViewById(R.id.rv_home_topic);
        tv_homeTopic_more = (TextView) header.findViewById(R.id.tv_homeTopic_more);
        tv_tag_jx = (TextView) header.findViewById(R.id.tv_tag_jx);
        tv_tag_all = (TextView) header.findViewById(R.id.tv_tag_all);

        // Height of the topic strip: one third of the screen width after 8 dp. For a 1080 px
        // screen where dip2px(8) gives 24, that is (1080 − 24) / 3 = 352.
        int topicWidth = (AppCtx.getInstance().getScreenWidth() - ScreenUtils.dip2px(8)) / 3;

        width = AppCtx.getInstance().getScreenWidth();
        initTopicRecyclerView();

        //动态设置banner的高度
        int heightTemp = (int) getResources().getDimension(R.dimen.bannerHeight);
        int widthTemp = (int) getResources().getDimension(R.dimen.bannerWidth);
        // Keeps the banner's aspect ratio from the two dimensions at full screen width.
        // Multiplying first keeps integer precision: 1080 × 300 / 750 = 432.
        height = width * heightTemp / widthTemp;
        vp_containner.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // The header must be tall enough for the banner, the topic strip and 82 dp for the rest of
        // its layout.
        header.setLayoutParams(new FrameLayout.LayoutParams(width, height + topicWidth + ScreenUtils.dip2px(82)));

        headList = new ArrayList<View>();
        // headList is shared with the pager adapter, and RecommendToImage refills it in place.
        headAdapter = new CyclePagerAdapter(headList);
        vp_containner.setAdapter(headAdapter);
    }

    private void initTopicRecyclerView() {
        int topicWidth = (AppCtx.getInstance().getScreenWidth() - ScreenUtils.dip2px(8)) / 3;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppCtx.getInstance().getScreenWidth(), topicWidth);
        rv_homeTopic.setLayoutParams(params);
        rv_homeTopic.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        homeTopicAdapter = new HomeTopicAdapter(context);
        homeTopcList = homeTopicAdapter.getList();
        rv_homeTopic.setAdapter(homeTopicAdapter);

        homeTopicAdapter.setListener(new HomeTopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, HomeTopicListModel item, View view) {
                // Turns the topic model into a Campaign by a Gson round trip. Fields with matching
                // JSON names are copied, and the others keep their defaults.
                StepIntoHelper.toCampaignDetail(context,new Gson().fromJson(new Gson().toJson(item),Campaign.class));
            }
        });

    }

    private void loadHead() {
        ProductListManager.getRecommentProduct(new ProductListManager.OnRecommendListener() {
            @Override
            public void getRecommendResult(List<Recommend> list) {
                // A null result keeps the current banner. An empty list clears the pages and the
                // dots.
                if (list != null) {
                    recommendList = list;
                    RecommendToImage(list, headAdapter);
                    initDots(list.size());
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    private void loadHomeTopic() {
        CampaignManager.getHomeCampaignProductList(new CampaignManager.OnGetHomeCampaignProductListListener() {
            @Override
            public void onGetCampaignProductList(List<HomeTopicListModel> list) {
                // A null or empty result keeps the topics already shown.
                if (list != null&&list.size()!=0) {
                    homeTopcList.clear();
                    homeTopcList.addAll(list);
                    homeTopicAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

    }

    private void initDots(int count) {
        // Dots are rebuilt on every banner response so that their count matches the pages. The
        // margins 10 and 5 are raw pixels, not dp.
        dots = new ImageView[count];
        LinearLayout.LayoutParams params;

        ll_dotsContainer.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(R.drawable.dots);
            params = new LinearLayout.LayoutParams(ScreenUtils.dip2px(7), ScreenUtils.dip2px(7));
            params.setMargins(10, 0, 5, 0);
            dot.setLayoutParams(params);
            dots[i] = dot;
            ll_dotsContainer.addView(dot);
        }
        if (dots.length > 0) {
            // Marks the first page, matching setCurrentItem(0) in RecommendToImage.
            dots[0].setEnabled(false);
        }
    }

    private void selectDots(int position) {

        // Ignores positions past the dot array, which can happen while the dots lag behind the
        // pages.
        if (position < dots.length) {

            for (int i = 0; i < dots.length; i++) {
                dots[i].setEnabled(true);
            }
            dots[position].setEnabled(false);
        }

    }


    /**
     * Builds one cropped ImageView per recommendation, sized to the banner width and height
     * computed in initHeader, then refreshes the pager.
     */
    private void RecommendToImage(final List<Recommend> list, CyclePagerAdapter adapter) {
        headList.clear();
        for (int i = 0; i < list.size(); i++) {

            final Recommend recommend = list.get(i);
            ImageView imageView = new ImageView(context);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(context).load(recommend.getPic()).resize(width, height)
                    .placeholder(R.drawable.faxian_banner_quesheng).error(R.drawable.faxian_banner_quesheng)
                    .centerCrop().into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    StepIntoHelper.toDetail(context, recommend.getUrl(), recommend.getTitle(), recommend.getEntityId(), recommend.getPic(), recommend.getUrl());
                }
            });
            // Taps are left to the pager's touch listener, which handles every entity type.
            imageView.setClickable(false);

            headList.add(imageView);
        }

        adapter.notifyDataSetChanged();
        // Goes back to the first page without animation, so the banner starts at page 0 after each
        // refresh.
        vp_containner.setCurrentItem(0, false);

    }

    private void loadErrorUI() {
        isError = true;
        iv_errorNet.setVisibility(View.VISIBLE);

    }

    //点击tab,切换到本页,并滚动到顶部事件
    public void onEventMainThread(ReturnTopEvent event) {

        // Reacts only to events whose position equals 4.
        if (event.getPosition() == 4) {
            recyclerView.scrollToPosition(0);

            View view = recyclerView.getChildAt(0);

            if (view != null) {
                // Jumps to the top and then scrolls further by the first child's top plus the
                // banner height, the topic height and 60 dp, using the same arithmetic as
                // initHeader.
                int height = AppCtx.getInstance().getScreenWidth() * (int) getResources().getDimension(R.dimen.bannerHeight)
                        / (int) getResources().getDimension(R.dimen.bannerWidth) + (AppCtx.getInstance().getScreenWidth() - ScreenUtils.dip2px(8)) / 3 + ScreenUtils.dip2px(60);
                recyclerView.scrollBy(0, view.getTop() + height);
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Cancels any earlier timer so that repeated resumes never leave two timers advancing the
        // banner.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler == null) {
            handler = new Handler();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Skips the tick while the banner is touched. It also skips when there are
                        // no pages, which keeps the modulo below from dividing by zero.
                        if (isTouch || headList.size() == 0) {
                            return;
                        }

                        int currentItem = vp_containner.getCurrentItem();
                        // Wraps to the start: with 3 pages, item 2 goes to (2 + 1) % 3 = 0.
                        int toItem = (currentItem + 1) % headList.size();
                        vp_containner.setCurrentItem(toItem, true);

                    }
                });
            }
        }, 2000, 2000);

    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops auto-advance while the fragment is not visible. onResume starts a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so ReturnTopEvent does not reach a fragment
        // without a view.
        EventBus.getDefault().unregister(this);
        ImageUtils.bitmapDetach(iv_errorNet);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler = null;
        super.onDestroyView();

    }

}
