/*
 * Shows a template preview page in a WebView, with a "use" button that passes the template's data
 * on to the photo-picking screen. initData reads the launch extras: the URL, the title, the
 * template JSON (parsed into a Theme by Gson) and the ids and settings that the button forwards.
 * It syncs cookies for the URL and loads it. onPause and onResume pause and resume the WebView,
 * and each resume reloads the URL. onStop blanks the page, while onBackPressed, finish and
 * onDestroy also destroy the view and set the field to null, which is why every later use checks
 * for null.
 */
package com.minenix.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.base.TitleActivity;
import com.minenix.helper.CookiesHelper;
import com.minenix.utils.DialogUtils;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.Theme;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExampleDetailActivity extends TitleActivity {
	private WebView wv_content;
	private Button btn_use;
	private int downloadItemId;
	private long activityId;
	private String campaignName;
	private long musicId;
	private int type;
	private int isRecommend;
	private Theme theme;
	private String settings;
	private String title;
	private String urlString;
	/**
	 * Share service whose SSO handler receives returning results in onActivityResult.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_down_in, R.anim.anim_null);	//由下到上显示
	}

	@Override
	protected void setContentView() {
		setView(R.layout.activity_example_detail);
	}

	@Override
	protected void findView() {
		wv_content = (WebView) findViewById(R.id.wv_detail_content);
		btn_use = (Button) findViewById(R.id.btn_user_template);
	}

	@Override
	protected void initView() {
		initWebView();
		setBack(true);
	}

	@Override
	protected void initData() {
		// 获取加载URL
		Bundle bundle = getIntent().getExtras();
		// getExtras() must not be null here, so the launching intent has to carry extras; absent
		// int and long keys read as 0.
		type = bundle.getInt("type");
		isRecommend = bundle.getInt("isRecommend");
		urlString = bundle.getString("url");
		Gson gson = new Gson();
		// Gson returns null for a null template string, so theme may be null when forwarded.
		theme = gson.fromJson(bundle.getString("template"), Theme.class);

		// 是否是本地数据
		if (bundle.getBoolean("isLocal")) {
			CookiesHelper.syncCookie(this, urlString);
		} else {
			CookiesHelper.syncCookie(this, urlString);
		}

		// Needs wv_content, so findView and initView must already have run; a missing URL leaves
		// the WebView empty.
		if (urlString != null) {
			wv_content.loadUrl(urlString);
		}

		// 设置标题
		title = bundle.getString("title");
		if (title != null) {
			setTitle(title);
		}

		// 获取生成模版所需数据
		setRight(false);
		downloadItemId = bundle.getInt("downloadItemId");
		activityId = bundle.getLong("activityId");
		campaignName = bundle.getString("campaignName");
		musicId = bundle.getLong("musicId");
		settings = bundle.getString("settings");

		// An absent "downloadItemId" reads as 0, which still passes this check, so only an
		// explicit -1 hides the button.
		if (downloadItemId != -1) {
			btn_use.setVisibility(View.VISIBLE);
			// The handler reads the fields at click time, records the analytics event, then
			// finish() closes the preview and destroys the WebView.
			btn_use.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 页面跳转
					StepIntoHelper.toPickPhoto(ExampleDetailActivity.this,
							downloadItemId, activityId, campaignName, musicId,
							type, settings, isRecommend, theme);
					MobclickAgent.onEventValue(ExampleDetailActivity.this,
							"button_template_preview_use", null, 0);
					finish();
				}
			});
		}

	}

	@Override
	protected void addListener() {
		setOnBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The field is null only after the WebView was destroyed; only that branch reports the
		// resume to MobclickAgent.
		if (wv_content == null) {
			MobclickAgent.onResume(this);
		}
		else
		{
			// Reloads because onStop replaced the page with about:blank, so coming back would
			// otherwise show a blank view.
			wv_content.loadUrl(urlString);
			try {
				// resumeTimers restarts JavaScript timers for every WebView in the process.
				// onResume is found by reflection, so on a platform without it the
				// NoSuchMethodException is ignored, like the other reflection failures.
				wv_content.resumeTimers();
				Method m = wv_content.getClass().getMethod("onResume");
				m.invoke(wv_content);
			} catch (SecurityException localSecurityException) {
				;
			} catch (NoSuchMethodException localNoSuchMethodException) {
				;
			} catch (IllegalArgumentException localIllegalArgumentException) {
				;
			} catch (IllegalAccessException localIllegalAccessException) {
				;
			} catch (InvocationTargetException localInvocationTargetException) {
				;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wv_content != null)
		{
			try { 
				// pauseTimers halts JavaScript timers across all WebViews in the process until
				// resumeTimers is called again in onResume.
				wv_content.pauseTimers();
				Method m = wv_content.getClass().getMethod("onPause");
				m.invoke(wv_content);
			} catch (SecurityException localSecurityException) {
				;
			} catch (NoSuchMethodException localNoSuchMethodException) {
				;
			} catch (IllegalArgumentException localIllegalArgumentException) {
				;
			} catch (IllegalAccessException localIllegalAccessException) {
				;
			} catch (InvocationTargetException localInvocationTargetException) {
				;
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (wv_content != null)
		{
			// Blanking stops the page's scripts and media while hidden; the view is kept so
			// onResume can reload urlString.
			wv_content.loadUrl("about:blank"); 
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wv_content != null) {
			// Blank the page, detach child views, destroy, then null the field, in that order, so
			// later lifecycle callbacks skip the dead view.
			wv_content.loadUrl("about:blank");
			wv_content.removeAllViews(); 
			wv_content.destroy();
			wv_content = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (wv_content != null) {
			wv_content.loadUrl("about:blank");
			wv_content.removeAllViews(); 
			wv_content.destroy();
			wv_content = null;
		}
	}

	private void initWebView() {
		wv_content.getSettings().setJavaScriptEnabled(true);
		wv_content.requestFocusFromTouch();
		wv_content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		wv_content.getSettings().setDomStorageEnabled(true);
		wv_content.getSettings().setDatabaseEnabled(true);
		// The app cache lives under the app's private files directory, in a ".nomedia" folder.
		String databasePath = getFilesDir().getAbsolutePath()
				+ "/"+"minenix"+"/.nomedia/cache";
		wv_content.getSettings().setAppCachePath(databasePath);
		wv_content.getSettings().setAppCacheEnabled(true);
		wv_content.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		wv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// setMediaPlaybackRequiresUserGesture exists from API 17; turning it off lets pages start
		// media without a tap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wv_content.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		wv_content.getSettings().setAllowFileAccess(true);
		wv_content.getSettings().setUseWideViewPort(true);
		
		// 把所有链接使用WebView打开
		wv_content.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link inside this WebView
				// rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error shows a network warning and swaps the page for about:blank.
				DialogUtils.showWarningTips("网络异常");
				view.loadUrl("about:blank");
			}
		});
		wv_content.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}

		});

		wv_content.getSettings().setSupportZoom(false);
		// The height leaves room for the title bar: for example a 1920 px screen with a 144 px
		// title bar gives 1776 px.
		wv_content.setLayoutParams(new RelativeLayout.LayoutParams(
				AppCtx.mScreenWidth, AppCtx.mScreenHeight
				- getResources().getDimensionPixelSize(
						R.dimen.titleBarHeight)));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-null handler is returned only for a requestCode the share service registered, and
		// the result is passed to it.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	@Override
	public void finish() {
		// Destroys the WebView after super.finish(); the exit animation then mirrors the slide-in
		// set in onCreate.
		super.finish();
		if (wv_content != null) {
			 wv_content.loadUrl("about:blank"); 
			 wv_content.removeAllViews(); 
			 wv_content.destroy();
			 wv_content = null;
		}
		overridePendingTransition(R.anim.anim_null, R.anim.anim_down_out);
	}
}
