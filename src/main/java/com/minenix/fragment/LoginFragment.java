/*
 * Provides the phone-and-password login screen inside LoginActivity. A login tap validates both
 * fields, MD5-hashes and DES-encrypts the password, and posts it with a device token through the
 * app's shared Volley queue. On a success reply the returned user data goes to SharedPreferences
 * and DeviceHelper. LoginDataManager.getMyData then fetches the full profile, which overwrites the
 * stored record while keeping the login lId, before MainActivity starts and the login activity
 * finishes. Failures show the server message or a network toast.
 */
package com.minenix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.activity.LoginActivity;
import com.minenix.activity.MainActivity;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseFragment;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.RuleHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.http.JsonObjRequest;
import com.minenix.manager.LoginDataManager;
import com.minenix.model.ReponseData;
import com.minenix.model.UserInfoData;
import com.minenix.utils.coding.DESUtils;
import com.minenix.utils.coding.MD5Utils;
import com.minenix.utils.common.InputMethodUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Set to the runtime simple class name in onCreate; being static, it is shared by all
	 * instances and is null until one has been created.
	 */
	public static String TAG;
	
	private Context context;
	private TextView tvForgetP;
	private EditText etloginname,etpassword;
	private Button btlogin;
	private ImageView iv_back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once in onCreate and used for the toasts, the inflation and the LoginActivity
		// casts, so the host activity must be a LoginActivity.
		context = getActivity();
		TAG = getClass().getSimpleName();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View root =  LayoutInflater.from(context).inflate(R.layout.fragment_login, container,false);
		tvForgetP = (TextView)root.findViewById(R.id.tvforgetpasswd);
		etloginname = (EditText)root.findViewById(R.id.etloginname);
		etpassword = (EditText)root.findViewById(R.id.etpassword);
		btlogin = (Button)root.findViewById(R.id.btlogin);
		iv_back = (ImageView)root.findViewById(R.id.iv_loginFragment_back);
		// Must run after the lookups above, since addListener dereferences the three views.
		addListener();
		return root;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvforgetpasswd:
			ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();
			// Added to the back stack so the back key returns to this login screen.
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, forgetPasswordFragment).addToBackStack(null).commit();
			break;
		case R.id.btlogin:
			Log.i(TAG, "-=-----登录");
			AppCtx.globalPlatform = null;
			InputMethodUtils.hideIme(getActivity());
			// The request and its callbacks are built on every tap, but the request is queued only
			// at the end of this case; a failed field check breaks out of the switch before that,
			// so nothing is sent.
			JsonObjRequest request = new JsonObjRequest(Request.Method.POST,"http://api.example/api/user/login",new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Gson gson = new Gson();
					ReponseData reponseData = gson.fromJson(response.toString(), ReponseData.class);
					if(reponseData.isSucess()){
						// The data object may be absent; then nothing is saved here, but the
						// profile fetch below still runs.
						final JSONObject data = response.optJSONObject("data");
						if(data != null){
							UserInfoData userInfoData = gson.fromJson(data.toString(), UserInfoData.class);			
							SharedPreferencesHelper.setLoginSucceedData(data.toString());//保存到sp
							// The id is kept in preferences for later launches and in
							// DeviceHelper's static fields for the running process.
							SharedPreferencesHelper.setLoginId(LoginFragment.this.context, userInfoData.lId);
							DeviceHelper.lId = userInfoData.lId;
							DeviceHelper.userId = userInfoData.userId;
						}
						
						LoginDataManager.getInstance().getMyData(null, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject arg0) {
								//得到用户信息
								try {
									Gson mgson = new Gson();
									JSONObject mdata = arg0.optJSONObject("data");
									if(mdata != null){
										UserInfoData userInfoData = mgson.fromJson(mdata.toString(), UserInfoData.class);	
										// The profile reply's lId is replaced with the one from
										// the login reply. If the login reply had no data,
										// DeviceHelper.lId still holds its earlier value.
										userInfoData.lId = DeviceHelper.lId;
										SharedPreferencesHelper.setLoginSucceedData(mgson.toJson(userInfoData));
										Toast.makeText(context, "用户登录成功", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
								}
								// The empty catch swallows any parse failure, so MainActivity is
								// still opened even when the profile could not be read or saved.
								Intent intent = new Intent(context, MainActivity.class);
								// If MainActivity is already in the task, the activities above it
								// are cleared and it is brought forward instead of being stacked
								// again.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intent);
								if(context != null){
									((LoginActivity)context).finish();
								}
							}
						}, new Response.ErrorListener(){
							@Override
							public void onErrorResponse(VolleyError arg0) {
								// A profile-fetch failure leaves the user on this screen, although
								// the login data above was already saved.
								Toast.makeText(context, "当前网络不给力喔，稍后重试或检查网络吧", Toast.LENGTH_SHORT).show();
							}
						});
					}else{
						// Failure replies show the server's errorVo message as it is.
						Toast.makeText(context, reponseData.errorVo.msg, Toast.LENGTH_SHORT).show();
					}
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					if(context != null)
						Toast.makeText(context, "当前网络不给力喔，稍后重试或检查网络吧", Toast.LENGTH_SHORT).show();
				}
			});
			
			// A null or empty login name, or one that RuleHelper.checkPhone rejects, stops here
			// before the password is examined.
			if(etloginname.getText()==null || TextUtils.isEmpty(etloginname.getText().toString()) || !RuleHelper.checkPhone(etloginname.getText().toString())){
				Toast.makeText(getActivity(), "手机号码不对了啦！", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(etpassword.getText() == null || TextUtils.isEmpty(etpassword.getText().toString())){
				Toast.makeText(getActivity(), "密码不对哦~是不是手滑把银行卡密码填进来了~", Toast.LENGTH_SHORT).show();//提示：密码不能为空
				break;
			}
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginName", etloginname.getText().toString());//登录名
			
			try {
				// If hashing or encryption throws, the exception is only printed and the password
				// key is left out of the map, while the request is still queued.
				params.put("password", DESUtils.encryptDES(MD5Utils.hexdigest(etpassword.getText().toString()), "DES_KEY_PLACEHOLDER"));//密码  md5 后 DES 加密
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("deviceToken", AppCtx.getInstance().getUmengDeviceToken());
			// Sends the Umeng push device token from AppCtx along with the credentials.
			params.put("umengToken",AppCtx.getInstance().getUmengDeviceToken());  //友盟的devicetoken
			// The params are attached before the request is queued, because the queue may start
			// sending it at once.
			request.addParams(params);
			AppCtx.getInstance().getRequestQueue().add(request);
			break;
		}
	}
	
	/**
	 * The back arrow goes straight to LoginActivity.onBack rather than through this fragment's
	 * onClick switch.
	 */
	public void addListener(){
		tvForgetP.setOnClickListener(this);
		btlogin.setOnClickListener(this);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((LoginActivity)context).onBack();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including a return from the forgot-password screen, so
		// LoginActivity's static tag and its title always match the visible screen.
		LoginActivity.currentTag = LoginActivity.LOGINFRAGMENT;
		((LoginActivity)context).setTitleName("登录");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
