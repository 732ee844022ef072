/*
 * Shows a topic's products in a two-column grid under a header built from intent extras: a
 * background image, a small logo and a name. Pages are fetched through MarkManager using a string
 * cursor, minId. The value "-1" requests the first page, and each reply supplies the cursor for
 * the next page. Pull-down reloads from the start, pull-up appends the next page, and a failed
 * request puts the previous cursor back. The product list lives in the adapter's list, which
 * notifyAdapter edits in place before notifying the adapter.
 */
package com.minenix.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.adapter.TopicDetailAdapter;
import com.minenix.app.AppCtx;
import com.minenix.base.TitleActivity;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.MarkManager;
import com.minenix.model.Product;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;
import com.minenix.widget.RecyclerViewHeader;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * description:专题详情页
 */
public class TopicDetailActivity extends TitleActivity {
	private PullToRefreshRecyclerView ptrrv_content;
	private RecyclerView rv_content;
	private ImageView iv_errorNet;
	private long topicId;
	private List<Product> totalList;
	/**
	 * Cursor for the next request. After a reply, "-1" means there are no more pages, so pull-up
	 * stops without making a request.
	 */
	private String minId = "-1";
	/**
	 * Holds the cursor from before each request, so that an error can restore it.
	 */
	private String oldMinId;
	/**
	 * Stays true until the first successful load; only while it is true does an error show the
	 * full-screen error image.
	 */
	private boolean firstLoading = true;
	private TopicDetailAdapter adapter;
	private String bgUrl, minLogoUrl,logoName;
	private RecyclerViewHeader header;
	private ImageView iv_bg, iv_minLogo,iv_back;
	private TextView tv_logoName;

	@Override
	protected void setContentView() {
		setView(R.layout.activity_topic_detail);
	}

	@Override
	protected void findView() {
		ptrrv_content = (PullToRefreshRecyclerView) findViewById(R.id.ptrrv_topicDetail_refresh);
		iv_errorNet = (ImageView) findViewById(R.id.iv_topicDetail_errorNet);
	}

	@Override
	protected void initView() {
		rv_content = ptrrv_content.getRefreshableView();
		rv_content.setLayoutManager(new GridLayoutManager(this, 2));
		ImageUtils.bitmapAttach(this, iv_errorNet, R.drawable.error_net);
		// BOTH turns on pull-down refresh and pull-up loading of more items.
		ptrrv_content.setMode(PullToRefreshBase.Mode.BOTH);
		// The title bar is hidden; the header supplies its own back button.
		setTitleVisible(false);
		// initData later uses rv_content and the header views created here, so this must run
		// first.
		initHeader();
	}

	@Override
	protected void initData() {
		topicId = getIntent().getExtras().getLong("topicId");
		bgUrl = getIntent().getExtras().getString("bgUrl");
		minLogoUrl = getIntent().getExtras().getString("minLogoUrl");
		logoName  = getIntent().getExtras().getString("logoName");
		adapter = new TopicDetailAdapter(this);
		// notifyAdapter clears and fills this list, then calls notifyDataSetChanged on the
		// adapter.
		totalList = adapter.getList();
		rv_content.setAdapter(adapter);
		showLoadingDialog();
		loadHeadData();
		loadData(true);
	}

	@Override
	protected void addListener() {
		iv_errorNet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoadingDialog();
				loadHeadData();
				loadData(true);
			}
		});
		ptrrv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<RecyclerView> refreshView) {
				loadData(false);
			}
		});
		adapter.setListener(new TopicDetailAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position, Product info,View view) {
				StepIntoHelper.toDetail(TopicDetailActivity.this, info.getUrl(), info.getName(), info.getId() , 
						info.getLogoUrl(), info.getUrl(), false);
				// The browse count is raised locally and only that one cell is redrawn, with no
				// refetch.
				info.setBrowseTimes(info.getBrowseTimes() + 1);
				adapter.notifyItemChanged(position);
			}
		});
	}

	private void loadData(final boolean isFirst) {
		// Saved before any change, so the error callback can undo both the reset and the cursor
		// update.
		oldMinId = minId;
		// A refresh always starts over from "-1". A pull-up while the cursor is "-1" ends the
		// refresh animation, shows a toast and sends no request.
		if (isFirst) {
			minId = "-1";
		} else if ("-1".equals(minId)) {
			ptrrv_content.onRefreshComplete();
			Toast.makeText(this, "以上是所有内容", Toast.LENGTH_SHORT).show();
			return;
		}
		MarkManager.getMarkDetailList(minId, topicId, new MarkManager.OnGetMarkDetailListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Restoring the cursor means the next pull repeats the page that failed.
				minId = oldMinId;
				loadingComplete();
				ptrrv_content.onRefreshComplete();
				loadErrorUI();
			}
			
			@Override
			public void getMarkDetailList(List<Product> list, String minid) {
				iv_errorNet.setVisibility(View.GONE);
				ptrrv_content.onRefreshComplete();
				firstLoading = false;
				loadingComplete();
				// The server's cursor is what the next pull-up sends.
				minId = minid;
				notifyAdapter(list, isFirst);
			}
		});
	}

	private void notifyAdapter(List<Product> list, boolean isFirst) {
		// A refresh replaces the items; a pull-up appends to them.
		if (isFirst) {
			totalList.clear();
		}
		totalList.addAll(list);
		adapter.notifyDataSetChanged();
	}

	private void loadErrorUI() {
		// After the first successful load, a failure leaves the items already shown in place.
		if (firstLoading) {
			iv_errorNet.setVisibility(View.VISIBLE);
		}
	}
	
	private void initHeader(){
		header = RecyclerViewHeader.fromXml(this, R.layout.view_topic_detail_head);
		header.attachTo(rv_content);
		int width = AppCtx.getInstance().getScreenWidth();
		int tempWidth = getResources().getDimensionPixelOffset(R.dimen.topic_detail_bg_temWidth);
		int tempHeight = getResources().getDimensionPixelOffset(R.dimen.topic_detail_bg_temHeight);
		// Scales the height to keep the ratio of the two dimens. For example, a width of 1080 with
		// 360 by 200 gives 1080*200/360 = 600. Multiplying first keeps integer division from
		// truncating the ratio.
		int height = width * tempHeight/tempWidth;
		header.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		iv_bg = (ImageView) header.findViewById(R.id.iv_head_topicDetail_headBg);
		iv_minLogo = (ImageView) header.findViewById(R.id.iv_head_topicDetail_minLogo);
		tv_logoName = (TextView) header.findViewById(R.id.tv_head_topicDetail_logoName);
		iv_back = (ImageView) header.findViewById(R.id.iv_head_topicDetail_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_bg.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
	}
	
	private void loadHeadData(){
		tv_logoName.setText(logoName);
		// Both images are scaled to 200 by 200; the background uses centerInside and keeps its
		// aspect ratio.
		Picasso.with(this).load(bgUrl).resize(200, 200).centerInside().into(iv_bg);
		Picasso.with(this).load(minLogoUrl).resize(200, 200).into(iv_minLogo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bitmapAttach call in initView.
		ImageUtils.bitmapDetach(iv_errorNet);
	}
}
