/*
 * This final step shows the uploaded item's cover and title and offers one-tap sharing to WeChat,
 * WeChat Moments, Sina Weibo and QQ through the Umeng social SDK. onCreateView reads the cover and
 * title from TempValueUtils, routes four buttons to onClick, builds every platform's content with
 * setShareContent, and only then calls TempValueUtils.clearData(), because that content is copied
 * from those shared fields. onClick maps a button to a platform, and directShare sends whatever
 * content the controller already holds for it. The fragment also listens for GetPicEvent, and
 * onDestroyView unregisters and recycles the shown cover. onResume and onPause report the page to
 * Umeng analytics.
 */
package com.minenix.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.activity.DiyActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.GetPicEvent;
import com.minenix.utils.BitmapFileDecodeUtils;
import com.minenix.utils.RuleUtils;
import com.minenix.utils.TempValueUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import de.greenrobot.event.EventBus;

public class FragmentShare extends BaseFragment implements View.OnClickListener {
    public static final String TITLE = "title";
    public static final String DESC = "desc";
    public static final String LOGOURL = "logourl";
    /**
     * One Umeng controller under the descriptor "com.umeng.share"; setShareContent loads content
     * and handlers into it, and directShare reads from it.
     */
    private final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");
    private TextView mETTitle, tvdesc;
    private ImageView mLogoImage;
    /**
     * Cover decoded from TempValueUtils.logourl; it is recycled in onDestroyView through
     * mLogoImage, not through this field.
     */
    private Bitmap targetbm;
    private DiyActivity diy;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This guard prevents a second registration when the view is rebuilt, since EventBus
        // throws on duplicate subscribers.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        final View root = getActivity().getLayoutInflater().inflate(R.layout.fragment_share, container, false);
        mLogoImage = (ImageView) root.findViewById(R.id.ivlogo);
        mETTitle = (TextView) root.findViewById(R.id.tvtitle);
        tvdesc = (TextView) root.findViewById(R.id.tvdesc);
        diy = (DiyActivity) getActivity();
        // Without a stored path the layout's own image stays in place.
        if (TempValueUtils.logourl != null) {
            targetbm = BitmapFactory.decodeByteArray(BitmapFileDecodeUtils.decodeBitmap(TempValueUtils.logourl), 0,BitmapFileDecodeUtils.decodeBitmap(TempValueUtils.logourl).length);
            mLogoImage.setImageResource(0);
            mLogoImage.setImageBitmap(targetbm);
        }
        if (TempValueUtils.title != null && !"".equals(TempValueUtils.title)) {
            // Removes every "标题:" prefix from the shown title, so "标题:Spring" is displayed as
            // "Spring"; the shared content still uses the unstripped title.
            mETTitle.setText(TempValueUtils.title.replace("标题:", ""));
        }
        // 获取微信分享按钮
        ImageView shareByWechat = (ImageView) root.findViewById(R.id.ivsharewechat);
        shareByWechat.setOnClickListener(this);
        // 获取微信朋友圈按钮
        ImageView shareByWechatCircle = (ImageView) root.findViewById(R.id.ivsharewechatcircle);
        shareByWechatCircle.setOnClickListener(this);
        // 获取微博分享按钮
        ImageView shareByWeibo = (ImageView) root.findViewById(R.id.ivshareweibo);
        shareByWeibo.setOnClickListener(this);
        // 获取QQ分享按钮
        ImageView shareByQQ = (ImageView) root.findViewById(R.id.ivshareqq);
        shareByQQ.setOnClickListener(this);
        // 配置分享参数
        setShareContent();
        // Must stay after setShareContent, which copies TempValueUtils.title into all four share
        // objects; clearing first would build content from whatever clearData leaves.
        TempValueUtils.clearData();
        return root;
    }

    /**
     * Treats uri as a file path for decodeFile; a null event or uri is ignored, and if decoding
     * fails, decodeFile returns null and the image is cleared.
     */
    public void onEvent(GetPicEvent event) {
        if (event == null || event.uri == null) {
            return;
        }
        Log.i("FragmentShare", "分享页面--------" + event.uri);
        Bitmap bm = BitmapFactory.decodeFile(event.uri);
        mLogoImage.setImageBitmap(bm);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name "share" pairs with onPageEnd in onPause, so Umeng can time how long the
        // screen is visible.
        MobclickAgent.onPageStart("share");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("share");
    }

    /**
     * 根据不同的点击事件，发起相应的分享
     */
    @Override
    public void onClick(View v) {
        // Any other id falls to default and shares nothing.
        int id = v.getId();
        switch (id) {
            case R.id.ivsharewechat:
                // 微信平台分享
                directShare(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.ivshareweibo:
                // 微博平台
                directShare(SHARE_MEDIA.SINA);
                break;
            case R.id.ivshareqq:
                // qq平台
                directShare(SHARE_MEDIA.QQ);
                break;
            case R.id.ivsharewechatcircle:
                // 微信朋友圈
                directShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            default:
                break;
        }
    }

    /**
     * 进行直接分享
     *
     * @param platform 分享的目标平台
     */
    private void directShare(SHARE_MEDIA platform) {
        // Both callbacks are empty, so the user gets no feedback on success or failure; the
        // content sent is the content setShareContent stored for this platform.
        mController.directShare(getActivity(), platform, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            }
        });
    }

    /**
     * 配置分享内容
     */
    private void setShareContent() {
        // 配置SSO
        configPlatforms();
        // The image is built only when diy.shareURL is set, yet its address comes from
        // diy.shareLogoURL plus "/diy/logo.png", so base B gives B/diy/logo.png. Otherwise every
        // platform gets a null image.
        UMImage localImage = null;
        if (diy.shareURL != null) {
            // 设置分享图片
            localImage = new UMImage(getActivity(), diy.shareLogoURL + "/diy/logo.png");
        }
        Log.i(currentName, "分享链接-----" + diy.shareURL);
        // 微信分享
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 分享内容
        weixinContent.setShareContent(TempValueUtils.title);
        // title
        weixinContent.setTitle(TempValueUtils.title);
        // 分享跳转URL
        weixinContent.setTargetUrl(RuleUtils.setShareUrl("weixin", diy.shareURL));
        // 分享图片
        weixinContent.setShareImage(localImage);
        // Each setShareMedia call stores content for its own platform type, so one controller
        // holds all four and none overwrites another.
        mController.setShareMedia(weixinContent);

        // 设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        // 分享内容
        circleMedia.setShareContent(TempValueUtils.title);
        circleMedia.setTitle(TempValueUtils.title);
        circleMedia.setShareImage(localImage);
        // 分享跳转URL
        circleMedia.setTargetUrl(RuleUtils.setShareUrl("weixin", diy.shareURL));

        mController.setShareMedia(circleMedia);

        // QQ分享
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(TempValueUtils.title);

        qqShareContent.setTitle(TempValueUtils.title);
        qqShareContent.setShareImage(localImage);
        // 分享跳转URL
        qqShareContent.setTargetUrl(RuleUtils.setShareUrl("QQ", diy.shareURL));

        mController.setShareMedia(qqShareContent);

        // 设置新浪微博分享内容
        SinaShareContent sinaContent = new SinaShareContent();
        // 分享内容
        sinaContent.setShareContent(RuleUtils.setShareUrl("weibo",TempValueUtils.title + diy.shareURL));
        sinaContent.setShareImage(localImage);

        mController.setShareMedia(sinaContent);

    }

    /**
     * 配置SSO授权登录
     */
    private void configPlatforms() {
        // 添加新浪SSO授权
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        // 添加QQ、QZone平台

        addQQQZonePlatform();

        // 添加微信平台
        addWXPlatform();
    }

    /**
     * @ 功能描述：添加微信平台分享
     */
    private void addWXPlatform() {
        String appId = "YOUR_WECHAT_APP_ID";// 微信分享
        String appSecret = "YOUR_WECHAT_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(getActivity(), appId, appSecret);
        // Turns off the compression toast, and the same app id and secret then build the Moments
        // handler.
        wxHandler.showCompressToast(false);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appId, appSecret);
        wxCircleHandler.showCompressToast(false);
        // setToCircle(true) makes this second handler post to Moments instead of a WeChat chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * @ 功能描述：添加QQ、QZone平台支持
     */
    private void addQQQZonePlatform() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // 添加QQ支持, 并且设置QQ分享内容的target url
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), appId, appKey);
        // The QQ handler takes the unprocessed diy.shareURL as its target URL.
        qqSsoHandler.setTargetUrl(diy.shareURL);
        qqSsoHandler.addToSocialSDK();

        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(), appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView.
        EventBus.getDefault().unregister(this);
        if (mLogoImage != null && mLogoImage.getDrawable() != null) {
            // The cast expects the BitmapDrawable that setImageBitmap produced; this recycles
            // whichever bitmap is shown, either targetbm or one from onEvent, after clearing the
            // view.
            Bitmap oldBitmap = ((BitmapDrawable) mLogoImage.getDrawable()).getBitmap();
            mLogoImage.setImageDrawable(null);
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        }
    }
}
