/*
 * Gathers app-wide constants: string keys, endpoint URLs built on one base, file paths, numeric
 * codes, and a few mutable public statics that act as process-wide state. Most fields are static
 * final primitives or strings set from literals or from literal concatenation, which Java treats
 * as compile-time constants and copies into every class that reads them, so changing one means
 * rebuilding its readers, not only this class. The non-final fields (isProd, currentPage, the
 * templetPosition values, gallery_position, ServerIP, HOST) can be reassigned from anywhere, and
 * nothing here synchronizes those writes.
 */
package com.minenix.utils;

public class Constants {
    /**
     * Both flags are final and false, so code guarded by if (WRITE_LOG) or if (DEBUG) is dropped
     * from the compiled readers; turning them on needs those readers rebuilt.
     */
    public static final boolean WRITE_LOG = false;
    public static final boolean DEBUG = false;
    /**
     * Unlike the two flags above, isProd is not final, so it can change at run time and each read
     * sees the current value.
     */
    public static boolean isProd = true;

    /**
     * Every key in this group has a different value, so no two of them collide when used as lookup
     * names.
     */
    public static final String DOWNLOAD_TEMPLET = "download_templet";
    public static final String DOWNLOAD_MUSICLIST = "download_musiclist";
    public static final String DOWNLOAD_TEMPLETLIST = "download_templetlist";

    public static final String CHECKNEWTIME = "checknew_time";
    public static final String EXTRACT_SUCCESS = "extract_success";
    public static final String ISFIRST = "is_first";
    //当前的versioncode
    public static final String CODE = "local_versioncode";
    public static final String UPDATETIME = "update_time";
    public static final String UPDATETIME_LONG = "update_time_long";
    public static final String NOPIC = "no_pic";
    public static final String NOANIM = "no_anim";
    public static final String PUSH = "push_status";
    // 用户是否登录成功的标识
    public static final String USER_LOGIN = "success";
    public static final String LOGO_FILE_ROOT = "/minenix/userlogo";
    public static final String LOGO_FILE_NAME_PREDIX = "userlogo_";

    // 分享
    public static final String UID = "YOUR_UID";

    public static final String SETTING = "setting";
    public static final String ROOTPATH = "/minenix/.nomedia/js";
    public static final String TEMPLET_FILTER_PATH = "/v1/filter";

    public static final float TARGET_HEAP_UTILIZATION = 0.75f;
    public static final int CWJ_HEAP_SIZE = 10485760;

    public static final String APP_CACAHE_DIRNAME = "/minenix/.nomedia/cache";
    //登录
    public static final String LOGINSHOWTIME = "show_time";//显示登录界面的时间
    public static final String LOGIN_SUCCEED_COUNT = "login_succeed_count";//登录成功次数

    //是否需要分享微博的标记
    public static final String NEEDSENDWEIBO = "need_sendweibo";

    public static final String DES_KEY = "YOUR_KEY";


    /**
     * Each endpoint below is BaseUrl plus a path, and because both parts are constant strings each
     * result is fixed at compile time; for example TEMPLATELIST is BaseUrl followed by
     * template/list.
     */
    private static final String BaseUrl = "http://app.sample-host.example/api/";
    private static final String TestUrl = "http://10.79.40.81/api/";
    /**
     * THEME_URL_LIST further down is built from the same template/list path, so it holds a string
     * equal to this one.
     */
    public static final String TEMPLATELIST = BaseUrl + "template/list";
    public static final String MUSICLIST = BaseUrl + "music/list";
    public static final String OPUSLIST = BaseUrl + "opus/list";
    public static final String OPUSGET = BaseUrl + "opus/get";
    public static final String OPUS_OTHERS_LIST = BaseUrl + "opus/hislist";
    /**
     * OPUSLIKE and OPUSLIKES point at different paths (like and opusLike), as do OPUSCOLLECT and
     * OPUSCOLLECTS, so choose by path, not by the trailing S.
     */
    public static final String OPUSLIKE = BaseUrl + "opus/like";
    public static final String OPUSLIKES = BaseUrl + "opus/opusLike";
    public static final String OPUSCOLLECT = BaseUrl + "opus/collect";
    public static final String OPUSCOLLECTS = BaseUrl + "opus/opusCollect";
    public static final String OPUSUNLIKE = BaseUrl + "opus/unLike";
    public static final String OPUSADD = BaseUrl + "opus/add";
    public static final String OPUSMOD = BaseUrl + "opus/mod";
    public static final String OPUSDEL = BaseUrl + "opus/del";
    public static final String OPUSFRIENDS = BaseUrl + "opus/friends";
    public static final String OPUSRECOMMEND = BaseUrl + "opus/recommend";
    public static final String OPUSHOT = BaseUrl + "opus/hot";
    public static final String OPUSSQUARE = BaseUrl + "opus/square";
    public static final String OPUSCOMMENTMY = BaseUrl + "opus/comment/my";
    public static final String OPUSCOMMENTDETAIL = BaseUrl + "opus/comment/detail";
    public static final String OPUSCOMMENTADD = BaseUrl + "opus/comment/add";
    public static final String OPUSCOMMENTCANCEL = BaseUrl + "opus/comment/cancel";
    public static final String OPUSUNCOLLECT = BaseUrl + "opus/unCollect";
    public static final String USERMOD = BaseUrl + "user/mod";
    public static final String MOBILE_REG = BaseUrl + "user/mobileReg";
    public static final String VALIDATE_MOBILE_CODE = BaseUrl + "user/validateMobileCode";
    public static final String GET_MOBILE_CODE = BaseUrl + "user/getMobileCode";

    public static final String USER_BG = BaseUrl + "user/changeBg";
    public static final String USERRESETPASSWORD = BaseUrl + "user/resetPassword";
    public static final String USER_OTHERS = BaseUrl + "user/his";
    public static final String USERMY = BaseUrl + "user/my";
    public static final String USEREMAILREG = BaseUrl + "user/reg";
    public static final String USERLOGIN = BaseUrl + "user/login";
    public static final String USERLOGINOUT = BaseUrl + "user/loginout";
    public static final String FOLLOWERMY = BaseUrl + "follower/my";
    public static final String ATTENDERMY = BaseUrl + "attender/my";
    public static final String ATTENDERADD = BaseUrl + "attender/add";
    public static final String ATTENDERCANCEL = BaseUrl + "attender/cancel";
    public static final String TAGLIST = BaseUrl + "tag/list";
    public static final String FIND_URL = BaseUrl + "star/find";
    public static final String MUSICGET = BaseUrl + "music/get";
    public static final String MUSICSTATUS = BaseUrl + "music/status";
    public static final String TEMPLATEGET = BaseUrl + "template/get";
    public static final String TEMPLATESTATUS = BaseUrl + "template/status";
    public static final String COMMONOSSSIGNATURE = BaseUrl + "common/ossSignature";
    public static final String COMMONVALIDATECODE = BaseUrl + "common/validatecode";

    public static final String USERTHIRDLOGIN = BaseUrl + "user/thirdLogin";
    public static final String USRTHIRDCHECKINFO = BaseUrl + "user/thirdCheckInfo";
    public static final String USERBINDOPENID = BaseUrl + "user/bindOpenId";
    /**
     * ISFOLLOWED and the AUTHORID group after it are plain strings with no BaseUrl prefix,
     * although they sit among the URLs.
     */
    public static final String ISFOLLOWED = "isFollowed";

    public static final String AUTHORID = "authorId";
    public static final String AUTHORNAME = "authorName";
    public static final String ADCONTENT = "adcontent";
    public static final String ATTENTIONLOG = "attention";
    public static final int ATTENTIONTYPEID = 14;

    public static final String ISSHOWUNLIKE = "is_show_unlike";
    //分享的工程
    public static final String DESCRIPTOR = "com.umeng.share";


    /**
     * SUCCESS is the string 1, not an int, so compare it with equals against another string.
     */
    public final static String SUCCESS = "1";

    /**
     * Built like the other endpoints, from BaseUrl and a path, so it is a compile-time constant
     * too.
     */
    public static final String REPORT_URL = BaseUrl + "opus/report";
    //主题URL
    public static final String THEME_URL_LIST = BaseUrl + "template/list";
    //活动URL
    public static final String EVENT_URL = BaseUrl + "activity/list";
    //活动详情
    public static final String EVENT_DETAIL_URL = BaseUrl + "activity/detail";
    //活动详情列表
    public static final String EVENT_DETAIL_LIST_URL = BaseUrl + "activity/opus";

    public static final String DATAMIDPATH = "minenix.bin";

    /**
     * Equals ROOTPATH + "/v1/musics/" and also GetLocalMusic.musicpath, which is declared
     * separately. Change all of them together.
     */
    public static final String MUSIC_PATH = "/minenix/.nomedia/js/v1/musics/";
    /**
     * These paths start with /minenix like ROOTPATH and MUSIC_PATH, so when resolved against the
     * same parent directory they all land under one folder.
     */
    public static final String TEMPLET_PATH = "/minenix/templet_path";
    public static final String USER_BG_PATH = "/minenix/userbg";
    public static final String PICK_BG_PATH = "/minenix/pickuserbg";
    public static final String OTHER_USER_BG_PATH = "/minenix/other_userbg";
    public static final String PICK_USER_PATH = "/minenix/pickuser";

    public static final String AVATORPATH = "/minenix/.nomedia/avator.jpg";

    public static final int PAGE_FASHION = 1;
    public static final int PAGE_CREATION = 2;
    public static final int PAGE_RECOMMEND = 3;
    public static final int PAGE_ART = 4;
    public static final int PAGE_SIMPLE = 5;
    /**
     * Page ids run from 1 to 5, while currentPage starts at 0, so until it is set it matches none
     * of them.
     */
    public static int currentPage;
    /**
     * Each templet position starts at -1, which is never a valid list index, while
     * gallery_position starts at 0, the first valid index.
     */
    public static int templetPosition_fashion = -1;
    public static int templetPosition_creation = -1;
    public static int templetPosition_recommend = -1;
    public static int templetPosition_art = -1;
    public static int templetPosition_simple = -1;
    public static int gallery_position = 0;

    /**
     * ServerIP and HOST are not final, so unlike the constants above they can be reassigned at run
     * time.
     */
    public static String ServerIP = "203.0.113.10";
    public static String HOST = "app.sample-host.example";
    /**
     * Because HOST is not final, ProdUrl reads it once when the class is initialized, so assigning
     * HOST later does not change ProdUrl.
     */
    private static final String ProdUrl = "http://" + HOST + "/api/";

    /**
     * The two codes differ (0 and 1), so a caller can tell one mobile-code request kind from the
     * other.
     */
    public final static int MOBILE_REG_CODE = 0;
    public final static int MOBILE_GET_CODE = 1;

    public static final String UPGRAGE_TOAST_TIME = "upgrade_toast_time";//升级提示时间
}
