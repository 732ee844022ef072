/*
 * Server endpoint addresses for the network layer. Every endpoint is BaseUrl plus a relative path,
 * and BaseUrl equals ProdUrl. Pointing BaseUrl at TestUrl therefore moves all endpoints together.
 * These are compile-time constants that Java copies into each class using them, so those classes
 * must be recompiled after a change.
 */
package com.minenix.helper;

/**
 * 常量名以Url结尾的，表示接口网址
 *
 */
public interface IConstantsApi {
    /**
     * Ends with a slash, so each path below is appended without a leading one.
     */
    public final static String ProdUrl = "http://app.demo-host.example/api/";
    public final static String BaseUrl = ProdUrl;

    /**
     * An alternative base that BaseUrl can be set to in place of ProdUrl.
     */
    public final static String TestUrl = "http://203.0.113.81/api/";


//公共接口  start
    public static final String COMMONVALIDATECODE = BaseUrl + "common/validatecode";///公共发送短信接口
    /**
     * oss 签名
     */
    public static final String COMMONOSSSIGNATURE = BaseUrl + "common/ossSignature";

    //公共接口  end
//用户接口  start


    public static final String USEREMAILREG = BaseUrl + "user/reg";

    /**
     * 忘记密码--找回
     */
    public static final String USERRESETPASSWORD = BaseUrl + "user/resetPassword";
    /**
     * 当前用户信息
     */
    public static final String USERMY = BaseUrl + "user/my";
    /**
     * 用户登录
     */
    public static final String USERLOGIN = BaseUrl + "user/login";

    /**
     * Sits under user/ beside USERLOGIN.
     */
    public static final String USERLOGINOUT = BaseUrl + "user/loginout";

    /**
     * This entry and USERTHIRDLOGIN differ only in the last user/ path segment.
     */
    public static final String USRTHIRDCHECKINFO = BaseUrl + "user/thirdCheckInfo";
    public static final String USERTHIRDLOGIN = BaseUrl + "user/thirdLogin";
    /**
     * 修改背景图
     */
    public static final String USER_BG = BaseUrl + "user/changeBg";
    /**
     * 修改用户信息
     */
    public static final String USERMOD = BaseUrl + "user/mod";
    /**
     * 搜索用户
     */
    public static final String USER_SEARCH = BaseUrl + "user/search";
    /**
     * 他人用户信息
     */
    public static final String USER_OTHERS = BaseUrl + "user/his";
    /**
     * 修改心情
     */
    public static final String OPUSMOD = BaseUrl + "opus/mod";

    /**
     * 心情点赞
     */
    public static final String OPUSLIKE = BaseUrl + "opus/like";
    /**
     * 心情取消点赞
     */
    public static final String OPUSUNLIKE = BaseUrl + "opus/unLike";
    /**
     * 我的好友动态
     */
    public static final String USERACTIONLIST = BaseUrl + "opus/dynamicList";
    /**
     * Entries without Javadoc follow the same BaseUrl-plus-path pattern; the first path segment
     * (opus/, user/, star/) groups them.
     */
    public static final String SETTAGCONTROL = BaseUrl + "opus/setLabelControl";
    public static final String USERBINDOPENID = BaseUrl + "user/bindOpenId";
    public static final String USER_RECOMMEND = BaseUrl + "user/recommend";
    public static final String FIND_URL = BaseUrl + "star/find";
    public static final String INSPECTPRODUCT = BaseUrl + "opus/inspect";
    public static final String PASSSTARPRODUCT = BaseUrl + "opus/add2Star";
    /**
     * 心情列表
     */
    public static final String OPUSLIST = BaseUrl + "opus/list";
    /**
     * 心情删除
     */
    public static final String OPUSDEL = BaseUrl + "opus/del";
    /**
     * 心情广场
     */
    public static final String OPUSSQUARE = BaseUrl + "opus/square";
    /**
     * 创建心情
     */
    public static final String OPUSADD = BaseUrl + "opus/add";
    /**
     * 获取单个心情
     */
    public static final String OPUSGET = BaseUrl + "opus/get";
    /**
     * MARK_LIST and MARK_OPUSS share the wowcolumn/ prefix: one is the list, the other its opus
     * entries.
     */
    public final static String MARK_LIST = BaseUrl + "wowcolumn/list";
    public final static String OPUS_SET_SHARE = BaseUrl + "opus/setShare";
    public final static String OPUS_TRANSMIT = BaseUrl + "opus/transmit";
    public final static String MARK_OPUSS = BaseUrl + "wowcolumn/opus";
    /**
     * EVENT_DETAIL_URL below holds the same value as CAMPAIGN_DETAIL, so both names reach one
     * endpoint.
     */
    public final static String EVENT_URL = BaseUrl + "activity/list";// 所有专题活动
    public final static String EVENT_DETAIL_URL = BaseUrl + "activity/detail";
    public final static String EVENT_DETAIL_LIST_URL = BaseUrl + "activity/opus";
    public final static String REPORT_URL = BaseUrl + "opus/report";
    /**
     * 添加标签
     */
    public final static String ADDVOICELABEL = BaseUrl + "opus/label/add";
    /**
     * 我的标签
     */
    public final static String MY_LABEL = BaseUrl + "opus/label/my";
    /**
     * 热词排序列表
     */
    public final static String OPUSHOT = BaseUrl + "opus/hot";

    /**
     * A bare host name with no scheme or path. It matches the host in ProdUrl but does not follow
     * BaseUrl if that is switched to TestUrl.
     */
    public final static String HOST = "app.demo-host.example";
    public final static String ACTIONMESSAGE_GET=BaseUrl+"user/message";
    /**
     * 删除标签
     */
    public static final String LABEL_DELETE = BaseUrl + "opus/label/cancel";
    /**
     * Differs from OPUSCOLLECT further down only in path: opus/opusCollect versus opus/collect.
     */
    public static final String OPUSCOLLECTS = BaseUrl + "opus/opusCollect";
    public static final String OPUSLIKES = BaseUrl + "opus/opusLike";
    public static final String OPUSCOMMENTMY = BaseUrl + "opus/comment/my";
    public static final String OPUSCOMMENTDETAIL = BaseUrl + "opus/comment/detail";
    public static final String OPUSCOMMENTCANCEL = BaseUrl + "opus/comment/cancel";
    public static final String OPUSCOMMENTADD = BaseUrl + "opus/comment/add";

    /**
     * 收藏心情
     */
    public static final String OPUSCOLLECT = BaseUrl + "opus/collect";
    public static final String OPUSUNCOLLECT = BaseUrl + "opus/unCollect";
    public static final String OPUSFRIENDS = BaseUrl + "opus/friends";

    //模版接口 start 配置页面及本地素材
    public static final String TEMPLATELIST = BaseUrl + "template/list";///模板分类，一般在进入产品时获取

    /**
     * Shares the template/ prefix with TEMPLATELIST and TEMPLATEGET.
     */
    public static final String TEMPLATESTATUS = BaseUrl + "template/status";///模板分类，一般在进本地模版覆盖最新云端模版时获取

    public static final String TEMPLATEGET = BaseUrl + "template/get";//获取单个详细

    /**
     * Chartlet entries are fetched by type here and by ids through CHARTLET_BYID.
     */
    public final static String CHARTLET_LIST = BaseUrl + "chartlet/listByType";//贴图接口

    /**
     * 字体列表
     * */

    public static final String FONT_LIST=BaseUrl+"font/list";

    /**
     * 文字模板内容
     */
    public final static String TEXTCONTENT_LIST = BaseUrl + "textcontent/list";
    /**
     * 贴图 根据id查询贴图信息
     */
    public final static String CHARTLET_BYID = BaseUrl + "chartlet/getByIds";

    /**
     * 模版列表
     */
    public final static String THEME_URL_LIST = BaseUrl + "template/list";
    /**
     * (主题模板) + 标签列表
     */
    public final static String TAG_LIST = BaseUrl + "tag/list";
    /**
     * TAGLIST and TAG_LIST hold the same value, as do THEME_URL_LIST and TEMPLATELIST, so either
     * name of a pair reaches the same endpoint.
     */
    public final static String TAGLIST = BaseUrl + "tag/list";

    /**
     * 他人心情列表
     */
    public final static String OPUS_OTHERS_LIST = BaseUrl + "opus/hislist";

    /**
     * 初始化配置
     */
    public final static String SORT_GET = BaseUrl + "common/initConfig";

    //音乐
    public static final String MUSICLIST = BaseUrl + "music/list";
    /**
     * Music uses the same list, status and get trio of paths as templates.
     */
    public static final String MUSICSTATUS = BaseUrl + "music/status";
    public static final String MUSICGET = BaseUrl + "music/get";
    public static final String DESCRIPTIONCONTENT = BaseUrl + "textdescription/getOne";//描述接口

    //消息接口
    public static final String LIKEMESSAGE = BaseUrl + "message/like";
    public static final String COMMENTMESSAGE = BaseUrl + "message/comment";
    public static final String LABELMESSAGE = BaseUrl + "message/label";
    /**
     * Key used for DES elsewhere; it sits among the URLs but is not an endpoint.
     */
    public static final String DES_KEY = "changeme";//des密钥
    public static final String MESSAGE_GET = BaseUrl + "message/my";
    public static final String NOTICE_GET = BaseUrl + "notice/list";
    /**
     * 消息列表消息触摸来当做已读接口
     */
    public static final String READTOPICMESSAGE = BaseUrl + "activity/readMessage";
    public static final String TOPICMESSAGE = BaseUrl + "activity/my";
    /**
     * count, clear and del sit under the same message/ prefix as MESSAGE_GET.
     */
    public static final String MESSAGE_GET_COUNT = BaseUrl + "message/count";
    public static final String MESSAGE_CLEAR = BaseUrl + "message/clear";
    public static final String DELETE_MESSAGE = BaseUrl + "message/del";

    /**
     * 首页广告
     */
    public static final String HOME_AD = BaseUrl + "ad/get";
    /**
     * 关注接口
     */
    public final static String ATTENDERCANCEL = BaseUrl + "attender/cancel";
    /**
     * ATTENDERADD and ATTENDERCANCEL form a pair under attender/, while FOLLOWERMY uses a separate
     * follower/ prefix.
     */
    public final static String ATTENDERADD = BaseUrl + "attender/add";
    public final static String ATTENDERMY = BaseUrl + "attender/my";
    public final static String FOLLOWERMY = BaseUrl + "follower/my";
    /**
     * Sits under activity/ with the event endpoints.
     */
    public static final String MYRANK = BaseUrl + "activity/myRank";


    /**
     * 获取注册验证码
     */
    public static final String GET_MOBILE_CODE = BaseUrl + "user/getMobileCode";

    /**
     * 手机注册
     */
    public static final String MOBILE_REG = BaseUrl + "user/mobileReg";
    /**
     * 验证手机验证码
     */
    public static final String VALIDATE_MOBILE_CODE=BaseUrl+"user/validateMobileCode";
    /**
     * 设置
     */
    public static final String NOTICE_MODIFY = BaseUrl + "user/settings";
    /**
     * Same value as EVENT_DETAIL_URL.
     */
    public final static String CAMPAIGN_DETAIL = BaseUrl + "activity/detail";
    /**
     * 首页活动列表
     */
    public static final String HOMe_CAMPAIGN_LIST = BaseUrl + "activity/homeList";

}
