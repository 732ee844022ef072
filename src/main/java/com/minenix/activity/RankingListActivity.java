/*
 * Shows a campaign's ranking page in a WebView and, above it, a panel with the first of the user's
 * own entries plus a share popup. initData reads activityId, url and a Gson-encoded campaign from
 * the launching Intent. If no campaign came with it, the campaign is fetched by id first, and the
 * user's entries are requested from its callback, so that request starts once a campaign is in
 * hand. The result, myActivityOpus, decides what the title bar's right button does: it joins the
 * campaign when the list is empty and toggles the rank panel otherwise. In the share popup, the
 * tapped icon picks the platform that the Umeng controller posts to, and EventBus events handle
 * template downloads and opening details.
 */
package com.minenix.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.base.TitleActivity;
import com.minenix.eventbus.DownLoadInfoEvent;
import com.minenix.eventbus.StepIntoUserInfoEvent;
import com.minenix.fragment.DiyFragment;
import com.minenix.helper.CampaignHelper;
import com.minenix.helper.DeviceHelper;
import com.minenix.utils.DialogUtils;
import com.minenix.helper.StepIntoHelper;
import com.minenix.helper.UmengShareHelper;
import com.minenix.manager.CampaignManager;
import com.minenix.manager.ProductManager;
import com.minenix.model.Campaign;
import com.minenix.model.Product;
import com.minenix.service.DetailJSBridge;
import com.minenix.utils.common.ScreenUtils;
import com.minenix.utils.media.ImageUtils;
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

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RankingListActivity extends TitleActivity {
    /**
     * Campaign id from the Intent extras. It is reused for the detail fetch, the rank query and
     * the all-entries screen, and Bundle.getLong gives 0 when the key is absent.
     */
    private long activityId;
    private WebView wv_content;
    private ImageView iv_errorNet;
    /**
     * Page shown in wv_content. loadData skips it when null or empty, while onResume checks only
     * for null.
     */
    private String url;
    /**
     * Gson returns null for a null JSON string, so this stays null when the "campaign" extra is
     * missing, until loadCampaignData fills it.
     */
    private Campaign campaign;
    /**
     * The user's entries in this campaign, as returned by getMyRank. It stays null until that call
     * succeeds, and while it is null the right button click does nothing.
     */
    private List<Product> myActivityOpus;

    //我的排名
    private RelativeLayout rl_myRankCon;
    private ImageView iv_ranking_cover;
    private TextView tv_ranking_my_title;
    private TextView tv_rank_myPosition;
    private TextView tv_ranking_share;
    private TextView tv_ranking_showAllProduct;
    private TextView tv_ranking_my_campaign;
    private View v_splitLine1;
    /**
     * First element of myActivityOpus. It supplies the cover, title, rank and share content, and
     * its id is the one marked as shared.
     */
    private Product showProduct;
    /**
     * Mirrors whether rl_myRankCon is visible, so toogleMyRank knows which way to flip.
     * closeMyRank keeps it in step.
     */
    private boolean myRankShwing;

    //分享
    private RelativeLayout rl_share_shadow;
    private LinearLayout layout_share_xiaowa;         //分享到小娃成功后的提示界面
    private ImageView shareByWechat;                //微信好友
    private ImageView shareByWechatCircle;          //微信朋友圈
    private ImageView shareByWeibo;                 //微博
    private ImageView shareByQQ;                    //分享QQ
    private ImageView shareByQzone;                 //分享QQ空间
    /**
     * Each showShare(View) call builds a new popup, and only the latest one is kept here for
     * dismissing.
     */
    private PopupWindow sharePop;                   //分享对话框
    private TextView cancel;                        //取消分享的按钮[x]


    /**
     * Created while the activity is constructed on the main thread, so Runnables posted from Timer
     * threads run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Share content is set in initBaseData, platforms are added in configPlatforms, and SSO
     * results are routed back in onActivityResult.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    protected void setContentView() {
        setView(R.layout.activity_ranking_list);
        // The guard stops a repeated call from registering twice. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void findView() {
        wv_content = (WebView) findViewById(R.id.wv_content);
        iv_errorNet = (ImageView) findViewById(R.id.iv_errorNet);
        rl_myRankCon = (RelativeLayout) findViewById(R.id.rl_myRankCon);
        iv_ranking_cover = (ImageView) findViewById(R.id.iv_ranking_cover);
        tv_ranking_my_title = (TextView) findViewById(R.id.tv_ranking_my_title);
        tv_rank_myPosition = (TextView) findViewById(R.id.tv_rank_myPosition);
        tv_ranking_share = (TextView) findViewById(R.id.tv_ranking_share);
        tv_ranking_showAllProduct = (TextView) findViewById(R.id.tv_ranking_showAllProduct);
        tv_ranking_my_campaign = (TextView) findViewById(R.id.tv_ranking_my_campaign);
        v_splitLine1 = findViewById(R.id.v_splitLine1);
        rl_share_shadow = (RelativeLayout) findViewById(R.id.rl_share_shadow);
    }

    @Override
    protected void initView() {
        ImageUtils.bitmapAttach(this, iv_errorNet, R.drawable.error_net);
        setTitle("排行榜");
        setOwnTitleColor(Color.WHITE);
        setRightTextColor(Color.WHITE);
        setBack(true);
        // initWebView uses wv_content, so findView must have run first.
        initWebView();
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        activityId = bundle.getLong("activityId");
        url = bundle.getString("url");
        campaign = new Gson().fromJson(bundle.getString("campaign"), Campaign.class);
        // The page load starts on its own, whether or not a campaign is known yet.
        loadData();
        // Without a campaign, the campaign is fetched first and the rank query runs in its
        // callback. The dialog is closed by loadingComplete in either callback.
        if (campaign == null) {
            showLoadingDialog();
            loadCampaignData();
        } else {
            loadMyOpusRank();
        }
    }

    @Override
    protected void addListener() {
        setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myActivityOpus != null) {
                    // An empty list means the user has no entry yet, so the button joins the
                    // campaign. With one or more entries it shows or hides the rank panel.
                    if (myActivityOpus.size() == 0) {
                        //还没参与过的，直接参与
                        CampaignHelper.joinCampaign(campaign, RankingListActivity.this);
                    } else {
                        //显示隐藏自己的排名弹窗
                        toogleMyRank();
                    }
                }
            }
        });

        // Retry repeats the loading steps of initData. This time the dialog is shown on both
        // branches, because loadMyOpusRank also calls loadingComplete.
        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                loadData();
                if (campaign == null) {
                    loadCampaignData();
                } else {
                    loadMyOpusRank();
                }
            }
        });

        tv_ranking_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shadow sits behind the popup. It is hidden again by tapping it, by cancel,
                // by Weibo, or when a share starts.
                rl_share_shadow.setVisibility(View.VISIBLE);
                showShare(tv_ranking_share);
            }
        });
        tv_ranking_showAllProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toAllMyActivityOpus(RankingListActivity.this, activityId);
                // The panel is closed 500 ms after navigating. TimerTask runs on a background
                // thread, so the close is posted through handler, and timer.cancel ends the
                // timer's thread after its single run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                closeMyRank();
                            }
                        });
                    }
                }, 500);
            }
        });
        rl_myRankCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMyRank();
            }
        });
        iv_ranking_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail of showProduct, which initBaseData has set by the time the
                // panel showing this cover is opened.
                StepIntoHelper.toDetail(RankingListActivity.this, showProduct.getUrl(), showProduct.getName(), showProduct.getId(), showProduct.getLogo(), showProduct.getUrl());
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                closeMyRank();
                            }
                        });
                    }
                }, 500);
            }
        });
        rl_share_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside the popup dismisses both the shadow and the popup. The null
                // check covers a tap before any popup exists.
                rl_share_shadow.setVisibility(View.GONE);
                if (sharePop != null) {
                    sharePop.dismiss();
                }
            }
        });
    }

    /**
     * @return void
     * @Title: loadCampaignData
     * @Description: 根据活动id获取活动的详细信息
     */
    private void loadCampaignData() {
        CampaignManager.getCampaignDetail(activityId, new CampaignManager.OnGetCapaignDetailListener() {
            @Override
            public void onGetCapaignDetail(Campaign campaign) {
                // The parameter shadows the field, so the field is assigned through
                // RankingListActivity.this.
                RankingListActivity.this.campaign = campaign;
                loadMyOpusRank();
                loadingComplete();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingComplete();
                // The error image doubles as a retry button, see its click listener.
                iv_errorNet.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * @return void
     * @Title: toogleMyRank
     * @Description: 切换我的排名
     */
    private void toogleMyRank() {
        if (myRankShwing) {
            closeMyRank();
        } else {
            rl_myRankCon.setVisibility(View.VISIBLE);
            myRankShwing = true;
        }
    }

    private void closeMyRank() {
        rl_myRankCon.setVisibility(View.GONE);
        myRankShwing = false;
    }

    private void initWebView() {
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.requestFocusFromTouch();
        wv_content.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv_content.getSettings().setDomStorageEnabled(true);
        wv_content.getSettings().setDatabaseEnabled(true);
        // WebView cache directory under the app's private files dir.
        String cacheDirPath = getFilesDir().getAbsolutePath() + "/minenix/.nomedia/cache";
        wv_content.getSettings().setAppCachePath(cacheDirPath);
        wv_content.getSettings().setAppCacheEnabled(true);

        wv_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        wv_content.getSettings()
                .setJavaScriptCanOpenWindowsAutomatically(true);
        // setMediaPlaybackRequiresUserGesture exists only from API 17 (JELLY_BEAN_MR1), hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv_content.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        wv_content.getSettings().setAllowFileAccess(true);
        wv_content.getSettings().setUseWideViewPort(true);
        wv_content.getSettings().setSupportZoom(true);


        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pages of the current page's origin get the JS bridge; other links open in a browser.
                if (DiyFragment.isSameOrigin(url, view.getUrl())) {
                    view.loadUrl(url);
                } else {
                    // ACTION_VIEW throws ActivityNotFoundException when no app handles the URL. It
                    // is caught and printed, so the tap then does nothing.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true tells the WebView not to load the URL itself; both branches have
                // already handled it.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                DialogUtils.showWarningTips("网络异常");
                // Replaces the failed page with a blank one after the warning tip.
                view.loadUrl("about:blank");
            }
        });
        wv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        // This later call leaves zoom support off, overriding the true set above.
        wv_content.getSettings().setSupportZoom(false);
        DetailJSBridge jsbridge = new DetailJSBridge(this);
        // Page script reaches DetailJSBridge under the global name "jsbridge".
        wv_content.addJavascriptInterface(jsbridge, "jsbridge");
    }

    private void loadData() {
        // A null or empty url leaves the WebView untouched.
        if (this.url != null && !this.url.isEmpty()) {
            wv_content.loadUrl(url);
        }
    }

    /**
     * @return void
     * @Title: loadMyOpusRank
     * @Description: 加载我的排名
     */
    private void loadMyOpusRank() {
        // Both callbacks call loadingComplete, which closes the dialog opened in initData or in
        // the retry click.
        CampaignManager.getMyRank(1, activityId, new CampaignManager.OnGetMyRank() {
            @Override
            public void onGetProductList(List<Product> products) {
                loadingComplete();
                // A null list changes nothing, so myActivityOpus stays null and the right button
                // stays inactive.
                if (products != null) {
                    iv_errorNet.setVisibility(View.GONE);
                    myActivityOpus = products;
                    if (products.size() == 0) {
                        //未参与过活动，判断活动是否结束
                        String txCount = CampaignHelper.countdown(campaign.getEndTime(), CampaignHelper.longToString(System.currentTimeMillis() / 1000 + campaign.getTimeLap()));
                        // The right text is set only while the countdown differs from the
                        // ended-topic text. Otherwise no right text is set here.
                        if (!txCount.equals("话题已结束"))
                            setRightText("立即参与");
                    } else {
                        setRightText("我的排名");
                        initBaseData();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingComplete();
                iv_errorNet.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * @return void
     * @Title: initBaseData
     * @Description: 初始化数据
     */
    private void initBaseData() {
        if (myActivityOpus != null && myActivityOpus.size() != 0) {
            // With a single entry there is nothing more to list, so the show-all link and its
            // divider are hidden.
            if (myActivityOpus.size() == 1) {
                v_splitLine1.setVisibility(View.GONE);
                tv_ranking_showAllProduct.setVisibility(View.GONE);
            }
            showProduct = myActivityOpus.get(0);
            // Share content comes from this first entry, so the share buttons always post about
            // showProduct.
            UmengShareHelper.setShareContent(showProduct, mController, showProduct.getLogo(), this);
            // Picasso resizes to 200x200 with centerCrop before the transform runs, so the
            // transform receives a 200x200 bitmap.
            Picasso.with(this)
                    .load(showProduct.getLogo())
                    .placeholder(R.drawable.home_topic_default_img)
                    .resize(200, 200)
                    .centerCrop()
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            int w = source.getWidth();
                            int h = source.getHeight();

                            // ARGB_8888 keeps an alpha channel, so the corners outside the rounded
                            // rectangle stay transparent.
                            Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setAntiAlias(true);
                            // The CLAMP shader paints the source pixels wherever the rounded
                            // rectangle is drawn, producing the rounded copy.
                            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                            paint.setShader(shader);
                            Canvas canvas = new Canvas(output);
                            RectF rectF = new RectF(0, 0, w, h);
                            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                            canvas.drawRoundRect(rectF, ScreenUtils.dip2px(5), ScreenUtils.dip2px(5), paint);

                            // Picasso requires the source to be recycled when a transform returns
                            // a different bitmap.
                            source.recycle();
                            return output;
                        }

                        @Override
                        public String key() {
                            // Picasso appends this key to its cache key, so rounded results are
                            // cached apart from plain ones.
                            return "roundrect";
                        }
                    })
                    .into(iv_ranking_cover);
            tv_ranking_my_title.setText(showProduct.getName());
            tv_ranking_my_campaign.setText("#" + showProduct.getActivityName() + "#");
            // Appending "" turns the rank into text, so setText's CharSequence overload is used
            // rather than an int resource-id lookup.
            tv_rank_myPosition.setText(showProduct.getRank() + "");
        }
    }

    /**
     * @return void
     * @Title: showShare
     * @Description: 显示分享框
     */
    private void showShare(View parent) {
        // The popup and its views are inflated anew on each call, and the fields are rebound to
        // the new views.
        View view = getLayoutInflater().inflate(R.layout.popup_share_window, null);
        shareByWechat = (ImageView) view.findViewById(R.id.ivsharewechat);
        shareByWechatCircle = (ImageView) view.findViewById(R.id.ivsharewechatcircle);
        shareByWeibo = (ImageView) view.findViewById(R.id.ivshareweibo);
        shareByQQ = (ImageView) view.findViewById(R.id.ivshareqq);
        shareByQzone = (ImageView) view.findViewById(R.id.ivshareqzone);
        layout_share_xiaowa = (LinearLayout) view.findViewById(R.id.layout_share_xiaowa);
        cancel = (TextView) view.findViewById(R.id.text_cancel_share);
        layout_share_xiaowa.setVisibility(View.INVISIBLE);

        // Each icon marks itself selected and then calls showShare(). chooseSharePlatform takes
        // the first selected icon in the order QQ, Qzone, WeChat, WeChat circle, Weibo. So after
        // tapping WeChat and then QQ in the same popup, QQ is used.
        shareByQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareByQQ.setSelected(true);
                showShare();
            }
        });

        shareByWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareByWechat.setSelected(true);
                showShare();
            }
        });
        shareByWechatCircle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareByWechatCircle.setSelected(true);
                showShare();
            }
        });

        shareByQzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareByQzone.setSelected(true);
                showShare();
            }
        });

        shareByWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareByWeibo.setSelected(true);
                // Unlike the others, Weibo closes the popup and shadow before posting. The other
                // icons rely on onStart in postShare to do it.
                sharePop.dismiss();
                rl_share_shadow.setVisibility(View.GONE);
                showShare();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePop.dismiss();
                rl_share_shadow.setVisibility(View.GONE);
            }
        });

        // Full width and content height, anchored to the bottom centre of the window that holds
        // parent.
        sharePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePop.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * 显示分享
     */
    public void showShare() {
        // Platforms are configured again on every share, just before choosing one.
        configPlatforms();
        chooseSharePlatform();
    }

    /**
     * @return void
     * @Title: chooseSharePlatform
     * @Description: 选择分享平台
     */
    private void chooseSharePlatform() {
        if (shareByQQ.isSelected()) {
            postShare(SHARE_MEDIA.QQ);
        } else if (shareByQzone.isSelected()) {
            postShare(SHARE_MEDIA.QZONE);
        } else if (shareByWechat.isSelected()) {
            postShare(SHARE_MEDIA.WEIXIN);
        } else if (shareByWechatCircle.isSelected()) {
            postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (shareByWeibo.isSelected()) {
            postShare(SHARE_MEDIA.SINA);
        }
    }

    private void postShare(SHARE_MEDIA platform) {
        mController.postShare(this, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                // Closes the popup once posting begins, whichever platform was chosen.
                sharePop.dismiss();
                rl_share_shadow.setVisibility(View.GONE);
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
                // Only an eCode of 200 logs the share and marks showProduct as shared. Both
                // ProductManager callbacks are empty, so the outcome is ignored.
                if (eCode == 200) {
                    DeviceHelper.logShare(RankingListActivity.this, platform);
                    ProductManager.setProductShared(showProduct.getId(), new ProductManager.OnGetSucceedListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }
            }
        });
    }

    /**
     * @return void
     * @Title: configPlatforms
     * @Description: 配置平台
     */
    private void configPlatforms() {
        // Sets the Sina SSO handler on the controller config.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        addQQQZonePlatform();
        addWXPlatform();
    }

    /**
     * 添加QQ和QQ空间平台支持
     */
    private void addQQQZonePlatform() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
        qqSsoHandler.addToSocialSDK();

        // 添加QQ空间支持
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();

    }

    /**
     * @return void
     * @Title: addWXPlatform
     * @Description: 微信相关平台设置
     */
    private void addWXPlatform() {
        String appId = "YOUR_WECHAT_APP_ID";
        String appSecret = "YOUR_WECHAT_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
        // showCompressToast(false) is set on both WeChat handlers.
        wxHandler.showCompressToast(false);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
        wxCircleHandler.showCompressToast(false);
        // setToCircle(true) makes this second handler the one for the WeChat circle
        // (SHARE_MEDIA.WEIXIN_CIRCLE).
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread. Only downloads whose id
     * matches the campaign's first template id are handled.
     */
    public void onEventMainThread(DownLoadInfoEvent info) {
        if (info.getId() == campaign.getTemplateIds().get(0).getId()) {
            // A progress of -1 ends with a failure toast, 101 moves on to photo picking, and any
            // other value is ignored.
            if (info.getProgress() == -1) {
                loadingComplete();
                Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
            } else if (info.getProgress() == 101) {
                loadingComplete();
                CampaignHelper.intoPickPhoto(campaign, this);
            }
        }
    }

    public void onEventMainThread(StepIntoUserInfoEvent event) {
        // Opens a detail page from the event, passing its url as both the first and the last
        // argument.
        StepIntoHelper.toDetail(RankingListActivity.this, event.getUrl(), event.getTitle(), event.getId(), event.getLogoUrl(), event.getUrl());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 将SSO授权结果交给对应的处理器
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop blanks the page, so each return to the foreground loads url again.
        if (this.url != null) {
            wv_content.loadUrl(url);
        }
    }

    @Override
    protected void onStop() {
        if (wv_content != null) {
            // Blanking the page on stop halts whatever the page was running while the activity is
            // hidden.
            wv_content.loadUrl("about:blank");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ImageUtils.bitmapDetach(iv_errorNet);
        if (wv_content != null) {
            wv_content.loadUrl("about:blank");
            // Child views are removed before destroy, and the field is nulled so the null checks
            // in onStop and onDestroy skip it afterwards.
            wv_content.removeAllViews();
            wv_content.destroy();
            wv_content = null;
        }
        // Matches the registration in setContentView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
