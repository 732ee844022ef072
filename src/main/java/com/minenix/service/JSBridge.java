/*
 * Bridges a WebView page and the native editor. The wi_h2n_ methods carry @JavascriptInterface, so
 * page scripts can call them on a WebView background thread. Most of them parse a JSON string with
 * org.json and post a matching event through EventBus, and two also log an analytics event. The
 * wi_n2h_ methods lack the annotation, so scripts cannot reach them on current Android; they only
 * store their arguments in the public fields and text. A parse failure is printed, and depending
 * on the method the event is then posted without data or not posted at all.
 */
package com.minenix.service;

import android.app.Dialog;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.minenix.app.AppCtx;
import com.minenix.eventbus.ClickDiyImageShadowEvent;
import com.minenix.eventbus.ClickDiyTextShadowEvent;
import com.minenix.eventbus.GetPhotoEvent;
import com.minenix.eventbus.GetTextEvent;
import com.minenix.eventbus.GetTextFontEvent;
import com.minenix.eventbus.PageSizeAudioEvent;
import com.minenix.eventbus.PauseMusicEvent;
import com.minenix.eventbus.PlayMusicEvent;
import com.minenix.eventbus.PreviewCallbackEvent;
import com.minenix.eventbus.QuickPreviewEvent;
import com.minenix.eventbus.ResetHaveRecordEvent;
import com.minenix.eventbus.ShowImageHandelEvent;
import com.minenix.eventbus.UploadCallbackEvent;
import com.minenix.fragment.DiyFragment;
import com.minenix.model.ProductData;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge {
    EditText ettext;

    /**
     * Holds the latest raw string from whichever callback ran last; many methods overwrite it.
     */
    private String text;

    private DiyFragment context;

    /**
     * mPData, mTPL and mResData are written together by make_preview, make_localsave and
     * make_upload; they are public so holders of the bridge can read them.
     */
    public String mPData;

    public String mTPL;

    public String mResData;

    /**
     * Set by the text, photo and filter methods to the comp string they received.
     */
    public String mComp;

    /**
     * Stays null when the one-argument constructor is used.
     */
    private WebView mWebView;

    public JSBridge(DiyFragment context) {
        this.context = context;
    }

    public JSBridge(DiyFragment context, WebView webView) {
        this.context = context;
        this.mWebView = webView;
    }

    ProductData mData;

    Dialog mDialog;

    public void setProductData(ProductData data) {
        mData = data;
    }

    /**
     * Needs the fragment attached, since getActivity supplies the Toast's context.
     */
    public void showToast(String toast) {
        Toast.makeText(context.getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    public int sum(int first, int second) {
        return first + second;
    }

    /**
     * Returns a fixed JSON array string of three sample records, the third with an extra phone
     * key; a JSONException would leave only the records added so far.
     */
    public String jsontohtml() {
        JSONArray array = new JSONArray();
        try {
            JSONObject jobj1 = new JSONObject();
            jobj1.put("name", "alice");
            jobj1.put("age", 25);
            jobj1.put("address", "中国上海");

            array.put(jobj1);

            JSONObject jobj2 = new JSONObject();
            jobj2.put("name", "bob");
            jobj2.put("age", 22);
            jobj2.put("address", "中国北京");

            array.put(jobj2);

            JSONObject jobj3 = new JSONObject();
            jobj3.put("name", "carol");
            jobj3.put("age", 26);
            jobj3.put("address", "中国深圳");
            jobj3.put("phone", "13800000000");

            array.put(jobj3);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    //#region 编辑文字

    /**
     * 编辑文字 选择
     *
     * @param comp
     * @param obj
     */
    @JavascriptInterface
    public void wi_h2n_get_text(String comp, String obj) {
        mComp = comp;
        text = obj;
        // fromDiy false marks this request as coming from the page rather than from the native
        // side.
        GetTextEvent getTextEvent = new GetTextEvent();
        getTextEvent.setText(obj);
        getTextEvent.setFromDiy(false);
        EventBus.getDefault().post(getTextEvent);

        // The analytics event, with value 0, is sent after the text event has been posted.
        MobclickAgent.onEventValue(AppCtx.getInstance(), "action_to_text", null, 0);
    }

    @JavascriptInterface
    public void wi_h2n_start_text_edit(String comp, String obj) {
        // comp is set before parsing, so the event still carries it if obj is not valid JSON.
        GetTextFontEvent event = new GetTextFontEvent();
        event.setComp(comp);
        JSONObject object;
        try {
            object = new JSONObject(obj);
            // The opt getters give "" for a missing color and 0 for a missing id or size instead
            // of throwing.
            String color = object.optString("font_color");
            long id = object.optLong("font_id");
            int size = object.optInt("font_size");
            event.setFontColor(color);
            event.setFontId(id);
            event.setFontSize(size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EventBus.getDefault().post(event);
    }

    /**
     * 编辑文字 退出
     */
    @JavascriptInterface
    public void wi_h2n_exit_text_edit() {
        // The posted event carries no data.
        ClickDiyTextShadowEvent exitEvent = new ClickDiyTextShadowEvent();
        EventBus.getDefault().post(exitEvent);

    }

    /**
     * 编辑文字 退出 回调
     */
    public void wi_n2h_get_text_callback(String comp, String obj) {
        // Not annotated, so only Java code can call it; it stores the values and posts nothing.
        mComp = comp;
        text = obj;
    }

    /**
     * js生成dom完成通知
     *
     * @param obj
     */
    @JavascriptInterface
    public void wi_h2n_on_builder_ready(String obj) {
        // Only stores the string; no event is posted.
        text = obj;
    }

    //#endregion
    //#region 编辑音乐

    /**
     * 编辑音乐选择
     */
    public void wi_n2h_get_current_audio() {
    }

    /**
     * 编辑完成回调
     *
     * @param audio_data audio_id音乐id
     */
    public void wi_n2h_set_audio(String audio_data) {
        // Stores the audio data in text, the same field the other callbacks overwrite.
        text = audio_data;
    }

    //#endregion
    //#region 编辑图片

    /**
     * 编辑图片 选择
     *
     * @param comp
     * @param obj
     */
    @JavascriptInterface
    public void wi_h2n_get_photo(String comp, String obj) {
        // Logged before parsing, so the analytics count includes calls whose obj is not valid
        // JSON.
        MobclickAgent.onEventValue(AppCtx.getInstance(), "action_change_photo", null, 0);
        mComp = comp;
        GetPhotoEvent photoEvent = new GetPhotoEvent();
        JSONObject object;
        try {
            object = new JSONObject(obj);
            // A missing photoid gives ""; invalid JSON leaves the id unset, but the event is still
            // posted.
            String photoid = object.optString("photoid");
            photoEvent.setCurrentPhotoId(photoid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EventBus.getDefault().post(photoEvent);
    }

    /**
     * 编辑图片 完成
     *
     * @param comp
     * @param obj
     */
    public void wi_n2h_get_photo_callback(String comp, String obj) {
        mComp = comp;
        text = obj;
    }

    /**
     * 编辑数据改变
     */
    @JavascriptInterface
    public void wi_h2n_pdata_changed(String pData) {

    }

    /**
     * js修改pdata数据后调用，告知native更新，获取最新pdata
     */
    @JavascriptInterface
    public void wi_h2n_project_data_changed() {
    }

    /**
     * native获取pdata数据
     */
    public void wi_n2h_get_pdata() {
    }

    //#endregion
    /**
     * 预览
     */
    public void wi_n2h_make_preview(String pdata, String tick, String resmap) {
        // The tick argument is what lands in mTPL.
        mPData = pdata;
        mTPL = tick;
        mResData = resmap;
    }

    /**
     * 预览回调
     */
    @JavascriptInterface
    public void wi_h2n_make_preview_callback(String obj) {
        // obj is forwarded unparsed.
        text = obj;
        PreviewCallbackEvent previewCallbackEvent = new PreviewCallbackEvent();
        previewCallbackEvent.setData(obj);
        EventBus.getDefault().post(previewCallbackEvent);
    }

    /**
     * 本地保存
     */
    public void wi_n2h_make_localsave(String pdata, String tpl, String resmap) {
        mPData = pdata;
        mTPL = tpl;
        mResData = resmap;
    }

    /**
     * 上传--编辑主页提交
     */
    public void wi_n2h_make_upload(String tpl, String resmap, String pdata) {
        // Arguments come in the order tpl, resmap, pdata, unlike make_preview and make_localsave,
        // which take pdata first; each still lands in its matching field.
        mPData = pdata;
        mTPL = tpl;
        mResData = resmap;
    }

    /**
     * 上传data返回
     */
    @JavascriptInterface
    public void wi_h2n_make_upload_callback(String obj) {
        text = obj;
        UploadCallbackEvent uploadCallbackEvent = new UploadCallbackEvent();
        JSONObject object = null;
        try {
            object = new JSONObject(obj);
            // Both keys default to "" when absent; on invalid JSON the event is posted with
            // neither set.
            String resData = object.optString("res_data"); // res_data 字符串
            String htmlData = object.optString("html_data"); // html data
            uploadCallbackEvent.setHtmlData(htmlData);
            uploadCallbackEvent.setRes_data(resData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EventBus.getDefault().post(uploadCallbackEvent);
    }

    /**
     * 下一步
     */
    public void wi_n2h_nav2next() {
    }

    /**
     * 上一步
     */
    public void wi_n2h_nav2prev() {
    }

    /**
     * 恢复编辑
     */
    public void wi_n2h_set_texts(String comp) {
        text = comp;
    }

    /**
     * filter 异步回调
     *
     * @param comp
     */
    public void wi_n2h_set_filters(String comp, String callback) {
        // The callback string goes into text, while comp goes into mComp.
        mComp = comp;
        text = callback;
    }

    /**
     * 编辑主页面完成信息获取
     *
     * @param obj 页数pages
     */
    @JavascriptInterface
    public void wi_h2n_on_ready4editor(String obj) {
        PageSizeAudioEvent event = new PageSizeAudioEvent();
        JSONObject object;
        try {
            object = new JSONObject(obj);
            // getInt throws for a missing or non-numeric key, and the post sits inside the try, so
            // no event is posted unless both pagesize and audioid parse.
            int pageSize = object.getInt("pagesize");
            int audioId = object.getInt("audioid");
            event.setPageSize(pageSize);
            event.setAudioId(audioId);
            EventBus.getDefault().post(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 预览完成信息获取
     *
     * @param obj
     */
    @JavascriptInterface
    public void wi_h2n_on_ready4preview(String obj) {
        JSONObject jobj;
        try {
            // Invalid JSON posts nothing, while a missing html_data only gives empty content.
            jobj = new JSONObject(obj);

            String htmlData = jobj.optString("html_data"); // html data

            QuickPreviewEvent quickPreviewEvent = new QuickPreviewEvent();
            quickPreviewEvent.setContent(htmlData);
            EventBus.getDefault().post(quickPreviewEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //原生调起编辑图片窗口
    @JavascriptInterface
    public void wi_h2n_start_photo_edit(String comp, String callback) {
        mComp = comp;

        // The callback name from the page travels in the event to its subscriber.
        ShowImageHandelEvent event = new ShowImageHandelEvent(callback);
        EventBus.getDefault().post(event);
    }

    //原生退出图片编辑窗口
    @JavascriptInterface
    public void wi_h2n_exit_photo_edit() {
        ClickDiyImageShadowEvent exitEvent = new ClickDiyImageShadowEvent();
        EventBus.getDefault().post(exitEvent);

    }

    //js切屏时需通知原生做滤镜处理等
    @JavascriptInterface
    public void wi_h2n_update_dynamic_elements(String obj) {
    }

    @JavascriptInterface
    public void wi_h2n_pause_native_audio() {
        // The pause and play events carry no data.
        PauseMusicEvent pauseMusicEvent = new PauseMusicEvent();
        EventBus.getDefault().post(pauseMusicEvent);
    }

    @JavascriptInterface
    public void wi_h2n_play_native_audio() {
        PlayMusicEvent playMusicEvent = new PlayMusicEvent();
        EventBus.getDefault().post(playMusicEvent);
    }

    @JavascriptInterface
    public void wi_h2n_make_quick_upload_callback(String obj) {
        // Unlike the full upload callback, only html_data is read; res_data stays unset and text
        // is not updated.
        UploadCallbackEvent uploadCallbackEvent = new UploadCallbackEvent();
        JSONObject object = null;
        try {
            object = new JSONObject(obj);
            String htmlData = object.optString("html_data"); // html data
            uploadCallbackEvent.setHtmlData(htmlData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EventBus.getDefault().post(uploadCallbackEvent);
    }

    @JavascriptInterface
    public void wi_h2n_remove_custom_audio(String callback, String tmp) {
        // Both arguments are ignored; only the event is posted.
        ResetHaveRecordEvent resetHaveRecordEvent = new ResetHaveRecordEvent();
        EventBus.getDefault().post(resetHaveRecordEvent);
    }
}
