/*
 * Names used as SharedPreferences keys and file names. Changing a value leaves data stored under
 * the old name unread by the app.
 */
package com.minenix.helper;

/**
 * Preference 常量
 *
 */
public interface IConstantsSharePreference {
    public final static String SETTING = "setting";
    /**
     * 是否是初次进入应用
     */
    public final static String ISFIRST = "is_first";
    /**
     * 升级提示时间
     */
    public final static String UPGRAGE_TOAST_TIME = "upgrade_toast_time";
    /**
     * 用户登录
     */
    public final static String USER_LOGIN = "success";
    /**
     * 用户类型
     */
    public final static String USERTYPE = "user_type";
    /**
     * Keys with the 3200 suffix ignore values saved under an earlier suffix, so the related step,
     * such as re-downloading music, runs again.
     */
    public static final String EXTRACT_SUCCESS = "extract_success3200";
    public static final String CODE = "local_versioncode";
    /**
     * 版本不同，音乐重新下载
     */
    public static final String DOWNLOAD_MUSICLIST = "download_musiclist3200";
    public static final String LOGOPREFIX = "logoprefix";
    public static final String DOWNLOAD_TEMPLETLIST = "download_templetlist3200";
    public final static String TEMPLATETYPEBGPREFIX = "templateTypeBgPrefix";
    public final static String UPDATED_TEMPLATE = "updated_template";//自动更新模板记录
    /**
     * 记录点赞，评论，被加载，被@的消息回执的id
     */
    public final static String ATTITUDEMAXID = "attitude_maxid";
    public final static String ACHIEVEMESSAGE = "achieve_message";
    public final static String ADMAXID = "ad_maxid";
    /**消息记录*/
    public final static String TIPMESSAGEID = "tipmessageid_map";
    public final static String CHECKNEWTIME = "checknew_time";
    /**
     * 模板列表是否正在更新
     */
    public final static String UPDATING_TEMPLATE = "updating_template";
    public final static String FONTMAP = "font_map";
}
