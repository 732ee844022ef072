package com.minenix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minenix.R;
import com.minenix.adapter.MessageListAdapter;
import com.minenix.base.TitleActivity;
import com.minenix.eventbus.ChooseToCampaignEvent;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.MessageManager;
import com.minenix.model.MessageCount;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows two fixed rows, team notices then messages related to the user, each with an unread count.
 * Clicks are handled by row position, so the order of the addItem calls matters.
 */
public class MessageActivity extends TitleActivity{

	private ListView lv_list;

	private MessageListAdapter adapter;

	private List<Map<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
	}

	@Override
	protected void setContentView() {
		setView(R.layout.activity_message);
	}

	@Override
	protected void findView() {
		lv_list = (ListView) findViewById(R.id.lv_message_list);
	}

	@Override
	protected void initView() {
		setTitle("消息");
		setBack(true);

		adapter = new MessageListAdapter(this);
		// This is the adapter's own backing list. addItem writes into it directly, so each batch
		// of changes must end with notifyDataSetChanged.
		list = adapter.getList();
		lv_list.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		// Counts passed in the intent extras fill the rows straight away. onResume then reloads
		// them from the server and replaces both rows.
		addItem(R.drawable.xiaoxi_wasai_ic, "哇噻团队", bundle.getInt("noticeNum"));
		addItem(R.drawable.xiaoxi_yuwoxiangguan_ic, "与我相关", bundle.getInt("myActiveNum"));
		adapter.notifyDataSetChanged();
	}

	private void loadData() {
		MessageManager.getMessageCount(new MessageManager.OnGetMessageCountListener() {

			@Override
			public void getMessageCount(MessageCount messageCount) {
				// Clear first, or every resume would append two more rows.
				list.clear();
				addItem(R.drawable.xiaoxi_wasai_ic, "哇噻团队", messageCount.getNewNoticeTimes());
				addItem(R.drawable.xiaoxi_yuwoxiangguan_ic, "与我相关", messageCount.getUserNewMessageNum());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void getError() {
				
			}
		});
	}

	@Override
	protected void addListener() {
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 0 and 1 follow the order of the addItem calls above.
				if(position == 0) {
					StepIntoHelper.toNotice(MessageActivity.this);
				} else if(position == 1) {
					StepIntoHelper.toMessageDetail(MessageActivity.this, 0);
				}
			}
		});
	}

	private void addItem(int id, String content, int count){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("imgId", id);
		map.put("content", content);
		map.put("count", count);
		list.add(map);
	}
	
	/**
	 * Closes this screen whenever a ChooseToCampaignEvent is posted. Registration in onCreate is
	 * guarded so it happens only once.
	 */
	public void onEventMainThread(ChooseToCampaignEvent type) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
