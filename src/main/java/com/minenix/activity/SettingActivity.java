/*
 * Presents the personal settings screen: a SettingAdapter-backed list whose item positions choose
 * an action, plus an exit button that logs the user out after confirmation. Position 1 opens the
 * personal page, 3 the suggestion page and 5 the about page. Position 4 runs an Umeng update
 * check, and other positions do nothing. The update check registers a static Umeng listener, which
 * onDestroy removes again. Logging out clears the stored login data and the login fields kept on
 * DeviceHelper, then goes to the main page.
 */
package com.minenix.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.minenix.R;
import com.minenix.adapter.SettingAdapter;
import com.minenix.app.AppCtx;
import com.minenix.base.TitleActivity;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.utils.common.ClickUtils;
import com.minenix.widget.dialog.AlertDialog;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends TitleActivity {

	private FeedbackAgent agent;
	private ListView mListView;
	private Button exit;

	@Override
	protected void setContentView() {
		setView(R.layout.activity_setting);
	}

	@Override
	protected void findView() {
		mListView = (ListView) findViewById(R.id.lvsettings);
		exit = (Button)findViewById(R.id.exit);
	}

	@Override
	protected void initView() {
		mListView.setAdapter(new SettingAdapter(SettingActivity.this));
		setTitle("个人设置");
		setBack(true);
	}

	@Override
	protected void initData() {
		agent = new FeedbackAgent(this);
		setUpUmengFeedback();
	}


	@Override
	protected void addListener() {

		//ListView View监听，拦截滑动事件
		mListView.setOnTouchListener(new View.OnTouchListener() {

			// Returning true for ACTION_MOVE consumes every drag, so the list does not scroll.
			// Down and up events pass through and still produce item clicks.
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE?true:false ;

			}
		});
		//ListView ItemClick监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Cases are matched by adapter position, so reordering SettingAdapter's rows means
				// updating these numbers. Each action is skipped whenever ClickUtils.isFastClick()
				// returns true, so a quick second tap does nothing.
				switch (i) {
					case 1:
						if (!ClickUtils.isFastClick()) {
							StepIntoHelper.toPersonal(SettingActivity.this);
						}
						break;

					case 4:
						if (!ClickUtils.isFastClick()) {
							showNotCancelDialog();
							// The listener is set before update() so the result comes back to this
							// screen. It always closes the loading dialog shown just above, and
							// only an updateStatus of 1 goes on to show the version dialog.
							UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
								@Override
								public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
									loadingComplete();
									if (updateStatus == 1) {
										showUpdateDialog();
									}
								}
							});
							UmengUpdateAgent.setUpdateCheckConfig(false);
							UmengUpdateAgent.update(SettingActivity.this);
						}
						break;

					case 3:
						if (!ClickUtils.isFastClick()) {
							// 去建议
							StepIntoHelper.toCustom(SettingActivity.this);
						}
						break;


					case 5:
						if (!ClickUtils.isFastClick()) {
							// 关于
							StepIntoHelper.toAbout(SettingActivity.this);
						}
						break;
				}
			}
		});

		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog(SettingActivity.this);
			}
		});
	}

	/** 初始化友盟反馈 **/
	private void setUpUmengFeedback() {
		agent = new FeedbackAgent(this);
	}
	
	
    private void showUpdateDialog()
    {
        AlertDialog dialog = new AlertDialog(this);

        // The message shows the installed versionName from AppCtx.getVersion, and the single
        // button has an empty handler; setCancelable(false) is applied after show().
        dialog.builder()
                .setTitle("版本信息")
                .setMsg("当前版本:"+AppCtx.getVersion(this).versionName)
                .setNegativeButton("确定", new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                    }
                })
                .show();
        dialog.setCancelable(false);
    }

	private void showDialog(Context context) {
		AlertDialog dialog = new AlertDialog(this);
		dialog.builder()
				.setTitle("提示")
				.setMsg("确定要退出登录？")
				.setPositiveButton("确定", new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Login data and login id are overwritten with empty strings rather than
						// removed. DeviceHelper's static lId and userId are reset in memory as
						// well.
						SharedPreferencesHelper.setLoginSucceedData("");
						SharedPreferencesHelper.setLoginId(SettingActivity.this,"");
						DeviceHelper.lId="";
						DeviceHelper.userId=0;
                        // toMain is started with the true flag, and finish() then removes the
                        // settings screen.
                        StepIntoHelper.toMain(SettingActivity.this,true);
						finish();
					}
				})
				.setNegativeButton("取消", new View.OnClickListener()
				{
					public void onClick(View v)
					{

					}
				})
				.show();
        dialog.setCancelable(false);
	}

	@Override
	protected void onDestroy() {
		// setUpdateListener is static, so the listener holding this activity is cleared before
		// teardown. Otherwise a late update result would call loadingComplete on a destroyed
		// screen.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}
}
