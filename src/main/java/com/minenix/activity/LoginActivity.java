/*
 * Entry screen for signing in: it sends a user with saved login data straight to MainActivity, and
 * otherwise hosts a stack of login fragments starting with LoginMainFragment. It also sets up
 * third-party OAuth through the Umeng social SDK for Weibo, WeChat and QQ; a successful
 * authorization is saved as JSON in preferences and announced with a ThirdLoginEvent.
 * onActivityResult first hands results to the matching SSO handler, then to the image picker,
 * whose chosen picture is scaled on a background thread into a logo file announced with a
 * GetPicEvent. Back navigation depends on the shared static currentTag.
 */
package com.minenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.base.TitleActivity;
import com.minenix.eventbus.GetPicEvent;
import com.minenix.eventbus.ThirdLoginEvent;
import com.minenix.fragment.LoginMainFragment;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.ImagePickerHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.ZoomImageHelper;
import com.minenix.model.OtherLoginTokenData;
import com.minenix.stat.StatManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import de.greenrobot.event.EventBus;

public class LoginActivity extends TitleActivity {

    public static String TAG;
    public static String LOGINMAINFRAGMENT = "LoginMainFragment";
    public static String LOGINFRAGMENT = "LoginFragment";
    public static String REGISTFRAGMENT = "RegistFragment";
    public static String COMPLETEUSERINFOFRAGMENT = "CompleteUserInfoFragment";

    public static String USERPROTOCOLFRAGMENT = "UserProtocolFragment";
    public static String FORGETPASSWORDFRAGMENT = "ForgetPasswordFragment";
    public static String PROTOCOLFRAGMENT = "ProtocolFragment";

    /**
     * Static and public, so it is shared across instances. This class only reads it: it finishes
     * the activity when it equals LOGINMAINFRAGMENT and pops the fragment back stack otherwise.
     */
    public static String currentTag = LOGINMAINFRAGMENT;

    private LoginMainFragment loginMainFragment;

    private FragmentTransaction transaction;

    private String logo_url;
    private String SDcard;
    private UMQQSsoHandler qqSsoHandler;
    private UMWXHandler wxHandler;
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private SinaSsoHandler sinaSsoHandler;
    protected Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        mContext = this;
        // The SSO handlers are registered before the saved-login check, so they exist even on the
        // path that immediately opens MainActivity and finishes.
        initOtherLogin();
        // 如果已经登陆，就不用进到登录界面了，直接进去主界面
        if (SharedPreferencesHelper.getLoginSucceedData() != null) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void setContentView() {
        setView(R.layout.activity_login);
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void initView() {
        // After recreation the fragment manager restores the fragment already in the container, so
        // adding only when it is empty avoids stacking a second LoginMainFragment.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            loginMainFragment = new LoginMainFragment();
            transaction = getSupportFragmentManager().beginTransaction();
            // Even the first fragment goes on the back stack, which is why the back handlers
            // finish instead of popping when currentTag is LOGINMAINFRAGMENT.
            transaction.add(R.id.container, loginMainFragment).addToBackStack(null).commit();
        }
        setTitleVisible(false);
    }

    public void setTitleName(String title) {
        setTitle(title);
    }

    @Override
    protected void initData() {
    }

    public void showBackPress(boolean isShow) {
        setBack(isShow);
        if (isShow) {
            setOnBackClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (currentTag.equals(LOGINMAINFRAGMENT))
                        finish();
                    else
                        getSupportFragmentManager().popBackStack();
                }
            });
        }
    }

    @Override
    protected void addListener() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isIntercept = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTag.equals(LOGINMAINFRAGMENT))
                finish();
            else
                getSupportFragmentManager().popBackStack();
            // Returning true consumes the back key so the default handling does not also run;
            // other keys fall through to the superclass.
            isIntercept = true;
        } else
            isIntercept = super.onKeyDown(keyCode, event);
        return isIntercept;
    }

    /**
     * 第三方登录相关
     */
    private void initOtherLogin() {
        // Replaces the service created at field initialisation. The handlers below are attached to
        // this one, which login() and onActivityResult use.
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        initWeibo();
        initWeixin();
        initQQ();
    }

    /**
     * 初始化微博
     */
    private void initWeibo() {
        sinaSsoHandler = new SinaSsoHandler();
        mController.getConfig().setSsoHandler(sinaSsoHandler);
    }

    /**
     * 初始化微信
     */
    private void initWeixin() {
        // 添加微信
        String appID = "YOUR_WECHAT_APP_ID";
        String appSecret = "YOUR_WECHAT_APP_SECRET";
        wxHandler = new UMWXHandler(LoginActivity.this, appID, appSecret);
        wxHandler.setRefreshTokenAvailable(false);
        wxHandler.addToSocialSDK();
        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(LoginActivity.this, appID, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.setRefreshTokenAvailable(false);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * 初始化qq
     */
    private void initQQ() {
        // add QQ support
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        qqSsoHandler = new UMQQSsoHandler(LoginActivity.this, appId, appKey);
        qqSsoHandler.setTargetUrl("http://www.umeng.com");
        qqSsoHandler.addToSocialSDK();
    }

    public void loginQQ() {
        if (!qqSsoHandler.isClientInstalled()) {
            Toast.makeText(this, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
        } else {
            login(SHARE_MEDIA.QQ);
        }
    }

    public void loginWeibo() {
        // Unlike QQ and WeChat, no installed-client check is done before starting authorization.
        login(SHARE_MEDIA.SINA);
    }

    public void loginWechat() {
        if (!wxHandler.isClientInstalled()) {
            Toast.makeText(this, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            login(SHARE_MEDIA.WEIXIN);
        }
    }

    /**
     * 登录函数
     *
     * @param platform 平台名称
     */
    private void login(final SHARE_MEDIA platform) {
        mController.doOauthVerify(mContext, platform, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(mContext, "授权失败...", Toast.LENGTH_SHORT).show();
            }

            // Turns a missing or empty bundle value into "", so the token fields are never null
            // and the equals("") check below cannot throw.
            String getString(Bundle value, String key) {
                String str = value.getString(key);
                return TextUtils.isEmpty(str) ? "" : str;
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                if (value != null) {
                    String uid = value.getString("uid");
                    if (TextUtils.isEmpty(uid)) {
                        Toast.makeText(LoginActivity.this.mContext, "登录失败...", Toast.LENGTH_SHORT).show();
                    } else {
                        // The platform is recorded before the access token check, so it stays set
                        // even when the login is rejected just below for an empty token.
                        AppCtx.globalPlatform = platform;
                        OtherLoginTokenData other = new OtherLoginTokenData();
                        other.access_token = getString(value, "access_token");
                        if (other.access_token.equals("")) {
                            Toast.makeText(LoginActivity.this, "还是装个客户端吧", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(mContext, "登录成功", Toast.LENGTH_LONG).show();
                        other.expires_in = getString(value, "expires_in");
                        // openid and uid both come from the same "uid" value.
                        other.openid = getString(value, "uid");
                        other.refresh_token = getString(value, "refresh_token");
                        other.refresh_token_expires = getString(value, "refresh_token_expires");
                        other.scope = getString(value, "scope");
                        other.uid = getString(value, "uid");
                        Gson gson = new Gson();
                        // Stored as JSON via Gson, then a ThirdLoginEvent carries the same object
                        // to EventBus subscribers.
                        SharedPreferencesHelper.setAccessToken(mContext, gson.toJson(other));
                        EventBus.getDefault().post(new ThirdLoginEvent(other));
                        StatManager.getInstane().doRegister();
                    }
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO clients return their authorization through this callback, so the handler matching
        // the request code must receive it for doOauthVerify to complete.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // A non-null URL means the image picker produced a picture, which is then copied off the
        // main thread.
        String url = ImagePickerHelper.processActivityResult(this, requestCode, resultCode, data);
        if (url != null) {
            logo_url = url;
            CopyLogoImageTOSDKTask task = new CopyLogoImageTOSDKTask();
            task.execute(new String[]{logo_url});
        }
    }


    /**
     * Scales the picked image into userlogo.png under the SD card directory. doInBackground stores
     * that directory in SDcard, and onPostExecute reads it to build the path it posts.
     */
    private class CopyLogoImageTOSDKTask extends AsyncTask<String, Integer, String> { // 开启子线程
        @Override
        protected String doInBackground(String... params) {
            String sdcardPath = null;

            if (params != null && params.length != 0) {
                SDcard = FilePathHelper.getSDcard(LoginActivity.this);
                String srcfile = logo_url;
                String desfile = SDcard + "/userlogo.png";
                int ssize = 80;
                // The source is the logo_url field, set in onActivityResult just before execute;
                // params only decides whether the copy runs.
                ZoomImageHelper.zoomImg(srcfile, desfile, ssize);
                sdcardPath = "../../../pdata/logo.png";
            }
            return sdcardPath;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground, and AsyncTask makes the SDcard value
            // written there visible here.
            logo_url = SDcard + "/userlogo.png";
            EventBus.getDefault().post(new GetPicEvent(logo_url));
        }

        @Override
        protected void onPreExecute() {
        }

    }

    /**
     * Public so other code can run the superclass back behaviour directly, without the currentTag
     * logic in onKeyDown.
     */
    public void onBack() {
        super.onBackPressed();
    }

}
