package com.minenix.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minenix.R;
import com.minenix.adapter.MessageDetailAdapter;
import com.minenix.base.TitleActivity;
import com.minenix.manager.MessageManager;
import com.minenix.manager.ProductManager;
import com.minenix.model.Comment;
import com.minenix.model.TypeMessage;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Paged list of messages related to the user. Tapping a type 3 message opens a reply box aimed at
 * that comment's author.
 */
public class MessageDetailActivity extends TitleActivity {

	private PullToRefreshListView ptrlv_content;
	private ListView lv_content;
	private LinearLayout ll_commentCon;

	private EditText et_comment;
	private TextView tv_commentSend, tv_forword;

	private String minId = "-1";

	private MessageDetailAdapter adapter;

	private List<TypeMessage> totalList;

	private Comment comment;

	private InputMethodManager inputManager;

	private Handler handler = new Handler();

	@Override
	protected void setContentView() {
		setView(R.layout.activity_message_detail);
	}

	@Override
	protected void findView() {
		ptrlv_content = (PullToRefreshListView) findViewById(R.id.ptrlv_followermessage_content);
		ll_commentCon = (LinearLayout) findViewById(R.id.ll_commentCon);
		et_comment = (EditText) findViewById(R.id.et_comment);
		tv_commentSend = (TextView) findViewById(R.id.tv_commentSend);
		tv_forword = (TextView) findViewById(R.id.tv_forword);
	}

	@Override
	protected void initView() {
		inputManager = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		lv_content = ptrlv_content.getRefreshableView();
		ptrlv_content.setMode(PullToRefreshBase.Mode.BOTH);

		adapter = new MessageDetailAdapter(this);
		totalList = adapter.getList();	
		lv_content.setAdapter(adapter);

		setBack(true);
		setOwnTitleColor(Color.WHITE);
		setRightTextColor(Color.WHITE);
	}

	@Override
	protected void initData() {
		setTitle("与我相关");

		loadData(true);
	}

	/**
	 * minId is the paging cursor, and "-1" has two meanings. With isFirst, "-1" is sent and the
	 * list is replaced; the cursor only changes when a reply arrives. Otherwise "-1" means the
	 * last reply returned no further page. For example, a first load returns moment "88", and the
	 * next pull-up sends "88". If a reply returns "-1", later pull-ups stop here.
	 */
	private void loadData(final boolean isFirst) {
		if(!isFirst) {
			if(minId.equals("-1")) {
				Toast.makeText(MessageDetailActivity.this, "以上是所有数据", Toast.LENGTH_SHORT).show();

				// finish the refresh a moment later, on the main thread
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ptrlv_content.onRefreshComplete();
					}
				}, 50);
				
				// No request is made, so the cursor stays at "-1".
				return;
			}
		}
		MessageManager.getMessageList(isFirst ? "-1" : minId, new MessageManager.OnGetMessageListListener() {

			@Override
			public void getMessageList(List<TypeMessage> list, String moment) {
				// The spinner is stopped on both success and error, so it never stays visible.
				ptrlv_content.onRefreshComplete();
				minId = moment;
				notifyAdapter(isFirst, list);
			}

			@Override
			public void getError() {
				ptrlv_content.onRefreshComplete();
			}
		});
	}

	@Override
	protected void addListener() {
		ptrlv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});

		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Subtract one because the pull-to-refresh list puts its header row ahead of the
				// data.
				TypeMessage message = totalList.get(position - 1);
				if(message.getType() == 3) {
					ll_commentCon.setVisibility(View.VISIBLE);
					et_comment.requestFocus();
					showSoftInput();
					// For type 3, the cast assumes contentObj holds a Comment.
					Comment oComment = (Comment) message.getContentObj();
					tv_forword.setText("回复 " + oComment.getFromNickName() + "：");

					// A single Comment is reused across taps. Only the opus id and the target user
					// are overwritten, and the send button reads them.
					if(comment == null) comment = new Comment();
					comment.setOpusId(oComment.getOpusId());
					comment.setToUserId(oComment.getFromUserId());
				} else {
					hideSoftInput();
					ll_commentCon.setVisibility(View.GONE);
				}
			}
		});

		tv_commentSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = et_comment.getText().toString();
				if(content != null) {
					if(content.trim().equals("")) {
						Toast.makeText(MessageDetailActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
					} else {
						showLoadingDialog();
						// Sends to the opus and user of the most recently tapped type 3 message.
						ProductManager.sendComment(comment.getOpusId(), comment.getToUserId(), content, new ProductManager.OnGetSucceedListener() {

							@Override
							public void onSuccess() {
								loadingComplete();
								Toast.makeText(MessageDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
								hideSoftInput();
								ll_commentCon.setVisibility(View.GONE);
								// The text is cleared only on success. After a failure it stays in
								// the box so the reply can be retried.
								et_comment.setText("");
							}

							@Override
							public void onFailed() {
								loadingComplete();
								Toast.makeText(MessageDetailActivity.this, "对不起，操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		});
	}

	private void notifyAdapter(boolean isFirst, List<TypeMessage> list) {
		// A pull-down replaces the list and a pull-up appends to it.
		if(isFirst) totalList.clear();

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
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
}
