/*
 * Shows a paged list of users fetched from a search endpoint or a recommendation endpoint, chosen
 * once by the "type" argument: 2 searches, and any other value recommends. onCreateView wires the
 * views, then loadUserList drives each request and rolls the page counter back on failure.
 * notifyAdapter replaces or appends rows in the adapter's own list. Search queries, clears,
 * scroll-to-top and reload requests arrive as main-thread EventBus events while the view exists.
 * Type 0 also shows a follow-all header and broadcasts the first page it loads.
 */
package com.minenix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.activity.SearchUserActivity;
import com.minenix.adapter.SearchUserAdapter;
import com.minenix.base.BaseActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.CancelAttendersSuccessEvent;
import com.minenix.eventbus.ClearUserListEvent;
import com.minenix.eventbus.LoadActionEvent;
import com.minenix.eventbus.ReturnTopEvent;
import com.minenix.eventbus.SearchUserEvent;
import com.minenix.eventbus.SendUserListEvent;
import com.minenix.manager.ProductManager;
import com.minenix.manager.UserManager;
import com.minenix.model.User;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UserListFragment extends BaseFragment {
    private static final int pageSize = 20;
    /*
     * 列表类型
     * 0：推荐关注 2：搜索
     */
    private int type;
    /**
     * pageNumber is the next page to request and is advanced as each request is sent; oldPn keeps
     * the value from before the last request so a failure can restore it.
     */
    private int pageNumber = 1, oldPn;
    /**
     * url is fixed in onCreate from type; content is the current search text and stays null until
     * a SearchUserEvent arrives.
     */
    private String url, content;

    /**
     * True until some request returns users; while true, loads show the blocking loading dialog
     * and failed non-search loads show the retry image.
     */
    private boolean firstLoad = true;
    private PullToRefreshRecyclerView refreshRecycler;
    private RecyclerView recycler;
    private SearchUserAdapter adapter;
    private RelativeLayout followLayout;
    private TextView followAll;
    private ImageView iv_errorNet;
    /**
     * Same list object the adapter renders, so each change made here is followed by
     * notifyDataSetChanged.
     */
    private List<User> users;

    private LinearLayout layoutNoUser;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // A missing "type" key reads as 0, which selects the recommendation list.
        type = getArguments().getInt("type");

        if (type == 2) { // 搜索
            url = "http://app.appserver.example/api/user/search";
        } else { // 推荐用户
            url = "http://app.appserver.example/api/user/recommend";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_user_list, container, false);
        // EventBus throws if the same subscriber registers twice, and this method runs again
        // whenever the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Order matters: initView uses the views found here, and initData needs the recycler
        // prepared by initView.
        findView(view);
        initView();
        initData();
        addListener();
        return view;
    }

    private void findView(View view) {
        refreshRecycler = (PullToRefreshRecyclerView) view.findViewById(R.id.widget_list_user);
        iv_errorNet = (ImageView) view.findViewById(R.id.iv_errorNet);
        followAll = (TextView) view.findViewById(R.id.text_follow_all);
        followLayout = (RelativeLayout) view.findViewById(R.id.layout_top_follow);
        layoutNoUser = (LinearLayout) view.findViewById(R.id.layout_no_user);

        // The follow-all header is shown only for the recommendation list.
        if (type == 0) {
            followLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        ImageUtils.bitmapAttach(context, iv_errorNet, R.drawable.error_net);

        recycler = refreshRecycler.getRefreshableView();
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Disables item animations, so notifyDataSetChanged redraws rows without change
        // animations.
        recycler.setItemAnimator(null);
        if (type == 0) {
            // The recommendation list takes no pull gestures; it is reloaded through events
            // instead.
            refreshRecycler.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            refreshRecycler.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void initData() {
        adapter = new SearchUserAdapter(context);
        users = adapter.getUsers();
        recycler.setAdapter(adapter);

        // The search list stays empty until a SearchUserEvent supplies a query.
        if (type != 2) { // 不是搜索
            loadUserList(true);
        }
    }

    private void addListener() {
        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserList(true);
            }
        });

        followAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins the ids of all loaded users with commas, e.g. ids 5, 7 and 9 give "5,7,9";
                // with no users the string stays empty.
                String userId = "";
                for (int i = 0; i < users.size(); i++) {
                    if (i == users.size() - 1) {
                        userId += users.get(i).getUserId();
                    } else {
                        userId += users.get(i).getUserId() + ",";
                    }
                }
                followUser(userId);
            }
        });

        if (type == 2) {
            // Touching the results hides the keyboard, and returning false lets the recycler still
            // scroll; the cast requires the host to be a SearchUserActivity.
            recycler.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    ((SearchUserActivity) context).hideSoftInput();
                    return false;
                }
            });
        }

        refreshRecycler.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadUserList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // With no search text there is nothing to page, so only the pull spinner is
                // stopped.
                if (type == 2 && (content == null || content.equals(""))) {
                    refreshRecycler.onRefreshComplete();
                } else {
                    loadUserList(false);
                }
            }
        });
    }

    /*
     * 加载用户列表
     */
    private void loadUserList(final boolean isFirst) {
        // Example: with pageNumber 3 a refresh requests page 1 and leaves 2, while a load-more
        // requests page 3 and leaves 4; on error both go back to 3.
        oldPn = pageNumber;
        if (isFirst) {
            pageNumber = 1;
        }

        // Only a load that returns users clears firstLoad, so later pulls rely on the pull spinner
        // alone.
        if (firstLoad) {
            ((BaseActivity) context).showLoadingDialog();
        }

        // Undoes an earlier empty search result, which hid the list.
        refreshRecycler.setVisibility(View.VISIBLE);
        UserManager.getUserList(type, pageNumber++, pageSize, content, url, new UserManager.onGetUserListListener() {
            @Override
            public void onGetUserList(List<User> list) {
                ((BaseActivity) context).loadingComplete();
                refreshRecycler.onRefreshComplete();

                // An empty page leaves firstLoad and the shown rows unchanged, and pageNumber
                // keeps its advanced value.
                if (list.size() == 0) {
                    if (isFirst) {
                        if (type == 2) {
                            layoutNoUser.setVisibility(View.VISIBLE);
                            refreshRecycler.setVisibility(View.GONE);
                        } else
                            Toast.makeText(context, "没有推荐的用户", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "没有更多用户", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    firstLoad = false;
                    iv_errorNet.setVisibility(View.GONE);
                    notifyAdapter(list, isFirst);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ((BaseActivity) context).loadingComplete();
                refreshRecycler.onRefreshComplete();
                pageNumber = oldPn;
                // The retry image appears only if nothing has loaded yet, and never for search,
                // whose empty state is the no-user layout.
                if (firstLoad && type != 2) {
                    iv_errorNet.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void notifyAdapter(List<User> list, boolean isFirst) {
        // A first-page load replaces the rows; any other page appends to them.
        if (isFirst) {
            users.clear();
        }
        users.addAll(list);
        adapter.notifyDataSetChanged();
        sendUserList(isFirst);
    }

    /**
     * 发送推荐用户列表
     */
    private void sendUserList(boolean isFirst) {
        // Only the first page of the recommendation list is broadcast, carrying the current users
        // list.
        if (isFirst && type == 0) {
            SendUserListEvent sendUserListEvent = new SendUserListEvent();
            sendUserListEvent.setUsers(users);
            EventBus.getDefault().post(sendUserListEvent);
        }
    }

    /*
     * 全部加关注
     */
    private void followUser(String userId) {
        ((BaseActivity) context).showLoadingDialog("正在操作...");
        // Sends the joined ids with flag 1 and an empty third argument; on success every loaded
        // user is marked followed locally without a reload.
        UserManager.addAttender(userId, 1, "", new ProductManager.OnGetSucceedListener() {
            @Override
            public void onSuccess() {
                for (int i = 0; i < users.size(); i++) {
                    users.get(i).setIsAttender(1);
                }
                adapter.notifyDataSetChanged();
                ((BaseActivity) context).loadingComplete();
            }

            @Override
            public void onFailed() {
                ((BaseActivity) context).loadingComplete();
                Toast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     * 监听消息：接到消息，根据用户输入的内容搜索
     */
    public void onEventMainThread(SearchUserEvent event) {
        layoutNoUser.setVisibility(View.GONE);
        String info = event.getContent();
        // info must be non-null, since equals is called on it. Repeating the current query reloads
        // only when the list is empty; a new query clears the rows and resets firstLoad so the
        // loading dialog shows again.
        if (info.equals(content)) {
            if (users.size() <= 0) {
                loadUserList(true);
            }
        } else {
            content = info;
            users.clear();
            adapter.notifyDataSetChanged();
            firstLoad = true;
            loadUserList(true);
        }
    }

    /*
     * 监听消息：清空用户列表的数据
     */
    public void onEventMainThread(ClearUserListEvent event) {
        // Only the search list reacts, and the no-user layout is hidden along with the rows.
        if (type == 2) {
            layoutNoUser.setVisibility(View.GONE);
            users.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /*
     * 监听消息：返回顶部
     */
    public void onEventMainThread(ReturnTopEvent event) {
        // Scrolls to the top only for the recommendation list and only when the event position is
        // 8.
        if (type == 0 && event.getPosition() == 8) {
            recycler.scrollToPosition(0);
        }
    }

    /**
     * 监听上拉下拉加载事件
     */
    public void onEventMainThread(LoadActionEvent event) {
        // Reloads the recommendation list from page 1 for user-list or combined load actions.
        if (type == 0 && (event.getType() == LoadActionEvent.LOADUSERLIST || event.getType() == LoadActionEvent.BOTH)) {
            loadUserList(true);
        }

    }

    /**
     * 监听消息：取消关注成功后重新加载
     */
    public void onEventMainThread(CancelAttendersSuccessEvent event) {
        // Fetches the recommendation list again from page 1.
        if (type == 0) {
            loadUserList(true);
        }

    }

    @Override
    public void onDestroyView() {
        // Unregisters along with the view so events stop reaching views that are gone;
        // onCreateView registers again when the view is rebuilt.
        ImageUtils.bitmapDetach(iv_errorNet);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
