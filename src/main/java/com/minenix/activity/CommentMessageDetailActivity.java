/*
 * Shows the comments on one work, given by the opusId extra, in a list that pages both ways and
 * lets the user reply to any of them. loadData fetches by the minId cursor: pull-down restarts
 * from "-1" and pull-up continues. notifyAdapter merges each page into the adapter's list. Tapping
 * an item opens the reply bar and stores the target work and user in the shared comment field,
 * which the send button then posts through ProductManager.sendComment.
 */
package com.minenix.activity;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minenix.R;
import com.minenix.adapter.CommentMessageDetailAdapter;
import com.minenix.base.TitleActivity;
import com.minenix.manager.CommentManager;
import com.minenix.manager.ProductManager;
import com.minenix.manager.UserManager;
import com.minenix.model.Comment;
import com.minenix.utils.media.ImageUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 评论详情界面
 *
 */
public class CommentMessageDetailActivity extends TitleActivity {
	private PullToRefreshListView ptrlv_content;
	private ListView lv_content;
	private ImageView iv_errorNet;
	private LinearLayout ll_commentCon;
	private EditText et_comment;
	private TextView tv_commentSend;
	private TextView tv_forword;

	private CommentMessageDetailAdapter adapter;
	private InputMethodManager inputManager;

	private List<Comment> totalList;

	private long opusId;

	/**
	 * Stays true until the first successful response, so only failures before any data arrives
	 * reveal the error image.
	 */
	private boolean firstLoading = true;
	/**
	 * Cursor for the next page. "-1" starts a fresh load and, once returned by the server, marks
	 * the end.
	 */
	private String minId = "-1";

	/**
	 * Reply draft reused across taps: each item tap overwrites its work id and target user, and
	 * the send button reads them back.
	 */
	private Comment comment;

	/**
	 * Created on the main thread, so runnables posted to it from the timer thread run there.
	 */
	private Handler handler = new Handler();

	@Override
	protected void setContentView() {
		setView(R.layout.activity_comment_message_detail);
	}

	@Override
	protected void findView() {
		ptrlv_content = (PullToRefreshListView) findViewById(R.id.ptrlv_content);
		iv_errorNet = (ImageView) findViewById(R.id.iv_errorNet);
		ll_commentCon = (LinearLayout) findViewById(R.id.ll_commentCon);
		et_comment = (EditText) findViewById(R.id.et_comment);
		tv_commentSend = (TextView) findViewById(R.id.tv_commentSend);
		tv_forword = (TextView) findViewById(R.id.tv_forword);
	}

	@Override
	protected void initView() {
		inputManager = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		ImageUtils.bitmapAttach(this, iv_errorNet, R.drawable.error_net);

		setTitle("评论详情");
		setBack(true);

		lv_content = ptrlv_content.getRefreshableView();

		// BOTH enables pull-down refresh and pull-up paging, routed to loadData(true) and
		// loadData(false).
		ptrlv_content.setMode(Mode.BOTH);

		adapter = new CommentMessageDetailAdapter(this);
		lv_content.setAdapter(adapter);
		totalList = adapter.getList();

	}

	@Override
	protected void initData() {

		opusId = getIntent().getExtras().getLong("opusId");

		showLoadingDialog();

		// 第一次加载数据
		loadData(true);
	}

	@Override
	protected void addListener() {
		iv_errorNet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingDialog();
				loadData(true);
			}
		});

		ptrlv_content.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});

		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 列表带下拉头部，位置需减一
				Comment ocomment = totalList.get(position - 1);

				ll_commentCon.setVisibility(View.VISIBLE);

				et_comment.requestFocus();

				showSoftInput();
				// The reply bar's label names the author of the tapped comment.
				tv_forword.setText("回复 " + ocomment.getFromNickName() + "：");

				if (comment == null) {
					comment = new Comment();
				}

				comment.setOpusId(ocomment.getOpusId());
				comment.setToUserId(ocomment.getFromUserId());

			}
		});

		tv_commentSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = et_comment.getText().toString();

				if (content != null) {
					// Whitespace-only text counts as empty and sends nothing.
					if (content.trim().equals("")) {
						Toast.makeText(CommentMessageDetailActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
					} else {
						showLoadingDialog();

						ProductManager.sendComment(comment.getOpusId(), comment.getToUserId(), content, new ProductManager.OnGetSucceedListener() {

							@Override
							public void onSuccess() {
								loadingComplete();
								Toast.makeText(CommentMessageDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
								hideSoftInput();
								// On success the bar is hidden and the field cleared. The list is
								// not reloaded, so the new reply appears only after a refresh.
								ll_commentCon.setVisibility(View.GONE);

								et_comment.setText("");

							}

							@Override
							public void onFailed() {
								loadingComplete();
								Toast.makeText(CommentMessageDetailActivity.this, "对不起，操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});

					}
				}
			}
		});
	}


	private void loadData(final boolean isFirst) {
		// Pull-up with no further page: no request is made, but the pull indicator still has to be
		// closed.
		if (!isFirst && minId.equals("-1")) {
			Toast.makeText(this, "没有更多内容了", Toast.LENGTH_SHORT).show();
			final Timer timer = new Timer();
			// The close runs once, 300 ms later. The TimerTask runs on the timer's own thread, so
			// it cancels that timer and posts onRefreshComplete to the main-thread handler.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					timer.cancel();
					handler.post(new Runnable() {

						@Override
						public void run() {
							ptrlv_content.onRefreshComplete();
						}
					});
				}
			}, 300);
			return;
		}

		// A fresh load always sends "-1", whatever the stored cursor holds.
		UserManager.getCommentMessageDetailList(isFirst ? "-1" : minId, opusId, new CommentManager.OnGetCommentListListener() {

			@Override
			public void onGetComment(List<Comment> list, String newMinId) {
				firstLoading = false;
				minId = newMinId;
				loadingComplete();
				ptrlv_content.onRefreshComplete();
				iv_errorNet.setVisibility(View.GONE);

				notifyAdapter(isFirst, list);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingComplete();
				ptrlv_content.onRefreshComplete();
				if (firstLoading) {
					iv_errorNet.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void notifyAdapter(boolean isFirst, List<Comment> list) {
		// A fresh load clears the list first. If it also came back empty, the "no data" toast
		// replaces the "no more" one and the method stops.
		if (isFirst) {
			totalList.clear();
			if (list.size() == 0) {
				Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				return;
			}
		}
		if (list.size() == 0) {
			Toast.makeText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
		}
		totalList.addAll(list);
		adapter.notifyDataSetChanged();
	}

	private void hideSoftInput() {
		inputManager.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
	}

	private void showSoftInput() {
		inputManager.showSoftInput(et_comment, 0);
	}

	@Override
	protected void onDestroy() {
		// The error image's bitmap is released before the base class finishes destruction.
		ImageUtils.bitmapDetach(iv_errorNet);
		super.onDestroy();
	}

}
