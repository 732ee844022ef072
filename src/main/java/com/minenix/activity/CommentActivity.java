/*
 * Shows a pull-to-refresh list of comments for one user or, when the isMessage extra is set, the
 * current user's comment messages, paged by a minId cursor. initData reads the extras, and
 * initListView attaches the adapter and starts the first load. Pulling down or tapping the error
 * image reloads from the start, and stopping a scroll at the bottom asks for the next page. Both
 * loaders share minId, and each successful response goes through notifyAdapter, while a failure
 * only ends the indicators.
 */
package com.minenix.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minenix.R;
import com.minenix.adapter.UserCommentAdapter;
import com.minenix.base.TitleActivity;
import com.minenix.manager.CommentManager;
import com.minenix.manager.UserManager;
import com.minenix.model.Comment;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentActivity extends TitleActivity {
	private PullToRefreshListView refresh;
	private ListView listView;
	private ImageView iv_errorNet;

	/**
	 * Set by onScroll whenever the last item is on screen, and read when scrolling stops to decide
	 * whether to fetch the next page.
	 */
	private boolean isBottom;

	/**
	 * Paging cursor: "-1" before the first load, then whatever the server returns with each page.
	 * A returned "-1" means there is no further page, so later loads stop at the guard in the
	 * loaders.
	 */
	private String minId = "-1";

	private UserCommentAdapter adapter;
	/**
	 * Taken from the adapter once; loads clear and extend it in place and then call
	 * notifyDataSetChanged on the adapter.
	 */
	private List<Comment> totalList;

	private long userId;
	/**
	 * Chooses which loader each trigger on this screen calls, and whether the right title button
	 * is shown.
	 */
	private boolean isMessage;

	@Override
	protected void setContentView() {
		setView(R.layout.activity_comment);
	}

	@Override
	protected void findView() {
		refresh = (PullToRefreshListView) findViewById(R.id.ptrlv_comment_refresh);
		iv_errorNet = (ImageView) findViewById(R.id.iv_errorNet);
	}

	@Override
	protected void initView() {
		Picasso.with(this).load(R.drawable.error_net).into(iv_errorNet);
		setTitle("看看评论");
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
		iv_errorNet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMessage) {
					loadCommentMessageData(true);
				} else {
					loadCommentData(true);
				}
			}
		});

		setOnBackClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refresh.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isMessage) {
					loadCommentMessageData(true);
				} else {
					loadCommentData(true);
				}
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fetch more only once scrolling has come to rest at the bottom, not on every
				// scroll frame.
				if (isBottom && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (isMessage) {
						loadCommentMessageData(false);
					} else {
						loadCommentData(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the visible range ends at the last item; for example, first visible
				// item 5 with 5 visible out of 10 gives 5 + 5 == 10.
				isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		if (isMessage) {
			setRightText("清空");
			setRightTextColor(Color.WHITE);
			setOnRightClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

	}

	private void initListView() {
		refresh.setMode(Mode.PULL_FROM_START);
		adapter = new UserCommentAdapter(this);
		listView.setAdapter(adapter);
		totalList = adapter.getList();

		if (isMessage) {
			loadCommentMessageData(true);
		} else {
			loadCommentData(true);
		}
	}

	/**
	 * With isFirst the cursor restarts at "-1". Otherwise the current cursor is sent, and a cursor
	 * already back at "-1" means the last page was reached, so the pull indicator is closed
	 * without a request.
	 */
	private void loadCommentData(final boolean isFirst) {
		if (isFirst) {
			minId = "-1";
		} else if (minId.equals("-1")) {
			Toast.makeText(this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			refresh.onRefreshComplete();
			return;
		}

		showLoadingDialog();

		UserManager.getUserComment(userId, minId, new CommentManager.OnGetCommentListListener() {

			@Override
			public void onGetComment(List<Comment> list, String minId) {
				// Store the server's cursor before notifyAdapter, so the next bottom scroll sends
				// it.
				CommentActivity.this.minId = minId;

				hideErrorNet();
				notifyAdapter(isFirst, list);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingComplete();
				refresh.onRefreshComplete();
				// Only a failed first load swaps the list for the error image.
				if (isFirst) {
					showErrorNet();
				}
			}
		});

	}

	/**
	 * Same cursor rules as loadCommentData, but it asks for the message list and sends no user id.
	 */
	private void loadCommentMessageData(final boolean isFirst) {
		if (isFirst) {
			minId = "-1";
		} else if (minId.equals("-1")) {
			Toast.makeText(this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			refresh.onRefreshComplete();
			return;
		}

		showLoadingDialog();

		UserManager.getUserCommentMessage(minId, new CommentManager.OnGetCommentListListener() {

			@Override
			public void onGetComment(List<Comment> list, String minId) {
				CommentActivity.this.minId = minId;

				hideErrorNet();
				notifyAdapter(isFirst, list);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingComplete();
				refresh.onRefreshComplete();
				if (isFirst) {
					showErrorNet();
				}
			}
		});
	}

	/**
	 * Loading and refresh indicators end on every response. An empty page shows a toast, and on a
	 * first load it also empties the list.
	 */
	private void notifyAdapter(boolean isFirst, List<Comment> list) {
		loadingComplete();
		refresh.onRefreshComplete();

		if (list.size() == 0) {
			if (isFirst) {
				// A refresh that returns nothing still empties the old list, so stale comments are
				// not kept.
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
		// INVISIBLE keeps the list's space in the layout, while hideErrorNet uses GONE for the
		// image.
		iv_errorNet.setVisibility(View.VISIBLE);
		refresh.setVisibility(View.INVISIBLE);
	}

	private void hideErrorNet() {
		iv_errorNet.setVisibility(View.GONE);
		refresh.setVisibility(View.VISIBLE);
	}

}
