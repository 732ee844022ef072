/*
 * Drives the signed-in user's profile tab: a pull-to-zoom list whose header shows the avatar,
 * background, counters and unread badges, and whose rows are the user's own products. Creating the
 * view finds the widgets, builds the round avatar transform and the spinner animation, then loads
 * the header from UserManager and the first product page from ProductListManager. Pulling the
 * header reloads both, and reaching the list end fetches the next page using the minId cursor from
 * the previous page. Avatar, background, list and overlay changes arrive as EventBus events on the
 * main thread, while a one-second timer and the rotateTimeOver and loadingComplete flags decide
 * when the refresh rotation is cleared.
 */
package com.minenix.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ecloud.pulltozoomview.PullToZoomBase;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.minenix.R;
import com.minenix.activity.MainActivity;
import com.minenix.activity.ProductActivity;
import com.minenix.adapter.UserOwnProductAdapter;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.ChangeProductLabelControl;
import com.minenix.eventbus.ClearUserLogoCacheEvent;
import com.minenix.eventbus.HideShadowEvent;
import com.minenix.eventbus.NotifyMyProfileChangeBgEvent;
import com.minenix.eventbus.NotifyMyProfileChangeUserLogoEvent;
import com.minenix.eventbus.NotifyMyProfileHeadChangeEvent;
import com.minenix.eventbus.NotifyMyProfileProductListChangeEvent;
import com.minenix.eventbus.ReturnTopEvent;
import com.minenix.eventbus.ShowMyProfileShadowEvent;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.helper.ZoomImageHelper;
import com.minenix.manager.LoginDataManager;
import com.minenix.manager.ProductListManager;
import com.minenix.manager.ProductManager;
import com.minenix.manager.UserManager;
import com.minenix.model.OwnUser;
import com.minenix.model.Product;
import com.minenix.model.UserInfoData;
import com.minenix.utils.common.ScreenUtils;
import com.minenix.utils.media.ImageUtils;
import com.minenix.utils.thirdparty.PicassoUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Fragment shown as a tab of MainActivity; initView and the event handlers cast the host to
 * MainActivity or BaseActivity, so hosting it elsewhere fails with a ClassCastException.
 */
public class MyProfileFragment extends BaseFragment {

    /**
     * Starts true, and initHead shows the network error image on a failed header load only while
     * this is true.
     */
    private boolean needShowErrorImg = true;

    private ImageView iv_bg;                    //背景图片
    private ImageView iv_userLogo;              //头像
    private TextView tv_nickName;               //昵称
    private TextView tv_id;                     //ID
    private ImageView iv_sex;                   //性别
    private PullToZoomListViewEx listView;
    /**
     * Host activity, set in onCreate and refreshed in onResume; used for Picasso, toasts and the
     * loading-dialog casts.
     */
    private Context context;
    /**
     * Built in initView with the host's mController; its list is the same object held in
     * totalList.
     */
    public UserOwnProductAdapter adapter;

    /**
     * Value of the "type" argument that hides the title bar, read in initData.
     */
    public static final int OTHERMYTYPE = 1;
    /**
     * Overlay toggled by the Show/Hide shadow events; tapping it dismisses the adapter's popup.
     */
    private LinearLayout ll_shadow;
    /**
     * Picasso transformation that crops to a centred square and draws it as a circle; built in
     * initData and reused for every avatar load.
     */
    private Transformation roundTransform;


    /**
     * 作品
     */
    private TextView tv_opusCount;               //作品数量
    private TextView tv_browerCount;            //浏览次数

    /**
     * 社交类（N是新增）
     */
    private TextView tv_fansCount;                //粉丝
    private LinearLayout ll_fans;
    private TextView tv_followCount;              //关注
    private LinearLayout ll_follow;               //关注
    private TextView tv_likeCount;                //喜欢
    private TextView tv_commentCount;             //评论
    private TextView tv_labelCount;               //点赞

    private TextView tv_newFans;
    private TextView tv_newLabel;
    private TextView tv_newLike;
    private TextView tv_newComment;
    private TextView tv_newTopic;
    private LinearLayout ll_like;                //喜欢点击进入
    private LinearLayout ll_comment;             //评论点击进入
    private LinearLayout ll_label;               //点赞点击进入
    /**
     * 我的工具
     */
    private TextView tv_collectCount;           //收藏数量
    private LinearLayout ll_collect;            //收藏

    private TextView tv_topicCount;             //消息数量
    private LinearLayout ll_topic;              //消息


    //下拉刷新
    private boolean isFirst = true;
    /**
     * True when no refresh rotation is within its first second; cleared by onPullZoomEnd and set
     * back by the timer task.
     */
    private boolean rotateTimeOver = true;
    /**
     * False while a pull-triggered product load is in flight; a new pull refresh starts only when
     * this and rotateTimeOver are both true.
     */
    private boolean loadingComplete = true;
    /**
     * Infinite one-second linear spin around the icon's centre, started on iv_refresh by
     * startRefreshAnimation.
     */
    private RotateAnimation animation;
    /**
     * Holds the pending one-second task so a new refresh or onDestroy can cancel it.
     */
    private Timer timer;
    /**
     * Created on the main thread with the fragment, so posts from the timer thread run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    private ImageView iv_refresh;

    /**
     * List returned by adapter.getList(); notifyAdapter clears and extends it, and the label event
     * edits its items.
     */
    private List<Product> totalList;

    private ImageView iv_errorNet;

    /**
     * Guards paging: set when a product request starts and cleared in both callbacks, so
     * onRefreshMore ignores pulls while a page is loading.
     */
    private boolean isLoading = false;
    /**
     * Paging cursor from the last response; "-1" is sent for a first-page request, and a stored
     * "-1" makes load-more stop without a request.
     */
    private String minId = "-1";

    private int type;   //是这个人自己查看自己的还是其他人发起的，就是0代表进入选项卡，1代表访问他人

    /**
     * Zero until getUserId reads the stored login data; used for the fans and follow screens and
     * to build the avatar and background image URLs.
     */
    private long userId;


    /**
     * 顶部栏
     */
    private ImageView iv_setting;             //设置图片
    private ImageView iv_message;             //消息图片
    private RelativeLayout rl_titleBar;


    private ImageView iv_newMessage;            //未查看的消息
    /**
     * Unread counts from the last header load, passed to the message screen when the message icon
     * is tapped.
     */
    private int newNoticeNum;
    private int newMyActiveNum;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // EventBus throws if the same subscriber is registered twice, so registration is skipped
        // when a recreated fragment is still registered; onDestroy unregisters.
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.fragment_myprofile, container, false);
        // Reset for each new view so the first successful header load draws the avatar into the
        // freshly inflated ImageView.
        isFirst = true;
        // Order matters: initView creates the adapter that initData reads, and initData builds
        // roundTransform and the animation before any callbacks or listeners use them.
        findView(contentView);
        initView();
        initData();
        addlistener();
        return contentView;
    }

    /**
     * Binds every widget field; all later methods assume these lookups succeeded for
     * fragment_myprofile.
     */
    private void findView(View contentView) {
        listView = (PullToZoomListViewEx) contentView.findViewById(R.id.listview);
        iv_userLogo = (ImageView) contentView.findViewById(R.id.iv_myprofile_userlogo);
        iv_setting = (ImageView) contentView.findViewById(R.id.iv_myprofile_setting);
        iv_message = (ImageView) contentView.findViewById(R.id.iv_myprofile_message);

        tv_nickName = (TextView) contentView.findViewById(R.id.tv_myprofile_nickName);
        tv_id = (TextView) contentView.findViewById(R.id.tv_myprofile_id);
        iv_sex = (ImageView) contentView.findViewById(R.id.iv_myprofile_sex);

        tv_opusCount = (TextView) contentView.findViewById(R.id.tv_myprofile_opusCount);
        tv_browerCount = (TextView) contentView.findViewById(R.id.tv_myprofile_browerCount);

        tv_fansCount = (TextView) contentView.findViewById(R.id.tv_myprofile_fansCount);
        tv_followCount = (TextView) contentView.findViewById(R.id.tv_myprofile_followCount);
        tv_likeCount = (TextView) contentView.findViewById(R.id.tv_myprofile_likeCount);
        tv_commentCount = (TextView) contentView.findViewById(R.id.tv_myprofile_commentCount);
        tv_labelCount = (TextView) contentView.findViewById(R.id.tv_myprofile_labelCount);

        tv_collectCount = (TextView) contentView.findViewById(R.id.tv_myprofile_collectCount);
        tv_topicCount = (TextView) contentView.findViewById(R.id.tv_myprofile_topicCount);

        tv_newFans = (TextView) contentView.findViewById(R.id.tv_myprofile_hasNewFans);
        tv_newLike = (TextView) contentView.findViewById(R.id.tv_myprofile_hasNewlike);
        tv_newComment = (TextView) contentView.findViewById(R.id.tv_myprofile_hasNewcomment);
        tv_newLabel = (TextView) contentView.findViewById(R.id.tv_myprofile_hasNewLabel);
        tv_newTopic = (TextView) contentView.findViewById(R.id.tv_myprofile_hasNewtopic);

        iv_bg = (ImageView) contentView.findViewById(R.id.iv_zoom);

        //点击事件
        ll_fans = (LinearLayout) contentView.findViewById(R.id.ll_myprofile_fans);
        ll_follow = (LinearLayout) contentView.findViewById(R.id.ll_myprofile_follow);
        ll_like = (LinearLayout) contentView.findViewById(R.id.ll_myprofile_like);
        ll_comment = (LinearLayout) contentView.findViewById(R.id.ll_myprofile_comment);
        ll_label = (LinearLayout) contentView.findViewById(R.id.ll_myprofile_label);
        ll_collect = (LinearLayout) contentView.findViewById(R.id.ll_myprofile_collect);
        ll_topic = (LinearLayout) contentView.findViewById(R.id.ll_myprofile_topic);

        iv_errorNet = (ImageView) contentView.findViewById(R.id.iv_errorNet);

        //刷新
        iv_refresh = (ImageView) contentView.findViewById(R.id.iv_myprofile_refresh);
        iv_newMessage = (ImageView) contentView.findViewById(R.id.iv_myprofile_hasNewMessage);

        rl_titleBar = (RelativeLayout) contentView.findViewById(R.id.titleBar_base);

        ll_shadow = (LinearLayout) contentView.findViewById(R.id.ll_shadow);
    }

    private void initView() {
        ImageUtils.bitmapAttach(context, iv_errorNet, R.drawable.error_net);  //加载网络异常图片
        // Default background, later replaced when the user uploads a new one.
        Picasso.with(context).load(R.drawable.myprofile_bg2).resize(200, 200).centerInside().into(iv_bg);
        adapter = new UserOwnProductAdapter(getActivity(), ((MainActivity) getActivity()).mController);
        listView.setAdapter(adapter);
        // Zoomable header is screen width by 280 dp, converted to pixels.
        AbsListView.LayoutParams headParams = new AbsListView.LayoutParams(AppCtx.getInstance().getScreenWidth(), ScreenUtils.dip2px(280));
        listView.setHeaderLayoutParams(headParams);
        listView.setParallax(false);
    }

    private void initData() {
        // Without arguments the type stays 0, so the title bar stays visible.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            if(type==OTHERMYTYPE){
                rl_titleBar.setVisibility(View.GONE);
            }
        }
        // Shares the adapter's list so loads can fill it and then call notifyDataSetChanged.
        totalList = adapter.getList();

        //圆圈，头像
        roundTransform = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                int width = source.getWidth();
                int height = source.getHeight();
                int x = 0;
                int y = 0;

                //非正方形时先裁出居中的正方形
                if (width != height) {
                    if (width < height) {
                        y = (height - width) / 2;
                    } else {
                        x = (width - height) / 2;
                    }
                    height = Math.min(width, height);
                    width = height;
                    Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, width, height);
                    // Picasso's Transformation contract requires recycling the input when a
                    // different bitmap is returned; the crop replaces the source, so the original
                    // is recycled here.
                    source.recycle();
                    source = squaredBitmap;
                }

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setDither(true);
                paint.setAntiAlias(true);
                // CLAMP stretches edge pixels, but since the oval fills exactly the square bitmap
                // no area outside the source is sampled.
                BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);

                RectF rectF = new RectF(0f, 0f, width, height);
                canvas.drawOval(rectF, paint);

                // The square (or original) source is recycled because the returned result is the
                // new circular bitmap.
                source.recycle();

                return bitmap;
            }

            @Override
            public String key() {
                // Picasso uses this key in its cache keys, so cached round and unround versions of
                // one URL stay apart.
                return "round";
            }
        };

        //刷新圈
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());

        // The user id is read before the header loads so later image URLs and navigation have it.
        getUserId();
        initHead();
        loadProductData(true);
    }

    private void addlistener() {
        ll_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.dismissPop();
            }
        });

        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toSetting(getActivity());
            }
        });

        ll_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toCollect(getActivity(), ProductActivity.MYCOLLECTPRODUCT);
            }
        });
        ll_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toTopicMessageDetail(context);
            }
        });
        ll_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toCommentMessage(getActivity());
            }
        });
        ll_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toLabelMessage(getActivity());
            }
        });
        ll_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toFans(getActivity(), userId, true);
            }
        });
        ll_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toFollow(getActivity(), userId, true);
            }
        });
        ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toLikeMessage(getActivity());
            }
        });

        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showLoadingDialog();
                loadData();
            }
        });

        listView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {
                // Makes the spinner icon visible while the header is being pulled; it is hidden
                // again by the load or timer paths.
                iv_refresh.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPullZoomEnd() {
                // A pull that ends while the last rotation is under one second old or its load is
                // still running is ignored, so refreshes never overlap.
                if (rotateTimeOver && loadingComplete) {
                    rotateTimeOver = false;
                    loadingComplete = false;
                    startRefreshAnimation();
                    loadData();
                }
            }
        });

        listView.setOnRefreshMoreListener(new PullToZoomListViewEx.OnRefreshMoreListener() {
            @Override
            public void onRefreshMore() {
                // Page requests are serialised by isLoading; a pull during a load only shows a
                // toast.
                if (isLoading) {
                    Toast.makeText(context, "正在加载中", Toast.LENGTH_SHORT).show();
                } else {
                    loadProductData(false);
                }
            }
        });

        iv_userLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toPersonal(getActivity());
            }
        });

        iv_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toSelectImage(getActivity(), MainActivity.CHANGEBGCODE);
            }
        });

        iv_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toMessage(getActivity(),newNoticeNum,newMyActiveNum);
            }
        });

    }

    /**
     * Full refresh: reloads the header and replaces the product list with the first page.
     */
    private void loadData() {
        initHead();
        loadProductData(true);
    }

    /**
     * Fetches the signed-in user's profile and fills the header; a null user leaves the header and
     * loading dialog unchanged.
     */
    private void initHead() {
        UserManager.getOwnUserInfo(new UserManager.OnGetOwnUserListener() {
            @Override
            public void onGetOwnUser(OwnUser user) {
                if (user != null) {
                    ((BaseActivity) context).loadingComplete();
                    iv_errorNet.setVisibility(View.GONE);
                    tv_id.setText("ID:" + user.getUserId());
                    tv_nickName.setText(user.getNickName());

                    tv_browerCount.setText(user.getOpusBrowseTimes()+"");
                    tv_opusCount.setText(""+user.getOpusNum()+"个WOW时刻");
                    // Gender 1 selects the girl icon; every other value falls back to the boy
                    // icon.
                    if (user.getGender() == 1) {
                        iv_sex.setImageResource(R.drawable.wo_girl_ic);
                    } else {
                        iv_sex.setImageResource(R.drawable.wo_boy_ic);
                    }
                    tv_commentCount.setText("" + user.getCommentTimes());
                    tv_labelCount.setText("" + user.getLabelTimes());
                    tv_likeCount.setText("" + user.getLikeTimes());

                    tv_fansCount.setText("" + user.getFollowerNum());
                    tv_followCount.setText("" + user.getAttenderNum());

                    tv_collectCount.setText("" + user.getOpusCollectNum());
                    tv_topicCount.setText("" + user.getActivityMessageNum2());

                    // The dot is hidden first and shown again only when unread notices plus
                    // messages exceed zero and the stored achieve-message setting is on.
                    iv_newMessage.setVisibility(View.GONE);
                    setNewCount(tv_newComment, user.getNewCommentTimes());
                    setNewCount(tv_newLabel, user.getNewLabelTimes());
                    setNewCount(tv_newTopic, user.getNewActivityMessageNum2());
                    setNewCount(tv_newFans, user.getNewFollowerNum());
                    setNewCount(tv_newLike, user.getNewLikeTimes());

                    // Example: 0 notices and 2 messages gives 2 > 0, so the dot appears if the
                    // setting allows it.
                    if (user.getNewNoticeTimes() + user.getUserNewMessageNum() > 0) {
                        if (SharedPreferencesHelper.getAchieveMessage()) {
                            iv_newMessage.setVisibility(View.VISIBLE);
                        }
                    }
                    newNoticeNum = user.getNewNoticeTimes();
                    newMyActiveNum =  user.getUserNewMessageNum();
                    SharedPreferencesHelper.setUserType(user.getType());
                    // The avatar is only loaded on the first successful header load of each view. Later avatar
                    // changes go through the logo events, which invalidate Picasso's cache for the
                    // URL first.
                    if (isFirst) {
                        Picasso.with(context).load(user.getUserImage()).
                                transform(roundTransform).resize(200, 200).
                                placeholder(R.drawable.ic_laucher).
                                error(R.drawable.ic_laucher).
                                centerInside().
                                into(iv_userLogo);
                        isFirst = false;
                    }
                }
            }
            @Override
            public void onErrorResponse(VolleyError e) {
                if (needShowErrorImg) {
                    iv_errorNet.setVisibility(View.VISIBLE);
                }
                ((BaseActivity) context).loadingComplete();
            }
        });
    }

    /**
     * The parameter isFirst is separate from the field of the same name: true requests the first
     * page and replaces the list, false appends the page after minId.
     */
    private void loadProductData(final boolean isFirst) {
        isLoading = true;
        if (!isFirst) {
            // A load-more after the server returned "-1" as the cursor shows a toast and returns,
            // resetting isLoading so later pulls are not blocked.
            if (minId.equals("-1")) {
                Toast.makeText(context, "以上是所有内容", Toast.LENGTH_SHORT).show();
                isLoading = false;
                return;
            }
        }

        ProductListManager.getMyProductList(isFirst ? "-1" : minId, new ProductListManager.OnGetMyProductListListener() {
            @Override
            public void onGetMyProductList(List<Product> list, String tempMinId) {

                isLoading = false;
                loadingComplete = true;
                // The rotation is cleared here only if its one second has passed; otherwise the
                // timer task clears it once it sees loadingComplete.
                if (rotateTimeOver) {
                    iv_refresh.clearAnimation();
                }
                // Example: a first page returning "120" makes the next load-more request "120";
                // when a page returns "-1", further load-more pulls stop.
                minId = tempMinId;
                notifyAdapter(isFirst, list);
            }
            @Override
            public void onErrorResponse(VolleyError e) {

                isLoading = false;
                loadingComplete = true;
                if (rotateTimeOver) {
                    iv_refresh.clearAnimation();
                    iv_refresh.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Reads the stored login data only while userId is 0, so a value already set is kept; onResume
     * calls this again.
     */
    private void getUserId() {
        if (userId == 0) {
            UserInfoData data = SharedPreferencesHelper.getLoginSucceedData();
            userId = data.getUserId();
        }
    }

    /**
     * Badge rule: 0 hides the badge, 1 to 99 shows the number, and larger counts show "99+" (e.g.
     * 150 shows "99+"); a null view is skipped.
     */
    private void setNewCount(TextView tv, int count) {
        if (tv != null) {
            if (count == 0) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                if (count <= 99) {
                    tv.setText(count + "");
                } else {
                    tv.setText("99+");
                }
            }
        }
    }

    private void notifyAdapter(boolean isFirst, List<Product> list) {
        // A first-page result replaces the whole list and hides the refresh icon; a later page is
        // appended to what is already shown.
        if (isFirst) {
            totalList.clear();
            iv_refresh.setVisibility(View.INVISIBLE);
        }
        totalList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only one timer task is pending at a time: any earlier one is cancelled before the new
     * one-second task is scheduled.
     */
    private void startRefreshAnimation() {
        iv_refresh.startAnimation(animation);
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the flag and view changes are
                // posted through the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the minimum rotation time as done; if the load already finished,
                        // its callback skipped clearing, so the rotation is cleared here.
                        rotateTimeOver = true;
                        if (loadingComplete) {
                            iv_refresh.clearAnimation();
                            iv_refresh.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * EventBus 2 delivers onEventMainThread methods on the main thread, so these handlers may
     * touch views directly.
     */
    public void onEventMainThread(NotifyMyProfileHeadChangeEvent event) {
        initHead();
    }

    public void onEventMainThread(NotifyMyProfileProductListChangeEvent event) {
        loadData();
    }

    public void onEventMainThread(NotifyMyProfileChangeBgEvent event) {
        ((MainActivity) context).showLoadingDialog();
        // The picked image is first compressed into a fixed temp file, which is deleted once the
        // upload succeeds.
        final String tempFilePath = FilePathHelper.getSDcard(getActivity()) + "/cache/pickuserbg";
        ZoomImageHelper.zoomImg(event.getBgPath(), tempFilePath, 60);
        UserManager.uploadUserBg(new File(tempFilePath), new ProductManager.OnGetSucceedListener() {
            @Override
            public void onSuccess() {
                ((MainActivity) context).loadingComplete();
                if (new File(tempFilePath).exists()) {
                    new File(tempFilePath).delete();
                }
                // The background URL is built from the user id; its Picasso memory entry is
                // invalidated and the cache directory deleted so the reload fetches the new image
                // instead of a cached one.
                Picasso.with(context).invalidate(Uri.parse(AppCtx.getInstance().getLogoPrifix() + userId + "bg.png@640w_528h.jpg"));

                PicassoUtils.deleteDirectoryTree(AppCtx.getInstance().getCacheDir());
                Picasso.with(context).load(AppCtx.getInstance().getLogoPrifix() + userId + "bg.png@640w_528h.jpg").resize(200, 200).
                        centerInside().error(R.drawable.myprofile_bg2).into(iv_bg);
            }

            @Override
            public void onFailed() {
                Toast.makeText(context, "对不起，更换背景失败，请稍后重试", Toast.LENGTH_SHORT).show();
                ((MainActivity) context).loadingComplete();
            }
        });
    }

    public void onEventMainThread(NotifyMyProfileChangeUserLogoEvent event) {

        ((MainActivity) context).showLoadingDialog();
        // Same flow as the background change, with a separate temp file for the avatar.
        final String tempFilePath = FilePathHelper.getSDcard(getActivity()) + "/cache/userlogo";
        ZoomImageHelper.zoomImg(event.getLogoPath(), tempFilePath, 80);
        LoginDataManager.getInstance().modifyUserData("logo", new File(tempFilePath), null,


                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ((MainActivity) context).loadingComplete();
                        if (new File(tempFilePath).exists()) {
                            new File(tempFilePath).delete();
                        }
                        // A successful HTTP response can still carry a failure flag; in that case
                        // the server's error message is shown and the avatar is not reloaded.
                        if (LoginDataManager.getInstance().reponseData.isSucess()) {
                            // Invalidating first makes Picasso drop its memory copy of this URL so
                            // the newly uploaded avatar is fetched.
                            Picasso.with(context).invalidate(Uri.parse(AppCtx.getInstance().getLogoPrifix() + userId + ".png@160w_160h.jpg"));
                            Picasso.with(context).load(AppCtx.getInstance().getLogoPrifix() + userId + ".png@160w_160h.jpg").
                                    transform(roundTransform).resize(200, 200).placeholder(R.drawable.ic_laucher).
                                    error(R.drawable.ic_laucher).centerInside().into(iv_userLogo);
                        } else {
                            Toast.makeText(context, LoginDataManager.getInstance().reponseData.errorVo.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((MainActivity) context).loadingComplete();
                Toast.makeText(context, "当前网络不给力喔，稍后重试或检查网络吧", Toast.LENGTH_SHORT).show();
            }
        }
        );
    }

    public void onEventMainThread(ClearUserLogoCacheEvent event) {
        // Reloads the avatar after dropping Picasso's cached copy for this user's URL.
        Picasso.with(context).invalidate(Uri.parse(AppCtx.getInstance().getLogoPrifix() + userId + ".png@160w_160h.jpg"));
        Picasso.with(context).load(AppCtx.getInstance().getLogoPrifix() + userId + ".png@160w_160h.jpg").
                transform(roundTransform).resize(200, 200).placeholder(R.drawable.ic_laucher).error(R.drawable.ic_laucher).
                centerInside().into(iv_userLogo);
    }

    public void onEventMainThread(ReturnTopEvent event) {
        // Only position 3 scrolls this list back to the top; other positions are ignored.
        if (event.getPosition() == 3) {
            listView.scrollToPosition(0);
        }
    }

    public void onEventMainThread(ChangeProductLabelControl event) {
        for (int i = 0; i < totalList.size(); i++) {
            // Each product whose id matches gets the new label control; an id with no match leaves
            // the list unchanged.
            if (event.getProductId() == totalList.get(i).getId()) {
                totalList.get(i).setLabelControl(event.getLabelControl());
            }
        }
    }

    public void onEventMainThread(ShowMyProfileShadowEvent event){
        ll_shadow.setVisibility(View.VISIBLE);
    }
    public void onEventMainThread(HideShadowEvent event){
        ll_shadow.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity can change while the fragment is kept, so context is refreshed and the
        // user id retried here.
        context = getActivity();
        getUserId();
    }

    @Override
    public void onDestroyView() {
        // Releases the error bitmap attached in initView before the view hierarchy is torn down.
        ImageUtils.bitmapDetach(iv_errorNet);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending rotation task; unregistering stops events reaching a destroyed
        // fragment.
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
