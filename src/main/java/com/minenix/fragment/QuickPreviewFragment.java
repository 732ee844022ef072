/*
 * Hosts a quick template preview inside DiyActivity: a WebView shows generated HTML, a nested
 * ChangeTemplateFragment offers other templates, and buttons hand control to the activity. It is
 * driven through EventBus, registering in onCreateView. A QuickPreviewEvent's content is written
 * to an HTML file and loaded. A QuickChangeTemplateEvent resets firstPreview and forwards the new
 * ids, so the next QuickPreviewEvent loads again. firstPreview links the loading layout shown in
 * loadData to its dismissal in the preview handler. The WebView can be released early by
 * ReleaseWebViewEvent, and each later lifecycle method checks it for null.
 */
package com.minenix.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.activity.DiyActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.DiyQuickChangeTemplateEvent;
import com.minenix.eventbus.QuickChangeTemplateEvent;
import com.minenix.eventbus.QuickHideTemplateEvent;
import com.minenix.eventbus.QuickPreviewEvent;
import com.minenix.eventbus.ReleaseWebViewEvent;
import com.minenix.helper.DiyHelper;
import com.minenix.utils.common.ClickUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class QuickPreviewFragment extends BaseFragment {

    /**
     * True until a QuickPreviewEvent has been rendered. A template change resets it so the next
     * preview is loaded and the loading layout is dismissed.
     */
    private boolean firstPreview = true;
    private ImageView iv_back;
    private TextView iv_save;
    private TextView tv_edit;
    private TextView tv_theme;
    private LinearLayout ll_tab_template;
    private WebView wv_content;
    private View view;

    private Context context;
    private ChangeTemplateFragment changeTemplateFragment;
    private long templateId;
    private int type;
    private String url;
    private boolean changeTemplate;
    /**
     * Public so callers can read whether the template panel is open. The theme button sets it and
     * the hide event clears it.
     */
    public boolean isTemplateShowing;
    private View v_shadowView;

    private int isRecommend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // Absent keys read as 0 or false, and a fragment created without arguments throws here.
        templateId = getArguments().getLong("templateId");
        type = getArguments().getInt("type");
        changeTemplate = getArguments().getBoolean("changeTemplate");
        isRecommend = getArguments().getInt("isRecommend");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Guarded because onCreateView can run again on the same instance when it returns from the
        // back stack, and EventBus throws if an object registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Detaches a view kept from an earlier creation, so it has no parent if it ends up being
        // reused below.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        try {
            view = inflater.inflate(R.layout.fragment_quick_preview, container, false);

        } catch (InflateException e) {
            // If inflation fails but an earlier view exists, that view is reused. Only a failure
            // with nothing to fall back on is rethrown.
            if (view == null) {
                throw e;
            }
        }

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
        tv_edit = (TextView) view.findViewById(R.id.tv_previewFragment_edit);
        tv_theme = (TextView) view.findViewById(R.id.tv_change_theme);
        ll_tab_template = (LinearLayout) view.findViewById(R.id.ll_diy_templateContainer);
        v_shadowView = view.findViewById(R.id.v_shadow);
    }


    private void initView() {
        // When the fragment is opened for a template change, the theme button is hidden, so the
        // panel cannot be opened from here.
        if (changeTemplate) {
            tv_theme.setVisibility(View.GONE);
        }
        initWebView();
        initTemplateFragmnet();
    }

    private void loadData() {
        // The loading layout is shown only while waiting for the first preview; the
        // QuickPreviewEvent handler dismisses it.
        if (firstPreview) {
            ((DiyActivity) context).showLoadingLayout();
        }
    }

    private void addListener() {

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DiyActivity) context).finish();

            }
        });


        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((DiyActivity) context).showQuickSave();
                MobclickAgent.onEventValue(context, "button_one_make_save", null, 0);
            }
        });

        tv_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that isFastClick reports as too quick are ignored.
                if (!ClickUtils.isFastClick()) {
                    ll_tab_template.setVisibility(View.VISIBLE);
                    v_shadowView.setVisibility(View.VISIBLE);
                    isTemplateShowing = true;
                }

            }
        });

        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DiyActivity) context).quickToDiy();

                MobclickAgent.onEventValue(context, "button_one_make_edit", null, 0);
            }
        });


        v_shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the hide handler directly instead of posting an event, so the panel and
                // shadow are hidden synchronously.
                onEventMainThread(new QuickHideTemplateEvent());
            }
        });
    }


    /**
     * 初始化WebView
     */
    private void initWebView() {

        WebSettings webSettings = wv_content.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv_content.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        wv_content.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
            }
        });
        wv_content.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
            }
        });

    }

    private void initTemplateFragmnet() {
        // When the child fragment manager already holds the tagged fragment, for example after
        // recreation, no second copy is added.
        if (getChildFragmentManager().findFragmentByTag("ChangeTemplateFragment") != null) {
            return;
        }
        changeTemplateFragment = new ChangeTemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fromType", 1);
        bundle.putInt("type", type);
        // templateId is a long narrowed to int here, so values beyond the int range would wrap.
        bundle.putInt("templateId", (int) templateId);
        bundle.putInt("isRecommend", isRecommend);
        changeTemplateFragment.setArguments(bundle);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.ll_diy_templateContainer, changeTemplateFragment, "ChangeTemplateFragment");
        transaction.commit();
    }

    public void onEventMainThread(QuickPreviewEvent event) {

        // Later QuickPreviewEvents are ignored until a template change sets firstPreview back to
        // true.
        if (firstPreview) {
            ((DiyActivity) context).onLoadingLayoutComplete();
            ((DiyActivity) context).loadingComplete();
            String url = DiyHelper.writeQuickPreviewHtml(event.getContent(), (int) templateId);
            this.url = "file://" + url;
            wv_content.loadUrl(this.url);
            firstPreview = false;
        }
    }

    public void onEventMainThread(QuickHideTemplateEvent quickHideTemplateEvent) {
        ll_tab_template.setVisibility(View.GONE);
        v_shadowView.setVisibility(View.GONE);
        isTemplateShowing = false;
    }

    public void onEventMainThread(QuickChangeTemplateEvent event) {
        ((DiyActivity) context).showLoadingDialog();
        // Resetting the flag lets the next QuickPreviewEvent load the page for the new template.
        firstPreview = true;
        templateId = event.getTemplateId();
        // Reposts the template and audio ids as a DiyQuickChangeTemplateEvent for its subscribers.
        DiyQuickChangeTemplateEvent diyEvent = new DiyQuickChangeTemplateEvent();
        diyEvent.setTemplateId(event.getTemplateId());
        diyEvent.setAudioId(event.getAudioId());
        EventBus.getDefault().post(diyEvent);
    }

    public void onEventMainThread(ReleaseWebViewEvent event) {
        // Frees the WebView on request. Nulling the field makes onResume, onStop and onDestroyView
        // skip it.
        if (wv_content != null) {
            wv_content.loadUrl("about:blank");
            wv_content.removeAllViews();
            wv_content.destroy();
            wv_content = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // url stays null until the first preview is loaded, so a resume before that reloads
        // nothing.
        if (wv_content == null) {
            MobclickAgent.onResume(context);
        } else if (url != null) {
            wv_content.loadUrl(url);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (wv_content != null) {
            // Blanking on stop halts the page; onResume reloads the stored url.
            wv_content.loadUrl("about:blank");
        }
    }

    @Override
    public void onDestroyView() {

        // Pairs with the register call in onCreateView, so a recreated view can register again.
        EventBus.getDefault().unregister(this);

        if (wv_content != null) {
            wv_content.loadUrl("about:blank");
            wv_content.removeAllViews();
            wv_content.destroy();
        }

        // Nulled outside the check, so the field is cleared in every case before the view goes
        // away.
        wv_content = null;

        super.onDestroyView();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
