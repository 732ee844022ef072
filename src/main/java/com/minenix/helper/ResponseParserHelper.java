/*
 * Turns server JSON responses into model objects, lists and maps for the rest of the app. Most
 * parsers first call isSuccessed, which checks the errorVo code and, on failure, leaves text in
 * the shared static message field; the caller then passes that text to RequestErrorHelper before
 * it returns null. On success they walk the data object, usually its objs array, and map entries
 * with Gson. A null result usually means a failed check or a missing data or objs node, while an
 * empty list means the array was present but held no usable entries. getUserList and getSort also
 * post EventBus events, and getSort stores prefixes through SharedPreferencesHelper.
 */
package com.minenix.helper;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.minenix.eventbus.UserAttenderNumEvent;
import com.minenix.model.Attitude;
import com.minenix.model.Campaign;
import com.minenix.model.Chartlet;
import com.minenix.model.Comment;
import com.minenix.model.Follower;
import com.minenix.model.Font;
import com.minenix.model.HomeTopicListModel;
import com.minenix.model.LikeUser;
import com.minenix.model.MessageCount;
import com.minenix.model.Notice;
import com.minenix.model.Sort;
import com.minenix.model.TextDescription;
import com.minenix.model.TipMessageInfo;
import com.minenix.model.Topic;
import com.minenix.model.TypeMessage;
import com.minenix.model.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParserHelper {
    /**
     * Written only by isSuccessed on a failed response, and read by callers right after that call,
     * so it must be read before another response is checked. A successful check leaves the
     * previous failure text in place.
     */
    private static String message;


    /**
     * Returns -1 when there is no data object, but 0 when data exists without pn, since optInt
     * defaults to 0.
     */
    public static int getPage(JSONObject obj) {
        JSONObject data = obj.optJSONObject("data");
        if (data == null)
            return -1;
        return data.optInt("pn");
    }

    /**
     * Returns "-1" when there is no data object, but an empty string when data lacks minId,
     * because optString defaults to an empty string.
     */
    public static String getMinId(JSONObject obj) {
        JSONObject data = obj.optJSONObject("data");
        if (data == null)
            return "-1";

        return data.optString("minId");
    }

    /**
     * Follows the same rules as getMinId, for the maxId field.
     */
    public static String getMaxId(JSONObject obj) {
        JSONObject data = obj.optJSONObject("data");
        if (data == null)
            return "-1";
        return data.optString("maxId");
    }

    /**
     * Success means errorVo.code reads as "1000". optString turns a numeric 1000 into the same
     * text, so both {"code":1000} and {"code":"1000"} pass. Any other code stores msg in message,
     * with a fixed fallback text when msg is empty or absent. The log line runs for every
     * response, before the check.
     */
    public static boolean isSuccessed(JSONObject obj) {
        JSONObject errorVo = obj.optJSONObject("errorVo");
        Log.i("JsonUtils", "isSuccess    --------------    errorVo : " + errorVo + " --------------------  requestId : " + obj.optString("requestId"));
        if (errorVo.optString("code").equals("1000"))
            return true;
        else {
            message = errorVo.optString("msg");
            if (message.equals(""))
                message = "网络异常";
        }
        return false;
    }

    public static Map<String, String> getLogoAndShareUrl(JSONObject obj) {
        if (!isSuccessed(obj)) {
            RequestErrorHelper.onRequestError(message);
            return null;
        }
        JSONObject dataObj = obj.optJSONObject("data");
        // The failure branch above reports through RequestErrorHelper, but a missing data object
        // returns null without any report.
        if (dataObj == null) {
            return null;
        }
        String shareURL = dataObj.optString("url");
        String shareLogoURL = dataObj.optString("logo");
        Map<String, String> map = new HashMap<>();
        // Keys are renamed for callers: url becomes shareUrl and logo becomes shareLogoURL. The id
        // is stored as decimal text, and is "0" when absent because optLong defaults to 0.
        map.put("shareUrl", shareURL);
        map.put("shareLogoURL", shareLogoURL);
        map.put("id", dataObj.optLong("id") + "");
        return map;

    }

    /**
     * Null array entries are skipped. Only list type 0 (recommended users) posts the
     * attender-count event; other list types never change it.
     */
    public static List<User> getUserList(JSONObject obj, int type) {
        // Although this list is created first, a failed check or a missing data or objs node still
        // returns null rather than an empty list.
        List<User> list = new ArrayList<User>();
        if (!isSuccessed(obj)) {
            RequestErrorHelper.onRequestError(message);
            return null;
        }
        JSONObject dataObj = obj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }
        JSONArray jArray = dataObj.optJSONArray("objs");
        if (jArray == null) {
            return null;
        }
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jsonObject = jArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            Gson gson = new Gson();
            User f = gson.fromJson(jsonObject.toString(), User.class);
            list.add(f);
        }
        // optInt gives 0 when the field is missing, and that 0 is still posted for type 0.
        int totalAttenderNum = dataObj.optInt("totalAttenderNum");
        if (type == 0) {
            UserAttenderNumEvent event = new UserAttenderNumEvent();
            event.setTotalAttenderNum(totalAttenderNum);
            EventBus.getDefault().post(event);
        }
        return list;
    }

    public static List<Campaign> getCampainList(JSONObject obj) {
        List<Campaign> list = new ArrayList<Campaign>();
        if (!isSuccessed(obj)) {
            RequestErrorHelper.onRequestError(message);
            return null;
        }
        JSONObject dataObj = obj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }

        JSONArray jArray = dataObj.optJSONArray("objs");
        if (jArray == null) {
            return null;
        }
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jsonObject = jArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }

            // Only the first object of each element's items array becomes a Campaign, and any
            // further items are ignored. An element without items, or whose first item is not an
            // object, is skipped.
            JSONArray items = jsonObject.optJSONArray("items");
            if (items == null || items.optJSONObject(0) == null) {
                continue;
            }
            Gson gson = new Gson();
            // timeLap is server time minus client time, with the client clock cut to whole
            // seconds. For example, server 1000 and client 990 give 10, and adding timeLap to a
            // local second count gives back the server's count.
            Campaign f = gson.fromJson(items.optJSONObject(0).toString(), Campaign.class);
            //服务器当前时间
            long systemTime = CampaignHelper.stringToLong(f.getSystemTime());
            //客户端当前时间
            long clientTime = System.currentTimeMillis() / 1000;
            //调整时差
            f.setTimeLap(systemTime - clientTime);

            list.add(f);
        }

        return list;
    }

    public static List<Attitude> getAttitudeList(JSONObject obj) {
        List<Attitude> list = new ArrayList<Attitude>();
        if (!isSuccessed(obj)) {
            RequestErrorHelper.onRequestError(message);
            return null;
        }
        JSONObject dataObj = obj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }
        JSONArray jArray = dataObj.optJSONArray("objs");
        if (jArray == null) {
            return null;
        }
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jsonObject = jArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }

            JSONArray items = jsonObject.optJSONArray("items");
            if (items == null || items.optJSONObject(0) == null || items.optJSONObject(0).optJSONObject("obj2") == null) {
                continue;
            }


            Gson gson = new Gson();

            // The item's obj2 object becomes the Attitude, while reason is read from the item
            // itself, beside obj2, and is an empty string when absent.
            Attitude myOpinion = gson.fromJson(items.optJSONObject(0).optJSONObject("obj2").toString(), Attitude.class);
            myOpinion.setReason(items.optJSONObject(0).optString("reason"));
            list.add(myOpinion);
        }

        return list;
    }

    public static MessageCount getMessageCount(JSONObject obj) {
        if (!isSuccessed(obj)) {
            RequestErrorHelper.onRequestError(message);
            return null;
        }

        JSONObject dataObj = obj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }

        Gson gson = new Gson();
        // Gson maps the whole data object onto MessageCount, not an objs entry.
        return gson.fromJson(dataObj.toString(), MessageCount.class);

    }

    public static List<Notice> getNoticeList(JSONObject obj) {
        if (!isSuccessed(obj)) {
            RequestErrorHelper.onRequestError(message);
            return null;
        }

        JSONObject dataObj = obj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }
        JSONArray objs = dataObj.optJSONArray("objs");
        if (objs == null) {
            return null;
        }
        List<Notice> list = new ArrayList<Notice>();
        for (int i = 0; i < objs.length(); i++) {
            JSONObject jsonObject = objs.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            Gson gson = new Gson();
            // Type 5 content is parsed as a Campaign, and a type 5 without it is skipped. Every
            // other type keeps the inner "content" string, or the content itself when it is text.
            Notice f = gson.fromJson(jsonObject.toString(), Notice.class);
            JSONObject content = jsonObject.optJSONObject("content");
            //判断消息类型 所有消息类型 <0, 通知 1, 点赞 2, 评论&回复 3, 关注 4,活动 5, 提醒 6, 专题 7>
            if (f.getType() == 5) {
                if (content == null) {
                    continue;
                }
                //活动
                Campaign campaignMessage = gson.fromJson(content.toString(), Campaign.class);
                // This Campaign gets no timeLap, unlike those built by getCampainList.
                f.setContentObj(campaignMessage);
            } else {
                //通知
                f.setContentObj(content != null ? content.optString("content") : jsonObject.optString("content"));
            }

            list.add(f);
        }
        return list;
    }

    public static List<TypeMessage> getMessageList(JSONObject obj) {
        if (!isSuccessed(obj)) {
            RequestErrorHelper.onRequestError(message);
            return null;
        }

        JSONObject dataObj = obj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }
        JSONArray objs = dataObj.optJSONArray("objs");
        if (objs == null) {
            return null;
        }
        List<TypeMessage> list = new ArrayList<TypeMessage>();
        for (int i = 0; i < objs.length(); i++) {
            JSONObject jsonObject = objs.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            Gson gson = new Gson();
            // Only types 2, 3, 4 and 7 get a typed contentObj, and one without it is skipped. Other
            // types keep whatever Gson set.
            TypeMessage f = gson.fromJson(jsonObject.toString(), TypeMessage.class);
            // Content is checked before the branches below, so each typed branch can call toString
            // on content without a null check.
            boolean hasContent = jsonObject.optJSONObject("content") != null;
            if (!hasContent && (f.getType() == 2 || f.getType() == 3 || f.getType() == 4 || f.getType() == 7)) {
                continue;
            }
            //判断消息类型 所有消息类型 <0, 通知 1, 点赞 2, 评论&回复 3, 关注 4,活动 5, 提醒 6, 专题 7>
            if (f.getType() == 2) {
                //点赞
                LikeUser likeUser = gson.fromJson(jsonObject.optJSONObject("content").toString(), LikeUser.class);
                f.setContentObj(likeUser);
            }else if (f.getType() == 3) {
                //评论
                Comment comment = gson.fromJson(jsonObject.optJSONObject("content").toString(), Comment.class);
                f.setContentObj(comment);
            } else if (f.getType() == 4) {
                //关注
                Follower follower = gson.fromJson(jsonObject.optJSONObject("content").toString(), Follower.class);
                f.setContentObj(follower);
            } else if (f.getType() == 7) {
                //专题
                Topic topicMessage = gson.fromJson(jsonObject.optJSONObject("content").toString(), Topic.class);
                f.setContentObj(topicMessage);
            }


            list.add(f);
        }
        return list;
    }


    public static List<Font> getFontProducts(JSONObject obj) {
        List<Font> fontList = new ArrayList<Font>();
        List<Font> list = new ArrayList<Font>();
        if (!isSuccessed(obj)) {
            RequestErrorHelper.onRequestError(message);
            return null;
        }

        JSONObject dataObj = obj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }
        JSONArray objs = dataObj.optJSONArray("objs");
        if (objs == null) {
            return null;
        }
        for (int i = 0; i < objs.length(); i++) {
            Gson gson = new Gson();
            // An element that can't be read or mapped discards the whole result by returning null,
            // rather than being skipped.
            try {
                Font font = gson.fromJson(objs.get(i).toString(), Font.class);
                fontList.add(font);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        // The two passes reorder the fonts stably: support 1 first, then support 0, each kept in
        // server order, and any other support value is dropped. For example, supports [0, 1, 2, 1]
        // give the second, the fourth, then the first font.
        for (Font font :
                fontList) {
            if (font.getSupport() == 1) {
                list.add(font);
            }
        }
        for (Font font :
                fontList) {
            if (font.getSupport() == 0) {
                list.add(font);
            }
        }
        return list;
    }


    public static Map<String, List<Chartlet>> getChartletProducts(JSONObject obj) {

        Map<String, List<Chartlet>> map = new HashMap<String, List<Chartlet>>();
        if (!isSuccessed(obj)) {
            RequestErrorHelper.onRequestError(message);
            return null;
        }

        JSONObject dataObj = obj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }
        // Here objs is an object, not an array. Each key names a group whose array becomes a list
        // under the same key, and the HashMap keeps no key order.
        JSONObject objobj = dataObj.optJSONObject("objs");
        if (objobj == null) {
            return null;
        }

        Iterator<String> keys = objobj.keys();

        while (keys.hasNext()) {
            List<Chartlet> chartletList = new ArrayList<Chartlet>();
            String key = keys.next();
            JSONArray jsonarray = objobj.optJSONArray(key);
            for (int i = 0; i < jsonarray.length(); i++) {
                Gson gson = new Gson();
                try {
                    Chartlet chartlet = gson.fromJson(jsonarray.get(i).toString(), Chartlet.class);
                    chartletList.add(chartlet);
                } catch (Exception e) {
                    e.printStackTrace();
                    // One bad element discards the whole map, including groups already parsed.
                    return null;
                }
            }
            map.put(key, chartletList);
        }
        return map;
    }

    public static TextDescription getTextDescription(JSONObject obj) {
        if (!isSuccessed(obj)) {
            RequestErrorHelper.onRequestError(message);
            return null;
        }

        JSONObject dataObj = obj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }
        // Reads the single data.obj object, not objs. A Gson mapping failure also yields null.
        JSONObject objObj = dataObj.optJSONObject("obj");
        if (objObj == null) {
            return null;
        }
        Gson gson = new Gson();
        TextDescription textDescription = null;
        try {
            textDescription = gson.fromJson(objObj.toString(), TextDescription.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return textDescription;
    }

    public static Map<String, List<Sort>> getSort(JSONObject obj) {
        // A failed check returns null without calling RequestErrorHelper, though isSuccessed still
        // updates message.
        if (!isSuccessed(obj))
            return null;

        // Reads the top-level config object, which sits beside data and not inside it.
        JSONObject configObj = obj.optJSONObject("config");
        if (configObj == null) {
            return null;
        }
        // Each of the four arrays that is present fills an entry under its own name, and a missing
        // array leaves no key. Here, unlike in getFontProducts, an element that fails to read or
        // map is skipped and the rest are kept.
        Map<String, List<Sort>> map = new HashMap<>();
        JSONArray chartletTypeArr = configObj.optJSONArray("chartletType");
        if (chartletTypeArr != null) {
            List<Sort> chartletSortList = new ArrayList<>();
            for (int i = 0; i < chartletTypeArr.length(); i++) {
                Gson gson = new Gson();
                try {
                    Sort chartletSort = gson.fromJson(chartletTypeArr.getJSONObject(i).toString(), Sort.class);
                    chartletSortList.add(chartletSort);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            map.put("chartletType", chartletSortList);
        }

        JSONArray contentTypeArr = configObj.optJSONArray("contentType");
        if (contentTypeArr != null) {
            List<Sort> contentTypeList = new ArrayList<>();
            for (int i = 0; i < contentTypeArr.length(); i++) {
                Gson gson = new Gson();
                try {
                    Sort sort = gson.fromJson(contentTypeArr.getJSONObject(i).toString(), Sort.class);
                    contentTypeList.add(sort);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            map.put("contentType", contentTypeList);
        }

        JSONArray templateTypeArr = configObj.optJSONArray("templateType");
        if (templateTypeArr != null) {
            List<Sort> templateTypeList = new ArrayList<>();
            for (int i = 0; i < templateTypeArr.length(); i++) {
                Gson gson = new Gson();
                try {
                    Sort sort = gson.fromJson(templateTypeArr.getJSONObject(i).toString(), Sort.class);
                    templateTypeList.add(sort);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            map.put("templateType", templateTypeList);
        }

        JSONArray descriptionTypeArr = configObj.optJSONArray("descriptionType");
        if (descriptionTypeArr != null) {
            List<Sort> descriptionTypeList = new ArrayList<>();
            for (int i = 0; i < descriptionTypeArr.length(); i++) {
                Gson gson = new Gson();
                try {
                    Sort sort = gson.fromJson(descriptionTypeArr.getJSONObject(i).toString(), Sort.class);
                    descriptionTypeList.add(sort);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            map.put("descriptionType", descriptionTypeList);
        }

        // optString gives an empty string for a missing key, so the blank check means only a
        // non-blank prefix is passed to SharedPreferencesHelper.
        String logoPrefix = configObj.optString("logoPrefix");
        if (logoPrefix != null && !logoPrefix.trim().equals("")) {
            SharedPreferencesHelper.setLogoPrefix(logoPrefix);
        }

        String templateTypeBgPrefix = configObj.optString("templateTypeBgPrefix");
        if (templateTypeBgPrefix != null && !templateTypeBgPrefix.trim().equals("")) {
            SharedPreferencesHelper.setTemplateTypeBgPrefix(templateTypeBgPrefix);
        }

        // A TipMessageInfo is posted sticky on every successful call, even with no tipMessage
        // array (then an empty list and a max id of 0 from optLong), so subscribers that register
        // later still receive the latest one.
        TipMessageInfo tipMessageInfo = new TipMessageInfo();
        JSONArray tipMessageArr = configObj.optJSONArray("tipMessage");
        if (tipMessageArr != null) {
            for (int i = 0; i < tipMessageArr.length(); i++) {
                Gson gson = new Gson();
                TipMessageInfo.TipMessage m = gson.fromJson(tipMessageArr.optString(i), TipMessageInfo.TipMessage.class);
                tipMessageInfo.getList().add(m);
            }
        }
        tipMessageInfo.setMaxTipMessageId(configObj.optLong("maxTipMessageId"));

        EventBus.getDefault().postSticky(tipMessageInfo);

        // The prefixes and the tip event are handled before this return, so they take effect even
        // when the map is empty.
        return map;
    }

    /**
     * 返回 userAttendUewOpusNum，请求失败或无数据时返回 -1
     */
    public static long getActionMessage(JSONObject obj) {
        // A failure is not reported through RequestErrorHelper. A data object without
        // userAttendUewOpusNum yields 0 from optLong, not -1.
        if (isSuccessed(obj)) {
            JSONObject dataObj = obj.optJSONObject("data");
            if (dataObj != null) {
                return dataObj.optLong("userAttendUewOpusNum");
            }
        }
        return -1;
    }

    public static List<HomeTopicListModel> getHomeTopicListModels(JSONObject obj) {
        List<HomeTopicListModel> list = new ArrayList<HomeTopicListModel>();
        if (!isSuccessed(obj)) {
            RequestErrorHelper.onRequestError(message);
            return null;
        }

        JSONObject dataObj = obj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }

        JSONArray jArray = dataObj.optJSONArray("objs");
        if (jArray == null) {
            return null;
        }
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jsonObject = jArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }

            Gson gson = new Gson();
            // Unlike getCampainList, each objs element is mapped whole rather than its items[0],
            // and timeLap follows the same server-minus-client rule.
            HomeTopicListModel f = gson.fromJson(jsonObject.toString(), HomeTopicListModel.class);
            //服务器当前时间
            long systemTime = CampaignHelper.stringToLong(f.getSystemTime());
            //客户端当前时间
            long clientTime = System.currentTimeMillis() / 1000;
            //调整时差
            f.setTimeLap(systemTime - clientTime);

            list.add(f);
        }

        return list;
    }

    /**
     * 解析单个数据实体 obj
     *
     * @param responseObj 网络请求Json
     * @param clazz       数据实体模板类
     * @return 数据实体
     */
    public static <T> T getDataObj(Class<T> clazz, JSONObject responseObj) {
        if (!isSuccessed(responseObj)) {
            RequestErrorHelper.onRequestError(message);
            return null;
        }

        JSONObject dataObj = responseObj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }

        Gson gson = new Gson();
        // Maps the entire data object onto clazz, while getDataList and getItemList read its objs
        // array instead.
        return gson.fromJson(dataObj.toString(), clazz);
    }

    /**
     * 解析数据实体列表 objs
     *
     * @param responseObj 网络请求Json
     * @param clazz       数据实体模板类
     * @return 数据实体列表
     */
    public static <T> List<T> getDataList(Class<T> clazz, JSONObject responseObj) {
        if (!isSuccessed(responseObj)) {
            RequestErrorHelper.onRequestError(message);
            return null;
        }

        JSONObject dataObj = responseObj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }
        JSONArray objsArray = dataObj.optJSONArray("objs");
        if (objsArray == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < objsArray.length(); i++) {
            JSONObject itemObj1 = objsArray.optJSONObject(i);
            if (itemObj1 == null) {
                continue;
            }
            Gson gson = new Gson();
            // Produces one entity per object in objs, and entries that are not objects are
            // skipped.
            T t = gson.fromJson(itemObj1.toString(), clazz);
            list.add(t);
        }
        return list;
    }

    public static <T> List<T> getItemList(Class<T> clazz, JSONObject responseObj) {
        if (!isSuccessed(responseObj)) {
            RequestErrorHelper.onRequestError(message);
            return null;
        }

        JSONObject dataObj = responseObj.optJSONObject("data");
        if (dataObj == null) {
            return null;
        }
        JSONArray objsArray = dataObj.optJSONArray("objs");
        if (objsArray == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < objsArray.length(); i++) {
            JSONObject itemObj1 = objsArray.optJSONObject(i);
            if (itemObj1 == null) {
                continue;
            }
            JSONArray items = itemObj1.optJSONArray("items");
            if (items == null) {
                continue;
            }
            // Flattens every object of every element's items array in order, so objs
            // [{items:[a,b]},{items:[c]}] gives [a, b, c]. Elements without items are skipped.
            for (int j = 0; j < items.length(); j++) {
                JSONObject itemObj2 = items.optJSONObject(j);
                if (itemObj2 == null)
                    continue;
                Gson gson = new Gson();
                T t = gson.fromJson(itemObj2.toString(), clazz);
                list.add(t);
            }
        }
        return list;
    }

}
