/*
 * Shows the login landing screen with register, phone-login and three third-party login buttons.
 * Register and login replace the container fragment and add a back-stack entry. A provider button
 * records its choice in loginType and asks the host LoginActivity to start that provider's
 * authorization. The result arrives later as a ThirdLoginEvent through EventBus, registered in
 * onCreateView and unregistered in onDestroyView. onEvent then sends the token through
 * LoginDataManager.ThirdLoginData; a returned user has its ids saved and MainActivity opened.
 */
package com.minenix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.minenix.R;
import com.minenix.activity.LoginActivity;
import com.minenix.activity.MainActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.ThirdLoginEvent;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.manager.LoginDataManager;
import com.minenix.model.OtherLoginTokenData;
import com.minenix.model.UserInfoData;
import com.minenix.utils.common.ClickUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class LoginMainFragment extends BaseFragment implements View.OnClickListener{
	
	private Context context;
	private Button bt_regist,bt_login;
	private ImageView ivWechat,ivQQ,ivWeibo;
	/**
	 * Provider codes kept in loginType; onEvent sends 1, 2 and 3 as the matching type strings.
	 */
	private static final int WEIXIN=1;
	private static final int WEIBO=2;
	private static final int QQ=3;
	/**
	 * -1 means no provider has been chosen; in that case onEvent sends no type parameter at all.
	 */
	private int loginType=-1;
	/**
	 * Set on each provider tap and cleared in onResume.
	 */
	private boolean isThirdClicking;
	private LoginActivity loginActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Throws a ClassCastException at creation if the host is not a LoginActivity.
		loginActivity = (LoginActivity) context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		// The guard avoids registering twice, which EventBus rejects with an exception.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_loginmain, container,false);
		bt_regist = (Button)view.findViewById(R.id.bt_regist);
		bt_login =(Button)view.findViewById(R.id.bt_login);
		ivQQ=(ImageView)view.findViewById(R.id.ivloginqq);
		ivWeibo=(ImageView)view.findViewById(R.id.ivloginweibo);
		ivWechat=(ImageView)view.findViewById(R.id.ivloginwechat);
		addListener();
		return view;
	}
	
	@Override
	public void onClick(View v) {
    	((LoginActivity)context).showBackPress(true);
		switch (v.getId()) {
		case R.id.ivloginwechat:
			// A tap that ClickUtils counts as too soon after the previous one is ignored, so
			// repeated taps do not start a second authorization or transaction.
			if(!ClickUtils.isFastClick()){
				isThirdClicking=true;
				// Set before authorization starts, so that onEvent knows which provider the
				// returned token belongs to.
				loginType=WEIXIN;
				loginActivity.loginWechat();
			}
			break;
		case R.id.ivloginweibo:
			if(!ClickUtils.isFastClick()){
				isThirdClicking=true;
				loginType=WEIBO;
				loginActivity.loginWeibo();
			}
			break;
		case R.id.ivloginqq:
			if(!ClickUtils.isFastClick()){
				isThirdClicking=true;
				loginType=QQ;
				loginActivity.loginQQ();
			}
			break;
		case R.id.bt_login:
			if(!ClickUtils.isFastClick()){
				LoginFragment loginFragment = new LoginFragment();
				((FragmentActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.container, loginFragment).addToBackStack(null).commit();	
			}
			break;
		case R.id.bt_regist:		
			if(!ClickUtils.isFastClick()){
				// Commits with commitAllowingStateLoss, unlike the login button's commit, so this
				// transaction does not throw if the activity state has already been saved.
				RegisterFragment registerFragment = new RegisterFragment();
				((FragmentActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.container, registerFragment).addToBackStack(null).commitAllowingStateLoss();				
			}
			break;
		}
	}
	public void addListener(){
		bt_regist.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		ivQQ.setOnClickListener(this);
		ivWeibo.setOnClickListener(this);
		ivWechat.setOnClickListener(this);
	}
	 
	@Override
	public void onResume() {
		super.onResume();
		// Reset each time this screen returns, for example after an authorization screen closes or
		// the user backs out of login or register.
		isThirdClicking=false;
		LoginActivity.currentTag = LoginActivity.LOGINMAINFRAGMENT;
		((LoginActivity)context).showBackPress(false);
	}
	
	/**
	 * EventBus calls onEvent on the thread that posted the event; a null event or null token data
	 * is ignored.
	 */
	public void onEvent(ThirdLoginEvent event) {
		if (event == null || event.data == null) {
			return;
		}
		OtherLoginTokenData data = event.data;
		Log.i("LoginFragment", "授权成功的参数--------" + data);
		Map<String, String> params = new HashMap<String, String>();
		if (loginType == WEIXIN) {//微信
			params.put("type", "1");
		} else if (loginType == WEIBO){ // 微博
			params.put("type", "2");

		} else if (loginType == QQ){
			params.put("type", "3");
		}
		// The token fields are passed as the provider returned them; expires_in is sent unchanged
		// as tokenExpiresDate.
		params.put("openId", data.openid);
		params.put("accessToken", data.access_token);
		params.put("tokenExpiresDate", data.expires_in);
		params.put("oauthVersion", "2.0");
		LoginDataManager.getInstance().ThirdLoginData(params,
				new LoginDataManager.OnLoginSuccessListener() {

					@Override
					public void onSuccessed(UserInfoData userInfoData) {
						// A null user means the login failed; the message is read from the
						// manager's reponseData, which must already hold the failure reply.
						if (userInfoData == null) {
							Toast.makeText(context,
									LoginDataManager.getInstance().reponseData.errorVo.msg,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// 保存lID 和 userId
						SharedPreferencesHelper.setLoginId(context,
								userInfoData.lId);
						// The static DeviceHelper ids let code in the running process read the ids
						// without going to preferences.
						DeviceHelper.lId = userInfoData.lId;
						DeviceHelper.userId = userInfoData.userId;
						Log.i("LoginMainFragment","------跳转到新的Activity");
						Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						// CLEAR_TOP reuses an existing MainActivity in the task, and finish
						// removes the login activity behind it.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if (context != null) {
							context.startActivity(intent);
							((Activity) context).finish();
						}
					}
					
					@Override
					public void onError() {
						Toast.makeText(context, "当前网络不给力喔，稍后重试或检查网络吧", Toast.LENGTH_SHORT).show();
					}

				});
	}
	
	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so no events are handled while this
		// fragment has no view.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
}
