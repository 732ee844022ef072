/*
 * Shows another user's profile: a zoomable header with avatar, counts and follow state, above a
 * paged list of that user's products. initData reads the "userId" extra, builds the circular
 * avatar transform and the refresh spinner, then requests the profile and the first product page;
 * the list listeners then either page forward or reload from the start. Pull-to-refresh is gated
 * by two volatile flags, rotateTimeOver and loadingComplete, shared between network callbacks on
 * the UI thread and a Timer thread, so the spinner turns for at least one second and stops only
 * once both the timer and the load are done. Follow and unfollow swap the buttons at once and swap
 * them back if the request fails.
 */
package com.minenix.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ecloud.pulltozoomview.PullToZoomBase;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.minenix.R;
import com.minenix.adapter.UserOwnProductAdapter;
import com.minenix.app.AppCtx;
import com.minenix.base.TitleActivity;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.ProductListManager;
import com.minenix.manager.ProductManager;
import com.minenix.manager.UserManager;
import com.minenix.model.Product;
import com.minenix.model.User;
import com.minenix.utils.common.ScreenUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserInfoActivity extends TitleActivity {
    private long userId;

    private PullToZoomListViewEx ptzlv_refresh;
    private ImageView iv_errorNet;
    private ImageView iv_userHead;
    private TextView tv_id;
    private TextView tv_userName;
    private TextView tv_viewCount;
    private LinearLayout ll_followCount;
    private LinearLayout ll_fansCount;
    private TextView tv_followCount;
    private TextView tv_fansCount;
    private ImageView iv_sex;
    private ImageView iv_headerBg;
    private TextView tv_yiguanzhu;
    private TextView tv_guanzhu;
    private ImageView iv_refresh;
    private ImageView iv_back;
    private TextView tv_opusCount;

    private User user;
    private UserOwnProductAdapter adapter;
    /**
     * Paging cursor sent with each product request; "-1" asks for the first page, and after a load
     * it holds the minId the server returned, so a "-1" there afterwards means no further page is
     * fetched.
     */
    private String productMinId = "-1";
    /**
     * Cursor value from before the current request, restored when that request fails so the next
     * page-more retries the same page.
     */
    private String productOldMinId;
    private Transformation circleTransform;
    /**
     * The same list object the adapter shows, taken from adapter.getList(), so notifyAdapter edits
     * it in place and only has to call notifyDataSetChanged.
     */
    private List<Product> totalList;
    private RotateAnimation animation;
    /**
     * Written by the Timer thread and read on the UI thread, hence volatile; true when no
     * one-second minimum spin is running.
     */
    private volatile boolean rotateTimeOver = true;
    /**
     * True when no refresh load is in flight; cleared by onPullZoomEnd and set again by either
     * product callback.
     */
    private volatile boolean loadingComplete = true;
    /**
     * Created on the UI thread, so runnables posted to it from the Timer thread touch views on
     * that thread.
     */
    private Handler handler = new Handler();
    private Timer timer;


    @Override
    protected void setContentView() {
        setView(R.layout.activity_userinfo);
    }

    @Override
    protected void findView() {
        ptzlv_refresh = (PullToZoomListViewEx) findViewById(R.id.ptzlv_userinfo_content);
        iv_errorNet = (ImageView) findViewById(R.id.iv_errorNet);
        iv_userHead = (ImageView) findViewById(R.id.iv_userinfo_userlogo);
        tv_id = (TextView) findViewById(R.id.tv_userinfo_id);
        tv_userName = (TextView) findViewById(R.id.tv_userinfo_nickName);
        tv_viewCount = (TextView) findViewById(R.id.tv_userinfo_browerCount);
        ll_followCount = (LinearLayout) findViewById(R.id.ll_userinfo_follow);
        ll_fansCount = (LinearLayout) findViewById(R.id.ll_userinfo_fans);
        tv_followCount = (TextView) findViewById(R.id.tv_userinfo_followCount);
        tv_fansCount = (TextView) findViewById(R.id.tv_userinfo_fansCount);
        iv_sex = (ImageView) findViewById(R.id.iv_userinfo_sex);
        iv_headerBg = (ImageView) findViewById(R.id.iv_zoom);
        tv_yiguanzhu = (TextView) findViewById(R.id.tv_userinfo_yiguanzhu);
        tv_guanzhu = (TextView) findViewById(R.id.tv_userinfo_guanzhu);
        iv_refresh = (ImageView) findViewById(R.id.iv_userinfo_refresh);
        iv_back = (ImageView) findViewById(R.id.iv_userinfo_back);
        tv_opusCount = (TextView) findViewById(R.id.tv_userinfo_opusCount);
    }

    @Override
    protected void initView() {
        Picasso.with(this).load(R.drawable.error_net).into(iv_errorNet);
        setTitleVisible(false);
        // 设置头部拉伸的图片
        Picasso.with(this).load(R.drawable.myprofile_bg2).resize(200, 200).centerInside().into(iv_headerBg);
        ptzlv_refresh.setAdapter(adapter);
        // Fixes the zoom header at full screen width and 320dp tall, converted to pixels for the
        // current density.
        AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(
                AppCtx.getInstance().getScreenWidth(), ScreenUtils.dip2px(320.0F));
        ptzlv_refresh.setHeaderLayoutParams(headerLayoutParams);
        ptzlv_refresh.setParallax(false);
    }

    @Override
    protected void initData() {
        // getExtras() returns null when the intent carries no extras, so this activity must be
        // started with a "userId" long.
        userId = getIntent().getExtras().getLong("userId");

        circleTransform = new Transformation() {

            @Override
            public Bitmap transform(Bitmap source) {
                // Crops a centred square of side min(width, height), then draws it through an oval
                // so the corners become transparent; e.g. a 300x200 source gives length 200, x =
                // (300 - 200) / 2 = 50, y = 0.
                int size = Math.min(source.getWidth(), source.getHeight());

                int x = (source.getWidth() - size) / 2;
                int y = (source.getHeight() - size) / 2;
                if (source.getWidth() != source.getHeight()) {
                    // 如果不是正方形，做处理
                    int length = 0;
                    if (source.getWidth() < source.getHeight()) {
                        length = source.getWidth();
                        x = 0;
                        y = (source.getHeight() - source.getWidth()) / 2;

                    } else {
                        length = source.getHeight();
                        y = 0;
                        x = (source.getWidth() - source.getHeight()) / 2;

                    }


                    Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y,
                            length, length);
                    // The original is recycled once the square copy exists; source then refers to
                    // the copy, which is itself recycled after drawing.
                    source.recycle();
                    source = squaredBitmap;


                }

                // ARGB_8888 keeps an alpha channel, so pixels outside the oval stay transparent.
                Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setDither(true);
                paint.setAntiAlias(true);
                BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);

                Canvas canvas = new Canvas(output);
                RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
                canvas.drawOval(rect, paint);
                source.recycle();
                return output;
            }

            @Override
            public String key() {
                // Picasso includes this key in its cache key, so transformed and untransformed
                // results of the same image are cached apart.
                return "round";
            }
        };

        // One full turn per second around the view centre, repeating until clearAnimation; the
        // linear interpolator keeps the speed even.
        animation = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);

        animation.setInterpolator(new LinearInterpolator());

        loadHeadData();
        initProductData();
    }

    @Override
    protected void addListener() {
        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after a profile error: reloads the header and the first product page, then
                // hides the error image.
                loadHeadData();
                loadProductData(true);
                iv_errorNet.setVisibility(View.GONE);
            }
        });


        //添加下拉刷新的监听
        ptzlv_refresh.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {
            @Override
            public void onPullZooming(int newScrollValue) {
                iv_refresh.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPullZoomEnd() {
                // A new refresh starts only when the previous spinner time and load are both over;
                // otherwise the pull is ignored, so reloads cannot overlap.
                if (rotateTimeOver && loadingComplete) {
                    rotateTimeOver = false;
                    loadingComplete = false;
                    startRefreshAnimation();
                    loadProductData(true);
                }

            }
        });

        ptzlv_refresh.setOnRefreshMoreListener(new PullToZoomListViewEx.OnRefreshMoreListener() {
            @Override
            public void onRefreshMore() {
                // Next page; loadProductData itself stops with a toast when no page is left.
                loadProductData(false);
            }
        });

        tv_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons swap at once, before the request returns; addAttender's onFailed
                // swaps them back.
                addAttender();
                tv_guanzhu.setVisibility(View.INVISIBLE);
                tv_yiguanzhu.setVisibility(View.VISIBLE);
            }
        });

        tv_yiguanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAttender();
                tv_yiguanzhu.setVisibility(View.INVISIBLE);
                tv_guanzhu.setVisibility(View.VISIBLE);
            }
        });

        ll_followCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toFollow(UserInfoActivity.this, userId, false);
            }
        });

        ll_fansCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toFans(UserInfoActivity.this, userId, false);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initProductData() {
        // Creates the adapter and binds it before the first load; totalList must be set here
        // because notifyAdapter writes into it.
        adapter = new UserOwnProductAdapter(this);
        ptzlv_refresh.setAdapter(adapter);
        totalList = adapter.getList();
        loadProductData(true);
    }

    private void loadHeadData() {
        // The loading dialog is closed by the inherited loadingComplete() in both callbacks; that
        // call is separate from the private loadingComplete field, which it cannot change.
        showLoadingDialog();
        UserManager.getOtherUserInfo(userId, new UserManager.OnGetUserListener() {
            @Override
            public void onGetUser(User user) {
                // Kept for the follow callbacks, which update its attender flag and follower
                // count.
                UserInfoActivity.this.user = user;
                loadingComplete();

                tv_id.setText("ID:" + user.getUserId());
                tv_userName.setText(user.getNickName());
                tv_viewCount.setText("" + user.getOpusBrowseTimes());
                tv_opusCount.setText(user.getOpusNum() + "个WOW时刻");
                // Only gender 1 swaps the icon; any other value keeps the layout's default image.
                if (user.getGender() == 1) {
                    iv_sex.setImageResource(R.drawable.wo_girl_ic);
                }

                tv_fansCount.setText("" + user.getFollowerNum());
                tv_followCount.setText("" + user.getAttenderNum());

                // Avatar is scaled to fit within 200x200 and cropped round; the launcher icon
                // shows while loading and when loading fails.
                Picasso.with(UserInfoActivity.this).load(user.getUserImage()).transform(circleTransform).resize(200, 200)
                        .placeholder(R.drawable.ic_laucher).error(R.drawable.ic_laucher)
                        .centerInside().into(iv_userHead);

                // isAttender 1 shows the followed state; any other value shows the follow button.
                if (user.getIsAttender() == 1) {
                    tv_yiguanzhu.setVisibility(View.VISIBLE);
                    tv_guanzhu.setVisibility(View.INVISIBLE);
                } else {
                    tv_guanzhu.setVisibility(View.VISIBLE);
                    tv_yiguanzhu.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingComplete();
                iv_errorNet.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadProductData(final boolean isFirst) {
        // Saved before any change so onErrorResponse can roll back. A first load resets the cursor
        // to "-1"; a page-more with a cursor of "-1" sends nothing. E.g. first load sends "-1" and
        // gets "57"; page-more sends "57"; if that reply's minId is "-1", the next page-more only
        // shows the toast.
        productOldMinId = productMinId;
        if (isFirst) {
            productOldMinId = productMinId;
            productMinId = "-1";
        } else if ("-1".equals(productMinId)) {
            Toast.makeText(this, "以上是全部数据", Toast.LENGTH_SHORT).show();
            return;
        }
        ProductListManager.getUserProducts(productMinId, userId, new ProductListManager.OnGetMyProductListListener() {
            @Override
            public void onGetMyProductList(List<Product> list, String minId) {
                // Marks the load done; the spinner is stopped here only if its one-second minimum
                // already passed, otherwise the timer task stops it.
                loadingComplete = true;
                if (rotateTimeOver) {
                    iv_refresh.clearAnimation();
                    iv_refresh.setVisibility(View.INVISIBLE);
                }

                // The reply's minId becomes the cursor for the next page-more.
                productMinId = minId;
                UserInfoActivity.this.notifyAdapter(isFirst, list);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Restores the cursor, so a failed reload or page-more leaves paging where it was;
                // the shown list is not touched.
                productMinId = productOldMinId;
                loadingComplete = true;
                if (rotateTimeOver) {
                    iv_refresh.clearAnimation();
                    iv_refresh.setVisibility(View.INVISIBLE);
                }

            }
        });

    }

    private void notifyAdapter(boolean isFirst, List<Product> list) {
        // A first load replaces the list contents, a later page appends to them.
        if (isFirst) {
            totalList.clear();
        }
        totalList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void addAttender() {
        UserManager.addAttender("" + userId, 1, "", new ProductManager.OnGetSucceedListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(UserInfoActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                // Keeps the cached user in step with the button state without refetching the
                // profile.
                user.setIsAttender(1);
                int num = user.getFollowerNum() + 1;
                user.setFollowerNum(num);
                tv_fansCount.setText("" + num);
            }

            @Override
            public void onFailed() {
                Toast.makeText(UserInfoActivity.this, "关注失败，请稍后再试", Toast.LENGTH_SHORT).show();
                // Undoes the button swap made in the click listener.
                tv_guanzhu.setVisibility(View.VISIBLE);
                tv_yiguanzhu.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void cancelAttender() {
        // Mirror of addAttender: decrements the follower count on success and restores the
        // followed state on failure.
        UserManager.cancelAttender(userId, new ProductManager.OnGetSucceedListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(UserInfoActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                user.setIsAttender(0);
                int num = user.getFollowerNum() - 1;
                user.setFollowerNum(num);
                tv_fansCount.setText("" + num);
            }

            @Override
            public void onFailed() {
                Toast.makeText(UserInfoActivity.this, "取消失败，请稍后再试", Toast.LENGTH_SHORT).show();
                tv_yiguanzhu.setVisibility(View.VISIBLE);
                tv_guanzhu.setVisibility(View.INVISIBLE);

            }
        });
    }

    /**
     * 启动刷新Header旋转动画
     * 这样就不会让Header的刷新动画在加载完成之前结束
     */
    private void startRefreshAnimation() {
        iv_refresh.startAnimation(animation);
        // Any earlier timer is cancelled so only the latest refresh's one-second task can set
        // rotateTimeOver.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread one second after start and marks the minimum spin time
                // over; if the load already finished, the product callback left the spinner
                // running, so it is stopped here through the handler on the UI thread.
                rotateTimeOver = true;
                if (loadingComplete) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            iv_refresh.clearAnimation();
                            iv_refresh.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending timer so its task does not post to the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }


}
