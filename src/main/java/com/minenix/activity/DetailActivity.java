/*
 * Shows one opus page in a WebView and lays native controls over it: a slide-in info panel with
 * like, comment, share, collect and report actions, a timed bullet-comment stream built from the
 * opus comments, and a comment input box. Input arrives through the launch Intent extras read in
 * initData. A nonzero opusId starts the product-detail and comment fetches, and most panel actions
 * wait for the detail callback to set product and loadingComplete. EventBus events, registered in
 * onCreate, drive voice recording, playback and label upload, template download and button
 * visibility, and results go back to the page as javascript: URLs. finish, intoPickPhoto and
 * onDestroy can set wv_content or timer to null, so later code must check them first.
 */
package com.minenix.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.buihha.audiorecorder.Mp3Recorder;
import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.adapter.DanmuAdapter;
import com.minenix.adapter.UserLogoAdater;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseActivity;
import com.minenix.eventbus.DetailPauseRecorderEvent;
import com.minenix.eventbus.DetailPlayRecorderEvent;
import com.minenix.eventbus.DetailStartRecorderEvent;
import com.minenix.eventbus.DetailStopRecorderEvent;
import com.minenix.eventbus.DetailUploadRecorderEvent;
import com.minenix.eventbus.DownLoadInfoEvent;
import com.minenix.eventbus.StepIntoUserInfoEvent;
import com.minenix.eventbus.ToUseTemplateMakeEvent;
import com.minenix.eventbus.ToggleOpusMenuEvent;
import com.minenix.fragment.DiyFragment;
import com.minenix.helper.CookiesHelper;
import com.minenix.helper.DeviceHelper;
import com.minenix.utils.DialogUtils;
import com.minenix.helper.DiyHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.RuleHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.helper.TemplateHelper;
import com.minenix.helper.UmengShareHelper;
import com.minenix.manager.CommentManager;
import com.minenix.manager.MessageManager;
import com.minenix.manager.ProductManager;
import com.minenix.manager.UploadProductManager;
import com.minenix.model.Comment;
import com.minenix.model.DownLoadThemeItem;
import com.minenix.model.Label;
import com.minenix.model.Product;
import com.minenix.model.ReponseData;
import com.minenix.model.Theme;
import com.minenix.model.UploadLabelInfo;
import com.minenix.service.DetailJSBridge;
import com.minenix.service.DownLoadTemplateService;
import com.minenix.utils.common.ClickUtils;
import com.minenix.utils.common.InputMethodUtils;
import com.minenix.widget.DanmuItemAnimator;
import com.minenix.widget.dialog.ActionSheetDialog;
import com.minenix.widget.dialog.AlertDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DetailActivity extends BaseActivity
{

	public DetailActivity()
	{
		super();
	}

	private TextView tv_tan;
	private TextView tv_fa;
	private TextView tv_send;

	private ImageView iv_back;
	private ImageView iv_userlogo;
	private ImageView iv_menu;

	// ============content
	private LinearLayout ll_content;
	private TextView tv_title;
	private TextView tv_describ;
	private TextView tv_liulanCount;
	private TextView tv_zanCount;
	private TextView tv_commentCount;
	private ImageView iv_zan;

	private RecyclerView rv_liulanUser;
	private LinearLayout ll_share;
	private LinearLayout ll_more;
	private LinearLayout ll_comment;
	private LinearLayout ll_zan;
	private LinearLayout ll_shadow;
	/**
	 * True while the info panel and its shadow cover the page; onBackPressed closes the panel
	 * before it leaves the activity.
	 */
	private boolean contentIsShowing;

	private RecyclerView rv_danmuContent;
	private LinearLayout ll_fadanmuContainer;
	private EditText et_content;
	private LinearLayout ll_keyboardShadow;

	private WebView wv_content;

	/**
	 * Share fields come from the Intent extras. When the caller leaves the logo or content URL
	 * out, initData puts in fixed defaults.
	 */
	private String shareLogoURL;
	private String shareContentURL;
	private String title;
	private String urlString;
	/**
	 * Zero means the page has no opus: no detail or comment fetch happens, and the menu button
	 * opens the share sheet directly.
	 */
	private long opusId;
	private String desc;

	/**
	 * This is the adapter's own backing list, taken in initUserLogoView, so adding ids here
	 * changes what the adapter shows after a notify.
	 */
	private List<Integer> userLogoList;
	private UserLogoAdater adater;

	// =========comment======
	private boolean isTan;
	private DanmuAdapter danmuAdapter;
	/**
	 * The adapter's backing list for the visible bullets. After each timer tick it holds at most
	 * six entries, because notifyDanmuAdapter drops index 6.
	 */
	private List<Comment> danmuList;
	/**
	 * The source comments that the stream cycles through. It is created only when opusId is
	 * nonzero, filled by each fetch and added to locally after a successful send.
	 */
	private List<Comment> commentList;
	/**
	 * Fires every 1500 ms while the stream runs; it is null when the stream is off or the activity
	 * is finishing.
	 */
	private Timer timer;
	/**
	 * Counts ticks since the stream last started; count % commentList.size() picks the next
	 * comment in turn.
	 */
	private int count;
	/**
	 * True while the comment input box is open; onBackPressed checks it first.
	 */
	private boolean isKeyboardShow;
	/**
	 * Set only by a successful comment fetch. While it is false, turning the stream on fetches
	 * again instead of starting the timer.
	 */
	private boolean commentLoadingComplete;
	private MediaPlayer mPlayer;
	private Mp3Recorder mRecorder;
	private String recorderName;// 获取录音的音频，不用每个处理那么麻烦
	/**
	 * Set only in the product-detail success callback. It guards the menu and avatar taps, which
	 * need product.
	 */
	private boolean loadingComplete;// 是否从服务器获取到数据

	/**
	 * A single share controller. initData configures it when there is no opus; otherwise the
	 * detail callback configures it once product is known.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private Product product;
	/**
	 * Shown while the detail is not loaded. A failed detail fetch replaces it with a network-error
	 * message, and that message stays until the activity is recreated.
	 */
	private String menuTip = "正在加载中,请稍候...";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the entering animation; finish sets the matching exit one.
		overridePendingTransition(R.anim.anim_down_in, R.anim.anim_null);
		setContentView(R.layout.activity_detail);
		// EventBus refuses a second registration of the same subscriber, so the check keeps a
		// repeat onCreate path from throwing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// The order matters: the views must be found before initView configures them, and the
		// WebView must be set up before initData loads the URL into it.
		findView();
		initView();
		initData();
		addListener();
		// Only the hide callback acts. When the input method closes by any route, the comment
		// input box is hidden with it.
		AndroidBug5497Workaround2.OnInputMethodChangedListener listener=new AndroidBug5497Workaround2.OnInputMethodChangedListener() {
			
			@Override
			public void onInputMethodShow() {
			}
			
			@Override
			public void onInputMethodHide() {
				ll_fadanmuContainer.setVisibility(View.GONE);
			}
		};
		AndroidBug5497Workaround2.assistActivity(this,listener);
	}

	/**
	 * Binds every view field. Code that runs later assumes these are non-null, except wv_content,
	 * which other methods reset.
	 */
	protected void findView() {
		wv_content = (WebView) findViewById(R.id.wv_detail_content);
		iv_back = (ImageView) findViewById(R.id.iv_detail_back);
		iv_userlogo = (ImageView) findViewById(R.id.iv_detail_userlogo);
		tv_tan = (TextView) findViewById(R.id.tv_detail_tan);
		iv_menu = (ImageView) findViewById(R.id.iv_detail_menu);

		tv_fa = (TextView) findViewById(R.id.tv_detail_fa);

		ll_content = (LinearLayout) findViewById(R.id.ll_detail_content);
		tv_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_describ = (TextView) findViewById(R.id.tv_detail_describ);
		tv_liulanCount = (TextView) findViewById(R.id.tv_detail_liulanCount);
		rv_liulanUser = (RecyclerView) findViewById(R.id.rv_detail_liulan_user);
		tv_zanCount = (TextView) findViewById(R.id.tv_detail_zanCount);
		ll_zan = (LinearLayout) findViewById(R.id.ll_detail_zan);
		tv_commentCount = (TextView) findViewById(R.id.tv_detail_pinglunCount);
		ll_comment = (LinearLayout) findViewById(R.id.ll_detail_pinglun);
		ll_share = (LinearLayout) findViewById(R.id.ll_detail_fenxiang);
		ll_more = (LinearLayout) findViewById(R.id.ll_detail_more);
		iv_zan = (ImageView) findViewById(R.id.iv_detail_zan);
		ll_shadow = (LinearLayout) findViewById(R.id.ll_detail_shadow);

		rv_danmuContent = (RecyclerView) findViewById(R.id.rv_detail_danmuContent);
		ll_fadanmuContainer = (LinearLayout) findViewById(R.id.ll_detail_fadanmu);
		et_content = (EditText) findViewById(R.id.et_detail_commnetContent);
		ll_keyboardShadow = (LinearLayout) findViewById(R.id.ll_detail_keyboardShadow);
		tv_send = (TextView) findViewById(R.id.tv_detail_send);
	}

	protected void initView() {
		initWebView();
		initUserLogoView();
		initDanmuView();
	}

	/**
	 * Reads the launch extras and decides between an opus page and a plain page.
	 */
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		urlString = bundle.getString("url");
		// Cookies are synced before loadUrl so that the first page request already carries them.
		CookiesHelper.syncCookie(this, urlString);
		if (urlString != null) {
			wv_content.loadUrl(urlString);
		}
		shareLogoURL = bundle.getString("shareLogoURL");
		// Without a share logo, a default image is used for sharing and the menu button is hidden.
		if (shareLogoURL == null || shareLogoURL.isEmpty()) {
			shareLogoURL = "http://www.baidu.com/bd_logo1.png";
			iv_menu.setVisibility(View.GONE);
		}
		shareContentURL = bundle.getString("shareContentURL");
		if (shareContentURL == null) {
			shareContentURL = "http://www.baidu.com";
		}
		title = bundle.getString("title");
		// getLong returns 0 when the extra is absent, so a caller that passes no opusId gets the
		// plain-page branch.
		opusId = bundle.getLong("opusId");
		if (opusId != 0) {
			commentList = new ArrayList<Comment>();
			initCommentListData(false);
			initProductData();
		} else {
			tv_tan.setVisibility(View.INVISIBLE);
			iv_userlogo.setVisibility(View.INVISIBLE);
			desc = "玩转哇噻，你就是大牌";
			UmengShareHelper.setShareContent(desc, title, shareContentURL, mController, shareLogoURL, this);
			configPlatforms();
		}
		// getBoolean defaults to false, so the avatar stays hidden unless the caller asks for it.
		hasUserLogo = bundle.getBoolean("hasUserLogo");
		if (!hasUserLogo) {
			iv_userlogo.setVisibility(View.INVISIBLE);
		}
		// The recorder is prepared for every page, whether it is an opus page or not.
		initRecorder();
	}

	protected void addListener() {
		// The menu button has three cases: it shares directly for a plain page, shows menuTip
		// while the detail is missing, and otherwise opens the info panel over a tap-to-close
		// shadow.
		iv_menu.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					if (opusId == 0) {
						mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
						mController.openShare(DetailActivity.this, false);
					} else if (!loadingComplete) {
						Toast.makeText(DetailActivity.this, menuTip, Toast.LENGTH_SHORT).show();
					} else {
						iv_menu.setVisibility(View.GONE);
						ll_content.setVisibility(View.VISIBLE);
						contentIsShowing = true;
						ll_shadow.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Tapping the shadow undoes what the menu tap did and shows the menu button again.
		ll_shadow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					iv_menu.setVisibility(View.VISIBLE);
					ll_content.setVisibility(View.GONE);
					contentIsShowing = false;
					ll_shadow.setVisibility(View.GONE);
				}
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					finish();
				}
			}
		});
		// The avatar opens the author's profile, which needs product, so the tap only shows
		// menuTip until the detail has loaded.
		iv_userlogo.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					if (loadingComplete) {
						StepIntoHelper.toUserInfo(DetailActivity.this, product.getUserId());
					} else {
						Toast.makeText(DetailActivity.this, menuTip, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		ll_share.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA);
					mController.openShare(DetailActivity.this, false);
				}
			}
		});
		// The like button works as a toggle with an optimistic count. An enabled iv_zan means not
		// yet liked, as initUI sets from getIsLiked. For example, "12" becomes "13" and the icon
		// is disabled; if the request fails it goes back to "12" and the icon is enabled again.
		// ll_zan stays unclickable until the server answers, so only one request is in flight at a
		// time.
		ll_zan.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					if (iv_zan.isEnabled()) {
						// parseInt needs tv_zanCount to hold a plain integer, which initUI writes
						// from getLikeTimes.
						tv_zanCount.setText("" + (Integer.parseInt(tv_zanCount.getText().toString()) + 1));
						iv_zan.setEnabled(false);
						ll_zan.setClickable(false);
						ProductManager.likeProduct(opusId, new ProductManager.OnGetSucceedListener()
						{

							@Override
							public void onSuccess() {
								Toast.makeText(DetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
								ll_zan.setClickable(true);
							}

							@Override
							public void onFailed() {
								tv_zanCount.setText("" + (Integer.parseInt(tv_zanCount.getText().toString()) - 1));
								Toast.makeText(DetailActivity.this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
								ll_zan.setClickable(true);
								iv_zan.setEnabled(true);
							}
						});
					} else {
						// This is the unlike path, the mirror of the above: the count drops at
						// once and a failure adds it back and marks the icon as liked again.
						tv_zanCount.setText("" + (Integer.parseInt(tv_zanCount.getText().toString()) - 1));
						iv_zan.setEnabled(true);
						ll_zan.setClickable(false);
						ProductManager.disLikeProduct(opusId, new ProductManager.OnGetSucceedListener()
						{

							@Override
							public void onSuccess() {
								Toast.makeText(DetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
								ll_zan.setClickable(true);
							}

							@Override
							public void onFailed() {
								tv_zanCount.setText("" + (Integer.parseInt(tv_zanCount.getText().toString()) + 1));
								Toast.makeText(DetailActivity.this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
								ll_zan.setClickable(true);
								iv_zan.setEnabled(false);
							}
						});
					}
				}
			}
		});
		// Reads the author id from product, so it needs the detail to have loaded.
		ll_comment.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					StepIntoHelper.toProductComment(DetailActivity.this, opusId, product.getUserId());
				}
			}
		});
		ll_more.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					ActionSheetDialog dialog = new ActionSheetDialog(DetailActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true);
					// Collecting checks the local isCollected flag. After success the flag becomes
					// 1, so a second tap shows the already-collected message without a request.
					dialog.addSheetItem("收藏", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
					{

						@Override
						public void onClick(int which) {
							if (product.getIsCollected() == 1) {
								Toast.makeText(DetailActivity.this, "作品已收藏了", Toast.LENGTH_SHORT).show();
							} else {
								// 收藏作品
								ProductManager.collectProduct(opusId, new ProductManager.OnGetSucceedListener()
								{

									@Override
									public void onSuccess() {
										Toast.makeText(DetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
										product.setIsCollected(1);
									}

									@Override
									public void onFailed() {
										Toast.makeText(DetailActivity.this, "收藏失败，请稍后再试", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}).addSheetItem("举报", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener()
					{

						@Override
						public void onClick(int which) {
							showReport();
						}
					});
					dialog.show();
				}
			}
		});
		// Turning the stream on shows the send button and the list. If comments are already loaded
		// the timer starts at once; otherwise a fetch with needChange=true starts it when the
		// comments arrive. Turning it off cancels the timer and empties the shown bullets.
		tv_tan.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					if (!isTan) {
						tv_tan.setText("关");
						isTan = true;
						tv_fa.setVisibility(View.VISIBLE);
						rv_danmuContent.setVisibility(View.VISIBLE);
						if (commentLoadingComplete) {
							notifyDanmuAdapter();
						} else {
							initCommentListData(true);
						}
					} else {
						tv_tan.setText("弹");
						isTan = false;
						tv_fa.setVisibility(View.INVISIBLE);
						rv_danmuContent.setVisibility(View.INVISIBLE);
						// The list is cleared only when a timer existed, which means a stream was
						// actually running.
						if (timer != null) {
							timer.cancel();
							timer = null;
							danmuList.clear();
							danmuAdapter.notifyDataSetChanged();// 记得刷新
						}
					}
				}
			}
		});
		// Opens the comment input box and the input method together, and records that the keyboard
		// is showing for onBackPressed.
		tv_fa.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					ll_fadanmuContainer.setVisibility(View.VISIBLE);
					et_content.setFocusable(true);
					et_content.requestFocus();
					InputMethodUtils.showIme(DetailActivity.this, et_content);
					isKeyboardShow = true;
				}
			}
		});
		// A tap on the area around the input box closes both the box and the input method.
		ll_keyboardShadow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (!ClickUtils.isFastClick()) {
					ll_fadanmuContainer.setVisibility(View.GONE);
					InputMethodUtils.hideIme(DetailActivity.this);
					isKeyboardShow = false;
				}
			}
		});
		tv_send.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// Sending needs product for the author id, so nothing is sent before the detail
				// loads.
				if (product == null) {
					if (!ClickUtils.isFastClick()) {
						Toast.makeText(DetailActivity.this, "数据尚未加载成功，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				} else {
					String content = et_content.getText().toString();
					if (content != null) {
						// The bullet comment box has no reply prefix, so the whole text is sent.
						if (content.trim().equals("")) {
							Toast.makeText(DetailActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();

						} else {
							// The loading dialog is closed by loadingComplete() in both callbacks.
							showLoadingDialog();
							ProductManager.sendComment(opusId, product.getUserId(), content, new ProductManager.OnGetSucceedListener()
							{

								@Override
								public void onSuccess() {
									loadingComplete();
									et_content.setText("");
									ll_fadanmuContainer.setVisibility(View.GONE);
									InputMethodUtils.hideIme(DetailActivity.this);
									Toast.makeText(DetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
									// Adding the sent comment to commentList makes it join the
									// bullet rotation without a refetch, and the shown comment
									// count goes up by one.
									commentList.add(new Comment(SharedPreferencesHelper.getLoginSucceedData().getUserId(), content));
									tv_commentCount.setText(""+(Integer.parseInt(tv_commentCount.getText().toString()) + 1));
								}

								@Override
								public void onFailed() {
									loadingComplete();
									Toast.makeText(DetailActivity.this, "评论失败，请稍后再试", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			}
		});
	}

	/**
	 * Configures the WebView: JavaScript, DOM and database storage, a cache directory, wide
	 * viewport, media autoplay, link routing, an error page and the JS bridge.
	 */
	private void initWebView() {
		wv_content.getSettings().setJavaScriptEnabled(true);
		wv_content.requestFocusFromTouch();
		// 缓存开启
		wv_content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		wv_content.getSettings().setDomStorageEnabled(true);
		wv_content.getSettings().setDatabaseEnabled(true);

		// The database and app cache share one directory under the app's private files directory.
		String cacheDirPath = this.getFilesDir().getAbsolutePath() + "/minenix/.nomedia/" + "cache";
		wv_content.getSettings().setDatabasePath(cacheDirPath);
		wv_content.getSettings().setAppCachePath(cacheDirPath);
		wv_content.getSettings().setAppCacheEnabled(true);
		wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		wv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// setMediaPlaybackRequiresUserGesture exists only from API 17. Turning it off lets page
		// audio start without a tap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wv_content.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		wv_content.getSettings().setAllowFileAccess(true);

		wv_content.getSettings().setUseWideViewPort(true); // 缩放到屏幕的大小
		// This is overridden by setSupportZoom(false) further down, which is the value that takes
		// effect.
		wv_content.getSettings().setSupportZoom(true);
		wv_content.setWebViewClient(new WebViewClient()
		{
			// Returning true stops the WebView from handling the URL itself. Same-origin links are
			// loaded here explicitly; other links go to an external viewer, and if no app can open
			// them the error is only logged.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only pages of the current page's origin get the JS bridge; other links open in a browser.
				if (DiyFragment.isSameOrigin(url, view.getUrl())) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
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

			// On a load error the page is replaced with a blank one after a warning, so the
			// WebView's own error page is not shown.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				DialogUtils.showWarningTips("网络异常");
				view.loadUrl("about:blank");
			}
		});
		wv_content.setWebChromeClient(new WebChromeClient()
		{

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}
		});
		wv_content.getSettings().setSupportZoom(false); // 不支持缩放
		// Exposes the bridge to page scripts under the name "jsbridge".
		DetailJSBridge jsbridge = new DetailJSBridge(this);
		wv_content.addJavascriptInterface(jsbridge, "jsbridge");
	}

	/**
	 * The viewer avatars scroll horizontally. userLogoList aliases the adapter's list, so
	 * loadBrowseUsers can fill it directly.
	 */
	private void initUserLogoView() {
		rv_liulanUser.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		adater = new UserLogoAdater(this);
		rv_liulanUser.setAdapter(adater);
		userLogoList = adater.getList();
	}

	/**
	 * Reverse layout puts index 0 at the bottom, so each new bullet inserted at 0 appears at the
	 * bottom and pushes older ones up. The list is three quarters of the screen wide, for example
	 * 810 px on a 1080 px screen.
	 */
	private void initDanmuView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setReverseLayout(true);
		rv_danmuContent.setLayoutManager(layoutManager);
		int width = AppCtx.getInstance().getScreenWidth() * 3 / 4;
		rv_danmuContent.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		danmuAdapter = new DanmuAdapter(this);
		danmuList = danmuAdapter.getList();
		rv_danmuContent.setAdapter(danmuAdapter);
		DanmuItemAnimator animator = new DanmuItemAnimator();
		// Change animations are turned off so the alpha updates sent through notifyItemChanged
		// redraw in place without a cross-fade.
		animator.setSupportsChangeAnimations(false);
		rv_danmuContent.setItemAnimator(animator);
	}

	private void initProductData() {
		// On success it stores product and description, marks the data loaded, fills the panel and
		// sets up sharing with the product. On failure only menuTip changes, so loadingComplete
		// stays false and the panel stays closed.
		ProductManager.getProductDetail(opusId, new ProductManager.OnGetProductDetailListener()
		{

			@Override
			public void onGetProductDetail(Product product) {
				DetailActivity.this.product = product;
				DetailActivity.this.desc = product.getDescription();
				loadingComplete = true;
				initUI();
				UmengShareHelper.setShareContent(product, mController, shareLogoURL, DetailActivity.this);
				configPlatforms();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				menuTip = "网络异常,加载不出数据哦";
			}
		});
	}

	/**
	 * recorderName is built from the same directory and file name passed to setOutputFile, so
	 * playback and upload read the file the recorder writes.
	 */
	private void initRecorder() {
		recorderName = FilePathHelper.getPath4Pdata() + "recorder.mp3";
		mRecorder = new Mp3Recorder();
		mRecorder.setOutputFile(FilePathHelper.getPath4Pdata(), "recorder.mp3");
	}

	/**
	 * needChange is true only when the user switched the stream on before the comments had
	 * arrived. Errors are ignored and leave commentLoadingComplete false, so the next switch-on
	 * tries again.
	 */
	private void initCommentListData(final boolean needChange) {
		CommentManager.getCommentList(opusId, 99, new CommentManager.OnGetCommentListListener()
		{

			@Override
			public void onGetComment(List<Comment> list, String newMinId) {
				commentLoadingComplete = true;
				commentList.addAll(list);
				if (needChange) {
					notifyDanmuAdapter();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {}

		});

	}

	/**
	 * Created while the activity is being built on the main thread, so runnables posted from the
	 * Timer thread run on the UI thread where views may be touched.
	 */
	private Handler handler = new Handler();

	/**
	 * Starts the bullet stream: the first tick runs at once and then one runs every 1500 ms. Each
	 * tick copies the next comment in turn to the bottom, fades the older ones, and drops the
	 * seventh. With three comments, the ticks show comments 0, 1, 2, 0, and so on. An empty
	 * commentList makes each tick do nothing while the timer keeps running.
	 */
	private void notifyDanmuAdapter() {
		count = 0;
		timer = new Timer();
		timer.schedule(new TimerTask()
		{

			@Override
			public void run() {
				handler.post(new Runnable()
				{

					@Override
					public void run() {
						if (commentList.size() != 0) {

							Comment comment = commentList.get(count % commentList.size());
							// A copy is inserted so that the alpha set on shown bullets never
							// changes the entries in commentList.
							danmuList.add(0, new Comment(comment.getFromUserId(), comment.getContent()));
							count++;
							// count was just incremented, so this always holds. The newest bullet
							// is fully opaque.
							if (count > 0) {
								danmuList.get(0).setAlpha(1.0f);
								danmuAdapter.notifyItemChanged(0);
							}
							danmuAdapter.notifyItemInserted(0);
							rv_danmuContent.scrollToPosition(0);
							// After the insert, positions 1 to 5 step down to alpha 0.8, 0.6, 0.4,
							// 0.2 and 0. Each step applies only once the list has enough entries.
							if (count > 1) {
								danmuList.get(1).setAlpha(0.8f);
								danmuAdapter.notifyItemChanged(1);
							}
							if (count > 2) {
								danmuList.get(2).setAlpha(0.6f);
								danmuAdapter.notifyItemChanged(2);
							}
							if (count > 3) {

								danmuList.get(3).setAlpha(0.4f);
								danmuAdapter.notifyItemChanged(3);
							}
							if (count > 4) {
								danmuList.get(4).setAlpha(0.2f);
								danmuAdapter.notifyItemChanged(4);
							}
							if (count > 5) {
								danmuList.get(5).setAlpha(0f);
								danmuAdapter.notifyItemChanged(5);
							}
							// From the seventh tick on, the list holds seven entries after the
							// insert, and removing index 6 brings it back to six.
							if (count > 6) {
								danmuList.remove(6);
								danmuAdapter.notifyItemRemoved(6);
							}
						}

					}
				});

			}
		}, 0, 1500);
	}

	/**
	 * Fills the panel from product and loads the author avatar as a round image with a thin dark
	 * rim.
	 */
	private void initUI() {
		tv_title.setText(product.getName());
		tv_describ.setText(product.getDescription());
		tv_zanCount.setText("" + product.getLikeTimes());
		tv_liulanCount.setText("" + product.getBrowseTimes());
		tv_commentCount.setText("" + product.getCommentTimes());
		Picasso.with(this).load(product.getUserLogoUrl()).resize(50, 50).transform(new Transformation()
		{

			@Override
			public Bitmap transform(Bitmap source) {
				// Crops a non-square bitmap to its centred square. For example, 50x80 gives y = 15
				// and a 50x50 crop. Picasso needs the source recycled when a new bitmap is
				// returned, which is done for the original here and for the crop below.
				int width = source.getWidth();
				int height = source.getHeight();
				int x = 0, y = 0;
				if (width != height) {
					if (width < height) {
						y = (height - width) / 2;
					} else {

						x = (width - height) / 2;
					}
					height = Math.min(width, height);
					width = height;
					Bitmap tempSource = Bitmap.createBitmap(source, x, y, width, height);
					source.recycle();
					source = tempSource;
				}
				Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Paint paint = new Paint();
				paint.setDither(true); // 设置防抖动
				paint.setAntiAlias(true);// 抗锯齿
				BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				paint.setShader(shader);
				Canvas canvas = new Canvas(output);
				RectF rect = new RectF(0, 0, width, height);
				// The dark oval fills the whole square and the image oval is inset by 2 px on each
				// side, which leaves a 2 px rim showing.
				RectF rect2 = new RectF(2, 2, width - 2, height - 2);
				Paint paint2 = new Paint();
				paint2.setColor(Color.parseColor("#55171717"));
				paint2.setAntiAlias(true);
				paint2.setStrokeWidth(2);
				canvas.drawOval(rect, paint2);
				canvas.drawOval(rect2, paint);

				source.recycle();
				return output;
			}

			@Override
			public String key() {

				// Picasso uses this key to cache transformed results apart from untransformed
				// ones.
				return "round";
			}
		}).placeholder(R.drawable.ic_laucher).error(R.drawable.ic_laucher).into(iv_userlogo);
		// A disabled like icon marks the opus as already liked; the like listener reads it as
		// toggle state.
		if (product.getIsLiked() == 1) {
			iv_zan.setEnabled(false);
		} else {
			iv_zan.setEnabled(true);
		}
		loadBrowseUsers();
	}

	/**
	 * Adds at most seven viewer ids that are not yet in the list, in server order. Ids already
	 * present are skipped and do not count, so calling it again adds no duplicates.
	 */
	private void loadBrowseUsers() {
		int count = 0;
		for (int i = 0; i < product.getBrowseUsers().size() && count < 7; i++) {
			if (!userLogoList.contains(product.getBrowseUsers().get(i))) {
				userLogoList.add(product.getBrowseUsers().get(i));
				count++;
			}
		}
		adater.notifyDataSetChanged();
	}

	/**
	 * Asks for confirmation and then sends the report. A success response opens a second dialog; a
	 * failure response shows the server's message, and a network error shows a generic message.
	 */
	private void showReport() {
		AlertDialog dialog = new AlertDialog(this);
		dialog.builder().setTitle("举报提示").setMsg("是否要举报所展示的内容？").setPositiveButton("确定", new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				MessageManager.getInstance().sendReport(opusId + "", new Response.Listener<JSONObject>()
				{

					@Override
					public void onResponse(JSONObject response) {
						ReponseData reponseData = new ReponseData(response.optJSONObject("errorVo"));
						if (reponseData.isSucess()) {
							showReportNext();
						} else {
							Toast.makeText(DetailActivity.this, reponseData.errorVo.msg, Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(DetailActivity.this, "当前网络不给力喔，稍后重试或检查网络吧", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).setNegativeButton("取消", new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {

			}
		}).show();
		// Applied after show, so neither dialog can be dismissed with back or an outside tap.
		dialog.setCancelable(false);
	}

	private void showReportNext() {
		AlertDialog dialog = new AlertDialog(this);
		dialog.builder().setTitle("举报提示").setMsg("您已成功举报，我们将会在24小时内进行处理！").setPositiveButton("确定", new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
			}
		}).show();
		dialog.setCancelable(false);
	}

	/**
	 * cleanListeners runs before registerListener so that each call leaves exactly one post
	 * listener on the shared controller.
	 */
	private void configPlatforms() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().cleanListeners();
		mController.getConfig().registerListener(new SocializeListeners.SnsPostListener()
		{

			@Override
			public void onStart() {}

			@Override
			public void onComplete(SHARE_MEDIA media, int stcode, SocializeEntity entity) {
				String showText = "share complete:" + media.toString() + ":" + stcode + ":" + entity.toString();
				Log.d("share complete", showText);
				// Only status 200 counts as a completed share. It is logged by platform and
				// reported to the server, and the report's result is ignored because the listener
				// is null.
				if (stcode == 200) {
					DeviceHelper.logShare(DetailActivity.this, media);
					// 统计分享次数
					ProductManager.setProductShared(opusId, null);
				}
			}
		});
		addQQQZonePlatform();
		addWXPlatform();
	}

	// 添加微信平台分享
	private void addWXPlatform() {
		// 注意：在微信授权的时候，必须传递appSecret
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.showCompressToast(false);
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.showCompressToast(false);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

	}

	/**
	 * The QQ handler gets a target URL derived from shareContentURL. The QZone handler reuses the
	 * same app id and key.
	 */
	private void addQQQZonePlatform() {
		// 添加QQ支持, 并且设置QQ分享内容的target url
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.setTargetUrl(RuleHelper.setShareUrl("qzone", shareContentURL));
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * The theme from the latest ToUseTemplateMakeEvent; download progress events are matched
	 * against its id.
	 */
	private Theme ownTheme;

	private List<Integer> downloadedIds;

	/**
	 * Read from the extras in initData and checked again by the button show and hide methods.
	 */
	private boolean hasUserLogo;

	/**
	 * An already downloaded template goes straight to photo picking. Otherwise a loading dialog
	 * opens, and the download service starts only if its shared map has no entry for this id, so a
	 * download already in progress is not started twice. DownLoadInfoEvent later closes the
	 * dialog.
	 */
	private void downloadTemplate(Theme theme) {
		downloadedIds = DiyHelper.getDownloadedTemplateIds();
		if (downloadedIds.contains(theme.getId())) {
			intoPickPhoto(theme);
		} else {
			showLoadingDialog("模板下载中");
			ConcurrentHashMap<Integer, DownLoadThemeItem> map = DownLoadTemplateService.map;
			if (map == null || !map.containsKey(theme.getId())) {
				Intent intent = new Intent(this, DownLoadTemplateService.class);
				Bundle bundle = new Bundle();
				DownLoadThemeItem item = TemplateHelper.themeToItem(theme);

				bundle.putSerializable("downLoadThemeItem", item);
				intent.putExtras(bundle);
				startService(intent);
			}
		}

	}

	/**
	 * The page is blanked and the field set to null before leaving, so upload callbacks skip it.
	 * onResume finds the view again by id and reloads urlString.
	 */
	private void intoPickPhoto(Theme theme) {
		if (wv_content != null) {
			wv_content.loadUrl("about:blank");
			wv_content = null;
		}
		StepIntoHelper.toPickPhoto(DetailActivity.this, theme.getId(), -1l, null, theme.getMusicId(), theme.getNewType(), theme.getSettings(),
				theme.getIsRecommend(), theme);
	}

	/**
	 * Back and menu are always hidden. The avatar is hidden for an opus page or when no avatar was
	 * requested; otherwise its visibility is left as it is.
	 */
	private void hideButtons() {
		iv_back.setVisibility(View.GONE);
		if (opusId != 0 || !hasUserLogo) {
			iv_userlogo.setVisibility(View.GONE);
		}
		iv_menu.setVisibility(View.GONE);
	}

	/**
	 * The avatar is shown only for an opus page that has an avatar. For example, opusId 5 with
	 * hasUserLogo true shows it, while opusId 0 leaves it unchanged.
	 */
	private void showButtons() {
		iv_back.setVisibility(View.VISIBLE);
		if (opusId == 0 || !hasUserLogo) {} else {
			iv_userlogo.setVisibility(View.VISIBLE);
		}
		iv_menu.setVisibility(View.VISIBLE);
	}

	/**
	 * Recording errors are only logged; nothing tells the page that recording failed.
	 */
	public void onEventMainThread(DetailStartRecorderEvent event) {
		try {
			mRecorder.startRecording();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onEventMainThread(DetailStopRecorderEvent event) {
		try {
			mRecorder.stopRecording();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any earlier player is released first, so only one player exists. prepare is synchronous, and
	 * it plays the file written by the recorder.
	 */
	public void onEventMainThread(DetailPlayRecorderEvent event) {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(recorderName);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(DetailActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Pausing does nothing when no playback has started or playback has already ended.
	 */
	public void onEventMainThread(DetailPauseRecorderEvent event) {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	/**
	 * Uploads the recorded file as a voice label, with position and duration from the event.
	 * Whatever the result, the page's callback receives a JSON UploadLabelInfo. A null label or a
	 * failure sends flag false and id -1. If the WebView is gone, the callback is skipped.
	 */
	public void onEventMainThread(DetailUploadRecorderEvent event) {
		UploadProductManager.uploadProductLabelRecorder(new File(recorderName), opusId, 1L, event.getDomId(), event
				.getDur(), event.getX(), event.getY(), new UploadProductManager.OnUploadLabelSuccessListener()
		{

			@Override
			public void onSuccess(Label label) {
				UploadLabelInfo uploadLabelInfo = new UploadLabelInfo();
				if (label != null) {
					uploadLabelInfo.setFlag(true);
					uploadLabelInfo.setUserLogoUrl(label.getUserLogoUrl());
					uploadLabelInfo.setId(label.getId());
					uploadLabelInfo.setVoiceUrl(label.getSound());
					uploadLabelInfo.setNickName(label.getFromNickName());
				} else {
					uploadLabelInfo.setFlag(false);
					uploadLabelInfo.setUserLogoUrl(null);
					uploadLabelInfo.setVoiceUrl(null);
					uploadLabelInfo.setNickName(null);
					uploadLabelInfo.setId(-1l);
				}
				if (wv_content != null) {
					wv_content.loadUrl("javascript:wsi_n2h_upload_voice_callback(" + new Gson().toJson(uploadLabelInfo) + ")");
				}
			}

			@Override
			public void onFailed() {
				UploadLabelInfo uploadLabelInfo = new UploadLabelInfo();
				uploadLabelInfo.setFlag(false);
				uploadLabelInfo.setUserLogoUrl(null);
				uploadLabelInfo.setVoiceUrl(null);
				uploadLabelInfo.setNickName(null);
				uploadLabelInfo.setId(-1l);
				Toast.makeText(DetailActivity.this, "网络异常，上传失败！", Toast.LENGTH_SHORT).show();
				if (wv_content != null) {
					wv_content.loadUrl("javascript:wsi_n2h_upload_voice_callback(" + new Gson().toJson(uploadLabelInfo) + ")");
				}
			}
		});
	}

	/**
	 * A theme with status 0 sends the user to the template chooser; any other status downloads the
	 * theme or uses it directly.
	 */
	public void onEventMainThread(ToUseTemplateMakeEvent event) {
		ownTheme = event.getTheme();
		if (ownTheme.getStatus() == 0) {
			StepIntoHelper.toChooseTemplate(this, null, 0);
		} else {
			downloadTemplate(ownTheme);
		}

	}

	/**
	 * Opens the target detail page and finishes this one 800 ms later. The one-shot Timer cancels
	 * itself to end its thread, and finish is posted to the main-thread handler.
	 */
	public void onEventMainThread(StepIntoUserInfoEvent event) {
		StepIntoHelper.toDetail(this, event.getUrl(), event.getTitle(), event.getId(), event.getLogoUrl(), event.getUrl());
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run() {
				timer.cancel();
				handler.post(new Runnable()
				{
					@Override
					public void run() {
						DetailActivity.this.finish();
					}
				});
			}
		}, 800);
	}

	/**
	 * Progress -1 means failure and 101 means done; any other value is ignored. Both ends close
	 * the loading dialog that downloadTemplate opened.
	 */
	public void onEventMainThread(DownLoadInfoEvent info) {
		if (info.getId() == ownTheme.getId()) {
			if (info.getProgress() == -1) {
				loadingComplete();
				Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
			} else if (info.getProgress() == 101) {
				loadingComplete();
				intoPickPhoto(ownTheme);
			}
		}
	}

	/**
	 * The event decides whether the overlay buttons are shown or hidden.
	 */
	public void onEventMainThread(ToggleOpusMenuEvent event) {
		if (event.isShow()) {
			showButtons();
		} else {
			hideButtons();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume shows the buttons again and reloads urlString, the first resume after
		// onCreate included. The view is found again if intoPickPhoto set the field to null.
		showButtons();
		if (wv_content == null) {
			wv_content = (WebView) findViewById(R.id.wv_detail_content);
		}
		wv_content.loadUrl(urlString);
		try {
			// resumeTimers undoes the process-wide pauseTimers from onPause. WebView.onResume is
			// called by reflection, and any reflection failure is ignored.
			wv_content.resumeTimers();
			Method method = wv_content.getClass().getMethod("onResume");
			method.invoke(wv_content);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wv_content != null) {
			try {
				// pauseTimers pauses layout, parsing and JavaScript timers for every WebView in
				// the process, not only this one.
				wv_content.pauseTimers();
				Method method = wv_content.getClass().getMethod("onPause");
				method.invoke(wv_content);
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {

			}
		}

	}

	@Override
	protected void onStop() {
		// Loading a blank page stops the page while the activity is hidden; onResume loads
		// urlString again.
		if (wv_content != null) {
			wv_content.loadUrl("about:blank");
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// finish may already have destroyed the WebView and cancelled the timer, so these checks
		// keep the teardown from running twice.
		if (wv_content != null) {
			wv_content.loadUrl("about:blank");
			wv_content.removeAllViews();
			wv_content.destroy();
			wv_content = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// Unregistering keeps events from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 使用SSO授权必须添加如下代码 */
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK looks up the handler for this request code; codes that belong to no
		// handler give null and are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void finish() {
		// The exit animation must be set after super.finish to take effect. The WebView and timer
		// are torn down here too, so the page and the stream stop at once rather than at
		// onDestroy.
		super.finish();
		overridePendingTransition(R.anim.anim_null, R.anim.anim_down_out);
		if (wv_content != null) {
			wv_content.loadUrl("about:blank");
			wv_content.removeAllViews();
			wv_content.destroy();
			wv_content = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the innermost layer first: the comment box, then the info panel, and only
		// after that the activity. It does not hide the input method itself.
		if(isKeyboardShow){
			ll_fadanmuContainer.setVisibility(View.GONE);
			isKeyboardShow=false;
		}else if(contentIsShowing){
			ll_content.setVisibility(View.GONE);
			ll_shadow.setVisibility(View.GONE);
			iv_menu.setVisibility(View.VISIBLE);
			contentIsShowing=false;
		}else{
			super.onBackPressed();
		}
	}

}
