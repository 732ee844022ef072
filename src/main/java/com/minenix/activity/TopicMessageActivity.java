/*
 * Lists messages for the topics the user has joined, paged by a page number pn that starts at 1.
 * onResume, pull-down and the error image reload page 1, pull-up requests the next page, and a
 * failed request restores the previous page number. Tapping a message marks it read if it is
 * flagged, then opens a screen chosen by its jumpTo value. An empty first page shows a panel whose
 * link returns to the main screen and posts an event.
 */
package com.minenix.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.adapter.TopicMessageAdapter;
import com.minenix.base.TitleActivity;
import com.minenix.eventbus.ChooseToCampaignEvent;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.MessageManager;
import com.minenix.manager.ProductManager;
import com.minenix.model.Campaign;
import com.minenix.model.TopicMessage;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * description:专题消息(专题动态)
 */
public class TopicMessageActivity extends TitleActivity {
	private PullToRefreshRecyclerView ptrrv_content;
	private RecyclerView rv_content;
	private ImageView iv_errorNet;
	/**
	 * Next page to request; loadData sends it and then increments it.
	 */
	private int pn = 1;
	/**
	 * True until the first successful reply; only then can an error show the full-screen error
	 * image.
	 */
	private boolean firstLoading = true;
	private TopicMessageAdapter adapter;
	private List<TopicMessage> messageList;
	private LinearLayout ll_noTopicMessageCon;
	private TextView tv_lookOtherCampaign;
	private int oldPn = pn;

	@Override
	protected void setContentView() {
		setView(R.layout.activity_topic_message);
	}

	@Override
	protected void findView() {
		ptrrv_content = (PullToRefreshRecyclerView) findViewById(R.id.ptrrv_content);
		iv_errorNet = (ImageView) findViewById(R.id.iv_errorNet);
		ll_noTopicMessageCon = (LinearLayout) findViewById(R.id.ll_noTopicMessageCon);
		tv_lookOtherCampaign = (TextView) findViewById(R.id.tv_lookOtherCampaign);
	}

	@Override
	protected void initView() {
		setTitle("我参与的话题");
		setBack(true);
		ImageUtils.bitmapAttach(this, iv_errorNet, R.drawable.error_net);
		rv_content = ptrrv_content.getRefreshableView();
		rv_content.setLayoutManager(new LinearLayoutManager(this));
		adapter = new TopicMessageAdapter(this);
		rv_content.setAdapter(adapter);
		ptrrv_content.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	protected void initData() {
		// notifyAdapter edits this list and then calls notifyDataSetChanged.
		messageList = adapter.getList();
		showLoadingDialog();
		loadData(true);
	}

	@Override
	protected void addListener() {
		ptrrv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<RecyclerView> refreshView) {
						loadData(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<RecyclerView> refreshView) {
						loadData(false);
					}
				});
		adapter.setListener(new TopicMessageAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position, TopicMessage message,View view) {
				//是否是要先调用已读信息
				if(message.getShowRed() == 1){
					// The read request's result is ignored, and navigation goes ahead without
					// waiting for it.
					MessageManager.readMessage(message.getId(), new ProductManager.OnGetSucceedListener() {
						
						@Override
						public void onSuccess() {
							
						}
						
						@Override
						public void onFailed() {
							
						}
					});
				}
				// jumpTo 2 opens the ranking list and 3 opens the campaign example. Any other
				// value opens the campaign detail, built from the activity id with type 0.
				if(message.getJumpTo() == 2){
					StepIntoHelper.toRankingList(TopicMessageActivity.this, message.getActivityId(), message.getClickUrl(), null);
				}else if(message.getJumpTo() == 3){
					StepIntoHelper.toCampaignExample(TopicMessageActivity.this,message.getClickUrl(), message.getShareTitle(), message.getShareLogo());
				}else{
					Campaign campaign = new Campaign();
					campaign.setId(message.getActivityId());
					campaign.setType(0);
					StepIntoHelper.toCampaignDetail(TopicMessageActivity.this, campaign);
				}
			}
		});
		iv_errorNet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLoadingDialog();
				loadData(true);
			}
		});
		tv_lookOtherCampaign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the main screen first, then posts the event asking it to switch to
				// campaigns.
				StepIntoHelper.toMain(TopicMessageActivity.this, false);
				EventBus.getDefault().post(new ChooseToCampaignEvent());
			}
		});
	}

	/**
	 * description:请求数据
	 */
	private void loadData(final boolean isFrist) {
		// Saves pn, then resets it to 1 on a refresh. pn++ sends the current value and then
		// advances it: a first load sends 1 and leaves 2, and a pull-up then sends 2 and leaves 3.
		oldPn = pn;
		if (isFrist) {
			pn = 1;
		}
		MessageManager.getTopicMessage(pn++, new MessageManager.OnGetTopicMessageListener() {

					@Override
					public void onGetTopicMessage(List<TopicMessage> list) {
						loadingComplete();
						ptrrv_content.onRefreshComplete();
						if (firstLoading) {
							firstLoading = false;
							iv_errorNet.setVisibility(View.GONE);
						}
						// A null list means no more pages, so nothing is added and only a toast is
						// shown.
						if(list == null){
							Toast.makeText(TopicMessageActivity.this, "没有更多内容了", Toast.LENGTH_SHORT).show();
						}else{
							notifyAdapter(list, isFrist);
						}
					}

					@Override
					public void getError() {
						loadingComplete();
						ptrrv_content.onRefreshComplete();
						if (firstLoading) {
							iv_errorNet.setVisibility(View.VISIBLE);
						}
						// For example, a pull-up with pn at 3 sends 3 and leaves 4; on error pn
						// goes back to 3, so the same page is retried.
						pn = oldPn;
					}
				});
	}

	protected void notifyAdapter(List<TopicMessage> list, boolean isFrist) {
		// An empty first page shows the no-topic view and empties the current list.
		if(isFrist && list.size() == 0 ){
			ll_noTopicMessageCon.setVisibility(View.VISIBLE);
			messageList.clear();
			adapter.notifyDataSetChanged();
		}else {
			// A non-empty first page hides the panel and replaces the list; later pages are
			// appended, and an empty later page adds nothing.
			if (isFrist) {
				ll_noTopicMessageCon.setVisibility(View.GONE);
				messageList.clear();
			}
			messageList.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 each time the activity comes back to the foreground, for example
		// after opening a message.
		loadData(true);
	}

	@Override
	protected void onDestroy() {
		// Releases the bitmap from the bitmapAttach call in initView before the superclass
		// teardown.
		ImageUtils.bitmapDetach(iv_errorNet);
		super.onDestroy();
	}
}
