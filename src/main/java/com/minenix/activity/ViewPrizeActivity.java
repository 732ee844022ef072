/*
 * Opens the web page whose address arrives in the "url" intent extra, in a WebView set up for
 * JavaScript, DOM storage and app cache, and keeps link navigation inside that view. onCreate runs
 * findView, initView and initData in order, so the WebView is configured before the page loads.
 */
package com.minenix.activity;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minenix.R;
import com.minenix.base.BaseActivity;

public class ViewPrizeActivity extends BaseActivity {
    private WebView wv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_prize);
        findView();
        initView();
        initData();
    }

    private void findView() {
        wv_content = (WebView) findViewById(R.id.wv_load_prize);
    }

    private void initView() {
        initWebView();
    }

    private void initData() {
        String url = getIntent().getStringExtra("url");
        // getStringExtra returns null when the extra is missing.
        wv_content.loadUrl(url);
    }

    private void initWebView() {
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.requestFocusFromTouch();

        /**
         * 根据cache-control决定是否从网络上取数据。
         */
        wv_content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv_content.getSettings().setDomStorageEnabled(true);
        //开启 Application Caches 功能
        wv_content.getSettings().setAppCacheEnabled(true);
        wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        wv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//js是否可以打开新的窗口
        // setMediaPlaybackRequiresUserGesture exists from API 17, so on older versions the call is
        // skipped and media keep the default behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv_content.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        wv_content.getSettings().setAllowFileAccess(false);
        wv_content.getSettings().setUseWideViewPort(true);

        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                // Each link is loaded in this same view and true is returned, so no external
                // browser opens.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }


        });
        // onProgressChanged is empty, so load progress is not shown.
        wv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {  //载入进度改变而触发

            }
        });

    }
}
