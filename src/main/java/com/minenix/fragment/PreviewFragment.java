package com.minenix.fragment;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.activity.DiyActivity;
import com.minenix.base.BaseFragment;
import com.minenix.helper.CookiesHelper;
import com.umeng.analytics.MobclickAgent;

public class PreviewFragment extends BaseFragment {

    private TextView iv_save;
    private ImageView iv_back;
    private WebView wv_content;
    private String url;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as the host activity. The click handlers cast it to DiyActivity, so the host must
        // be one, or those clicks throw ClassCastException.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview, container, false);

        findView(view);

        initView();

        loadData();

        addListener();

        return view;
    }

    private void findView(View view) {
        wv_content = (WebView) view.findViewById(R.id.wv_previewFragment_contnet);
        iv_back = (ImageView) view.findViewById(R.id.iv_previewFragment_back);
        iv_save = (TextView) view.findViewById(R.id.iv_previewFragment_save);
    }


    private void initView() {
        initWebView();
    }

    private void loadData() {

        url = "file://" + getArguments().getString("url");

        // Cookies are synced before loadUrl, so the first request already carries them.
        CookiesHelper.syncCookie(context, url);

        wv_content.loadUrl(url);

    }

    private void addListener() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DiyActivity) context).previewBack();
            }
        });


        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is recorded before the activity shows its save UI.
                MobclickAgent.onEventValue(context, "button_make_save", null, 0);
                ((DiyActivity) context).showSave();
            }
        });

    }


    /**
     * 初始化WebView
     */
    private void initWebView() {

        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.requestFocusFromTouch();
        wv_content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv_content.getSettings().setDomStorageEnabled(true);
        wv_content.getSettings().setAppCacheEnabled(true);
        wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        wv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv_content.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // 设置可以访问文件
        wv_content.getSettings().setAllowFileAccess(true);
        wv_content.getSettings().setUseWideViewPort(true);
        wv_content.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigated URL in this same WebView and returns true to mark it
                // handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts any load whose certificate fails validation instead of
                // proceeding with it.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        wv_content.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // When the WebView exists, the stored url is reloaded, restoring the page that onStop
        // blanked. The analytics resume call runs only once the WebView has been released.
        if (wv_content == null) {
            MobclickAgent.onResume(context);
        } else {
            wv_content.loadUrl(url);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (wv_content != null) {
            // Blanks the page while the fragment is not visible, stopping its scripts and media;
            // onResume loads url again.
            wv_content.loadUrl("about:blank");
        }
    }

    @Override
    public void onDestroyView() {
        if (wv_content != null) {
            wv_content.loadUrl("about:blank");
            wv_content.removeAllViews();
            // destroy() frees the WebView's native resources. The field is nulled afterwards so
            // onResume and onStop treat the view as gone.
            wv_content.destroy();
            wv_content = null;
        }
        super.onDestroyView();
    }
}
