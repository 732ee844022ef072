/*
 * Previews a product's generated page in a WebView. initData parses the "productData" extra from
 * JSON, has DiyHelper write the preview data, syncs cookies for the returned URL and loads it. The
 * activity is subscribed to the default EventBus from onCreate until onDestroy. Each
 * PreviewCallbackEvent makes DiyHelper write preview HTML for the current templateId, and the
 * returned path is then loaded as a file URL.
 */
package com.minenix.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.base.TitleActivity;
import com.minenix.eventbus.PreviewCallbackEvent;
import com.minenix.helper.CookiesHelper;
import com.minenix.helper.DiyHelper;
import com.minenix.model.ProductData;
import com.minenix.service.JSBridge;

import de.greenrobot.event.EventBus;

public class ProductPreviewActivity extends TitleActivity{

    //web需要显示的内容
    private String url;
    private WebView wv_content;

    //底部使用和编辑按钮
    private Button btn_use;
    private Button btn_edit;

    private ImageView iv_back;

    private JSBridge jsbridge;

    private String productDataStr;
    private ProductData productData;
    private int templateId;//型版ID
    private long activityId;//活动ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guarding with isRegistered avoids subscribing the same instance twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_preview_product);
    }

    @Override
    protected void findView() {
        btn_use = (Button) findViewById(R.id.btn_use_template);
        btn_edit = (Button) findViewById(R.id.btn_edit_template);
        iv_back= (ImageView) findViewById(R.id.iv_detail_back);
        wv_content = (WebView) findViewById(R.id.wv_detail_content);
    }

    @Override
    protected void initView() {
        initWebView();
    }

    @Override
    protected void initData() {
    	Bundle bundle = getIntent().getExtras();
    	// Reads the extra key "templetId" exactly as spelled; the bundle must not be null.
    	templateId = bundle.getInt("templetId");
    	activityId = bundle.getLong("activityId");
    	productDataStr = bundle.getString("productData");
    	
    	// Gson fills ProductData from the JSON string; malformed JSON makes fromJson throw.
    	productData=new Gson().fromJson(productDataStr, ProductData.class);
    	initWebViewData();
    	String url = DiyHelper.writePreviewData(productData);
    	// Cookies are synced before loadUrl so that the first request for this URL carries them.
    	CookiesHelper.syncCookie(this, url);
        wv_content.loadUrl(url);

    }
    
    private void initWebViewData(){

    }



    private void loadData(String result){
        String url = "file://"+result;
        wv_content.loadUrl(url);
    }

    @Override
    protected void addListener() {
        //点击使用
        btn_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //点击编辑
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //返回
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initWebView(){
        // JavaScript is turned on for the preview pages, which also get DOM storage and app cache
        // below.
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.requestFocusFromTouch();

        //setting
        wv_content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv_content.getSettings().setDomStorageEnabled(true);
        wv_content.getSettings().setAppCacheEnabled(true);
        wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        wv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//js可以在新窗口打开
        // 允许媒体无需用户操作自动播放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv_content.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // 设置是否允许进行文件访问
        wv_content.getSettings().setAllowFileAccess(true);

        // Makes the WebView honour the page's viewport meta tag rather than a fixed default width.
        wv_content.getSettings().setUseWideViewPort(true);

        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the link keeps every navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        wv_content.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
    }

    /**
     * EventBus calls onEventMainThread handlers on the UI thread, which is required before
     * touching the WebView.
     */
    public void onEventMainThread(PreviewCallbackEvent event){
        String url=DiyHelper.writePreviewHtml(event.getData(),templateId);
        loadData(url);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, balancing the registration in onCreate, so no events
        // reach a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
