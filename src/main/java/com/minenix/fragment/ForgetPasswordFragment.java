/*
 * Runs the password-reset screen inside LoginActivity: the user enters a phone number, requests an
 * SMS code, then submits the code with a new password typed twice. The request goes through
 * MessageManager with the password MD5-hashed and then DES-encrypted. After a code is sent, a
 * Handler-driven countdown keeps the verify button disabled and relabels it once per second. The
 * flags issending and isuploading stop duplicate requests while one is in flight, and the network
 * callbacks clear them. Callbacks check getActivity() or isAdded() because the fragment may
 * already be detached when a response arrives.
 */
package com.minenix.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.activity.LoginActivity;
import com.minenix.base.BaseFragment;
import com.minenix.helper.RuleHelper;
import com.minenix.manager.MessageManager;
import com.minenix.model.ReponseData;
import com.minenix.model.UserInfoData;
import com.minenix.utils.Constants;
import com.minenix.utils.coding.DESUtils;
import com.minenix.utils.coding.MD5Utils;
import com.minenix.utils.common.ClickUtils;
import com.minenix.utils.common.InputMethodUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ForgetPasswordFragment extends BaseFragment {
	public static final String TAG = "FragmentForgetPassword";
	private View root;
	/**
	 * mobilephone holds the phone number and verifypassword holds the SMS code. resetpassword
	 * holds the new password and s_resetpassword holds its confirmation.
	 */
	private EditText mobilephone, verifypassword, resetpassword,
			s_resetpassword;
	private Button bt, bt_verify;
	
	private ImageView iv_back;
	UserInfoData user;

	/** ---------------- 验证码 ---------------- **/
	protected boolean isuploading;
	/**
	 * Set to true before a code request and cleared in both callbacks, so each tap sends at most
	 * one request at a time.
	 */
	protected boolean issending;
	public ReponseData reponseData;
	/**
	 * Seconds left on the resend countdown; startTime sets it to 90 and each TIME_MSG tick lowers
	 * it by one.
	 */
	private int timeCount;

	private static final int TIME_MSG = 1;
	/**
	 * Each tick with timeCount above zero decrements it, shows the new value and reposts itself
	 * after 1000 ms. A tick at zero restores the button. Starting from 90, the label reads 0 after
	 * 90 ticks and the 91st tick re-enables it, about 91 seconds in all.
	 */
	private Handler timeHandler = new Handler(new Handler.Callback() {
		
		public boolean handleMessage(Message msg) {
			if (msg.what == TIME_MSG) {
				if (timeCount <= 0) {
					// getResources() needs an attached fragment; after detaching, the tick changes
					// nothing and does not repost, so the countdown chain ends.
					if(isAdded()){
						bt_verify.setText(getResources()
								.getString(R.string.resend_verify).substring(6));
						bt_verify.setBackgroundResource(R.drawable.btn_login_login);
						bt_verify.setEnabled(true);
						issending = false;
					}
					
				} else {
					timeCount--;
					if(isAdded()){
						String text = String.format(getResources()
								.getString(R.string.resend_verify), timeCount);
						bt_verify.setText(text);
						timeHandler.sendEmptyMessageDelayed(TIME_MSG, 1000);
					}
				}

			} else {
				// Returning false hands any other message type on to the Handler's own
				// handleMessage.
				return false;
			}
			return true;
		}
	});

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.fragment_forgetpassword, null);

		initView();

		return root;
	}

	private void initView() {

		mobilephone = (EditText) root.findViewById(R.id.mobilephone);
		verifypassword = (EditText) root.findViewById(R.id.verifypassword);
		resetpassword = (EditText) root.findViewById(R.id.resetpassword);
		s_resetpassword = (EditText) root.findViewById(R.id.s_resetpassword);
		bt = (Button) root.findViewById(R.id.btcommit);
		bt_verify = (Button) root.findViewById(R.id.bt_verify);
		iv_back= (ImageView) root.findViewById(R.id.iv_forgetPwdFragment_back);
		bt_verify.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// Drops rapid repeated taps before the phone check runs.
				if (ClickUtils.isFastClick())
					return;
				boolean checkPhone2 = RuleHelper.checkPhone(mobilephone.getText().toString());
				if (checkPhone2) {
					if (!issending) {
						issending = true;
						getVerifyCode(mobilephone.getText().toString());
					}
				} else {
					Toast.makeText(getActivity(), "手机号格式有误", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		bt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				InputMethodUtils.hideIme(getActivity());
				String password = verifypassword.getText().toString();
				// The value checked here is the SMS code, not a password.
				if (password == null || "".equals(password)) {
					Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				boolean resetEmpty = TextUtils.isEmpty(resetpassword.getText()
						.toString());
				boolean verify = RuleHelper.verifyPassword(resetpassword
						.getText().toString());
				// The non-short-circuit | evaluates both flags and gives the same result as ||.
				if (resetEmpty | !verify) {
					Toast.makeText(getActivity(), "密码格式出错了~", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				boolean equals = resetpassword.getText().toString()
						.equals(s_resetpassword.getText().toString());
				boolean verifypwd = RuleHelper.verifyPassword(s_resetpassword
						.getText().toString());
				// The confirmation must equal the first entry and pass the same rule on its own.
				boolean mismatchOrInvalid = !equals | !verifypwd;
				if (mismatchOrInvalid) {

					Toast.makeText(getActivity(), "记性好差喔~两次密码填写不一致咧",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!isuploading) {
						isuploading = true;
						try {
							// Phone and code are trimmed. The password is trimmed, MD5
							// hex-digested and then DES-encrypted with the given key string.
							// Validation above checked the untrimmed text.
							changePassword(mobilephone.getText().toString()
									.trim(), verifypassword.getText().toString()
									.trim(),  DESUtils.encryptDES(MD5Utils.hexdigest(resetpassword
											.getText().toString().trim()),"DES_KEY_PLACEHOLDER"));
						} catch (Exception e) {
							// If encryption throws, the stack trace is printed and no request is
							// sent.
							e.printStackTrace();
						}

					}
				}
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				((LoginActivity) getActivity()).onBack();
			}
		});

	} 

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onAttach(Activity activity) {
	
		super.onAttach(activity);
	}
	
	public void onDestroy() {
		
		super.onDestroy();
	}
	
	public void onDestroyView() {
		
		super.onDestroyView();
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("forgetPasswd");
		// Records which fragment LoginActivity is showing so the activity can act on it.
		LoginActivity.currentTag = LoginActivity.FORGETPASSWORDFRAGMENT;
		((LoginActivity) getActivity()).setTitleName("重置密码");
		((LoginActivity) getActivity()).showBackPress(true);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("forgetPasswd");
		InputMethodUtils.hideIme(getActivity());
	}

	/**
	 * Returns true when the phone field is non-empty; it does not check the format.
	 */
	public boolean checkValid() {
		String mobile = mobilephone.getText().toString();
		if (mobile == null || "".equals(mobile)) {
			return false;
		}
		return true;
	}

	protected void changePassword(String mobilephone2, String verify2,
			String pwd) {

		MessageManager.getInstance().getNewPassWord(mobilephone2, verify2, pwd,
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject response) {
						// The flag is cleared before the activity check, so a later tap can submit
						// again even when this response is dropped.
						isuploading = false;
						if (getActivity() == null) {
							return;
						}
						Gson gson = new Gson();
						ReponseData reponseData = gson.fromJson(
								response.toString(), ReponseData.class);
						// On success the screen pops back through LoginActivity.onBack(); on
						// failure the server's errorVo.msg is shown.
						if (reponseData.isSucess()) {
							Toast.makeText(getActivity(), "棒棒哒！重置密码成功",
									Toast.LENGTH_SHORT).show();
							((LoginActivity) getActivity()).onBack();
						} else {
							Toast.makeText(getActivity(),
									reponseData.errorVo.msg, Toast.LENGTH_SHORT)
									.show();
						}

					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError arg0) {
						isuploading = false;
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "当前网络不给力喔，稍后重试或检查网络吧",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	/**
	 * 获取手机验证码
	 */
	private void getVerifyCode(String phoneNum) {
		MessageManager.getInstance().getMobileCode(Constants.MOBILE_GET_CODE, phoneNum,
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject arg0) {
						// The button is not re-enabled here; on success startTime keeps it
						// disabled until the countdown ends.
						issending = false;
						try {
							Gson gson = new Gson();
							reponseData = gson.fromJson(arg0.toString(),
									ReponseData.class);
							if (reponseData.isSucess()) {
								Toast.makeText(getActivity(), "验证码已发出，速速接收查看",
										Toast.LENGTH_SHORT).show();
								// A grey background marks the countdown; the handler swaps it back
								// to the btn_login_login drawable at zero.
								bt_verify.setBackgroundColor(Color
										.parseColor("#666666"));
								startTime();
							} else {
								Toast.makeText(getActivity(),
										reponseData.errorVo.msg, Toast.LENGTH_SHORT)
										.show();
							}

						} catch (Exception e) {
							// Parsing failures, or a failure response without errorVo, land here
							// and show the generic send-failed toast.
							e.printStackTrace();
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "验证码发送失败，请重试",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError arg0) {
						issending = false;
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "验证码发送失败，请重试",
									Toast.LENGTH_SHORT).show();
							// Clears any pending tick so a running countdown cannot overwrite the
							// restored label.
							timeHandler.removeMessages(TIME_MSG);
							if (isAdded()) {
								bt_verify.setText(getResources().getString(
										R.string.resend_verify).substring(6));
								bt_verify.setEnabled(true);
							}
						}
					}
				});
	}

	/**
	 * Disables the button, shows 90 and schedules the first tick; it does nothing when the
	 * fragment is detached.
	 */
	private void startTime() {
		if(isAdded()){
			bt_verify.setEnabled(false);
			timeCount = 90;
			String text = String.format(getResources().getString(R.string.resend_verify),
					timeCount);
			bt_verify.setText(text);
			timeHandler.sendEmptyMessageDelayed(TIME_MSG, 1000);
		}
		
	}

	
}
