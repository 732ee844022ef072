/*
 * End-to-end Robolectric tests of the profile tab and the screens it opens: the user's works,
 * editing the profile, background, voice labels, messages, campaign messages and settings. Each
 * test registers fresh users through the server's SMS sign-up (register), publishes works with
 * publish, then stores a session and Wi-Fi state on the device (signIn) before opening
 * MainActivity and tapping the profile tab. Most checks wait on the app's asynchronous loads with
 * waitUntil and then compare what the views show against what the server returns. The api helper
 * returns the whole reply, so callers unwrap data themselves, as opus and my do.
 */
package com.minenix;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.google.gson.*;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.activity.*;
import com.minenix.app.AppCtx;
import com.minenix.fragment.MyProfileFragment;
import com.minenix.helper.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.zip.*;

import javax.imageio.ImageIO;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileJobsTest extends AppTestBase {
    /**
     * Counter shared by every test in the class, giving each register call a new mobile number.
     */
    private static int users;

    @Test
    public void profileShowsMyCountersAndPagesMyWorks() throws Exception {
        // The fan likes and comments the last of eleven works, giving the header counts of 1.
        JsonObject me = register("阿明"), fan = register("阿亮");
        long last = 0;
        for (int i = 1; i <= 11; i++) last = publish(me, "作品" + i);
        api(lid(fan), null, "opus/like", "id", "" + last);
        api(lid(fan), null, "opus/comment/add", "opusId", "" + last, "content", "好看");
        MyProfileFragment f = profile(me);
        View v = f.getView();
        assertEquals(Arrays.asList("阿明", "11个WOW时刻", "1", "1", "1"), Arrays.asList(text(v, R.id.tv_myprofile_nickName),
                text(v, R.id.tv_myprofile_opusCount), text(v, R.id.tv_myprofile_likeCount),
                text(v, R.id.tv_myprofile_commentCount), text(v, R.id.tv_myprofile_hasNewlike)));
        // The first page holds 10 works, newest first.
        ListView list = works(f, 10);
        // Items 1 and 2 of the first row's texts are the work's name and a count of 0.
        assertEquals("[作品11, 0]", texts(row(list, 0)).subList(1, 3).toString());
        // Scrolling to the end loads the next page, here the one remaining work.
        scrollToEnd(v);
        waitUntil(() -> f.adapter.getCount() == 11);
        assertTrue(texts(row(list, 10)).contains("作品1"));
        // A further scroll at the end shows the no-more-content toast.
        scrollToEnd(v);
        assertEquals("以上是所有内容", toast());
    }

    @Test
    public void longPressDeletesMyWorkAndAFailedDeleteKeepsIt() throws Exception {
        JsonObject me = register("阿删");
        long kept = publish(me, "留下"), gone = publish(me, "删掉");
        ListView list = works(profile(me), 2);
        // Row 0 is the newer work, the one to delete; a long press asks to confirm with its name.
        row(list, 0).findViewById(R.id.ll_item_product).performLongClick();
        assertEquals("确定要删除\"删掉\"吗？", confirm());
        waitToast("删除成功");
        // Asking for the deleted id returns a reply with the code checked here.
        assertTrue(api(lid(me), null, "opus/get", "id", "" + gone).toString().contains("\"1003\""));

        // The remaining work is deleted on the server behind the app's back, so the app's own
        // delete fails.
        api(lid(me), null, "opus/del", "ids", "" + kept);
        row(list, 0).findViewById(R.id.ll_item_product).performLongClick();
        confirm();
        waitToast("操作失败，请稍后再试");
        // After the failed delete the row stays in the list.
        assertTrue(texts(row(list, 0)).contains("留下"));
    }

    @Test
    public void shareMyWorkToTheSquareAndToWeChat() throws Exception {
        JsonObject me = register("阿享");
        long id = publish(me, "分享我");
        MyProfileFragment f = profile(me);
        // The share button on the row opens the adapter's popup.
        row(works(f, 1), 0).findViewById(R.id.tv_item_isShare).performClick();
        View pop = f.adapter.pop.getContentView();
        pop.findViewById(R.id.ivsharexiaowa).performClick();
        waitToast("分享成功");
        assertEquals(1, opus(me, id).get("isShare").getAsInt());
        // After sharing to the square the button is no longer clickable.
        assertFalse(pop.findViewById(R.id.ivsharexiaowa).isClickable());

        pop.findViewById(R.id.ivsharewechat).performClick();
        // The second share button closes the popup, and the share raises transmitTimes.
        assertFalse(f.adapter.pop.isShowing());
        waitUntil(() -> opus(me, id).get("transmitTimes").getAsInt() == 1);
    }

    @Test
    public void editMyProfileNeedsANicknameAndSavesItOnTheServerAndDevice() throws Exception {
        JsonObject me = register("旧名");
        signIn(me);
        // A controller is kept so the activity can be paused and resumed later to refresh the
        // header.
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        View v = profile(host.get()).getView();
        v.findViewById(R.id.iv_myprofile_userlogo).performClick();
        Activity edit = next(host.get());
        assertEquals("旧名", text(edit, R.id.etnick));
        ((EditText) edit.findViewById(R.id.etnick)).setText("");
        edit.findViewById(R.id.textView_right_base).performClick();
        // An empty nickname is refused at once, before any request.
        assertEquals("请输入昵称！", toast());
        ((EditText) edit.findViewById(R.id.etnick)).setText("新名");
        // An unknown session makes the save fail; the screen stays open and the server keeps the
        // old name.
        DeviceHelper.lId = "expired";
        edit.findViewById(R.id.textView_right_base).performClick();
        waitToast("请先登录");
        assertFalse(edit.isFinishing());
        assertEquals("旧名", my(me).get("nickName").getAsString());
        DeviceHelper.lId = lid(me);

        ((EditText) edit.findViewById(R.id.etemail)).setText("xin@example.cn");
        edit.findViewById(R.id.tv_sex).performClick();
        // The gender dialog's option is chosen by its text; the server later reports gender 1.
        click(dialog(), "女");
        edit.findViewById(R.id.etcity).performClick();
        AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
        List<View> wheels = all(dialog());
        // The city dialog holds two WheelViews, province then city; their positions are set
        // directly.
        wheels.removeIf(w -> !(w instanceof WheelView));
        ((WheelView) wheels.get(0)).setCurrentItem(2);
        ((WheelView) wheels.get(1)).setCurrentItem(1);
        cities.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's result reaches the field through the main looper, so it is run
        // before reading.
        idle();
        assertEquals("广东 深圳", text(edit, R.id.etcity));
        edit.findViewById(R.id.ivUserPhoto).performClick();
        String logo = me.get("userImage").getAsString();
        // The logo's bytes before the change, compared after saving to show a new picture was
        // uploaded.
        byte[] before = picture(logo);
        // The picker's started intent is answered with a generated PNG, as the gallery would.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked("me"));

        edit.findViewById(R.id.textView_right_base).performClick();
        waitToast("用户信息修改成功");
        assertTrue(edit.isFinishing());
        JsonObject mine = my(me);
        // Name, gender, province id, city id and email as the server stores them, in one string.
        assertEquals("新名 1 3 108 xin@example.cn", mine.get("nickName").getAsString() + " " + mine.get("gender") + " "
                + mine.get("provinceId") + " " + mine.get("cityId") + " " + mine.get("email").getAsString());
        assertFalse(Arrays.equals(before, picture(logo)));
        // The stored login data on the device is updated too.
        assertEquals("新名", SharedPreferencesHelper.getLoginSucceedData().getNickName());
        // Pause and resume make the profile header reload and show the new name.
        host.pause().resume();
        waitUntil(() -> "新名".equals(text(v, R.id.tv_myprofile_nickName)));
    }

    @Test
    public void tapOnTheHeaderChangesMyBackground() throws Exception {
        JsonObject me = register("阿背");
        MyProfileFragment f = profile(me);
        MainActivity main = (MainActivity) f.getActivity();
        f.getView().findViewById(R.id.iv_zoom).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The header tap asks the gallery for a picture.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked("bg"));
        // The loading dialog closes when the upload finishes.
        waitUntil(() -> !main.isLoadingDialogShowing());
        assertEquals(1, my(me).get("haveBg").getAsInt());

        DeviceHelper.lId = "expired";
        f.getView().findViewById(R.id.iv_zoom).performClick();
        // With an unknown session the same flow ends in the failure toast.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked("bg"));
        waitToast("对不起，更换背景失败，请稍后重试");
    }

    @Test
    public void playAndDeleteTheVoiceLabelsOnMyWork() throws Exception {
        JsonObject me = register("阿标"), fan = register("阿声");
        long id = publish(me, "有声");
        for (int i = 0; i < 3; i++) {
            // Three labels from the fan; the bytes "ID3" go in as the uploaded zip part.
            api(lid(fan), "ID3".getBytes(), "opus/label/add", "opusId", "" + id, "type", "2", "soundTime", "3");
        }
        MyProfileFragment f = profile(me);
        row(works(f, 1), 0).findViewById(R.id.image_label_manager).performClick();
        Activity labels = next(f.getActivity());
        RecyclerView rv = inner(labels, R.id.ptrrv_label_content);
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        assertTrue(texts(child(rv, 0)).containsAll(Arrays.asList("阿声", "3")));

        // Every source is given a 60000 ms duration so playback runs long enough to show its
        // animation.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        child(rv, 0).findViewById(R.id.layout_voice_play).performClick();
        waitUntil(() -> child(rv, 0).findViewById(R.id.image_record_animation).getVisibility() == View.VISIBLE);

        // A long press deletes one label after confirmation.
        child(rv, 0).findViewById(R.id.layout_label_item).performLongClick();
        assertEquals("确定要删除该标签吗？", confirm());
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // Manager mode lets rows be selected; the two left are selected and deleted together.
        labels.findViewById(R.id.tv_manager).performClick();
        child(rv, 0).findViewById(R.id.layout_label_item).performClick();
        child(rv, 1).findViewById(R.id.layout_label_item).performClick();
        labels.findViewById(R.id.tv_deleteItems).performClick();
        confirm();
        waitUntil(() -> rv.getAdapter().getItemCount() == 0);
        // With no labels left the invite view shows, and the server's labelTimes reaches 0.
        assertEquals(View.VISIBLE, labels.findViewById(R.id.layout_invite_friend).getVisibility());
        waitUntil(() -> opus(me, id).get("labelTimes").getAsInt() == 0);
    }

    @Test
    public void chooseWhoMayLabelMyWorkAndInviteFriendsToIt() throws Exception {
        JsonObject me = register("阿邀");
        long id = publish(me, "邀请");
        signIn(me);
        // The screen opens with labelControl 1 and no labels, so it shows the invite view.
        Activity labels = start(LabelManagerActivity.class, new Intent().putExtra("opusId", id).putExtra("labelControl", 1));
        waitUntil(() -> labels.findViewById(R.id.layout_invite_friend).getVisibility() == View.VISIBLE);
        labels.findViewById(R.id.layout_title_right).performClick();
        // The title's popup sets who may label; the follow option stores labelControl 2.
        popup().findViewById(R.id.text_follow).performClick();
        waitToast("设置成功");
        assertEquals(2, opus(me, id).get("labelControl").getAsInt());

        labels.findViewById(R.id.text_invite_friend).performClick();
        View share = popup();
        share.findViewById(R.id.ivsharexiaowa).performClick();
        waitToast("分享成功");
        share.findViewById(R.id.ivsharewechat).performClick();
        waitUntil(() -> opus(me, id).get("transmitTimes").getAsInt() == 1);
        JsonObject work = opus(me, id);
        // After both invite shares the work is shared and labelControl reads 1.
        assertEquals("1 1", work.get("isShare") + " " + work.get("labelControl"));
    }

    @Test
    public void readTeamNoticesAndReplyToACommentInMyMessages() throws Exception {
        JsonObject me = register("阿信"), fan = register("阿评");
        long id = publish(me, "留言板");
        api(lid(fan), null, "opus/comment/add", "opusId", "" + id, "content", "写得好");
        MyProfileFragment f = profile(me);
        // The fan's comment makes the new-message mark show on the header.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.iv_myprofile_hasNewMessage).getVisibility());
        f.getView().findViewById(R.id.iv_myprofile_message).performClick();
        Activity box = next(f.getActivity());
        ListView rows = (ListView) box.findViewById(R.id.lv_message_list);
        // Two rows, each a title and its unread count.
        waitUntil(() -> texts(rows).equals(Arrays.asList("哇噻团队", "3", "与我相关", "1")));

        shadowOf(rows).performItemClick(0);
        ListView notices = inner(next(box), R.id.ptrlv_notice_content);
        // Four notices are expected in the team notices list.
        waitUntil(() -> notices.getAdapter().getCount() == 4);
        assertTrue(texts(notices).contains("欢迎来到哇噻，做一张属于你的卡片吧！"));
        shadowOf(notices).performItemClick(1);
        // Tapping notice 1 checks for updates and shows the up-to-date dialog.
        waitUntil(() -> texts(dialog()).toString().contains("已是最新版本了哦"));

        shadowOf(rows).performItemClick(1);
        Activity mine = next(box);
        ListView related = inner(mine, R.id.ptrlv_followermessage_content);
        waitUntil(() -> related.getAdapter().getCount() == 2);
        assertTrue(texts(related).contains("写得好"));
        shadowOf(related).performItemClick(1);
        // Tapping a related message fills the reply header with the commenter's nickname.
        assertEquals("回复 阿评：", text(mine, R.id.tv_forword));
        mine.findViewById(R.id.tv_commentSend).performClick();
        assertEquals("评论内容不能为空", toast());
        ((EditText) mine.findViewById(R.id.et_comment)).setText("谢谢");
        mine.findViewById(R.id.tv_commentSend).performClick();
        waitToast("评论成功");
        // The reply is stored addressed to the fan with its content, matched as one run of JSON
        // text.
        assertTrue(api(null, null, "opus/comment/detail", "opusId", "" + id).toString()
                .contains("\"toUserId\":" + fan.get("userId") + ",\"toNickName\":\"阿评\",\"content\":\"谢谢\""));
    }

    @Test
    public void seeWhoLikedCommentedAndLabelledMyWork() throws Exception {
        JsonObject me = register("阿热"), fan = register("阿粉");
        long id = publish(me, "热门");
        api(lid(fan), null, "opus/like", "id", "" + id);
        api(lid(fan), null, "opus/comment/add", "opusId", "" + id, "content", "赞一个");
        api(lid(fan), "ID3".getBytes(), "opus/label/add", "opusId", "" + id, "soundTime", "2");
        MyProfileFragment f = profile(me);
        // Like, comment and label counters, each opening a list of works with its own tip text.
        int[] counters = {R.id.ll_myprofile_like, R.id.ll_myprofile_comment, R.id.ll_myprofile_label};
        String[] tips = {"有小伙伴给你的作品点赞啦", "有小伙伴评论你的作品啦", "有小伙伴给你的作品加标签啦"};
        List<Activity> details = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            f.getView().findViewById(counters[i]).performClick();
            Activity works = next(f.getActivity());
            RecyclerView rv = inner(works, R.id.ptrrv_content);
            waitUntil(() -> rv.getAdapter().getItemCount() == 1);
            assertTrue(texts(child(rv, 0)).containsAll(Arrays.asList(tips[i], "1")));
            // Tapping the single row opens that work's detail screen for the counter.
            child(rv, 0).performClick();
            details.add(next(works));
        }
        RecyclerView likers = inner(details.get(0), R.id.ptrrv_content);
        waitUntil(() -> likers.getAdapter().getItemCount() == 1);
        assertTrue(texts(child(likers, 0)).contains("阿粉"));
        ListView comments = inner(details.get(1), R.id.ptrlv_content);
        waitUntil(() -> comments.getAdapter().getCount() == 2);
        assertTrue(texts(comments).containsAll(Arrays.asList("阿粉", "赞一个")));
        // The label counter leads to the label manager rather than a list of users.
        assertEquals(LabelManagerActivity.class, details.get(2).getClass());
    }

    @Test
    public void myCampaignMessagesOpenTheRankingAndAreMarkedRead() throws Exception {
        JsonObject me = register("阿活"), idle = register("阿闲");
        // Joining campaign 501 gives the user one campaign message.
        publish(me, "海边", "activityId", "501");
        MyProfileFragment f = profile(me);
        assertEquals("1", text(f.getView(), R.id.tv_myprofile_hasNewtopic));
        f.getView().findViewById(R.id.ll_myprofile_topic).performClick();
        Activity topics = next(f.getActivity());
        RecyclerView rv = inner(topics, R.id.ptrrv_content);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertTrue(texts(child(rv, 0)).contains("你的作品《海边》已参加活动“夏日旅行季”"));
        child(rv, 0).performClick();
        // Tapping the message opens the ranking screen.
        assertEquals(RankingListActivity.class, next(topics).getClass());
        // Opening it clears the message's showRed flag on the server.
        waitUntil(() -> api(lid(me), null, "activity/my").getAsJsonObject("data").getAsJsonArray("objs").get(0)
                .getAsJsonObject().get("showRed").getAsInt() == 0);

        signIn(idle);
        Activity none = start(TopicMessageActivity.class, new Intent());
        // A user with no campaign messages sees the empty view, whose link goes to MainActivity.
        waitUntil(() -> none.findViewById(R.id.ll_noTopicMessageCon).getVisibility() == View.VISIBLE);
        none.findViewById(R.id.tv_lookOtherCampaign).performClick();
        assertEquals(MainActivity.class, next(none).getClass());

        // a pull down after joining a campaign brings the message and takes the no-topic view away
        publish(idle, "山间", "activityId", "501");
        ((PullToRefreshBase<?>) none.findViewById(R.id.ptrrv_content)).pullToRefresh(PullToRefreshBase.Mode.PULL_FROM_START);
        RecyclerView joined = inner(none, R.id.ptrrv_content);
        waitUntil(() -> joined.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, none.findViewById(R.id.ll_noTopicMessageCon).getVisibility());
    }

    @Test
    public void settingsRowsOpenInfoSwitchNoticesFeedbackUpdateAbout() throws Exception {
        JsonObject me = register("阿设");
        MyProfileFragment f = profile(me);
        f.getView().findViewById(R.id.iv_myprofile_setting).performClick();
        Activity settings = next(f.getActivity());
        ListView rows = (ListView) settings.findViewById(R.id.lvsettings);
        // The five setting rows in order.
        assertEquals(Arrays.asList("个人资料", "消息提醒", "意见反馈", "检查更新", "关于我们"), texts(rows));
        // performItemClick and getChildAt positions here run one ahead of a row's index in the
        // list asserted above.
        shadowOf(rows).performItemClick(1);
        assertEquals(PersonalActivity.class, next(settings).getClass());

        // Turning notices off is saved on the device and on the server as noticeSwitch 0.
        rows.getChildAt(2).findViewById(R.id.uisb_message).performClick();
        waitToast("操作成功");
        assertFalse(SharedPreferencesHelper.getAchieveMessage());
        assertEquals(0, my(me).get("noticeSwitch").getAsInt());
        // a failed request sets the switch back once, with no request of its own
        DeviceHelper.lId = "expired";
        CompoundButton notices = (CompoundButton) rows.getChildAt(2).findViewById(R.id.uisb_message);
        int toasts = ShadowToast.shownToastCount();
        notices.performClick();
        waitToast("操作失败，请稍后再试");
        pass(500);
        assertFalse(notices.isChecked());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        DeviceHelper.lId = lid(me);

        pass(600); // the rows take no second tap within 500 ms
        shadowOf(rows).performItemClick(3);
        Activity feedback = next(settings);
        ((EditText) feedback.findViewById(R.id.et_custom)).setText("希望多些模板");
        feedback.findViewById(R.id.btn_custom_send).performClick();
        idle();
        // Sent feedback appears in the screen's list.
        assertEquals(Arrays.asList("希望多些模板"), texts(feedback.findViewById(R.id.lv_custom)));
        pass(600);
        shadowOf(rows).performItemClick(4);
        // The update check shows the app's current version name.
        waitUntil(() -> texts(dialog()).contains("当前版本:" + AppCtx.getVersion(settings).versionName));
        pass(600);
        shadowOf(rows).performItemClick(5);
        assertEquals(AboutActivity.class, next(settings).getClass());
    }

    /** Posts to the backend stand-in as session lId: the fields, and the zip as file part "zip". */
    static JsonObject api(String lId, byte[] zip, String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + path).openConnection();
        c.setDoOutput(true);
        // Here the session travels as the lId header and every field as a multipart part; a null
        // session is sent as an empty header.
        c.setRequestProperty("lId", lId == null ? "" : lId);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // i steps over key/value pairs; when a zip is given the bound grows by one so a last pass
        // at i == kv.length writes the file, for example kv of 4 entries gives fields at 0 and 2
        // and the file at 4.
        for (int i = 0; i < kv.length + (zip == null ? 0 : 1); i += 2) {
            boolean file = i == kv.length;
            body.write(("--B\r\nContent-Disposition: form-data; name=\"" + (file ? "zip\"; filename=\"z" : kv[i]) + "\"\r\n\r\n").getBytes("UTF-8"));
            body.write(file ? zip : kv[i + 1].getBytes("UTF-8"));
            body.write("\r\n".getBytes());
        }
        body.write("--B--\r\n".getBytes());
        c.getOutputStream().write(body.toByteArray());
        // The whole reply is returned, so callers pick data themselves.
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
    }

    /** Registers a user on the server; returns its login data. */
    static JsonObject register(String nick) throws Exception {
        String mobile;
        // Numbers come from the shared counter, so the first is 13713001001; any the server
        // already knows is skipped.
        do mobile = "1371300" + (1000 + ++users); while (server.userIdOf(mobile) >= 0);
        api(null, null, "user/getMobileCode", "mobile", mobile, "type", "0");
        // The server's code for the number is read back and validated before registering.
        api(null, null, "user/validateMobileCode", "mobile", mobile, "mobileCode", server.smsCode(mobile));
        return api(null, null, "user/mobileReg", "mobile", mobile, "nickName", nick, "password", "pw", "gender", "0")
                .getAsJsonObject("data");
    }

    /** Stores what start-up and sign-up store, on Wi-Fi. */
    static void signIn(JsonObject user) {
        SharedPreferencesHelper.setLoginSucceedData(user.toString());
        // The guide flags are set as done so start-up goes straight to the main screen.
        SharedPreferencesHelper.setIsShowPageGuid(true);
        SharedPreferencesHelper.setGuide1(true);
        SharedPreferencesHelper.setLogoPrefix("http://diy.img.example/data/logo/50/");
        DeviceHelper.lId = lid(user);
        DeviceHelper.userId = user.get("userId").getAsLong();
        // The connectivity shadow reports a connected Wi-Fi network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    static long publish(JsonObject user, String name, String... more) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("upload/index.html"));
            // The zip's index page holds the work's name; extra pairs come before name and isShare
            // 0.
            zip.write(name.getBytes("UTF-8"));
        }
        List<String> kv = new ArrayList<>(Arrays.asList(more));
        kv.addAll(Arrays.asList("name", name, "isShare", "0"));
        return api(lid(user), bytes.toByteArray(), "opus/add", kv.toArray(new String[0])).getAsJsonObject("data").get("id").getAsLong();
    }

    static MyProfileFragment profile(JsonObject me) throws Exception {
        signIn(me);
        return profile(start(MainActivity.class, new Intent()));
    }

    /** Taps the profile tab; returns the profile fragment once its header has loaded. */
    static MyProfileFragment profile(MainActivity main) throws Exception {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_main_tabContainer);
        ((ViewGroup) tabs.getChildAt(tabs.getChildCount() - 1)).getChildAt(0).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyProfileFragment) {
                // The ID line is filled once the header has loaded, so the fragment is returned
                // ready; no profile fragment throws AssertionError.
                waitUntil(() -> text(f.getView(), R.id.tv_myprofile_id).startsWith("ID:"));
                return (MyProfileFragment) f;
            }
        }
        throw new AssertionError("no profile");
    }

    static ListView works(MyProfileFragment f, int n) throws Exception {
        // Waits until the adapter holds exactly n works.
        waitUntil(() -> f.adapter.getCount() == n);
        return (ListView) f.getView().findViewById(android.R.id.list);
    }

    static void scrollToEnd(View v) {
        ListView list = (ListView) v.findViewById(android.R.id.list);
        // The adapter count includes header views, so this index plus the headers added in row()
        // is the last position.
        row(list, list.getAdapter().getCount() - 1 - list.getHeaderViewsCount());
        ((AbsListView.OnScrollListener) v.findViewById(R.id.listview)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static View row(ListView list, int i) {
        // Positions passed to setSelection count header views; the child index subtracts the first
        // visible position, for example headers 1, i 10 and first visible 8 give child 3.
        list.setSelection(i + list.getHeaderViewsCount());
        idle();
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    static View child(RecyclerView rv, int i) {
        idle();
        // Null when that position is not laid out.
        return rv.getLayoutManager().findViewByPosition(i);
    }

    static void idle() {
        // Runs the main looper forward 50 ms so posted layout and callbacks take place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T inner(Activity a, int id) {
        // The result type is chosen by the caller's assignment; the cast is unchecked.
        return ((PullToRefreshBase<T>) a.findViewById(id)).getRefreshableView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast of this text (later toasts may cover it). */
    static void waitToast(String text) throws Exception {
        // ShadowToast.showedToast matches any toast shown so far, not just the latest.
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    static View dialog() {
        // A dialog must have been shown before this is called.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static View popup() {
        // The popup is the latest one the application shadow recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Confirms the app's last alert dialog; returns its message. */
    static String confirm() {
        // The message is read before the positive button is clicked.
        String msg = text(dialog(), R.id.tv_alertDialog_msg);
        dialog().findViewById(R.id.btn_alertDialog_pos).performClick();
        return msg;
    }

    static void click(View root, String label) {
        // Breadth-first, so the match nearest the root wins; none found throws AssertionError with
        // the label.
        for (View t : all(root)) {
            if (t instanceof TextView && label.equals(((TextView) t).getText().toString())) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError(label);
    }

    static List<View> all(View root) {
        List<View> out = new ArrayList<>(Collections.singletonList(root));
        // The list grows while it is walked, so every child is visited once, root first.
        for (int i = 0; i < out.size(); i++) {
            ViewGroup g = out.get(i) instanceof ViewGroup ? (ViewGroup) out.get(i) : null;
            for (int j = 0; g != null && j < g.getChildCount(); j++) out.add(g.getChildAt(j));
        }
        return out;
    }

    /** The gallery's answer: a PNG picture on disk. */
    static Intent picked(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // A 64×48 RGB picture, written to the cache dir so the app can read it through a file URI.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", f);
        return new Intent().setData(Uri.fromFile(f));
    }

    static byte[] picture(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The URL goes through AppCtx.rewriteUrl before opening; bytes are copied one at a time
        // until -1.
        try (InputStream in = new URL(AppCtx.rewriteUrl(url)).openStream()) {
            for (int b; (b = in.read()) >= 0; ) out.write(b);
        }
        return out.toByteArray();
    }

    static JsonObject opus(JsonObject user, long id) throws Exception {
        return api(lid(user), null, "opus/get", "id", "" + id).getAsJsonObject("data");
    }

    static JsonObject my(JsonObject user) throws Exception {
        return api(lid(user), null, "user/my").getAsJsonObject("data");
    }

    static String lid(JsonObject user) {
        return user.get("lId").getAsString();
    }
}
