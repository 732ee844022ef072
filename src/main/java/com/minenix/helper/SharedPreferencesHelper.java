/*
 * Persists login data, first-run and guide flags, version and check times, template id lists,
 * image prefixes, font URLs and several numeric ids in Android SharedPreferences so they survive
 * app restarts. Every method opens a named preferences file, either through the passed Context or
 * through AppCtx.getInstance(), and then reads a key with a default or writes it through an Editor
 * and commit(). Several methods share one file: "setting" holds the first-run flag, local version
 * code, check time, page guide flag and the seven guide flags. "updating_template" and
 * "updated_template" each keep one comma-separated id string that the append setters, list
 * getters, bulk setters and delete methods all read and rewrite.
 */
package com.minenix.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.minenix.app.AppCtx;
import com.minenix.model.Font;
import com.minenix.model.OtherLoginTokenData;
import com.minenix.model.UserInfoData;

import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesHelper {

    /**
     * Key for the login id inside the "success" preferences file.
     */
    public static final String USER_LOGIN = "loginId";
    public static final String LOGIN_SUCCEED = "login";
    /**
     * Used two ways: as the name of the preferences file that holds the access token and expiry
     * time, and as the key for the user JSON inside the LOGIN_SUCCEED file.
     */
    public static final String USER = "user";
    public static final String LOG = "log";
    public static final String ATTENTION = "attention";

    /**
     * commit() writes to disk synchronously before returning, so a getLoginId call made straight
     * afterwards sees the new value; its boolean result is ignored here.
     */
    public static void setLoginId (Context context, String loginId) {
        SharedPreferences preferences = context.getSharedPreferences("success", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(USER_LOGIN, loginId);
        editor.commit();
    }

    /**
     * Returns null when no login id has ever been stored.
     */
    public static String getLoginId (Context context) {
        SharedPreferences preferences = context.getSharedPreferences("success", Context.MODE_PRIVATE);
        return preferences.getString(USER_LOGIN, null);
    }

    /**
     * Shares the "setting" file with the version code, check time and guide flags, so clearing
     * that file resets all of them together.
     */
    public static void setIsFirst (Context context, boolean isFirst) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("is_first", isFirst);
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install reports a first run until setIsFirst(false) is called.
     */
    public static boolean getIsFirst (Context context) {
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("is_first", true);
    }

    /**
     * Writes to the same "setting" file as setIsFirst, but through the application context from
     * AppCtx instead of a passed Context.
     */
    public static void setLocalVersionCode (int loaclCode) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt("local_versioncode", loaclCode);
        editor.commit();
    }

    /**
     * Yields 0 before any version code has been stored.
     */
    public static int getLocalVersionCode () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getInt("local_versioncode", 0);
    }

    /**
     * The time is stored as a raw long with no unit conversion; callers must read and write it in
     * the same unit.
     */
    public static void setCheckNewTime (long time) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong("checknew_time", time);
        editor.commit();
    }

    /**
     * Returns 0 when no check time has been stored, which places it before any real timestamp.
     */
    public static long getCheckNewTime () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getLong("checknew_time", 0L);
    }

    /**
     * The feedType string itself is the key in the "FeedType" file, so each feed type keeps its
     * own timestamp; an unknown type yields 0, boxed as a Long.
     */
    public static Long getLastUpdateTime (String feedType) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("FeedType", Context.MODE_PRIVATE);
        return preferences.getLong(feedType, 0L);
    }

    /**
     * Overwrites only the entry for this feedType; timestamps stored for other feed types stay in
     * place.
     */
    public static void setUpdateTime (String feedType, long time) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("FeedType", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong(feedType, time);
        editor.commit();
    }

    /**
     * The string is stored as given; getAccessToken later parses it as JSON into
     * OtherLoginTokenData, so callers must pass JSON in that shape.
     */
    public static void setAccessToken (Context context, String access_token) {
        SharedPreferences preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("access_token", access_token);
        editor.commit();
    }

    /**
     * When nothing is stored, the empty default goes to Gson, which returns null for empty input,
     * so callers must handle a null token object.
     */
    public static OtherLoginTokenData getAccessToken (Context context) {
        SharedPreferences preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        String access_token = preferences.getString("access_token", "");
        Gson gson = new Gson();
        return gson.fromJson(access_token, OtherLoginTokenData.class);
    }

    /**
     * The expiry time is kept as text in the same USER file as the access token, with no parsing
     * or format check.
     */
    public static void setTokenExpiredTime (Context context, String time) {
        SharedPreferences preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("expired_time", time);
        editor.commit();
    }

    /**
     * Returns an empty string, not null, when no expiry time has been stored.
     */
    public static String getTokenExpiredTime (Context context) {
        SharedPreferences preferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE);
        return preferences.getString("expired_time", "");
    }
    /**
     * Reads the user JSON stored under key USER in the LOGIN_SUCCEED file. It returns null when
     * the value is missing or empty, and otherwise deserialises it with Gson into UserInfoData.
     */
    public static UserInfoData getLoginSucceedData() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences(LOGIN_SUCCEED, Context.MODE_PRIVATE);
        String user = preferences.getString(USER, "");
        if (TextUtils.isEmpty(user)) {
            return null;
        } else {
            Gson gson = new Gson();
            return gson.fromJson(user, UserInfoData.class);
        }
    }
    /**
     * Expects a JSON string that matches UserInfoData, because getLoginSucceedData parses whatever
     * is stored here.
     */
    public static void setLoginSucceedData(String userinfo) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences(LOGIN_SUCCEED, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(USER, userinfo);
        editor.commit();
    }

    /**
     * Defaults to false, so before the first write the page guide counts as not yet shown.
     */
    public static boolean getIsShowPageGuid() {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("page_guid", false);
    }

    public static void setIsShowPageGuid(boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("page_guid", isShowed);
        editor.commit();
    }

    /**
     * The seven guide setters differ only in the key, guide_1 to guide_7 in the "setting" file;
     * each is read back by the getter with the same number.
     */
    public static void setGuide1 (boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("guide_1", isShowed);
        editor.commit();
    }

    public static void setGuide2 (boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("guide_2", isShowed);
        editor.commit();
    }

    public static void setGuide3 (boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("guide_3", isShowed);
        editor.commit();
    }

    public static void setGuide4 (boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("guide_4", isShowed);
        editor.commit();
    }

    public static void setGuide5 (boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("guide_5", isShowed);
        editor.commit();
    }

    public static void setGuide6 (boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("guide_6", isShowed);
        editor.commit();
    }

    public static void setGuide7 (boolean isShowed) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("guide_7", isShowed);
        editor.commit();
    }

    /**
     * Like the other guide getters, this returns false until its matching setter has stored a
     * value.
     */
    public static boolean getGuide1 () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("guide_1", false);
    }

    public static boolean getGuide2 () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("guide_2", false);
    }

    public static boolean getGuide3 () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("guide_3", false);
    }

    public static boolean getGuide4 () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("guide_4", false);
    }

    public static boolean getGuide5 () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("guide_5", false);
    }

    public static boolean getGuide6 () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("guide_6", false);
    }

    public static boolean getGuide7 () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
        return preferences.getBoolean("guide_7", false);
    }

    /**
     * Stored in its own "download_musiclist3200" file under key "name"; the getter returns null
     * when it is unset.
     */
    public static void setMusicListName (String name) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("download_musiclist3200", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("name", name);
        editor.commit();
    }

    public static String getMusicListName () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("download_musiclist3200", Context.MODE_PRIVATE);
        return preferences.getString("name", null);
    }

    /**
     * The flag lives alone in the "extract_success3200" file under key "success".
     */
    public static void setExtractState (boolean isSuccess) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("extract_success3200", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("success", isSuccess);
        editor.commit();
    }

    /**
     * Defaults to false, so the extract state reads as unsuccessful until setExtractState(true) is
     * committed.
     */
    public static boolean getExtractState () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("extract_success3200", Context.MODE_PRIVATE);
        return preferences.getBoolean("success", false);
    }

    /**
     * Appends to the comma-separated id string instead of replacing it. With nothing stored and id
     * 3 it writes "3"; with "3,7" stored and id 9 it writes "3,7,9". Ids are not checked for
     * duplicates, so the same id can be appended twice.
     */
    public static void setTempletListId (int id) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("download_templetlist3200", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        if (SharedPreferencesHelper.getTempletListIdString() == null) {
            editor.putString("id", id + "");
        } else {
            editor.putString("id", SharedPreferencesHelper.getTempletListIdString() + "," + id);
        }
        editor.commit();
    }

    /**
     * Splits the stored string on commas and parses each piece. "3,7,9" becomes [3, 7, 9], and a
     * piece that is not a plain integer makes Integer.parseInt throw NumberFormatException.
     */
    public static List<Integer> getTempletListId () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("download_templetlist3200", Context.MODE_PRIVATE);
        String idListStr = preferences.getString("id", null);
        // Stays null when nothing is stored, so callers get null rather than an empty list, unlike
        // getUpdatingTempletListId.
        List<Integer> list = null;
        if (idListStr != null) {
            String[] ids = idListStr.split(",");
            list = new ArrayList<Integer>();
            for (int i = 0; i < ids.length; i++) {
                list.add(Integer.parseInt(ids[i]));
            }
        }
        return list;
    }

    /**
     * Returns the raw stored string, or null, which setTempletListId uses to choose between
     * starting the list and appending to it.
     */
    public static String getTempletListIdString () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("download_templetlist3200", Context.MODE_PRIVATE);
        return preferences.getString("id", null);
    }

    /**
     * The max id is stored as a string and converted to a number only when read back.
     */
    public static void setAttitudeMaxId (String maxId) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("attitude_maxid", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("maxId", maxId);
        editor.commit();
    }

    /**
     * Parses the stored text with Long.parseLong. The "-1" default yields -1 when nothing is
     * stored, and non-numeric text would throw NumberFormatException.
     */
    public static Long getAttitudeMaxId () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("attitude_maxid", Context.MODE_PRIVATE);
        String maxIdStr = preferences.getString("maxId", "-1");
        return Long.parseLong(maxIdStr);
    }

    public static void setAchieveMessage (boolean achieveMessage) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("achieve_message", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("achieveMessage", achieveMessage);
        editor.commit();
    }

    /**
     * Defaults to true, so the achieve message setting reads as on until it is explicitly set to
     * false.
     */
    public static boolean getAchieveMessage () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("achieve_message", Context.MODE_PRIVATE);
        return preferences.getBoolean("achieveMessage", true);
    }

    /**
     * Appends the same way as setTempletListId, but to the "updating_template" file. If
     * setUpdateTempletListIds has stored an empty string, the next append of 5 gives ",5"; the
     * getter then skips the empty first piece and returns [5].
     */
    public static void setUpdateTempletListId (int id) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("updating_template", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        if (SharedPreferencesHelper.getUpdatingTemplateListStr() == null) {
            editor.putString("id", id + "");
        } else {
            editor.putString("id", SharedPreferencesHelper.getUpdatingTemplateListStr() + "," + id);
        }
        editor.commit();
    }

    /**
     * Returns the raw string, which is null only when nothing has been stored; after an empty bulk
     * write it is "" instead.
     */
    public static String getUpdatingTemplateListStr () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("updating_template", Context.MODE_PRIVATE);
        return preferences.getString("id", null);
    }

    /**
     * Rebuilds the whole list without one id and rewrites it. The (Integer) cast selects
     * remove(Object) instead of remove(int index), so removing id 5 deletes the value 5 and not
     * the sixth element. Only the first copy of a duplicated id is removed, and the list is
     * rewritten even when the id was absent.
     */
    public static void deleteUpdateTempletListId (int id) {
        List<Integer> list = getUpdatingTempletListId();
        if (list.contains(id)) {
            list.remove((Integer) id);
        }
        SharedPreferencesHelper.setUpdateTempletListIds(list);
    }

    /**
     * Replaces the stored string entirely. [3, 7] builds "3,7," and then the trailing comma is cut
     * off to give "3,7".
     */
    public static void setUpdateTempletListIds (List<Integer> ids) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("updating_template", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        String str = "";
        for (int i = 0; i < ids.size(); i++) {
            str += ids.get(i) + ",";
        }
        // An empty list skips the trim and stores "", so the key is kept with an empty value
        // rather than removed.
        if (ids.size() != 0) {
            str = str.substring(0, str.length() - 1);
        }
        editor.putString("id", str);
        editor.commit();
    }

    /**
     * Never returns null: a missing value gives an empty list, so deleteUpdateTempletListId can
     * call contains on the result directly.
     */
    public static List<Integer> getUpdatingTempletListId () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("updating_template", Context.MODE_PRIVATE);
        String idListStr = preferences.getString("id", null);
        List<Integer> list = null;
        if (idListStr == null) {
            list = new ArrayList<Integer>();
        } else {
            String[] ids = idListStr.split(",");
            list = new ArrayList<Integer>();
            for (int i = 0; i < ids.length; i++) {
                // Skips blank pieces, such as the leading empty piece left by an append after an
                // empty bulk write, and pieces that are the literal text "null", so parseInt only
                // sees the remaining entries.
                if (!ids[i].trim().equals("") && !ids[i].equals("null")) {
                    list.add(Integer.parseInt(ids[i]));
                }
            }
        }
        return list;
    }

    /**
     * Mirrors setUpdateTempletListId for the "updated_template" file, with the same append rule
     * and no duplicate check.
     */
    public static void setUpdatedTempletListId (int id) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("updated_template", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        if (SharedPreferencesHelper.getUpdatedTemplateListStr() == null) {
            editor.putString("id", id + "");
        } else {
            editor.putString("id", SharedPreferencesHelper.getUpdatedTemplateListStr() + "," + id);
        }
        editor.commit();
    }

    /**
     * Returns null only when nothing has been stored; an empty bulk write leaves "" instead.
     */
    public static String getUpdatedTemplateListStr () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("updated_template", Context.MODE_PRIVATE);
        return preferences.getString("id", null);
    }

    /**
     * Same parsing as getUpdatingTempletListId but for the updated list: it returns an empty list
     * when unset and drops blank or "null" pieces.
     */
    public static List<Integer> getUpdatedTempletListId () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("updated_template", Context.MODE_PRIVATE);
        String idListStr = preferences.getString("id", null);
        List<Integer> list = null;
        if (idListStr == null) {
            list = new ArrayList<Integer>();
        } else {
            String[] ids = idListStr.split(",");
            list = new ArrayList<Integer>();
            for (int i = 0; i < ids.length; i++) {
                if (!ids[i].trim().equals("") && !ids[i].equals("null")) {
                    list.add(Integer.parseInt(ids[i]));
                }
            }
        }
        return list;
    }

    /**
     * Removes the first occurrence of the value id from the updated list and always rewrites the
     * list; the Integer cast keeps remove from treating id as an index.
     */
    public static void deleteUpdatedTempletListId (int id) {
        List<Integer> list = getUpdatedTempletListId();
        if (list.contains(id)) {
            list.remove((Integer) id);
        }
        SharedPreferencesHelper.setUpdatedTempletListIds(list);
    }

    /**
     * Joins the ids with commas and drops the trailing comma, so [4] becomes "4" and an empty list
     * stores "".
     */
    public static void setUpdatedTempletListIds (List<Integer> ids) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("updated_template", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        String str = "";
        for (int i = 0; i < ids.size(); i++) {
            str +=  ids.get(i) + ",";
        }
        if (ids.size() != 0) {
            str = str.substring(0, str.length() - 1);
        }
        editor.putString("id", str);
        editor.commit();
    }

    /**
     * Stored in its own "logoprefix" file; the getter returns null until a prefix is written.
     */
    public static void setLogoPrefix (String logoPrefix) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("logoprefix", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("logoPrefix", logoPrefix);
        editor.commit();
    }

    public static String getLogoPrefix () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("logoprefix", Context.MODE_PRIVATE);
        return preferences.getString("logoPrefix", null);
    }

    /**
     * Stored in its own "templateTypeBgPrefix" file, whose key has the same name as the file.
     */
    public static void setTemplateTypeBgPrefix (String templateTypeBgPrefix) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("templateTypeBgPrefix", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("templateTypeBgPrefix", templateTypeBgPrefix);
        editor.commit();
    }

    /**
     * Returns null when no template type background prefix has been stored.
     */
    public static String getTemplateTypeBgPrefix () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("templateTypeBgPrefix", Context.MODE_PRIVATE);
        return preferences.getString("templateTypeBgPrefix", null);
    }

    /**
     * Writes one entry per font, with the decimal id text as key and the URL as value, all in a
     * single commit. Entries for ids missing from this list stay in place, and a repeated id keeps
     * the URL of its last occurrence.
     */
    public static void setFontRurl (List<Font> fontList) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("font_map", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        for (int i = 0; i < fontList.size(); i++) {
            Font font = fontList.get(i);
            editor.putString(font.getId() + "", font.getUrl());
        }
        editor.commit();
    }

    /**
     * Looks up the decimal text of fontId, matching the keys that setFontRurl builds from
     * font.getId(); it returns null for an id that was never stored.
     */
    public static String getFontRurl (long fontId) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("font_map", Context.MODE_PRIVATE);
        return preferences.getString(fontId + "", null);
    }

    /**
     * Defaults to -1 when no tip message id has been stored yet.
     */
    public static long getTipMessageId () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("tipmessageid_map", Context.MODE_PRIVATE);
        return preferences.getLong("tipMessageId", -1);
    }

    public static void setTipMessageId (long tipMessageId)  {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("tipmessageid_map", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong("tipMessageId", tipMessageId);
        editor.commit();
    }

    /**
     * Defaults to -1 when no ad max id has been stored yet.
     */
    public static long getAdMaxId () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("ad_maxid", Context.MODE_PRIVATE);
        return preferences.getLong("adMaxId", -1);
    }

    public static void setAdMaxId (long adMaxId)  {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("ad_maxid", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong("adMaxId", adMaxId);
        editor.commit();
    }

    /**
     * The user type is stored in its own "user_type" file as an int under key "userType".
     */
    public static void setUserType (int type) {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("user_type", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt("userType", type);
        editor.commit();
    }

    /**
     * Returns 0 when no user type has been stored.
     */
    public static int getUserType () {
        SharedPreferences preferences = AppCtx.getInstance().getSharedPreferences("user_type", Context.MODE_PRIVATE);
        return preferences.getInt("userType", 0);
    }

}
