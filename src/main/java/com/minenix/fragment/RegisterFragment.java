/*
 * A phone-registration screen that sends an SMS verification code for a number and then checks the
 * code the user enters. On a valid check, it moves on to CompleteUserInfoEditerFragment. Clicking
 * the verify button checks the number with checkPhone and calls getVerifyCode. A successful reply
 * starts a 90-second countdown, which timeHandler drives one tick per second. The commit button
 * validates both fields and calls checkVerifyCode. Both requests go through MessageManager with
 * Volley callbacks, and each reply is parsed with Gson into the shared reponseData field.
 */
package com.minenix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.activity.LoginActivity;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseFragment;
import com.minenix.manager.MessageManager;
import com.minenix.model.ReponseData;
import com.minenix.utils.Constants;
import com.minenix.utils.common.InputMethodUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RegisterFragment extends BaseFragment {
	public static final String TAG = "FragmentRegister";
	private EditText etloginname, etpassword;
	private View root;
	private Button bt_verify;
	private Dialog mDialog = null;
	/**
	 * Holds the parsed reply of the most recent request, whether it was the code request or the
	 * code check; each response overwrites it.
	 */
	public ReponseData reponseData;
	private TextView tvprotocol;
	/**
	 * Gates submission: when false, the commit click asks the user to accept the user agreement
	 * instead of checking the code.
	 */
	private boolean isChecked = true;
	private ImageView iv_back;
	private static final int TIME_MSG = 1;
	/**
	 * Seconds left before the verify button may be used again; startTime sets it and each timer
	 * tick lowers it.
	 */
	private int timeCount;
	
	/**
	 *  计时器
	 */
	private   Handler timeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Each tick lowers the count, relabels the button and posts the next tick one second
			// later. Trace from 90: the tick at 1 s shows 89, the tick at 90 s shows 0, and the
			// tick at 91 s finds 0 and restores the button.
			if (msg.what == TIME_MSG) {
				if (timeCount <= 0) {
					// getResources needs the fragment to be attached. When it is not added,
					// nothing is reposted, so the countdown chain stops there.
					if (isAdded()) {
						// The idle label is the resend_verify text with its first six characters
						// removed.
						bt_verify.setText(getResources().getString(R.string.resend_verify).substring(6));
						bt_verify.setBackgroundResource(R.drawable.btn_login_login);
						bt_verify.setEnabled(true);
					}
				} else {
					timeCount--;
					if (isAdded()) {
						String str = String.format(getResources().getString(R.string.resend_verify),
								timeCount);
						bt_verify.setText(str);
						timeHandler.sendEmptyMessageDelayed(TIME_MSG, 1000);
					}
				}
			} else {
				// Any other message code returns false, so the Handler's own handleMessage gets a
				// chance to process it.
				return false;
			}
			return true;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.fragment_register, null);
		// The back arrow must be looked up before initView, because initView attaches its click
		// listener.
		iv_back = (ImageView) root.findViewById(R.id.iv_forgetPwdFragment_back);
		initView();
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	private void initView() {
		bt_verify = (Button) root.findViewById(R.id.bt_verify);
		etloginname = (EditText) root.findViewById(R.id.retloginname);
		etpassword = (EditText) root.findViewById(R.id.retpassword);
		Button btcommit = (Button) root.findViewById(R.id.btcommit);
		btcommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodUtils.hideIme(getActivity());
				if (etloginname.getText() == null
						|| TextUtils.isEmpty(etloginname.getText().toString())) {
					Toast.makeText(getActivity(), "手机号码不对了啦！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The code must be non-empty and at most 8 characters; for example, a 9-character
				// entry shows a toast and sends no request.
				if (etpassword.getText() == null
						|| TextUtils.isEmpty(etpassword.getText().toString())
						|| etpassword.getText().length() > 8) {
					Toast.makeText(getActivity(), "额~验证码不对咧~",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Both values are trimmed before they are sent.
				if(isChecked)
					checkVerifyCode(etloginname.getText().toString().trim(), etpassword.getText().toString().trim()); // 检查验证码
				else
					Toast.makeText(getActivity(), "我们先同意用户协议可好？", Toast.LENGTH_SHORT).show();
			}
		});
		tvprotocol = (TextView) root.findViewById(R.id.tvprotocol);
		// LinkMovementMethod lets links inside the agreement text respond to taps. The view's
		// click listener separately opens ProtocolFragment.
		tvprotocol.setMovementMethod(LinkMovementMethod.getInstance());
		tvprotocol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ProtocolFragment protocolFragment = new ProtocolFragment();
				// Replaces the container and adds the transaction to the back stack, so Back
				// returns to this form with its fields.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, protocolFragment).addToBackStack(null).commit();
			}
		});

		bt_verify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (etloginname.getText() == null
						|| etloginname.getText().length() == 0) {
					Toast.makeText(getActivity(), "手机号码不对了啦！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// A code is requested only for a number that passes checkPhone; any other number
				// gets the same toast as an empty one.
				if (checkPhone(etloginname.getText().toString())) {
					getVerifyCode(etloginname.getText().toString());
				} else {
					Toast.makeText(getActivity(), "手机号码不对了啦！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Delegates to LoginActivity.onBack, so the host activity must be a LoginActivity or the
		// cast fails.
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((LoginActivity) getActivity()).onBack();
			}
		});
	}
	
	/**
	 * 检查验证码
	 * @param mobile
	 * @param mobileCode
	 */
	protected void checkVerifyCode(String mobile, String mobileCode) {
		// Any exception while parsing or handling the reply is caught. The callback then ends with
		// a toast and no navigation.
		MessageManager.getInstance().validateMobileCode(mobile, mobileCode, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					Gson gson = new Gson();
					reponseData = gson.fromJson(response.toString(),
							ReponseData.class);

					// On success, the trimmed number is stored in AppCtx.mobileNumber for later
					// screens, before the next form replaces this one.
					if (reponseData.isSucess()) {

						AppCtx.mobileNumber = etloginname.getText().toString().trim();
						CompleteUserInfoEditerFragment completeUserInfoEditerFragment = new CompleteUserInfoEditerFragment();
						getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, completeUserInfoEditerFragment).addToBackStack(null).commit();
					} else {
						// On failure, the server's errorVo message is shown as it stands.
						Toast.makeText(getActivity(), reponseData.errorVo.msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// The activity may be gone when the reply arrives, so the toast is skipped
					// then.
					if (getActivity() != null)
						Toast.makeText(getActivity(), "验证码校验失败，请重试",
								Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), "当前网络不给力喔，稍后重试或检查网络吧",
							Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the countdown does not run against a destroyed fragment.
		timeHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override 
	public void onResume() { 
		super.onResume();
		MobclickAgent.onPageStart("register"); 
		// Marks this fragment as current in LoginActivity and sets the title; this needs a
		// LoginActivity host.
		LoginActivity.currentTag = LoginActivity.REGISTFRAGMENT;
		((LoginActivity)getActivity()).setTitleName("免费注册");
	}
	
	@Override 
	public void onPause() { 
		super.onPause();
		// Hides the keyboard when leaving the screen, so it does not stay open over the next one.
		InputMethodUtils.hideIme(getActivity());
		MobclickAgent.onPageEnd("register"); 
	}

	/**
	 * Returns false silently when the number is empty; an empty code returns false and also shows
	 * a toast.
	 */
	public boolean checkValid() {
		String loginname = etloginname.getText().toString();
		if (null == loginname || "".equals(loginname)) {
			return false;
		}
		String password = etpassword.getText().toString();
		if (null == password || "".equals(password)) {
			Toast.makeText(getActivity(), "额~验证码不对咧~",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	public boolean checkPhone(String phoneNum) {
		if(TextUtils.isEmpty(phoneNum)){
			return false;
		}
		// Accepts an optional leading 0, a prefix of 13, 14, 15, 17 or 18, and then exactly 9
		// digits. For example, "13812345678" and "013812345678" pass, while a 10-digit
		// "1381234567" fails.
		String regExp =  "^0?(13|15|17|18|14)[0-9]{9}$";
		return phoneNum.matches(regExp);
	}
	

	/**
	 * 获取验证码
	 * @param phoneNum
	 */
	private void getVerifyCode(String phoneNum) {
		MessageManager.getInstance().getMobileCode(Constants.MOBILE_REG_CODE,phoneNum, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					Gson gson = new Gson();
					reponseData = gson.fromJson(response.toString(),
							ReponseData.class);

					if (reponseData.isSucess()) {
						Toast.makeText(getActivity(),
								"验证码已发出，速速接收查看", Toast.LENGTH_SHORT).show();
						// A successful send gives the button a fixed grey colour, then starts the
						// countdown, which disables it.
						bt_verify.setBackgroundColor(Color.parseColor("#666666"));
						startTime();
					} else {
						Toast.makeText(getActivity(), reponseData.errorVo.msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					if (getActivity() != null)
						Toast.makeText(getActivity(), "验证码发送失败，请重试",
								Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (getActivity() != null){
					Toast.makeText(getActivity(), "验证码发送失败，请重试",
							Toast.LENGTH_SHORT).show();
					// Cancels any pending tick, then restores the idle label and re-enables the
					// button so the user can retry.
					timeHandler.removeMessages(TIME_MSG);
					if (isAdded()) {
						bt_verify.setText(getResources().getString(R.string.resend_verify).substring(6));
						bt_verify.setEnabled(true);
					}
				}
			}
		});
	}
	
	/**
	 * 开始计时
	 */
	private void startTime() {
		// Disabled for 90 seconds; the label shows 90 at once and the first tick follows after
		// 1000 ms.
		bt_verify.setEnabled(false);
		timeCount = 90;
		if (isAdded()) {
			String str = String.format(getResources().getString(R.string.resend_verify),
					timeCount);
			bt_verify.setText(str);
			timeHandler.sendEmptyMessageDelayed(TIME_MSG, 1000);
		}
	}

	
}
