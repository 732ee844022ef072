/*
 * Lists the users who gave likes, either for the given user or, when isMessage is set, the
 * like-message feed, in a pull-to-refresh list. Paging works through the cursor minId: "-1"
 * requests the first page, and when it is returned it ends paging. If the first page fails, the
 * list is swapped for an error image that retries on tap, and any later success brings the list
 * back. Both load methods end in notifyAdapter, which replaces or extends the adapter's own list.
 */
package com.minenix.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minenix.R;
import com.minenix.adapter.LikeAdapter;
import com.minenix.base.TitleActivity;
import com.minenix.manager.UserManager;
import com.minenix.model.LikeUser;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 点赞列表
 */
public class LikeActivity extends TitleActivity {

	private ListView listView;
	private List<LikeUser> totalList;
	private LikeAdapter adapter;
	private long userId;
	private boolean isBottom;
	private String minId = "-1";
	private boolean isMessage;

	private PullToRefreshListView refresh;
	private ImageView iv_errorNet;

	@Override
	protected void setContentView() {
		setView(R.layout.activity_like);
	}

	@Override
	protected void findView() {
		refresh = (PullToRefreshListView) findViewById(R.id.ptrlv_like_refresh);
		iv_errorNet = (ImageView) findViewById(R.id.iv_errorNet);
	}

	@Override
	protected void initView() {
		// Picasso loads the error image up front so it is ready when a first-page load fails.
		Picasso.with(this).load(R.drawable.error_net).into(iv_errorNet);
		setTitle("点赞列表");
		setBack(true);
		listView = refresh.getRefreshableView();
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		userId = bundle.getLong("userId");
		isMessage = bundle.getBoolean("isMessage");

		initListView();
	}

	@Override
	protected void addListener() {
		// 错误页面
		iv_errorNet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMessage) {
					loadLikeMessageData(true);
				} else {
					loadLikeData(true);
				}
			}
		});

		setOnBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isMessage) {
					loadLikeMessageData(true);
				} else {
					loadLikeData(true);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (isMessage) {
						loadLikeMessageData(false);
					} else {
						loadLikeData(false);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last visible row is the last row of the list; paging only starts
				// when scrolling goes idle there.
				isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		if (isMessage) {
			setRightText("清空");
			setRightTextColor(Color.WHITE);
			setOnRightClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * 初始化listView
	 */
	private void initListView() {
		// Only pulling from the top is enabled; later pages come solely from the scroll-idle
		// listener.
		refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new LikeAdapter(this);
		listView.setAdapter(adapter);
		// totalList is the adapter's own list, so notifyAdapter edits the rows shown in place.
		totalList = adapter.getList();
		if (isMessage) {
			loadLikeMessageData(true);
		} else {
			loadLikeData(true);
		}
	}

	/**
	 * 加载点赞数据
	 */
	private void loadLikeData(final boolean isFirst) {
		// A first load resets minId to "-1", so a refresh after reaching the end restarts paging
		// from the top. A next-page call with "-1" stops with a toast instead.
		if (isFirst) {
			minId = "-1";
		} else if (minId.equals("-1")) {
			Toast.makeText(this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			refresh.onRefreshComplete();
			return;
		}
		showLoadingDialog();
		UserManager.getLikeList(userId, minId, new UserManager.OnGetLikeListListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// 网络异常
				loadingComplete();
				refresh.onRefreshComplete();
				// Only a failed first page shows the error image; a failed later page keeps the
				// current rows and cursor.
				if (isFirst) {
					showErrorNet();
				}
			}

			@Override
			public void OnGetLikeList(List<LikeUser> list, String id) {
				minId = id;
				// Any successful response hides the error image, which restores the list after a
				// tap-to-retry.
				hideErrorNet();
				notifyAdapter(isFirst, list);
			}
		});
	}

	/**
	 * 加载点赞消息数据
	 */
	private void loadLikeMessageData(final boolean isFirst) {
		// Same cursor rules as loadLikeData, but the message feed is requested without a userId.
		if (isFirst) {
			minId = "-1";
		} else if (minId.equals("-1")) {
			Toast.makeText(this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			refresh.onRefreshComplete();
			return;
		}
		showLoadingDialog();

		UserManager.getLikeMessageList(minId, new UserManager.OnGetLikeListListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// 网络异常
				loadingComplete();
				refresh.onRefreshComplete();
				if (isFirst) {
					showErrorNet();
				}
			}

			@Override
			public void OnGetLikeList(List<LikeUser> list, String id) {
				minId = id;
				hideErrorNet();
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
	private void notifyAdapter(boolean isFirst, List<LikeUser> list) {
		// 加载数据成功
		loadingComplete();
		refresh.onRefreshComplete();
		// An empty first page clears old rows; an empty later page leaves rows as they are. Both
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

	private void showErrorNet() {
		iv_errorNet.setVisibility(View.VISIBLE);
		// The list becomes INVISIBLE rather than GONE, while hideErrorNet sets the error image to
		// GONE.
		refresh.setVisibility(View.INVISIBLE);
	}

	private void hideErrorNet() {
		iv_errorNet.setVisibility(View.GONE);
		refresh.setVisibility(View.VISIBLE);
	}

}
