/*
 * Lists one kind of message, chosen by the messageType extra (likes, comments or labels), in a
 * recycler view that pages by page number. setContentView reads the type, and initBaseData fills
 * in the title and endpoint, which initView and every loadData then use. Item taps open the detail
 * screen matching that type. loadData is called from initData, onResume, both pull directions and
 * the error image, and each result goes through notifyAdapter.
 */
package com.minenix.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.adapter.CommonMessageAdapter;
import com.minenix.base.TitleActivity;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.MessageManager;
import com.minenix.model.ProductMessage;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;

import java.util.List;

public class CommonMessageActivity extends TitleActivity {
	/**
	 * Values of the messageType extra; any other value leaves title and url empty.
	 */
	public static final int LIKEMESSAGE = 0;
	public static final int COMMENTMESSAGE = 1;
	public static final int LABELMESSAGE = 2;

	private PullToRefreshRecyclerView ptrrv_content;
	private RecyclerView rv_content;

	private ImageView iv_errorNet;

	private CommonMessageAdapter adapter;

	private List<ProductMessage> messageList;

	private String title = "";

	/**
	 * Next page to request. oldPn holds the value from before a request, so a failure can put it
	 * back.
	 */
	private int pn = 1;
	private int oldPn = 1;
	private boolean firstLoading = true;

	private String url = "";
	private int messageType;

	@Override
	protected void setContentView() {
		setView(R.layout.activity_common_message);
		// The type and the title and url derived from it are set here, and initView's setTitle and
		// the loads read them, so this must come first.
		Bundle bundle = getIntent().getExtras();
		messageType = bundle.getInt("messageType");
		initBaseData();
	}

	@Override
	protected void findView() {
		ptrrv_content = (PullToRefreshRecyclerView) findViewById(R.id.ptrrv_content);
		iv_errorNet = (ImageView) findViewById(R.id.iv_errorNet);
	}

	@Override
	protected void initView() {
		setTitle(title);
		setBack(true);

		ImageUtils.bitmapAttach(this, iv_errorNet, R.drawable.error_net);

		rv_content = ptrrv_content.getRefreshableView();
		rv_content.setLayoutManager(new LinearLayoutManager(this));

		adapter = new CommonMessageAdapter(this, messageType);

		rv_content.setAdapter(adapter);

		ptrrv_content.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	protected void initData() {

		messageList = adapter.getList();

		showLoadingDialog();

		// 第一次加载数据
		loadData(true);

	}

	private void initBaseData() {
		switch (messageType) {
			case LIKEMESSAGE: {
				title = "谁赞过我";
				url = "http://app.appmaker.example/api/message/like";
				break;
			}
			case COMMENTMESSAGE: {
				title = "看看评论";
				url = "http://app.appmaker.example/api/message/comment";
				break;
			}
			case LABELMESSAGE: {
				title = "看看标签";
				url = "http://app.appmaker.example/api/message/label";
				break;
			}

			default:
				break;
		}
	}

	@Override
	protected void addListener() {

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

		adapter.setListener(new CommonMessageAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, ProductMessage message, View view) {
				switch (messageType) {
					case LIKEMESSAGE: {
						StepIntoHelper.toLikeMessageDetail(CommonMessageActivity.this, message.getOpusId());
						break;
					}
					case COMMENTMESSAGE: {
						StepIntoHelper.toCommentMessageDetail(CommonMessageActivity.this, message.getOpusId());
						break;
					}
					case LABELMESSAGE: {
						StepIntoHelper.toLabelManager(CommonMessageActivity.this, message.getOpusId(), message.getLogo(), message.getUrl(), message.getLogo(), message.getName(), message.getDescription(), message.getIsShare(), message.getLabelControl());
						break;
					}
					default:
						break;
				}
			}
		});

		iv_errorNet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingDialog();
				loadData(true);
			}
		});

	}

	private void loadData(final boolean isFirst) {
		oldPn = pn;
		if (isFirst) {
			pn = 1;
		}

		// pn++ sends the current page and advances the counter at once: a fresh load asks for page
		// 1 and leaves pn at 2, then a pull-up asks for page 2 and leaves 3.
		MessageManager.getCommonMessage(pn++, url, new MessageManager.OnGetCommonMessageListener() {
			@Override
			public void getError() {
				loadingComplete();
				ptrrv_content.onRefreshComplete();
				if (firstLoading) {
					iv_errorNet.setVisibility(View.VISIBLE);
				}
				// On failure the counter returns to its value from before the call; for example,
				// it is back at 3 after a failed request for page 3.
				pn = oldPn;
			}

			@Override
			public void getCommonMessage(List<ProductMessage> list) {

				loadingComplete();
				ptrrv_content.onRefreshComplete();
				if (firstLoading) {
					firstLoading = false;
					iv_errorNet.setVisibility(View.GONE);
				}

				// A null list means no more content and leaves the list as it is, while an empty
				// list still passes to notifyAdapter.
				if (list == null) {
					Toast.makeText(CommonMessageActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
				} else {
					notifyAdapter(list, isFirst);
				}
			}
		});

	}

	protected void notifyAdapter(List<ProductMessage> list, boolean isFirst) {

		// An empty first page clears the list without a toast; an empty later page keeps the list
		// and shows the toast.
		if (list.size() == 0 && !isFirst) {
			Toast.makeText(CommonMessageActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
		}

		if (isFirst) {
			messageList.clear();
		}

		messageList.addAll(list);

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every return to the screen reloads from page 1, replacing what was shown.
		loadData(true);
	}

	@Override
	protected void onDestroy() {
		ImageUtils.bitmapDetach(iv_errorNet);
		super.onDestroy();
	}

}
