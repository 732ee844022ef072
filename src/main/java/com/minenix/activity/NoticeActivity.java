package com.minenix.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minenix.R;
import com.minenix.adapter.NoticeAdapter;
import com.minenix.app.AppCtx;
import com.minenix.base.TitleActivity;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.MessageManager;
import com.minenix.model.Campaign;
import com.minenix.model.Notice;
import com.minenix.widget.dialog.AlertDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;

/**
 * Notice list. Pulling down reloads from the start, and stopping a scroll at the bottom loads the
 * next page.
 */
public class NoticeActivity extends TitleActivity {

	private PullToRefreshListView ptrlv_content;
	private ListView lv_content;

	private NoticeAdapter adapter;
	private List<Notice> totalList;

	private AlertDialog dialog;

	/**
	 * "-1" is both the starting cursor and the end-of-data marker returned by the server.
	 */
	private String minId = "-1";

	@Override
	protected void setContentView() {
		setView(R.layout.activity_notice);
	}

	@Override
	protected void findView() {
		ptrlv_content = (PullToRefreshListView) findViewById(R.id.ptrlv_notice_content);
	}

	@Override
	protected void initView() {
		lv_content = ptrlv_content.getRefreshableView();

		setTitle("通知");
		setBack(true);

		dialog = new AlertDialog(this);
		dialog.builder().setTitle("版本信息").setMsg("当前版本:" + AppCtx.getVersion(this).versionName + " 已是最新版本了哦^_^")
		.setNegativeButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	protected void initData() {
		adapter = new NoticeAdapter(this);
		totalList = adapter.getList();
		lv_content.setAdapter(adapter);

		loadData(true);
	}

	@Override
	protected void addListener() {
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtract one for the header row of the pull-to-refresh list.
				Notice notice = totalList.get(position - 1);
				// Type 6 starts an update check, and type 5 opens the campaign carried by the
				// notice.
				if(notice.getType() == 6) {
					// 升级
					showNotCancelDialog();
					// The listener is set before update() so the check reports back here.
					// loadingComplete closes the dialog opened by showNotCancelDialog.
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

						@Override
						public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
							loadingComplete();
							switch (updateStatus) {
							case 1:
								// already the latest version
								showUpdateDialog();
								break;
							}
						}
					});
					UmengUpdateAgent.setUpdateCheckConfig(false);
					UmengUpdateAgent.update(NoticeActivity.this);
				} else if(notice.getType() == 5) {
					Gson gson = new Gson();
					// Writing contentObj out to JSON and reading it back as Campaign turns the
					// loosely typed content into a Campaign. Fields are matched by their JSON
					// names.
					StepIntoHelper.toCampaignDetail(NoticeActivity.this, new Gson().fromJson(gson.toJson(notice.getContentObj()), Campaign.class));
				}
			}
		});

		ptrlv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
		});

		lv_content.setOnScrollListener(new AbsListView.OnScrollListener() {

			boolean isBottom = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This fires each time scrolling stops with the last row visible. Once the cursor
				// is "-1", later triggers only show the toast.
				if(isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					loadData(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen, for example 10 + 5 == 15. A list shorter
				// than the screen is always at the bottom.
				isBottom = ((firstVisibleItem + visibleItemCount) == totalItemCount);
			}
		});
	}

	private void loadData(final boolean isFirst) {
		if(!isFirst) {
			if(minId.equals("-1")) {
				Toast.makeText(NoticeActivity.this, "以上是所有数据", Toast.LENGTH_SHORT).show();
				ptrlv_content.onRefreshComplete();
				return;
			}
		}
		MessageManager.getNotificationList(isFirst ? "-1" : minId, new MessageManager.OnGetNotificationListListener() {

			@Override
			public void getNotificationList(List<Notice> list, String moment) {
				minId = moment;
				notifyAdapter(isFirst, list);
				ptrlv_content.onRefreshComplete();
			}

			@Override
			public void getError() {
				ptrlv_content.onRefreshComplete();
			}
		});
	}
	
	private void notifyAdapter(boolean isFirst, List<Notice> list) {
		if(isFirst) totalList.clear();

		totalList.addAll(list);
		adapter.notifyDataSetChanged();
	}

	private void showUpdateDialog() {
		dialog.show();
		dialog.setCancelable(false);
	}

	@Override
	protected void onDestroy() {
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}
}
