/*
 * Shows a preview screen that puts use, edit and back controls over a WebView. onCreateView
 * inflates the layout and then calls four steps in order: bind the widgets, configure the WebView,
 * run a JavaScript call in it, and attach the click handlers. Each later step uses the fields that
 * the binding step fills. When the view is torn down, the WebView is pointed at a blank page, its
 * child views are removed and its field is cleared.
 */
package com.minenix.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.minenix.R;
import com.minenix.base.BaseFragment;

public class OncePreviewFragment extends BaseFragment {

    private Button btn_use;
    private Button btn_edit;
    private ImageView iv_back;
    private WebView wv_content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_once_preview, container, false);

        // This must run first, because initWebView, initData and addListener all use the fields
        // set here and would throw NullPointerException while those fields are null.
        findView(view);

        initWebView();

        initData();

        addListener();

        return view;
    }


    /**
     * Looks up the four widgets by id in the inflated layout. The casts assume the layout declares
     * these ids with these widget types; otherwise they throw ClassCastException.
     */
    protected void findView(View view) {
        btn_use = (Button) view.findViewById(R.id.btn_use_template);
        btn_edit = (Button) view.findViewById(R.id.btn_edit_template);

        iv_back = (ImageView) view.findViewById(R.id.iv_detail_back);
        wv_content = (WebView) view.findViewById(R.id.wv_detail_content);

    }

    protected void initData() {

        // The javascript: scheme runs the named function inside whatever page the WebView holds at
        // this moment. It depends on initWebView having enabled JavaScript first.
        wv_content.loadUrl("javascript:wi_h2n_on_ready4preview()");
    }

    private void addListener() {

        btn_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }


    /**
     * 初始化WebView
     */
    private void initWebView() {

        // JavaScript must be on, or the javascript: call in initData does nothing.
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.requestFocusFromTouch();
        wv_content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv_content.getSettings().setDomStorageEnabled(true);
        wv_content.getSettings().setAppCacheEnabled(true);
        wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        wv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17 (JELLY_BEAN_MR1), so older
        // devices skip the call.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv_content.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // 设置可以访问文件
        wv_content.getSettings().setAllowFileAccess(true);
        wv_content.getSettings().setUseWideViewPort(true);
        wv_content.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each navigated URL in this same WebView and returns true to mark it
                // handled, so links stay inside the preview.
                view.loadUrl(url);
                return true;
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
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {

        // The null check lets the method run safely when no WebView is held. Loading about:blank
        // stops the current page before the view is dropped, and nulling the field releases the
        // reference along with the fragment's view.
        if (wv_content != null) {
            wv_content.loadUrl("about:blank");
            wv_content.removeAllViews();
            wv_content = null;
        }

        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
