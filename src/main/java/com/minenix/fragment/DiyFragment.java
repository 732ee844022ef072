/*
 * Runs the template editor: a WebView shows the page built from ProductData, which arrives as Gson
 * JSON in the fragment arguments, and a JSBridge lets that page call back into Java. Buttons and
 * EventBus events arriving on the main thread become "javascript:" calls into the page. The
 * fragment also keeps the lists of fonts, stickers and recordings, and the current template and
 * audio ids, so that preview, save and template switches can rebuild productData. Editing panels
 * open by hiding the tab strip and title bar and moving the WebView container up; clickShadow
 * undoes all of this. Music runs through ServiceHelper and depends on the lifecycle, recording
 * state and DiyActivity.nowPage.
 */
package com.minenix.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.activity.DiyActivity;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.AddChartletEvent;
import com.minenix.eventbus.AddRecordEvent;
import com.minenix.eventbus.ChangeSelectedTemplateEvent;
import com.minenix.eventbus.ChangeTemplateEvent;
import com.minenix.eventbus.ClickDiyImageShadowEvent;
import com.minenix.eventbus.ClickDiyShadowEvent;
import com.minenix.eventbus.ClickDiyTextShadowEvent;
import com.minenix.eventbus.CustomAudioResetEvent;
import com.minenix.eventbus.DiyBackEvent;
import com.minenix.eventbus.DiyMorTemplateEvent;
import com.minenix.eventbus.DiyQuickChangeTemplateEvent;
import com.minenix.eventbus.DiyWebViewChangeUrlEvent;
import com.minenix.eventbus.FinishPickphotoEvent;
import com.minenix.eventbus.GetTextEvent;
import com.minenix.eventbus.GetTextFontEvent;
import com.minenix.eventbus.LoadTemplateEvent;
import com.minenix.eventbus.LoadUrlEvent;
import com.minenix.eventbus.PageSizeAudioEvent;
import com.minenix.eventbus.PauseMusicEvent;
import com.minenix.eventbus.PlayMusicEvent;
import com.minenix.eventbus.PreviewBackEvent;
import com.minenix.eventbus.PreviewCallbackEvent;
import com.minenix.eventbus.ReleaseWebViewEvent;
import com.minenix.eventbus.ResetProductDataReadyEvent;
import com.minenix.eventbus.SetFontPreviewEvent;
import com.minenix.eventbus.SetPhotoCallBackEvent;
import com.minenix.eventbus.SetProductDataEvent;
import com.minenix.eventbus.ShowImageHandelEvent;
import com.minenix.eventbus.TextBackEvent;
import com.minenix.helper.DiyHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.ServiceHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.model.Chartlet;
import com.minenix.model.DownLoadMusicItem;
import com.minenix.model.ProductData;
import com.minenix.service.JSBridge;
import com.minenix.utils.common.ClickUtils;
import com.minenix.utils.common.FileUtils;
import com.minenix.utils.common.ScreenUtils;
import com.minenix.widget.dialog.AlertDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DIY 界面，包含类型，音乐，图片列表和文字列表
 */
public class DiyFragment extends BaseFragment {

    /**
     * Read from the "type" argument and only forwarded in the LoadTemplateEvent posted from
     * initData.
     */
    private int type;//类型

    /**
     * Starts as productData's dynamic elements; AddChartletEvent appends to it, and the preview
     * click writes it back into productData.
     */
    private List<ProductData.ChartletItem> chartletItems;

    /**
     * Destroyed and set to null by ReleaseWebViewEvent and by onDestroy.
     */
    private WebView wv_content;
    private ImageView iv_preview;

    private LinearLayout ll_tabsIndex;

    private ImageButton ib_titleBarBack;

    private LinearLayout ib_nextPage;//下一张图片

    private LinearLayout ib_prePage;//前一张图片

    private LinearLayout ll_tab_template;//更换模版

    private LinearLayout ll_tab_music;//更换音乐

    private LinearLayout ll_tab_record;//录音

    private LinearLayout ll_tab_chartlet;//贴图

    private LinearLayout ll_webViewContainner;

    private RelativeLayout rl_titleBar;

    private LinearLayout ll_recordContainer;

    private LinearLayout ll_finish;

    /**
     * Exposed to the page as window.jsbridge; its mComp is passed back as the first argument of
     * the text and photo callbacks.
     */
    private JSBridge jsbridge;

    /**
     * resdata.js is saved under basePath + "/v1/working/" before a template is reloaded.
     */
    private String basePath = FilePathHelper.getRootPath();

    /**
     * Parsed once in onCreate; stays null when the "productData" argument is missing, and then
     * initData loads nothing.
     */
    private ProductData productData;

    private TextView tv_nowPage;

    private TextView tv_pageSize;

    /**
     * Number of pages; first taken from the photo count in initJsData, then replaced by the value
     * in each PageSizeAudioEvent.
     */
    private int pageSize;

    /**
     * Cleared only in onStop, so the first onResume after creation never restarts music.
     */
    private boolean isFirstLoad = true;

    /**
     * 1-based page counter kept on the Java side; the navigation listeners keep it within
     * 1..pageSize and PageSizeAudioEvent resets it to 1.
     */
    private int currentPhotoPage = 1;

    /**
     * Last id passed to playMusic or set by a quick template change; used to build the preview and
     * save data.
     */
    private int currentAudioId;

    /**
     * Recordings; AddRecordEvent appends to this list without checking for duplicates.
     */
    private List<ProductData.CustomAudioItem> customAudioItems;
    private List<ProductData.FontItem> fontItems;

    /**
     * Set when the record panel opens and cleared by clickShadow; while true, PlayMusicEvent and
     * onResume do not restart music.
     */
    private boolean isRecording;

    private LinearLayout ll_chartletTabView;

    private LinearLayout ll_textContainer;

    private LinearLayout ll_filterContainer;

    private LinearLayout ll_templateContainer;

    /**
     * The hosting activity, which is cast to DiyActivity wherever its methods or fields are used.
     */
    private Context context;

    private int currentTemplateId;

    /**
     * When true, the template tab shows a toast instead of opening the template panel.
     */
    private boolean changeTemplate;

    private int isRecommend;

    /**
     * Created along with the fragment and bound to that thread's Looper; work from the background
     * thread posts back to the UI through it.
     */
    private Handler handler = new Handler();

    /**
     * Together with DiyActivity.nowPage, decides whether the first track after a page load starts
     * paused; it is set to true again after a confirmed back.
     */
    private boolean firstLoading = true;

    /**
     * True while an editing panel is open; the back button then closes the panel instead of
     * showing the exit dialog.
     */
    private boolean showTab = false;

    private EditText et_text;

    private Dialog textDialog;

    /**
     * Template id from the arguments, or from the last quick change; ResetProductDataReadyEvent
     * reloads this template.
     */
    private long originalTemplateId;
    /**
     * imageShowing and textShowing record which panel is open, so the matching shadow events close
     * only that panel; exitShowing and textChooseShowing block a new text chooser while a dialog
     * is up.
     */
    private boolean imageShowing;
    private boolean exitShowing;
    private boolean textChooseShowing;

    /**
     * Set by the preview click and cleared by PreviewBackEvent; while true, page text requests are
     * ignored.
     */
    private boolean previewShowing;
    private boolean textShowing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The isRegistered check stops a second registration of the same subscriber. getInt
        // returns 0 and getBoolean returns false when a key is missing.
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getActivity();
        String productDataStr = getArguments().getString("productData");
        currentTemplateId = getArguments().getInt("templateId");
        originalTemplateId = getArguments().getInt("templateId");
        productData = new Gson().fromJson(productDataStr, ProductData.class);
        type = getArguments().getInt("type");
        isRecommend = getArguments().getInt("isRecommend");
        changeTemplate = getArguments().getBoolean("changeTemplate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The order matters: findView fills the fields that initView and initData use, and the
        // listeners are attached only after the WebView and its bridge are set up.
        View view = inflater.inflate(R.layout.fragment_diy, container, false);
        findView(view);
        initView();
        initData();
        addListener();
        return view;
    }

    private void findView(View view) {
        wv_content = (WebView) view.findViewById(R.id.wv_diyFragment_content);
        tv_nowPage = (TextView) view.findViewById(R.id.tv_diy_currentpage);
        tv_pageSize = (TextView) view.findViewById(R.id.tv_diy_pageSize);
        ib_nextPage = (LinearLayout) view.findViewById(R.id.ll_diy_nextPhoto);
        ib_prePage = (LinearLayout) view.findViewById(R.id.ll_diy_prePhoto);
        ll_tab_template = (LinearLayout) view.findViewById(R.id.ll_tabView_template);
        ll_tab_music = (LinearLayout) view.findViewById(R.id.ll_tabView_music);
        ll_tab_chartlet = (LinearLayout) view.findViewById(R.id.ll_tabView_chartlet);
        ll_tab_record = (LinearLayout) view.findViewById(R.id.ll_tabView_record);
        ib_titleBarBack = (ImageButton) view.findViewById(R.id.ivTitleBarBack);
        iv_preview = (ImageView) view.findViewById(R.id.iv_diyFragment_preview);
        ll_tabsIndex= (LinearLayout) view.findViewById(R.id.lltabsIndex);
        rl_titleBar= (RelativeLayout) view.findViewById(R.id.title_bar);
        ll_webViewContainner = (LinearLayout) view.findViewById(R.id.llwebviewcontainer);
        ll_textContainer = (LinearLayout) view.findViewById(R.id.ll_diy_textContainer);
        ll_filterContainer = (LinearLayout) view.findViewById(R.id.ll_diy_filterContainer);
        ll_chartletTabView =(LinearLayout) view.findViewById(R.id.ll_diy_chartletContainer);
        ll_recordContainer = (LinearLayout) view.findViewById(R.id.ll_diy_recordContainer);
        ll_templateContainer = (LinearLayout) view.findViewById(R.id.ll_diy_templateContainer);
        ll_finish = (LinearLayout) view.findViewById(R.id.ll_diyFragment_finish);
    }

    private void initView() {
        initWebView();
        initTextDialog();
        iniTextChangeTabView();
    }

    private void initData() {
        // The bridge is added before initJsData starts the first template load, so the page can
        // reach window.jsbridge once it runs.
        initWebViewData();
        if (productData != null) {
            //字体列表,贴图列表
            fontItems = productData.getFonts();
            chartletItems = productData.getDynamic_elements();
            customAudioItems = productData.getCustom_audios();
            initJsData();
            // Asks other subscribers to load the template list for this type, template and
            // recommend flag.
            LoadTemplateEvent loadTempateEvent = new LoadTemplateEvent();
            loadTempateEvent.setIsRecommend(isRecommend);
            loadTempateEvent.setType(type);
            loadTempateEvent.setTemplateId(currentTemplateId);
            EventBus.getDefault().post(loadTempateEvent);
        }
    }

    private void addListener() {
        // 下一页
        ib_nextPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()){
                    return;
                }
                // Example: with pageSize 5 and page 3, the counter moves to 4 and the page is told
                // to go forward; at page 5 nothing happens.
                if (currentPhotoPage < pageSize && currentPhotoPage > 0) {
                    currentPhotoPage++;
                    tv_nowPage.setText("" + currentPhotoPage);
                    wv_content.loadUrl("javascript:wi_n2h_nav2next()");
                }
            }
        });

        // 上一页
        ib_prePage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()){
                    return;
                }
                // Page 1 is the lower bound, so a click on the first page does nothing.
                if (currentPhotoPage <= pageSize && currentPhotoPage > 1) {
                    currentPhotoPage--;
                    tv_nowPage.setText("" + currentPhotoPage);
                    wv_content.loadUrl("javascript:wi_n2h_nav2prev()");
                }
            }
        });


        //返回
        ib_titleBarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while the text chooser is open, so the exit flow cannot overlap it.
                if (ClickUtils.isFastClick() || textChooseShowing){
                    return;
                }
                showExitDialog(false);
            }
        });

        // 更换模版
        ll_tab_template.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()){
                    return;
                }
                MobclickAgent.onEventValue(context, "action_to_tietu", null, 0);
                if (changeTemplate) {
                    Toast.makeText(context, "此话题不能更换模板", Toast.LENGTH_SHORT).show();
                } else {
                    // Panels open in the same way: tab strip and title bar go away, showTab
                    // becomes true, and the container's top margin drops to 6dp; clickShadow puts
                    // it back to 79dp.
                    ll_tabsIndex.setVisibility(View.GONE);
                    rl_titleBar.setVisibility(View.GONE);
                    showTab=true;
                    // The container gets fresh WRAP_CONTENT params, so any other layout rules set
                    // earlier on it are replaced.
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0,ScreenUtils.dip2px(6),0,0);
                    ll_webViewContainner.setLayoutParams(params);
                    ll_templateContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // 更换音乐
        ll_tab_music.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()){
                    return;
                }
                MobclickAgent.onEventValue(context, "action_to_music", null, 0);
                ((DiyActivity) context).showMusicList();
            }
        });

        // 录音
        ll_tab_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()){
                    return;
                }
                MobclickAgent.onEventValue(context, "action_to_record", null, 0);
                // Recording also pauses the music, and the isRecording flag stops it from
                // restarting until clickShadow runs.
                isRecording = true;
                ll_tabsIndex.setVisibility(View.GONE);
                rl_titleBar.setVisibility(View.GONE);
                showTab=true;
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,ScreenUtils.dip2px(6),0,0);
                ll_webViewContainner.setLayoutParams(params);
                ServiceHelper.pauseMusic(context);
                ll_recordContainer.setVisibility(View.VISIBLE);
            }
        });

        // 贴图
        ll_tab_chartlet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()){
                    return;
                }
                MobclickAgent.onEventValue(context, "action_to_tietu", null, 0);
                ll_tabsIndex.setVisibility(View.GONE);
                rl_titleBar.setVisibility(View.GONE);
                showTab=true;
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,ScreenUtils.dip2px(6),0,0);
                ll_webViewContainner.setLayoutParams(params);
                ll_chartletTabView.setVisibility(View.VISIBLE);
            }
        });

        // 预览
        iv_preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()||textChooseShowing){
                    return;
                }
                // Blocks GetTextEvent handling until PreviewBackEvent arrives.
                previewShowing = true;

                //设置当前音频
                ProductData.AudioItem audioItem = new ProductData.AudioItem();
                audioItem.setAudioid(currentAudioId);
                audioItem.setLurl(DiyHelper.getAudioRelativePath(currentAudioId));
                audioItem.setRurl(DiyHelper.getAudioRelativePath(currentAudioId));
                productData.getAudios().clear();
                productData.getAudios().add(audioItem);

                //当前的字体
                productData.setFonts(fontItems);
                //sticker
                productData.setDynamic_elements(chartletItems);
                //设置录音
                productData.setCustom_audios(customAudioItems);
                // The fonts, stickers and recordings gathered during editing are copied into
                // productData before the preview data is written; the URL that comes back is
                // loaded into the same WebView.
                String url = DiyHelper.writePreviewData(productData);
                wv_content.loadUrl(url);
            }
        });
        // Hands the current audio, data and template to the activity's save flow.
        ll_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DiyActivity) context).showSave(currentAudioId, productData, currentTemplateId);
            }
        });
    }

    private void initWebView() {

        // JavaScript is needed both for the "javascript:" calls used throughout and for the
        // bridge.
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.requestFocusFromTouch();
        wv_content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        wv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // setMediaPlaybackRequiresUserGesture exists only from API 17, so it is guarded; turning
        // it off lets the page start audio without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            wv_content.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        wv_content.getSettings().setAllowFileAccess(true);
        wv_content.getSettings().setUseWideViewPort(true);
        wv_content.getSettings().setSupportZoom(true);

        // Dropping the cache and history makes the template files load fresh from disk.
        wv_content.clearCache(true);
        wv_content.clearHistory();

        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with the current page's scheme and authority stay in the WebView; all
                // others go to an ACTION_VIEW intent. Returning true means the WebView never
                // navigates on its own. If no activity can handle the link, the exception is
                // printed and nothing opens.
                if (isSameOrigin(url, view.getUrl())) {
                    view.loadUrl(url);
                } else {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        wv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        // 按 640:1038 的比例计算网页宽度，放得下时水平居中
        int webViewWidth = AppCtx.mScreenWidth- ScreenUtils.dip2px(40);
        // Example: if dip2px(40) is 120 and dip2px(180) is 540 on a 1080x1920 screen, the limit is
        // 960 and the height 1380, so width = 1380*640/1038 = 850. Since 850 < 960, leftMargin =
        // (1080-850)/2 = 115.
        int webViewHight =  AppCtx.mScreenHeight-ScreenUtils.dip2px(180);
        int width = webViewHight * 640 / 1038;
        if (width < webViewWidth){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, webViewHight);
            // The margin centers the view against the full screen width, not against webViewWidth.
            params.leftMargin = (AppCtx.mScreenWidth - width)  / 2;
            wv_content.setLayoutParams(params);
        }else {
            // When the computed width reaches the limit, the size stays the same and only the
            // margin becomes 0.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, webViewHight);
            params.leftMargin = 0;
            wv_content.setLayoutParams(params);
        }
    }

    private void iniTextChangeTabView() {

    }

    public static boolean isSameOrigin(String url, String baseUrl) {
        // A relative url has no scheme and is rejected. The scheme is compared without case and
        // the authority exactly, including any port, so the same host on port 8080 and on no port
        // counts as a different origin.
        if (url == null || baseUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(base.getScheme())
                && TextUtils.equals(target.getAuthority(), base.getAuthority());
    }

    private void initWebViewData() {
        // productData is handed to the bridge before it is exposed to the page.
        jsbridge = new JSBridge(this, wv_content);
        jsbridge.setProductData(productData);
        wv_content.addJavascriptInterface(jsbridge, "jsbridge");
    }

    private void initTextDialog(){
        textDialog = new Dialog(context, R.style.Theme_dialog);
        textDialog.setContentView(R.layout.merge_dialog);
        textDialog.setCanceledOnTouchOutside(false);
        Window window = textDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is 72% of the screen width; for example, 1080 * 0.72 = 777.6, which becomes
        // 777.
        lp.width = (int) (AppCtx.mScreenWidth * 0.72);
        textDialog.onWindowAttributesChanged(lp);

        et_text=(EditText)textDialog.findViewById(R.id.etdesc);
        Button bt=(Button)textDialog.findViewById(R.id.btcheck);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()){
                    return;
                }
                // The 35 limit counts UTF-16 chars; longer input keeps the dialog open and shows a
                // toast.
                if (et_text.getText() != null && et_text.getText().toString().length() > 35) {
                    Toast.makeText(context, "文字长度不能超过35", Toast.LENGTH_SHORT).show();
                    return;
                }
                String str = et_text.getText().toString();
                textDialog.dismiss();
                String text = "";

                try {
                    // NO_WRAP Base64 output has no line breaks or quote chars, so the text can sit
                    // inside the single-quoted JS string and the JSON string.
                    text = "{\"text\":\"" + Base64.encodeToString(str.getBytes("utf8"), Base64.NO_WRAP) + "\"}";
                    wv_content.loadUrl("javascript:wi_n2h_get_text_callback('" + jsbridge.mComp + "','" + text + "')");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        Button btext=(Button)textDialog.findViewById(R.id.btcancel);
        btext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()){
                    return;
                }
                textDialog.dismiss();
            }
        });
        // Runs on every dismiss, whether from confirm, cancel or code, and stores the current
        // time.
        textDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SharedPreferencesHelper.setCheckNewTime(System.currentTimeMillis());
            }
        });
    }

    private void initJsData() {
        // DiyHelper.setImage and the hand-off to the activity run on a worker thread; only the UI
        // updates and the template load are posted back through handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                DiyHelper.setImage(productData);
                ((DiyActivity) context).setProductData(productData);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        pageSize = productData.getPhotos().size();
                        tv_pageSize.setText("" + pageSize);
                        // The WebView may have been released while the worker was running.
                        if (wv_content != null) {
                            wv_content.loadUrl(FilePathHelper.getUri4Builder(currentTemplateId).toString());
                        }
                    }
                });
            }
        }).start();
    }

    private void playMusic(int audioId) {
        // Plays the track right away; the two-argument form can leave it paused.
        playMusic(audioId, true);
    }

    private void playMusic(int audioId, boolean isPlay) {
        // Example: audioId 12 sends wi_n2h_set_audio('{"audioid":12}'). The service always
        // switches to the track; when isPlay is false it is paused again at once, so the track is
        // loaded but silent.
        currentAudioId = audioId;
        //播放音频给h5
        wv_content.loadUrl("javascript:wi_n2h_set_audio('{\"audioid\":" + audioId + "}')");

        ServiceHelper.changeMusicAndStart(context, audioId);
        if (!isPlay){
            ServiceHelper.pauseMusic(context);
        }

    }


    private void showExitDialog(final boolean tiaoguo) {
        // With a panel open and tiaoguo false, back only closes the panel. With tiaoguo true, the
        // dialog is always shown.
        if (showTab&&!tiaoguo){
            clickShadow();
        }else {
            exitShowing = true;
            AlertDialog alertDialog = new AlertDialog(context);
            alertDialog.setOnDialogDismissListener(new AlertDialog.OnDialogDismissListener() {
                @Override
                public void onDialogDismiss() {
                    exitShowing = false;
                }
            });
            alertDialog.builder().setTitle("退出将丢失所有编辑内容，\n确认离开？").setPositiveButton("是",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ClickUtils.isFastClick()){
                                return;
                            }
                            // When tiaoguo is true, confirming posts FinishPickphotoEvent and
                            // closes the activity; otherwise the activity's diyBack runs and
                            // firstLoading is set again for the next load.
                            if (tiaoguo) {
                                EventBus.getDefault().post(new FinishPickphotoEvent());
                                ((DiyActivity) context).finish();
                            } else {
                                ((DiyActivity) context).diyBack();
                                firstLoading = true;
                            }
                        }
                    }).setNegativeButton("否", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick()){
                        return;
                    }
                }
            }).show();
            // Turns off cancelling after show, so the dialog closes only through its buttons.
            alertDialog.setCancelable(false);
        }
    }

    private void clickShadow() {
        // Resets every panel and flag at once, so any open panel closes; the container goes back
        // to a 79dp top margin, music restarts, and CustomAudioResetEvent is posted.
        isRecording = false;
        showTab=false;
        ll_tabsIndex.setVisibility(View.VISIBLE);
        rl_titleBar.setVisibility(View.VISIBLE);
        ll_recordContainer.setVisibility(View.GONE);
        ll_textContainer.setVisibility(View.GONE);
        textShowing = false;
        ll_filterContainer.setVisibility(View.GONE);
        imageShowing = false;
        ll_chartletTabView.setVisibility(View.GONE);
        ll_templateContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, ScreenUtils.dip2px(79),0,0);
        ll_webViewContainner.setLayoutParams(params);
        ServiceHelper.restartMusic(context);
        EventBus.getDefault().post(new CustomAudioResetEvent());
    }

    public void onEventMainThread(PageSizeAudioEvent pageSizeAudioEvent) {
        ((DiyActivity) context).loadingComplete();
        //获取页数
        pageSize = pageSizeAudioEvent.getPageSize();
        tv_pageSize.setText("" + pageSize);
        currentPhotoPage = 1;
        tv_nowPage.setText("" + currentPhotoPage);
        //播放音乐
        if (firstLoading && ((DiyActivity) context).nowPage != DiyActivity.DIYFRAGMENTTAB){
            playMusic(pageSizeAudioEvent.getAudioId(),false);
        }else {
            playMusic(pageSizeAudioEvent.getAudioId());
        }

        // Passes the current data on to other subscribers and records the playing track in
        // MusicListFragment's static nowMusicId.
        EventBus.getDefault().post(new SetProductDataEvent(productData));
        MusicListFragment.nowMusicId = pageSizeAudioEvent.getAudioId();
    }

    public void onEventMainThread(DownLoadMusicItem item) {
        playMusic(item.getMusicId());
    }

    public void onEventMainThread(SetPhotoCallBackEvent setPhotoCallBackEvent) {
        // The item string is inserted into the JS call as it is, inside single quotes.
        wv_content.loadUrl("javascript:wi_n2h_get_photo_callback('" + jsbridge.mComp + "','" + setPhotoCallBackEvent.getItem() + "')");
    }

    public void onEventMainThread(AddChartletEvent chartletEvent) {
        Chartlet chartlet = chartletEvent.getChartlet();
        // The sticker's resources path is given relative to the page, three directories up; the
        // same path is stored as its lurl.
        wv_content.loadUrl("javascript:wi_n2h_add_dynamic_element('{\"type\" : \"dynamic_element\",\"id\":\"" + chartlet.getId() + "\"}','{\"path\":\"../../../chartlets/" + chartlet.getId() + "/resources\"}')");
        ProductData.ChartletItem chartletItem = new ProductData.ChartletItem();
        chartletItem.setId(chartlet.getId());
        chartletItem.setLurl("../../../chartlets/" + chartlet.getId() + "/resources");
        chartletItem.setRurl(chartlet.getRurl());
        // contains uses ChartletItem.equals, so whether a repeat is caught depends on how that
        // class defines equality.
        if (!chartletItems.contains(chartletItem)){
            chartletItems.add(chartletItem);
        }
    }

    public void onEventMainThread(GetTextEvent textEvent) {
        String text = "";
        // Text from the DIY flow goes straight back to the page, Base64-encoded like the dialog's
        // text.
        if (textEvent.isFromDiy()) {
            try {
                text = textEvent.getText();
                String str = "{\"text\":\"" + Base64.encodeToString(text.getBytes("utf8"), Base64.NO_WRAP) + "\"}";
                wv_content.loadUrl("javascript:wi_n2h_get_text_callback('" + jsbridge.mComp + "','" + str + "')");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Other text requests are dropped while a chooser, preview or exit dialog is showing.
            // A missing "text" key or bad JSON leaves text empty, and the chooser still opens.
            if (textChooseShowing||previewShowing||exitShowing){
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(textEvent.getText());
                if (jsonObject != null) {
                    text = jsonObject.optString("text");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((DiyActivity) context).showTextChoose(text);
            textChooseShowing = true;
        }
    }

    public void onEventMainThread(TextBackEvent textBackEvent){
        textChooseShowing = false;
    }

    public void onEventMainThread(PreviewCallbackEvent previewCallbackEvent) {
        String url = DiyHelper.writePreviewHtml(previewCallbackEvent.getData(), currentTemplateId);
        ((DiyActivity) context).showPreView(url, currentAudioId, productData, currentTemplateId);
    }

    public void onEventMainThread(LoadUrlEvent loadUrlEvent){
        wv_content.loadUrl(loadUrlEvent.getUrl());
    }

    public void onEventMainThread(GetTextFontEvent event){
        // clickShadow runs first, so any other open panel closes before the text panel opens.
        clickShadow();
        MobclickAgent.onEventValue(context, "action_to_font", null, 0);
        ll_tabsIndex.setVisibility(View.GONE);
        rl_titleBar.setVisibility(View.GONE);
        showTab=true;
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,ScreenUtils.dip2px(6),0,0);
        ll_webViewContainner.setLayoutParams(params);
        ll_textContainer.setVisibility(View.VISIBLE);
        textShowing = true;
    }

    public void onEventMainThread(ShowImageHandelEvent event) {
        // The filter panel replaces any open panel in the same way.
        clickShadow();
        MobclickAgent.onEventValue(context, "action_to_lvjing", null, 0);
        ll_tabsIndex.setVisibility(View.GONE);
        rl_titleBar.setVisibility(View.GONE);
        showTab = true;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, ScreenUtils.dip2px(6), 0, 0);
        ll_webViewContainner.setLayoutParams(params);
        ll_filterContainer.setVisibility(View.VISIBLE);
        imageShowing = true;
    }

    public void onEventMainThread(DiyWebViewChangeUrlEvent event){
        wv_content.loadUrl(event.getUrl());
    }

    //文字内字体
    public void onEventMainThread(SetFontPreviewEvent selectFontPreviewEvent){
        boolean have = false;
        // Linear search by font id; a font already in the list is not added again.
        for (int i = 0;i < fontItems.size();i++){
            if (fontItems.get(i).getId() == selectFontPreviewEvent.getFontItem().getId()){
                have = true;
                break;
            }
        }
        if (!have){
            fontItems.add(selectFontPreviewEvent.getFontItem());
        }
    }

    public void onEventMainThread(AddRecordEvent addRecordEvent) {
        // The page is updated through the given URL, and the recording is kept for the preview and
        // save data.
        wv_content.loadUrl(addRecordEvent.getUrl());
        customAudioItems.add(addRecordEvent.getCustomAudioItem());
    }

    public void  onEventMainThread(PlayMusicEvent event) {
        // Music restarts only when not recording and nowPage is the editing page.
        if(!isRecording) {
            if (((DiyActivity) context).nowPage == DiyActivity.DIYFRAGMENTTAB) {
                ServiceHelper.restartMusic(context);
            }
        }
    }
    public void onEventMainThread(PauseMusicEvent event) {
            // Pauses music whatever the current page or recording state.
            ServiceHelper.pauseMusic(context);
    }

    public void onEventMainThread(ClickDiyShadowEvent event) {
        clickShadow();
    }

    public void onEventMainThread(ClickDiyImageShadowEvent event) {
        // The image and text shadow events close panels only when their own panel is open;
        // ClickDiyShadowEvent closes any panel.
        if (imageShowing) {
            clickShadow();
        }
    }

    public void onEventMainThread(ClickDiyTextShadowEvent event) {
        if (textShowing) {
            clickShadow();
        }
    }

    public void onEventMainThread(DiyBackEvent event) {
        // The back event behaves like the title-bar back button but skips its fast-click and
        // text-chooser checks.
        showExitDialog(false);
    }

    public void onEventMainThread(ResetProductDataReadyEvent event) {
        // Restores each photo's lurl by index from DiyActivity.originalPhotoPathList, which must
        // hold at least as many entries as there are photos.
        for (int i = 0; i < productData.getPhotos().size(); i++) {
            productData.getPhotos().get(i).setLurl(DiyActivity.originalPhotoPathList.get(i));
        }
        //写入resdata.js
        Gson gson = new Gson();
        // The template page reads window.wi_resdata from resdata.js, so the file is rewritten
        // before the original template is reloaded.
        String data = "window.wi_resdata = " + gson.toJson(productData);
        FileUtils.save(basePath + "/v1/working/", "resdata.js", data);
        //加载html
        wv_content.loadUrl(FilePathHelper.getUri4Builder(originalTemplateId).toString());
        currentTemplateId = (int) originalTemplateId;
        ((DiyActivity) context).haveRecord = 0;
    }

    //更改模板
    public void onEventMainThread(ChangeTemplateEvent changeTemplateEvent){
        ((DiyActivity) context).showLoadingDialog();
        MobclickAgent.onEventValue(context, "action_change_template", null, 0);
        //写入resdata.js
        Gson gson = new Gson();
        String data = "window.wi_resdata = " + gson.toJson(productData);
        FileUtils.save(basePath + "/v1/working/", "resdata.js", data);
        //正常更换模板
        currentTemplateId = changeTemplateEvent.getCurrentTemplateId();
        wv_content.loadUrl(FilePathHelper.getUri4Builder(currentTemplateId).toString());
        //更改模板布局
        ChangeSelectedTemplateEvent changeSelectedTemplateEvent = new ChangeSelectedTemplateEvent();
        // Tells the template list which entry to mark as selected.
        changeSelectedTemplateEvent.setCurrentTemplateId(currentTemplateId);
        EventBus.getDefault().post(changeSelectedTemplateEvent);
        ((DiyActivity) context).haveRecord = 0;
    }

    //更改模板
    public void onEventMainThread(DiyQuickChangeTemplateEvent changeTemplateEvent){
        // originalTemplateId follows the quick change, so a later reset returns to this template,
        // not the one from the arguments.
        currentTemplateId = (int)changeTemplateEvent.getTemplateId();
        currentAudioId = (int) changeTemplateEvent.getAudioId();
        originalTemplateId = currentTemplateId;

        //设置当前音频
        ProductData.AudioItem audioItem = new ProductData.AudioItem();
        audioItem.setAudioid(currentAudioId);
        audioItem.setLurl(DiyHelper.getAudioRelativePath(currentAudioId));
        productData.getAudios().clear();
        productData.getAudios().add(audioItem);

        //快速更换模板
        DiyHelper.quickChangeTemplate(productData);
        ((DiyActivity) context).setProductData(productData);
        // The helper and the activity update run at once on the main thread; the page count and
        // reload are posted, so they run after the current event finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                pageSize = productData.getPhotos().size();
                tv_pageSize.setText("" + pageSize);
                wv_content.loadUrl(FilePathHelper.getUri4Builder(currentTemplateId).toString());
            }
        });
    }

    public void onEventMainThread(DiyMorTemplateEvent diyMorTemplateEvent){
        MobclickAgent.onEventValue(context, "action_more_template", null, 0);
        // Always shows the exit dialog, even when a panel is open; confirming closes the activity.
        showExitDialog(true);
    }

    public void onEventMainThread(PreviewBackEvent previewBackEvent){
        previewShowing = false;
    }

    public void onEventMainThread(ReleaseWebViewEvent releaseWebViewEvent) {
        if (wv_content != null) {
            // Loading about:blank and removing child views before destroy stops the page first;
            // the null then marks the view as released.
            wv_content.loadUrl("about:blank");
            wv_content.removeAllViews();
            wv_content.destroy();
            wv_content = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks that the fragment has stopped once, which allows music to restart in later
        // onResume calls.
        isFirstLoad = false;
        ServiceHelper.pauseMusic(context);
    }

    @Override
    public void onResume() {
        // The isFirstLoad check means the resume right after creation leaves music alone.
        super.onResume();
        // Music is not restarted while recording, and only on the editing, music, sticker or text
        // page.
        if(!isRecording&& !isFirstLoad) {
            if (((DiyActivity) context).nowPage == DiyActivity.DIYFRAGMENTTAB||((DiyActivity) context).nowPage==DiyActivity.MUSICFRAGMENTTAB
                    ||((DiyActivity) context).nowPage ==DiyActivity.CHARTLETTAG||((DiyActivity) context).nowPage ==DiyActivity.TEXTHOMEFRAGMENT) {
                ServiceHelper.restartMusic(context);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Ends the music service and unregisters from EventBus before the WebView is released, so
        // no more events reach this fragment.
        ServiceHelper.overMusic(context);
        EventBus.getDefault().unregister(this);
        if (wv_content != null) {
            wv_content.loadUrl("about:blank");
            wv_content.removeAllViews();
            wv_content.destroy();
            wv_content = null;
        }
        super.onDestroy();
    }
}
