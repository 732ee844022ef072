/*
 * Shows a paged list of followers, either those of the user passed in or, when isMessage is set,
 * the follower-message feed. Pulling down from the top reloads the first page. Stopping a scroll
 * at the bottom asks for the next page, using the cursor minId returned by the last response. "-1"
 * both requests the first page and, when returned, marks that no pages remain. Both load methods
 * end in notifyAdapter, which replaces or extends the adapter's own list. Tapping a row opens that
 * follower's profile.
 */
package com.minenix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minenix.R;
import com.minenix.adapter.FollowerAdapter;
import com.minenix.base.TitleActivity;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.UserManager;
import com.minenix.model.Follower;
import com.minenix.utils.common.FileUtils;

import java.util.List;

/**
 * 粉丝名单
 */
public class FollowerActivity extends TitleActivity {

	private ListView listView;
	private List<Follower> totalList;
	private FollowerAdapter adapter;
	private long userId;
	private boolean isMy;
	private boolean isBottom;
	private String minId = "-1";
	private boolean isMessage;

	private PullToRefreshListView ptrl_refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
	}

	@Override
	protected void setContentView() {
		setView(R.layout.activity_follower);
	}

	@Override
	protected void findView() {
		ptrl_refresh = (PullToRefreshListView) findViewById(R.id.ptrlv_follow_refresh);
	}

	@Override
	protected void initView() {
		setTitle("粉丝名单");
		setBack(true);
		listView = ptrl_refresh.getRefreshableView();
		ptrl_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	protected void initData() {
		// Clears the file cache each time the list opens.
		FileUtils.clearCache(this);
		Bundle bundle = getIntent().getExtras();
		userId = bundle.getLong("userId");
		isMy = bundle.getBoolean("isMy");
		isMessage = bundle.getBoolean("isMessage");

		initListView();
	}

	@Override
	protected void addListener() {
		ptrl_refresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (isMessage) {
							loadFollowerMessageData(true);
						} else {
							loadFollowerData(true);
						}
					}
				});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (isMessage) {
						loadFollowerMessageData(false);
					} else {
						loadFollowerData(false);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last visible row is the last row of the list; it is only acted on
				// once scrolling goes idle.
				isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);

			}
		});

		setOnBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions count one header row ahead of the data, so position 1 maps to
				// totalList index 0.
				Follower follower = totalList.get(position-1);
				StepIntoHelper.toUserInfo(FollowerActivity.this, follower.getFollowerId());
			}
		});
	}

	/**
	 * 初始化listView
	 */
	private void initListView() {
		adapter = new FollowerAdapter(this, isMy);
		// totalList is the adapter's own list, so clearing or appending to it changes the rows
		// once the adapter is notified.
		totalList = adapter.getList();
		listView.setAdapter(adapter);
		if (isMessage) {
			loadFollowerMessageData(true);
		} else {
			loadFollowerData(true);
		}
	}

	/**
	 * 加载粉丝数据
	 */
	private void loadFollowerData(final boolean isFirst) {
		// Before any successful response minId is still "-1", so reaching the bottom early also
		// reports that there is nothing more. A refresh sends "-1" without resetting minId; minId
		// is only replaced by a successful response.
		if (!isFirst && minId.equals("-1")) {
			Toast.makeText(this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			ptrl_refresh.onRefreshComplete();
			return;
		}
		showLoadingDialog();
		UserManager.getFollowerList(userId, isFirst ? "-1" : minId,
				new UserManager.OnGetFollowerListListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 加载数据失败
						loadingComplete();
						ptrl_refresh.onRefreshComplete();
						Toast.makeText(FollowerActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void OnGetFollowerList(List<Follower> list, String id) {
						// Stores the returned cursor before updating rows; a failed request leaves
						// the previous cursor in place.
						minId = id;
						notifyAdapter(isFirst, list);
					}
				});
	}

	/**
	 * 加载粉丝消息数据
	 */
	private void loadFollowerMessageData(final boolean isFirst) {
		// Same paging rules as loadFollowerData, but the message feed is requested without a
		// userId.
		if (!isFirst && minId.equals("-1")) {
			Toast.makeText(this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			ptrl_refresh.onRefreshComplete();
			return;
		}
		showLoadingDialog();

		UserManager.getFollowerMessageList(isFirst ? "-1" : minId,
				new UserManager.OnGetFollowerListListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 加载数据失败
						loadingComplete();
						ptrl_refresh.onRefreshComplete();
						Toast.makeText(FollowerActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void OnGetFollowerList(List<Follower> list, String id) {
						minId = id;
						notifyAdapter(isFirst, list);
					}
				});
	}

	/**
	 * 刷新适配器
	 * 
	 * @param isFirst
	 *            是否首次加载 list 请求的数据集合
	 */
	private void notifyAdapter(boolean isFirst, List<Follower> list) {
		// 加载数据成功
		loadingComplete();
		ptrl_refresh.onRefreshComplete();
		// An empty first page clears stale rows; an empty later page keeps existing rows. Both
		// show the "no more content" toast.
		if (list.size() == 0) {
			if (isFirst) {
				totalList.clear();
				adapter.notifyDataSetChanged();
			}
			Toast.makeText(this, "没有更多内容了", Toast.LENGTH_SHORT).show();
		} else {
			if (isFirst) {
				totalList.clear();
			}
			totalList.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}
}
