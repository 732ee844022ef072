/*
 * Fills a Umeng share controller with one content object per platform, built from one description,
 * title, image and link. The product overload derives the Moments title and Weibo text from status
 * flags and also builds QZone content. The string overload skips QZone. Each link goes through
 * RuleHelper.setShareUrl with a per-platform tag, and every content object gets the same image
 * object.
 */
package com.minenix.helper;

import android.content.Context;

import com.minenix.model.Product;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UmengShareHelper {
    public static void setShareContent(Product product, UMSocialService mController, String shareLogoURL, Context context) {
        // Both texts default to the description, so with neither status equal to 1 the Moments
        // title and Weibo text are just the description.
        String WeiboShare = product.getDescription();// 微博
        String WeiXinShare = product.getDescription(); // 微信朋友圈

        // This reassigns the values they already hold, so it leaves both texts unchanged.
        if (product.getDescriptionStatus() == 1){
            WeiboShare = product.getDescription();
            WeiXinShare = product.getDescription();
        }

        // A name status of 1 replaces both texts with the name, and only the Moments text gets the
        // description on a new line. For example, name "Tea", description "Green" and both
        // statuses 1 give Moments title "Tea\nGreen" and Weibo text "Tea".
        if (product.getNameStatus() == 1){
            WeiboShare = product.getName();
            WeiXinShare = product.getName();
            if (product.getDescriptionStatus() == 1){
                WeiXinShare = WeiXinShare + "\n" + product.getDescription();
            }
        }

        // This stays null when no logo URL is given, and that null is then set as the image for
        // every platform.
        UMImage localImage = null;
        if (shareLogoURL != null) {
            localImage = new UMImage(context, shareLogoURL);
        }
        //设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(product.getDescription());
        weixinContent.setTitle(product.getName());
        weixinContent.setTargetUrl( RuleHelper.setShareUrl("weixin", product.getUrl()));
        weixinContent.setShareImage(localImage);
        mController.setShareMedia(weixinContent);

        //设置微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(product.getDescription());
        // Unlike the other platforms, the Moments title is the flag-derived text rather than the
        // plain name.
        circleMedia.setTitle(WeiXinShare);
        circleMedia.setShareImage(localImage);
        circleMedia.setTargetUrl(RuleHelper.setShareUrl("weixin", product.getUrl()));
        mController.setShareMedia(circleMedia);


        //设置QQ分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(product.getDescription());
        qqShareContent.setTitle(product.getName());
        qqShareContent.setShareImage(localImage);
        qqShareContent.setTargetUrl(RuleHelper.setShareUrl("QQ", product.getUrl()));
        mController.setShareMedia(qqShareContent);

        //设置QQ空间分享内容
        QZoneShareContent qZoneShareContent = new QZoneShareContent();
        qZoneShareContent.setShareContent(product.getDescription());
        qZoneShareContent.setTitle(product.getName());
        qZoneShareContent.setShareImage(localImage);
        qZoneShareContent.setTargetUrl(RuleHelper.setShareUrl("qzone", product.getUrl()));
        mController.setShareMedia(qZoneShareContent);

        //设置新浪微博
        SinaShareContent sinaContent = new SinaShareContent();
        // Weibo gets no separate title or link: the flag-derived text and product URL are joined,
        // passed through the tag, and a fixed mention is appended.
        sinaContent.setShareContent(RuleHelper.setShareUrl("weibo", WeiboShare + product.getUrl()) + " @ExampleOfficial");
        sinaContent.setShareImage(localImage);
        mController.setShareMedia(sinaContent);
    }

    /**
     * This works like the product overload, but the text and link come from the caller and there
     * are no status flags. The Moments title is the plain title.
     */
    public static void setShareContent(String desc, String title, String shareUrl, UMSocialService mController, String shareLogoURL, Context context) {
        UMImage localImage = null;
        if (shareLogoURL != null) {
            localImage = new UMImage(context, shareLogoURL);
        }

        //设置微信好友分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(desc);
        weixinContent.setTitle(title);
        // 设置微信分享内容点击跳转的地址
        weixinContent.setTargetUrl(RuleHelper.setShareUrl("weixin", shareUrl));
        weixinContent.setShareImage(localImage);
        mController.setShareMedia(weixinContent);


        //设置微信朋友圈分享内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(desc);
        circleMedia.setTitle(title);
        circleMedia.setShareImage(localImage);
        circleMedia.setTargetUrl(RuleHelper.setShareUrl("weixin", shareUrl));
        mController.setShareMedia(circleMedia);


        //设置QQ分享内容
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(desc);
        qqShareContent.setTitle(title);
        qqShareContent.setShareImage(localImage);
        qqShareContent.setTargetUrl(RuleHelper.setShareUrl("QQ", shareUrl));
        mController.setShareMedia(qqShareContent);

        //设置新浪微博
        SinaShareContent sinaContent = new SinaShareContent();
        // The Weibo text is the title joined directly to the share URL, with the fixed mention
        // appended after the tagged result.
        sinaContent.setShareContent(RuleHelper.setShareUrl("weibo", title + shareUrl) + " @ExampleOfficial");
        sinaContent.setShareImage(localImage);
        mController.setShareMedia(sinaContent);
    }
}
