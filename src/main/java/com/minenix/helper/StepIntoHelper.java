/*
 * Static navigation helpers: each method builds an explicit Intent for one screen, packs the
 * caller's arguments into extras under fixed string keys, and starts it from the given Context.
 * Complex objects such as Theme, Campaign and ProductData travel as Gson JSON strings, so the
 * receiving screen has to parse them back into the same model classes. A few methods branch first:
 * toUserInfo compares against the logged-in user id, toCampaignDetail switches on the campaign
 * type, toChooseTemplate checks a stored extract state, and toMake edits the ProductData before
 * serializing it. Two methods post greenrobot EventBus events alongside the navigation, and
 * toPersonal and toSelectImage deliver results back to the calling Activity.
 */
package com.minenix.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.minenix.activity.AboutActivity;
import com.minenix.activity.AllMyActivityOpusActivity;
import com.minenix.activity.AttenderActivity;
import com.minenix.activity.CampaignDetailActivity;
import com.minenix.activity.CommentActivity;
import com.minenix.activity.CommentMessageDetailActivity;
import com.minenix.activity.CommonMessageActivity;
import com.minenix.activity.CustomActivity;
import com.minenix.activity.DetailActivity;
import com.minenix.activity.DiyActivity;
import com.minenix.activity.ExampleDetailActivity;
import com.minenix.activity.FollowerActivity;
import com.minenix.activity.LabelManagerActivity;
import com.minenix.activity.LikeActivity;
import com.minenix.activity.LikeMessageDetailActivity;
import com.minenix.activity.LoginActivity;
import com.minenix.activity.MainActivity;
import com.minenix.activity.MessageActivity;
import com.minenix.activity.MessageDetailActivity;
import com.minenix.activity.NoticeActivity;
import com.minenix.activity.PageGuideActivity;
import com.minenix.activity.PersonalActivity;
import com.minenix.activity.PickAlbumActivity;
import com.minenix.activity.ProductActivity;
import com.minenix.activity.ProductCommentActivity;
import com.minenix.activity.RankingListActivity;
import com.minenix.activity.RecommendUserActivity;
import com.minenix.activity.SearchUserActivity;
import com.minenix.activity.SettingActivity;
import com.minenix.activity.ThemeActivity;
import com.minenix.activity.TopicDetailActivity;
import com.minenix.activity.TopicMessageActivity;
import com.minenix.activity.UserInfoActivity;
import com.minenix.activity.ViewPrizeActivity;
import com.minenix.app.AppCtx;
import com.minenix.eventbus.FinishLoginEvent;
import com.minenix.eventbus.ShowMyProfileEvent;
import com.minenix.model.Campaign;
import com.minenix.model.ProductData;
import com.minenix.model.TempletInfo;
import com.minenix.model.Theme;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Holds no state and every method is static, so any screen can call these without setup; the
 * string keys used here are the only contract with the receiving activities.
 */
public class StepIntoHelper {
    /**
     * Opens DetailActivity for the work given by opusId and always sets hasUserLogo to true; use
     * the overload below when that flag must vary.
     */
    public static void toDetail(Context context, String url, String title,long opusId,String shareLogoURL,String shareContentURL){
        Intent intent=new Intent();
        intent.setClass(context, DetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("url",url);
        bundle.putString("title",title);
        bundle.putLong("opusId",opusId);
        bundle.putString("shareLogoURL",shareLogoURL);
        bundle.putString("shareContentURL",shareContentURL);
        bundle.putBoolean("hasUserLogo", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * The "title" key carries the text shown on the page.
     */
    public static void toDetail(Context context, String url, String title,long opusId,String shareLogoURL,String shareContentURL,boolean hasLogo){
        Intent intent=new Intent();
        intent.setClass(context, DetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("url",url);
        bundle.putString("title",title);
        bundle.putLong("opusId",opusId);
        bundle.putString("shareLogoURL",shareLogoURL);
        bundle.putString("shareContentURL",shareContentURL);
        // hasLogo is passed through unchanged, which is the only difference from the overload
        // above.
        bundle.putBoolean("hasUserLogo", hasLogo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * Opens ExampleDetailActivity with the full set of template arguments, including the Theme
     * serialized to JSON under "template"; toPickPhoto sends the shared ones under the same keys.
     */
    public static void toTemplateExample(Context context, String url, String title,int downItemId,long activityId,
                                       String cName,long musicId,int type,String settings,int isRecommend,boolean isLocal,Theme theme){
        Intent intent=new Intent();
        intent.setClass(context, ExampleDetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("url",url);
        bundle.putString("title",title);
        // The parameter downItemId is stored under the longer key "downloadItemId", the same key
        // toPickPhoto uses.
        bundle.putInt("downloadItemId", downItemId);
        bundle.putLong("activityId",activityId);
        bundle.putString("campaignName",cName);
        bundle.putLong("musicId",musicId);
        bundle.putString("settings",settings);
        bundle.putInt("type", type);
        bundle.putInt("isRecommend",isRecommend);
        bundle.putBoolean("isLocal",isLocal);
        bundle.putString("template",new Gson().toJson(theme));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * Reuses DetailActivity for a campaign shown as a web page: the same url serves as both the
     * page address and the share content address.
     */
    public static void toCampaignExample(Context context, String url, String title,String shareLogoURL){
        Intent intent=new Intent();
        intent.setClass(context, DetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("url",url);
        //用于显示
        bundle.putString("title",title);
        //无效id
        bundle.putLong("opusId",0);
        bundle.putString("shareLogoURL",shareLogoURL);
        //内容url
        bundle.putString("shareContentURL",url);
        // Unlike toDetail, this sets isExample to false and leaves hasUserLogo unset.
        bundle.putBoolean("isExample",false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Picks one of two destinations by comparing userId with the id of the stored login from
     * SharedPreferencesHelper.
     */
    public static void toUserInfo(Context context,long userId){
        Intent intent=new Intent();
        // For example, with a stored login id of 42, toUserInfo(ctx, 7) opens UserInfoActivity
        // with userId 7, while toUserInfo(ctx, 42) opens MainActivity instead.
        if(SharedPreferencesHelper.getLoginSucceedData().getUserId() != userId){
            intent.setClass(context, UserInfoActivity.class);
            Bundle bundle=new Bundle();
            bundle.putLong("userId",userId);
            intent.putExtras(bundle);
        }else{
            intent.setClass(context, MainActivity.class);
            // The event is posted before startActivity, and MainActivity gets no extras on this
            // path, so the event is the only signal sent along with it.
            EventBus.getDefault().post(new ShowMyProfileEvent());
        }
        context.startActivity(intent);
    }

    public static void toUserRecommend(Context context){
        Intent intent=new Intent(context,RecommendUserActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens AttenderActivity for the given user, passing isMy through and fixing isMessage to
     * false.
     */
    public static void toFollow(Context context,long userId,boolean isMy){
        Intent intent=new Intent(context,AttenderActivity.class);
        Bundle bundle=new Bundle();
        bundle.putLong("userId",userId);
        bundle.putBoolean("isMy", isMy);
        bundle.putBoolean("isMessage", false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens CommentActivity for a specific user with isMessage false; the overload without a user
     * passes -1 and true.
     */
    public static void toComment(Context context,long userId){
        Intent intent=new Intent(context,CommentActivity.class);
        Bundle bundle=new Bundle();
        bundle.putLong("userId",userId);
        bundle.putBoolean("isMessage", false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toCommentMessage(Context context){
        Intent intent=new Intent(context,CommonMessageActivity.class);
        Bundle bundle=new Bundle();
        // CommonMessageActivity serves several message kinds; the messageType constant selects
        // one, and toLikeMessage and toLabelMessage reuse the screen with LIKEMESSAGE and
        // LABELMESSAGE.
        bundle.putInt("messageType", CommonMessageActivity.COMMENTMESSAGE);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Message variant with no user argument: -1 is passed in place of a user id and isMessage is
     * true.
     */
    public static void toComment(Context context){
        Intent intent=new Intent(context,CommentActivity.class);
        Bundle bundle=new Bundle();
        bundle.putLong("userId",-1);
        bundle.putBoolean("isMessage",true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens FollowerActivity for the given user, passing isMy through and fixing isMessage to
     * false.
     */
    public static void toFans(Context context,long userId,boolean isMy){
        Intent intent=new Intent(context,FollowerActivity.class);
        Bundle bundle=new Bundle();
        bundle.putLong("userId",userId);
        bundle.putBoolean("isMy", isMy);
        bundle.putBoolean("isMessage", false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Message variant mirroring toComment(Context): userId -1, isMy true and isMessage true.
     */
    public static void toFans(Context context){
        Intent intent=new Intent(context,FollowerActivity.class);
        Bundle bundle=new Bundle();
        bundle.putLong("userId",-1);
        bundle.putBoolean("isMy",true);
        bundle.putBoolean("isMessage",true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Unlike toComment and toFans, the caller chooses isMessage directly instead of picking an
     * overload.
     */
    public static void toLike(Context context,long userId,boolean isMessage){
        Intent intent=new Intent(context,LikeActivity.class);
        Bundle bundle=new Bundle();
        bundle.putLong("userId",userId);
        bundle.putBoolean("isMessage",isMessage);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toLikeMessage(Context context){
        Intent intent=new Intent(context,CommonMessageActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt("messageType", CommonMessageActivity.LIKEMESSAGE);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * toCollect and toMyProduct build identical intents for ProductActivity; only the parameter
     * type differs, so the type string alone separates the two calls.
     */
    public static void toCollect(Context context,String type){
        Intent intent=new Intent(context,ProductActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("type",type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toMyProduct(Activity context,String type){
        Intent intent=new Intent(context,ProductActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("type",type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Starts PersonalActivity for a result with request code 3, so the calling Activity's
     * onActivityResult has to check for 3 to receive the reply.
     */
    public static void toPersonal(Activity context){
        Intent intent=new Intent(context,PersonalActivity.class);
        context.startActivityForResult(intent,3);
    }
    /**
     * Brings MainActivity forward with FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above
     * an existing MainActivity in the task; the attached bundle is empty.
     */
    public static void toMain(Context context,boolean isFinish){
        Intent intent=new Intent(context,MainActivity.class);
        Bundle bundle=new Bundle();
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // FinishLoginEvent is posted only when isFinish is true and only after startActivity has
        // been called.
        if(isFinish){
            EventBus.getDefault().post(new FinishLoginEvent());
        }
    }

    public static void toLogin(Context context){
        Intent intent=new Intent(context,LoginActivity.class);
        context.startActivity(intent);
    }

    public static void toSetting(Context context){
        Intent intent=new Intent(context, SettingActivity.class);
        Bundle bundle=new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toAbout(Context context){
        Intent intent=new Intent(context,AboutActivity.class);
        context.startActivity(intent);
    }

    public static void toCustom(Context context) {
        Intent intent=new Intent();
        intent.setClass(context, CustomActivity.class);
        context.startActivity(intent);
    }
    /**
     * Also uses FLAG_ACTIVITY_CLEAR_TOP, so screens above an existing PageGuideActivity in the
     * task are cleared.
     */
    public static void toGuide(Context context) {
        Intent intent=new Intent();
        intent.setClass(context, PageGuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Prepares a ProductData for DiyActivity and opens it: the caller's productData is changed in
     * place, gaining one chartlet item per dynamic element in the template settings and one audio
     * item for musicId. Calling this twice with the same object adds those items again.
     */
    public static void toMake(Context context,int templetId,long activityId,String cName,ProductData
            productData,long musicId,int type,String settings,boolean isFromChangeTemplet,int isRecommend,Theme theme) {
        // The summary read from settings may be null, and its dynamic element list may be null or
        // empty; any of these skips the chartlet step.
        TempletInfo info = DownloadHelper.readSummary(settings);
        if(info != null && info.getDynamic_elements() != null && info.getDynamic_elements().size() != 0){
            List<Long> list = info.getDynamic_elements();
            for(int i=0;i<list.size();i++){
                ProductData.ChartletItem item = new ProductData.ChartletItem();
                item.setId(list.get(i));
                // Each chartlet path is relative and built from its id, for example id 15 gives
                // "../../../chartlets/15/resources".
                item.setLurl("../../../chartlets/" + String.valueOf(list.get(i)) + "/resources");
                productData.getDynamic_elements().add(item);
            }
        }
        Intent intent = new Intent(context, DiyActivity.class);
        Bundle bundle = new Bundle();
        ProductData.AudioItem audioItem = new ProductData.AudioItem();
        // musicId is narrowed to int for the audio item, so ids above Integer.MAX_VALUE would wrap
        // there, while the full long value is still stored under "musicId".
        audioItem.setAudioid((int)musicId);
        audioItem.setLurl(DiyHelper.getAudioRelativePath((int)musicId));
        productData.getAudios().add(audioItem);

        bundle.putInt("templetId", templetId);
        bundle.putString("template",new Gson().toJson(theme));
        bundle.putLong("activityId",activityId);
        bundle.putString("campaignName",cName);
        // Serialization has to come after both additions above, otherwise the new chartlet and
        // audio items would be missing from the JSON.
        bundle.putString("productData", new Gson().toJson(productData));
        bundle.putLong("musicId", musicId);
        bundle.putInt("type", type);
        bundle.putBoolean("changeTemplate", isFromChangeTemplet);
        bundle.putInt("isRecommend",isRecommend);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // The shared AppCtx field receives the current time right after the screen is requested,
        // on every call of either overload.
        AppCtx.intoMakeTime = System.currentTimeMillis();
    }
    /**
     * Overload for callers not coming from a template change; it passes false for
     * isFromChangeTemplet.
     */
    public static void toMake(Context context,int templetId,long activityId,String cName,ProductData
            productData,long musicId,int type,String settings,int isRecommend,Theme theme) {
        toMake(context,templetId, activityId, cName, productData, musicId,type, settings,false,isRecommend,theme);
    }
    
    /**
     * Unlike toMake, expects productData already serialized as a JSON string and sends it as is,
     * with no template, type or chartlet handling.
     */
    public static void toDiy(Context context,String productData,long activityId,long musicId) {
        Intent intent = new Intent(context, DiyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("productData", productData);
        bundle.putLong("activityId",activityId);
        bundle.putLong("musicId", musicId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the system picker for any image type; the chosen image comes back to the caller's
     * onActivityResult under requestCode.
     */
    public static void toSelectImage(Activity context, int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Chooses the destination from campaign.getType(): 0 opens CampaignDetailActivity with the
     * whole campaign as JSON, 1 opens its H5 page through toCampaignExample, and any other value
     * does nothing. campaign must not be null, since getType() is called first.
     */
    public static void toCampaignDetail(Context context,Campaign campaign) {
        switch (campaign.getType()) {
            case 0:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(context, CampaignDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("campaignStr", new Gson().toJson(campaign, Campaign.class));
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case 1:
                toCampaignExample(context,campaign.getH5(),campaign.getName(),campaign.getCampainLogoUrl());
                break;
            default:
                break;
        }
    }

    /**
     * Opens ThemeActivity only when SharedPreferencesHelper reports a true extract state;
     * otherwise it shows a short toast and starts nothing.
     */
    public static void toChooseTemplate(Context context,Campaign campaign,int type) {
        if(SharedPreferencesHelper.getExtractState()){
            Intent intent = new Intent(context, ThemeActivity.class);
            intent.putExtra("type",type);
            if(campaign != null){
                intent.putExtra("campaign",new Gson().toJson(campaign));
            } else {
                // A null campaign is sent as an empty string rather than left out, so
                // ThemeActivity always receives a "campaign" extra.
                intent.putExtra("campaign","");
            }
            context.startActivity(intent);
        }else{
            Toast.makeText(context,"请稍后,正在进行初始化...",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses Intent.putExtra directly instead of a separate Bundle; the keys it shares with
     * toTemplateExample, such as "downloadItemId" and the Theme JSON under "template", are spelled
     * the same.
     */
    public static void toPickPhoto(Context context,int downItemId, long activityId, String cName,long musicId,int type,
                                   String settings,int isRecommend,Theme theme) {
        Intent intent = new Intent(context, PickAlbumActivity.class);
        intent.putExtra("activityId", activityId);
        intent.putExtra("campaignName", cName);
        intent.putExtra("type",type);
        intent.putExtra("downloadItemId", downItemId);
        intent.putExtra("musicId", musicId);
        intent.putExtra("settings",settings);
        intent.putExtra("isRecommend",isRecommend);
        intent.putExtra("template",new Gson().toJson(theme));
        context.startActivity(intent);
    }

    /**
     * Passes the caller's noticeNum and myActiveNum counts through unchanged.
     */
    public static void toMessage(Context context,int noticeNum,int myActiveNum) {
        Intent intent=new Intent(context, MessageActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt("noticeNum",noticeNum);
        bundle.putInt("myActiveNum",myActiveNum);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toNotice(Context context) {
        Intent intent=new Intent(context, NoticeActivity.class);
        context.startActivity(intent);
    }
    public static void toMessageDetail(Context context,int type) {
        Intent intent=new Intent(context, MessageDetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    public static void toTopicMessageDetail(Context context) {
        Intent intent=new Intent(context, TopicMessageActivity.class);
        context.startActivity(intent);
    }

    /**
     * Several extras use names that differ from their parameters: productId goes under "opusId",
     * photoUrl under "photoPath", logoUrl under "shareLogoUrl" and allowManageLabel under
     * "labelControl".
     */
    public static void toLabelManager(Context context,long productId,String photoUrl,String shareUrl,String logoUrl,String
            title,String content,int isShare,int allowManageLabel){
        Intent intent = new Intent(context, LabelManagerActivity.class);
        intent.putExtra("opusId", productId);
        intent.putExtra("photoPath", photoUrl);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("shareLogoUrl", logoUrl);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("isShare", isShare);
        intent.putExtra("labelControl",allowManageLabel);
        context.startActivity(intent);
    }

    public static void toLikeMessageDetail(Context context,long opusId){
        Intent intent = new Intent(context,LikeMessageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("opusId",opusId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toCommentMessageDetail(Context context,long opusId){
        Intent intent = new Intent(context, CommentMessageDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("opusId",opusId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * userId is stored under "opusUserId", not under "userId".
     */
    public static void toProductComment(Context context,long opusId,long userId){
        Intent intent = new Intent(context, ProductCommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("opusId", opusId);
        bundle.putLong("opusUserId", userId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * minUrl is stored under the key "minLogoUrl".
     */
    public static void toTopicDetail(Context context,long topicId,String bgUrl,String minUrl,String logoName){
        Intent intent = new Intent(context, TopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("topicId", topicId);
        bundle.putString("bgUrl", bgUrl);
        bundle.putString("minLogoUrl", minUrl);
        bundle.putString("logoName", logoName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toViewPrize(Context context,String url){
        Intent intent = new Intent(context, ViewPrizeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toSearch(Context context){
        Intent intent = new Intent(context, SearchUserActivity.class);
        context.startActivity(intent);
    }

    public static void toLabelMessage(Context context){
        Intent intent=new Intent(context,CommonMessageActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt("messageType",CommonMessageActivity.LABELMESSAGE);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The campaign travels as JSON next to activityId and url; Gson turns a null campaign into the
     * text "null".
     */
    public static void toRankingList(Context context,long activityId,String url,Campaign campaign){
        Intent intent=new Intent(context,RankingListActivity.class);
        Bundle bundle=new Bundle();
        bundle.putLong("activityId",activityId);
        bundle.putString("url",url);
        bundle.putString("campaign",new Gson().toJson(campaign));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toAllMyActivityOpus(Context context,long activityId){
        Intent intent=new Intent(context,AllMyActivityOpusActivity.class);
        Bundle bundle=new Bundle();
        bundle.putLong("activityId",activityId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
