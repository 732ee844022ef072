/*
 * Keeps small pieces of app state across launches in Android SharedPreferences: a login id, a
 * first-run flag, a version code, several timestamps, a token string, user JSON, guide-shown
 * flags, download template and music names, an extraction flag and a growing list of template ids.
 * Each getter opens its named file again and returns a fixed default when the key is absent, so
 * callers must read that default as "never stored". The token and user info are stored as raw
 * strings and parsed with Gson only on read, so whatever a setter is given must be JSON that fits
 * the model class.
 */
package com.minenix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.minenix.app.AppCtx;
import com.minenix.model.OtherLoginTokenData;
import com.minenix.model.UserInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over several named preference files ("success", "setting", "FeedType", USER,
 * LOGIN_SUCCEED and the download/extract files). Every setter uses commit(), so the write finishes
 * before the call returns, and its boolean result is ignored.
 */
public class SharedPreferencesUtil {

    private static final String TAG = SharedPreferencesUtil.class.getSimpleName();

    public static final String USER_LOGIN = "loginId";
    public static final String LOG = "log";
    public static final String ATTENTION = "attention";
    /**
     * This is a file name, not a key: that file holds the user JSON under the key USER.
     */
    public static final String LOGIN_SUCCEED = "login";
    /**
     * This name is used twice: as the file that holds the access token and expiry time, and as the
     * key for the user JSON inside the LOGIN_SUCCEED file.
     */
    public static final String USER = "user";

    public static void setLoginId(Context context, String loginId) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("success", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(USER_LOGIN, loginId);
        edit.commit();
    }

    public static String getLoginId(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("success", Context.MODE_PRIVATE);
        // Returns null when no id has been stored, unlike the "" default of the token and
        // update-time getters.
        return sharedPreferences.getString(USER_LOGIN, null);
    }

    public static void setIsFirst(Context context, boolean isFirst) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("is_first", isFirst);
        edit.commit();
    }

    public static boolean getIsFirst(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The default is true, so a fresh install counts as a first launch until
        // setIsFirst(context, false) is committed.
        return sharedPreferences.getBoolean("is_first", true);
    }

    /**
     * Uses the application context from AppCtx, so it can be called without a Context; the key
     * shares the "setting" file with the flags and times below, so keys there must stay distinct.
     */
    public static void setLocalVersionCode(int loaclCode) {
        SharedPreferences sharedPreferences = AppCtx.getInstance()
                .getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("local_versioncode", loaclCode);
        edit.commit();
    }

    public static int getLocalVersionCode() {
        SharedPreferences sharedPreferences = AppCtx.getInstance()
                .getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been stored.
        return sharedPreferences.getInt("local_versioncode", 0);
    }

    public static void setLoginShowTime(long time) {
        SharedPreferences sharedPreferences = AppCtx.getInstance()
                .getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong("show_time", time);
        edit.commit();
    }

    public static long getLoginShowTime() {
        SharedPreferences sharedPreferences = AppCtx.getInstance()
                .getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Like the other time getters here, this returns 0 when the key is absent; the unit is
        // whatever the caller stored.
        return sharedPreferences.getLong("show_time", 0);
    }

    public static long getLastUpgradeToastTime() {
        SharedPreferences sharedPreferences = AppCtx.getInstance()
                .getSharedPreferences("setting", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("upgrade_toast_time", 0);
    }

    public static void setUpgradeToastTime(long time) {
        SharedPreferences sharedPreferences = AppCtx.getInstance()
                .getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong("upgrade_toast_time", time);
        edit.commit();
    }

    public static void setCheckNewTime(long time) {
        SharedPreferences sharedPreferences = AppCtx.getInstance()
                .getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong("checknew_time", time);
        edit.commit();
    }

    public static long getCheckNewTime() {
        SharedPreferences sharedPreferences = AppCtx.getInstance()
                .getSharedPreferences("setting", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("checknew_time", 0);
    }

    public static String getUpdateTime() {
        SharedPreferences sharedPreferences = AppCtx.getInstance()
                .getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Reads the "update_time" key of the "setting" file, which setUpdateTime does not touch,
        // because that method writes per-feed-type longs to the "FeedType" file.
        String str = sharedPreferences.getString("update_time", "");

        return str;
    }

    /**
     * Each feed type string is its own key in "FeedType". The long is boxed, so this never returns
     * null: after setUpdateTime("news", 1000), "news" gives 1000 and "video" gives 0.
     */
    public static Long getLastUpdateTime(String feedType) {
        SharedPreferences sharedPreferences = AppCtx.getInstance().getSharedPreferences("FeedType", Context.MODE_PRIVATE);
        return sharedPreferences.getLong(feedType, 0);
    }

    public static void setUpdateTime(String feedType, long time) {
        SharedPreferences sharedPreferences = AppCtx.getInstance().getSharedPreferences("FeedType", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(feedType, time);
        edit.commit();
    }

    /**
     * The string is stored as given; getAccessToken parses it as OtherLoginTokenData JSON, so this
     * must be given that JSON.
     */
    public static void setAccessToken(Context context, String access_token) {
        SharedPreferences preferences = context
                .getSharedPreferences(USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("access_token", access_token);
        edit.commit();
    }

    public static OtherLoginTokenData getAccessToken(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(USER, Context.MODE_PRIVATE);
        String access_token = preferences.getString("access_token", "");
        Gson gson = new Gson();
        // With nothing stored the input is "", for which Gson returns null; text that is not valid
        // JSON makes fromJson throw a JsonSyntaxException.
        return gson.fromJson(access_token, OtherLoginTokenData.class);
    }

    /**
     * Stored and returned as a plain string, with "" when absent; its format is up to the caller.
     */
    public static void setTokenExpiredTime(Context context, String time) {
        SharedPreferences preferences = context
                .getSharedPreferences(USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("expired_time", time);
        edit.commit();
    }

    public static String getTokenExpiredTime(Context context) {
        SharedPreferences preferences = context
                .getSharedPreferences(USER, Context.MODE_PRIVATE);
        String expired_time = preferences.getString("expired_time", "");

        return expired_time;
    }


    public static UserInfoData getLoginSucceedData() {
        UserInfoData succeedData;
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences(LOGIN_SUCCEED, Context.MODE_PRIVATE);
        String user = preferences.getString(USER, "");
        // An absent or empty entry gives null, so callers must null-check. Any other value must be
        // UserInfoData JSON or fromJson throws.
        if (TextUtils.isEmpty(user)) {
            return null;
        }
        Gson gson = new Gson();
        succeedData = gson.fromJson(user, UserInfoData.class);
        return succeedData;
    }

    /**
     * Passing null removes the entry and passing "" stores an empty one; either way
     * getLoginSucceedData returns null afterwards.
     */
    public static void setLoginSucceedData(String userinfo) {

        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences(LOGIN_SUCCEED, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(USER, userinfo);
        edit.commit();
    }

    public static boolean getIsShowPageGuid() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Defaults to false until setIsShowPageGuid stores a value.
        return preferences.getBoolean("page_guid", false);
    }

    public static void setIsShowPageGuid(boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("page_guid", isShowed);
        edit.commit();
    }

    /**
     * guide_1 to guide_7 are separate booleans in the "setting" file; each setter changes only its
     * own key.
     */
    public static void setGuide1(boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("guide_1", isShowed);
        edit.commit();
    }

    public static void setGuide2(boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("guide_2", isShowed);
        edit.commit();
    }

    public static void setGuide3(boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("guide_3", isShowed);
        edit.commit();
    }

    public static void setGuide4(boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("guide_4", isShowed);
        edit.commit();
    }

    public static void setGuide5(boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("guide_5", isShowed);
        edit.commit();
    }

    public static void setGuide6(boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("guide_6", isShowed);
        edit.commit();
    }

    public static void setGuide7(boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("guide_7", isShowed);
        edit.commit();
    }

    public static boolean getGuide1() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Like the other guide getters, this returns false until its setter has stored true.
        return preferences.getBoolean("guide_1", false);
    }

    public static boolean getGuide2() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("guide_2", false);
    }

    public static boolean getGuide3() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("guide_3", false);
    }

    public static boolean getGuide4() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("guide_4", false);
    }

    public static boolean getGuide5() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("guide_5", false);
    }

    public static boolean getGuide6() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("guide_6", false);
    }

    public static boolean getGuide7() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("guide_7", false);
    }

    public static void setTemplet(String id, String name) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("download_templet", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // Both keys go into one commit, so id and name are written together; each getter returns
        // null if they were never set.
        edit.putString("id", id);
        edit.putString("name", name);
        edit.commit();
    }

    public static String getTempletId() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("download_templet", Context.MODE_PRIVATE);
        return preferences.getString("id", null);
    }

    public static String getTempletName() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("download_templet", Context.MODE_PRIVATE);
        return preferences.getString("name", null);
    }

    public static void setMusicListName(String name) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("download_musiclist", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // Uses the same "name" key as setTemplet, but in a separate file, so the two values don't
        // overwrite each other.
        edit.putString("name", name);
        edit.commit();
    }

    public static String getMusicListName() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("download_musiclist", Context.MODE_PRIVATE);
        return preferences.getString("name", null);
    }

    public static void setExtractState(boolean isSuccess) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("extract_success", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("success", isSuccess);
        edit.commit();
    }

    public static boolean getExtractState() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("extract_success", Context.MODE_PRIVATE);
        // Defaults to false, so a missing entry reads the same as a failed extraction.
        return preferences.getBoolean("success", false);
    }

    /**
     * Appends to a comma-separated string and does not check for duplicates. Starting empty, id 5
     * stores "5", then 8 gives "5,8", and 5 again gives "5,8,5".
     */
    public static void setTempletListId(int id) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("download_templetlist", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // The editor's change is not visible until commit, so both calls read the stored value;
        // null means no id yet, so no leading comma is written.
        if (getTempletListIdString() == null) {
            edit.putString("id", id + "");
        } else {
            edit.putString("id", getTempletListIdString() + "," + id);
        }
        edit.commit();
    }

    public static List<Integer> getTempletListId() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("download_templetlist", Context.MODE_PRIVATE);
        String stored = preferences.getString("id", null);
        // Stays null when nothing is stored, so callers get null rather than an empty list.
        List<Integer> list = null;
        if (stored != null) {
            // "5,8" splits into "5" and "8" and gives [5, 8] in the order they were appended; any
            // piece that is not a decimal int makes parseInt throw a NumberFormatException.
            String[] ids = stored.split(",");
            list = new ArrayList<Integer>();
            for (int i = 0; i < ids.length; i++) {
                list.add(Integer.parseInt(ids[i]));
            }
        }
        return list;
    }

    /**
     * Returns the raw comma-separated string, or null when absent; setTempletListId relies on that
     * null.
     */
    public static String getTempletListIdString() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("download_templetlist", Context.MODE_PRIVATE);
        return preferences.getString("id", null);
    }

}
