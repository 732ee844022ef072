/*
 * Robolectric tests that drive the login activity's fragments through their views and check the
 * toasts, the stored login data and the server's records. shown and waitShown read the fragment in
 * R.id.container; type and tap fill and press its views, with tap spacing presses past the
 * fast-click gap. waitToast waits for a toast's text and then clears it. post, signedUp and
 * userOnServer talk HTTP to the test server to prepare or inspect accounts without the UI. Fields
 * and helpers such as server, start, next, pass, waitUntil and texts come from AppTestBase.
 */
package com.minenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.minenix.activity.LoginActivity;
import com.minenix.activity.MainActivity;
import com.minenix.activity.SettingActivity;
import com.minenix.app.AppCtx;
import com.minenix.fragment.CompleteUserInfoEditerFragment;
import com.minenix.fragment.ForgetPasswordFragment;
import com.minenix.fragment.LoginFragment;
import com.minenix.fragment.ProtocolFragment;
import com.minenix.fragment.RegisterFragment;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.model.UserInfoData;
import com.minenix.utils.coding.DESUtils;
import com.minenix.utils.coding.MD5Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of start-up and account: sign up, agreement, log in (phone, third party), reset password, log out. */
public class AccountJobsTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    private static Fragment shown(FragmentActivity a) {
        // Null while the container holds no fragment.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static Fragment waitShown(final FragmentActivity a, final Class<?> type) throws Exception {
        // Waits until the container shows a fragment of the given class, then returns that
        // fragment.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(shown(a));
            }
        });
        return shown(a);
    }

    private static void type(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
    }

    /** Taps a view of the fragment, after the 500 ms that ClickUtils.isFastClick asks between taps. */
    private static void tap(Fragment f, int id) throws Exception {
        // 520 ms keeps 20 ms clear of the 500 ms gap, so consecutive taps are never dropped as
        // fast clicks.
        pass(520);
        f.getView().findViewById(id).performClick();
        pass(0);
    }

    private static void waitToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Reset so a later wait for the same text, e.g. a second code-sent toast, can't match this
        // old one.
        ShadowToast.reset();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // Copies in 8192-byte chunks until read reports the end, then closes the stream.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A form POST to the backend stand-in's API, as an earlier job or the server's own state would make it. */
    private static JSONObject post(String path, String... kv) throws Exception {
        // Example: path "user/his" gives baseUrl + "/api/user/his".
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + path).openConnection();
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // kv alternates name, value. Only values are URL-encoded.
        // ("type","0","mobile","17000000701") gives "type=0&mobile=17000000701". An odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // HttpURLConnection throws on an error status here, so a refused setup call fails the
        // test.
        return new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
    }

    /** A user signed up on the server as the sign-up screens do it (password = DES of its MD5). */
    private static long signedUp(String mobile, String password) throws Exception {
        // The order matters: request a code, validate it with the code the server recorded, then
        // register. The account gets nickname 阿花 and gender 1.
        post("user/getMobileCode", "type", "0", "mobile", mobile);
        post("user/validateMobileCode", "mobile", mobile, "mobileCode", server.smsCode(mobile));
        post("user/mobileReg", "mobile", mobile, "nickName", "阿花", "gender", "1",
                "password", DESUtils.encryptDES(MD5Utils.hexdigest(password), "DES_KEY_PLACEHOLDER"));
        // The id the server gave the new account, used by tests to compare with stored login data.
        return server.userIdOf(mobile);
    }

    private static JSONObject userOnServer(long id) throws Exception {
        // The "data" object of the user/his reply, holding fields such as nickName and gender.
        return post("user/his", "hisUserId", "" + id).getJSONObject("data");
    }

    private static LoginFragment loginForm(LoginActivity login) throws Exception {
        // bt_login on the opening fragment swaps in the login form; the cast assumes that swap.
        tap(shown(login), R.id.bt_login);
        return (LoginFragment) shown(login);
    }

    private static void logIn(LoginFragment form, String mobile, String password) throws Exception {
        type(form, R.id.etloginname, mobile);
        type(form, R.id.etpassword, password);
        tap(form, R.id.btlogin);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void signUpWithMobileNumber() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        tap(shown(login), R.id.bt_regist);
        Fragment register = shown(login);
        type(register, R.id.retloginname, "17000000701");
        // Asks for a code; the test reads the code the server recorded for this number.
        tap(register, R.id.bt_verify);
        waitToast("验证码已发出，速速接收查看");
        // The register form takes the code in its retpassword field.
        type(register, R.id.retpassword, server.smsCode("17000000701"));
        tap(register, R.id.btcommit);
        Fragment complete = waitShown(login, CompleteUserInfoEditerFragment.class);

        // the avatar: the gallery answers the pick with a picture, which is scaled into userlogo.png
        File picked = new File(FilePathHelper.getSDcard(login), "picked.png");
        // The picture the gallery will return, saved as picked.png.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(picked);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        tap(complete, R.id.ivUserPhoto);
        // Tapping the avatar starts a pick for a result; the test answers it with the saved file's
        // URI.
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        final File logo = new File(FilePathHelper.getSDcard(login), "userlogo.png");
        // Waits until the scaled avatar has been written to userlogo.png.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return logo.length() > 0;
            }
        });
        pass(100);

        type(complete, R.id.username, "小明");
        type(complete, R.id.password, "abc123");
        type(complete, R.id.resetpassword, "abc123");
        // Choosing girl is expected to reach the server as gender 1, checked below.
        tap(complete, R.id.ll_sex_girl);
        tap(complete, R.id.btcommit);
        waitToast("注册成功");
        // A successful sign-up finishes the login screen and opens MainActivity.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class, next(login).getClass());
        UserInfoData user = SharedPreferencesHelper.getLoginSucceedData();
        long id = server.userIdOf("17000000701");
        assertEquals("小明", user.nickName);
        assertEquals(id, user.userId);
        assertEquals(user.lId, SharedPreferencesHelper.getLoginId(login));
        JSONObject onServer = userOnServer(id);
        assertEquals("小明", onServer.getString("nickName"));
        assertEquals(1, onServer.getInt("gender"));
        // The avatar on the server, fetched from /data/logo/50/<id>.png, must match the local file
        // byte for byte.
        byte[] avatar = read(new URL(server.baseUrl() + "/data/logo/50/" + id + ".png").openStream());
        assertTrue(Arrays.equals(read(new FileInputStream(logo)), avatar));
    }

    @Test
    public void signUpChecksTheNumberTheCodeAndTheProfile() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        tap(shown(login), R.id.bt_regist);
        Fragment register = shown(login);
        // A four-digit number is refused by its format; the next number is one the server is
        // expected to have registered already.
        type(register, R.id.retloginname, "1234");
        tap(register, R.id.bt_verify);
        waitToast("手机号码不对了啦！");
        type(register, R.id.retloginname, "13800000001");
        tap(register, R.id.bt_verify);
        waitToast("该手机号已注册");

        type(register, R.id.retloginname, "17000000702");
        tap(register, R.id.bt_verify);
        waitToast("验证码已发出，速速接收查看");
        // An empty code and a wrong code give different toasts; only the server's code moves on to
        // the profile form.
        tap(register, R.id.btcommit);
        waitToast("额~验证码不对咧~");
        type(register, R.id.retpassword, "x1");
        tap(register, R.id.btcommit);
        waitToast("验证码不正确");
        type(register, R.id.retpassword, server.smsCode("17000000702"));
        tap(register, R.id.btcommit);
        Fragment complete = waitShown(login, CompleteUserInfoEditerFragment.class);

        tap(complete, R.id.btcommit);
        waitToast("朋友，还是先给自己起个昵称吧~~");
        type(complete, R.id.username, "小红");
        // "ab1" fails the password format, and a mismatched repeat is refused next.
        type(complete, R.id.password, "ab1");
        type(complete, R.id.resetpassword, "ab1");
        tap(complete, R.id.btcommit);
        waitToast("密码格式出错了~");
        type(complete, R.id.password, "abc123");
        type(complete, R.id.resetpassword, "abc124");
        tap(complete, R.id.btcommit);
        waitToast("记性好差喔~两次密码填写不一致咧");
        // −1 means the server has no such user, so no refused step created an account or stored
        // login data.
        assertEquals(-1, server.userIdOf("17000000702"));
        assertNull(SharedPreferencesHelper.getLoginSucceedData());
    }

    @Test
    public void readTheUserAgreementFromSignUp() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        tap(shown(login), R.id.bt_regist);
        tap(shown(login), R.id.tvprotocol);
        Fragment protocol = waitShown(login, ProtocolFragment.class);
        String text = ((TextView) protocol.getView().findViewById(R.id.tvprotocol)).getText().toString();
        // Passing text as the message puts the actual agreement text in a failure report.
        assertTrue(text, text.startsWith("用户协议") && text.contains("使用本应用即表示你同意本协议"));
        tap(protocol, R.id.iv_protocol_back);
        waitShown(login, RegisterFragment.class);
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        // The account is made over HTTP, so only the login screens are exercised here.
        long id = signedUp("17000000703", "abc123");
        LoginActivity login = start(LoginActivity.class, new Intent());
        logIn(loginForm(login), "17000000703", "abc123");
        waitToast("用户登录成功");
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class, next(login).getClass());
        UserInfoData user = SharedPreferencesHelper.getLoginSucceedData();
        assertEquals(id, user.userId);
        assertEquals("阿花", user.nickName);
        assertEquals(user.lId, SharedPreferencesHelper.getLoginId(login));
    }

    @Test
    public void logInRejectsABadNumberAnEmptyAndAWrongPassword() throws Exception {
        signedUp("17000000704", "abc123");
        LoginActivity login = start(LoginActivity.class, new Intent());
        LoginFragment form = loginForm(login);
        // Ten digits, one short; then an empty password, then a wrong one, each with its own
        // toast.
        logIn(form, "1700000070", "abc123");
        waitToast("手机号码不对了啦！");
        logIn(form, "17000000704", "");
        waitToast("密码不对哦~是不是手滑把银行卡密码填进来了~");
        logIn(form, "17000000704", "abc124");
        waitToast("手机号或密码错误");
        assertFalse(login.isFinishing());
        assertNull(SharedPreferencesHelper.getLoginSucceedData());
    }

    @Test
    public void logInWithWeibo() throws Exception {
        final LoginActivity login = start(LoginActivity.class, new Intent());
        tap(shown(login), R.id.ivloginweibo);
        // No form is involved; the third-party login ends by finishing the login screen.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(MainActivity.class, next(login).getClass());
        UserInfoData user = SharedPreferencesHelper.getLoginSucceedData();
        // A new third-party user gets the nickname "用户" + id, both locally and on the server.
        assertEquals("用户" + user.userId, user.nickName);
        assertEquals(user.lId, SharedPreferencesHelper.getLoginId(login));
        assertEquals("用户" + user.userId, userOnServer(user.userId).getString("nickName"));
    }

    @Test
    public void aWeiboLogInTheServerRefusesShowsItsMessage() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Requests now go to base/api/x + "/api/user/thirdLogin", which the server doesn't know;
        // its refusal text is what the app must show.
        System.setProperty(AppCtx.SERVER_PROPERTY, server.baseUrl() + "/api/x");   // every call an unknown API
        try {
            tap(shown(login), R.id.ivloginweibo);
            waitToast("没有这个接口: x/api/user/thirdLogin");
        } finally {
            // Restored in finally so later tests reach the real API even if the wait fails.
            System.setProperty(AppCtx.SERVER_PROPERTY, server.baseUrl());
        }
        assertFalse(login.isFinishing());
        assertNull(SharedPreferencesHelper.getLoginSucceedData());
    }

    @Test
    public void resetAForgottenPasswordThenLogIn() throws Exception {
        signedUp("17000000705", "abc123");
        LoginActivity login = start(LoginActivity.class, new Intent());
        tap(loginForm(login), R.id.tvforgetpasswd);
        Fragment forget = waitShown(login, ForgetPasswordFragment.class);
        type(forget, R.id.mobilephone, "17000000705");
        tap(forget, R.id.bt_verify);
        waitToast("验证码已发出，速速接收查看");
        type(forget, R.id.verifypassword, server.smsCode("17000000705"));
        type(forget, R.id.resetpassword, "new456");
        type(forget, R.id.s_resetpassword, "new456");
        tap(forget, R.id.btcommit);
        waitToast("棒棒哒！重置密码成功");
        LoginFragment form = (LoginFragment) waitShown(login, LoginFragment.class);

        // After the reset, the old password is refused and the new one works.
        logIn(form, "17000000705", "abc123");
        waitToast("手机号或密码错误");
        logIn(form, "17000000705", "new456");
        waitToast("用户登录成功");
        assertEquals(MainActivity.class, next(login).getClass());
    }

    @Test
    public void resetChecksTheNumberTheCodeAndThePasswords() throws Exception {
        signedUp("17000000707", "abc123");
        LoginActivity login = start(LoginActivity.class, new Intent());
        tap(loginForm(login), R.id.tvforgetpasswd);
        Fragment forget = waitShown(login, ForgetPasswordFragment.class);
        // The number is checked for format, then for being registered, before a code is sent.
        type(forget, R.id.mobilephone, "1700000070");
        tap(forget, R.id.bt_verify);
        waitToast("手机号格式有误");
        type(forget, R.id.mobilephone, "17000000799");
        tap(forget, R.id.bt_verify);
        waitToast("该手机号还没有注册");
        type(forget, R.id.mobilephone, "17000000707");
        tap(forget, R.id.bt_verify);
        waitToast("验证码已发出，速速接收查看");

        // Local checks run before the server: an empty code, then password format, then the
        // repeat, and only then does "x1" reach the server and get refused.
        tap(forget, R.id.btcommit);
        waitToast("请输入验证码");
        type(forget, R.id.verifypassword, "x1");
        type(forget, R.id.resetpassword, "new4");
        tap(forget, R.id.btcommit);
        waitToast("密码格式出错了~");
        type(forget, R.id.resetpassword, "new456");
        type(forget, R.id.s_resetpassword, "new457");
        tap(forget, R.id.btcommit);
        waitToast("记性好差喔~两次密码填写不一致咧");
        type(forget, R.id.s_resetpassword, "new456");
        tap(forget, R.id.btcommit);
        waitToast("验证码不正确");
        // Every refusal leaves the reset form on screen.
        assertTrue(shown(login) instanceof ForgetPasswordFragment);
    }

    @Test
    public void leaveTheResetFormBeforeItsReplyThenLogInWithTheNewPassword() throws Exception {
        signedUp("17000000708", "abc123");
        LoginActivity login = start(LoginActivity.class, new Intent());
        tap(loginForm(login), R.id.tvforgetpasswd);
        Fragment forget = waitShown(login, ForgetPasswordFragment.class);
        type(forget, R.id.mobilephone, "17000000708");
        tap(forget, R.id.bt_verify);
        waitToast("验证码已发出，速速接收查看");
        type(forget, R.id.verifypassword, server.smsCode("17000000708"));
        type(forget, R.id.resetpassword, "new456");
        type(forget, R.id.s_resetpassword, "new456");
        // The taps are made by hand rather than with tap, so back follows commit with no pause and
        // the reply arrives after the form has gone.
        pass(520);
        forget.getView().findViewById(R.id.btcommit).performClick();
        forget.getView().findViewById(R.id.iv_forgetPwdFragment_back).performClick();
        LoginFragment form = (LoginFragment) waitShown(login, LoginFragment.class);
        // The reset still takes effect although its form was left early.
        logIn(form, "17000000708", "new456");
        waitToast("用户登录成功");
    }

    @Test
    public void logOutAfterConfirming() throws Exception {
        long id = signedUp("17000000706", "abc123");
        // Stores login data directly, skipping the login screens.
        SharedPreferencesHelper.setLoginSucceedData("{\"lId\":\"l-706\",\"userId\":" + id + "}");
        MainActivity main = start(MainActivity.class, new Intent());
        SettingActivity setting = start(SettingActivity.class, new Intent());
        // Exit asks for confirmation; the negative button closes it and keeps the user logged in.
        setting.findViewById(R.id.exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定要退出登录？"));
        confirm.findViewById(R.id.btn_alertDialog_neg).performClick();
        assertEquals(id, SharedPreferencesHelper.getLoginSucceedData().userId);

        setting.findViewById(R.id.exit).performClick();
        // The positive button logs out, clearing the stored login data and the login id.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alertDialog_pos).performClick();
        pass(0);
        assertNull(SharedPreferencesHelper.getLoginSucceedData());
        assertEquals("", SharedPreferencesHelper.getLoginId(setting));
        assertTrue(setting.isFinishing());
        // every start, followed: the settings' CLEAR_TOP start of MainActivity reuses the running
        // one (singleTask), which opens the login screen and finishes; the login screen opens nothing
        Intent back = null, toLogin = null;
        // Drains every start the settings screen made, keeping the MainActivity one and the other
        // one.
        for (Intent i; (i = shadowOf(setting).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(MainActivity.class.getName())) back = i; else toLogin = i;
        }
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, setting.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        assertTrue(main.isFinishing());
        // The login screen is started from the intent that was actually sent, to check it launches
        // nothing further.
        Activity login = start(LoginActivity.class, toLogin);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
