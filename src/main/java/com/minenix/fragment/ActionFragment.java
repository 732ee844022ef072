/*
 * Shows a pull-to-refresh list of products fetched page by page from ProductListManager, above
 * which sits a header of up to three round user avatars drawn with Picasso. onCreateView wires the
 * views in the order findView, initView, initData, addListener, and initData fetches the first
 * page at once. Paging state lives in minId and oldMinId: a first-page load resets the cursor to
 * "-1", each success stores the cursor the server returns, and each failure restores the one used
 * before. The fragment registers with the default EventBus in onCreate and unregisters in
 * onDestroy, and its event handlers reload the list, scroll it to the top or fetch the avatar
 * list.
 */
package com.minenix.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.adapter.UserActionAdapter;
import com.minenix.base.BaseActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.AddAttendersSuccessEvent;
import com.minenix.eventbus.CancelAttendersSuccessEvent;
import com.minenix.eventbus.HideNewActionDotEvent;
import com.minenix.eventbus.LoadActionEvent;
import com.minenix.eventbus.ReturnTopEvent;
import com.minenix.eventbus.SendUserListEvent;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.ProductListManager;
import com.minenix.manager.UserManager;
import com.minenix.model.Product;
import com.minenix.model.User;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 说明：广场页面fragment
 * 作用：1、头部展示入驻用户头像列表
 * 2、列表展示所有产品
 */
public class ActionFragment extends BaseFragment {

    /**
     * Set from getActivity() in onCreate; the code casts it to BaseActivity to close the loading
     * dialog, so the host activity must be a BaseActivity.
     */
    private Context context;
    private TextView tv_doyen; //到达入驻用户列表的按钮
    private PullToRefreshRecyclerView ptrrv_content;
    private RecyclerView rv_content;
    private UserActionAdapter adapter;
    /**
     * Taken from adapter.getList() in initView; notifyAdapter edits this list in place and then
     * calls notifyDataSetChanged to redraw.
     */
    private List<Product> totalList;
    private RelativeLayout rl_userHeaderContainer;
    private ImageView iv_userHeader1;
    private ImageView iv_userHeader2;
    private ImageView iv_userHeader3;
    private LinearLayout ll_emptyContent;
    /**
     * Filled by initUserHeaderView in reverse order, so the first user in a list lands in
     * iv_userHeader3 and the third in iv_userHeader1.
     */
    private ImageView[] iv_userHeader;
    private ImageView iv_errorNet;

    /**
     * "-1" doubles as the first-page request value and, on a pull-up, as the sign that no further
     * page exists.
     */
    private String minId = "-1"; // 获取作品列表接口参数：minid
    /**
     * Copied from minId at the start of every loadData call so the error callback can roll the
     * cursor back.
     */
    private String oldMinId = "-1"; // 加载失败时，存储旧的minId
    /**
     * Page size sent with every product list request.
     */
    private int ps = 20; // 获取作品列表接口参数：ps
    /**
     * True until the first successful response; while true, a failed load shows iv_errorNet in
     * place of the list.
     */
    private boolean isFirstLoading = true;
    /**
     * Set to true by the follow and unfollow success handlers.
     */
    private boolean hasNewAttender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The isRegistered guard matters because greenrobot EventBus throws if the same subscriber
        // registers twice, which could happen if onCreate runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below run in a fixed order: initView and addListener use the views found by
        // findView, and initData starts a request whose callbacks touch ptrrv_content and
        // iv_errorNet.
        View view = inflater.inflate(R.layout.fragment_action, container, false);
        findView(view);
        initView();
        initData();
        addListener();
        return view;
    }

    private void findView(View view) {
        ptrrv_content = (PullToRefreshRecyclerView) view.findViewById(R.id.ptrrv_action_content);
        rl_userHeaderContainer = (RelativeLayout) view.findViewById(R.id.rl_action_moreUser);
        iv_userHeader1 = (ImageView) view.findViewById(R.id.iv_action_moreUser1);
        iv_userHeader2 = (ImageView) view.findViewById(R.id.iv_action_moreUser2);
        iv_userHeader3 = (ImageView) view.findViewById(R.id.iv_action_moreUser3);
        iv_errorNet = (ImageView) view.findViewById(R.id.iv_errorNet);
        tv_doyen = (TextView) view.findViewById(R.id.tv_toDoyen);
        ll_emptyContent = (LinearLayout) view.findViewById(R.id.ll_action_empty);
    }

    private void initView() {

        // Attaches the error image bitmap; onDestroy detaches it again through
        // ImageUtils.bitmapDetach.
        ImageUtils.bitmapAttach(context, iv_errorNet, R.drawable.error_net);

        adapter = new UserActionAdapter(context);
        totalList = adapter.getList();
        // The RecyclerView lives inside the pull-to-refresh wrapper, so the layout manager and
        // adapter are set on the inner view it returns.
        rv_content = ptrrv_content.getRefreshableView();
        rv_content.setLayoutManager(new LinearLayoutManager(context));
        rv_content.setAdapter(adapter);
        // BOTH enables pull-down and pull-up gestures; addListener maps them to loadData(true) and
        // loadData(false).
        ptrrv_content.setMode(PullToRefreshBase.Mode.BOTH);
        initUserHeaderView();
    }

    private void initData() {
        loadData(true);
    }

    private void addListener() {

        // Both the avatar header and tv_doyen open the same user recommendation screen.
        rl_userHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                StepIntoHelper.toUserRecommend(context);
            }
        });

        // Tapping the network error image retries the first page; the dialog shown here is closed
        // by loadingComplete in either loadData callback.
        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showLoadingDialog();
                loadData(true);
            }
        });

        ptrrv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-down restarts from the first page and replaces the list.
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-up requests the next page using the cursor kept in minId and appends it.
                loadData(false);
            }
        });

        tv_doyen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                StepIntoHelper.toUserRecommend(context);
            }
        });

    }

    private void initUserHeaderView() {
        iv_userHeader = new ImageView[3];
        iv_userHeader[0] = iv_userHeader3;
        iv_userHeader[1] = iv_userHeader2;
        iv_userHeader[2] = iv_userHeader1;
    }

    /**
     * 加载动态header图像
     */
    private void loadUserHeader(List<User> userList) {
        // Caps the count at three, the number of avatar views; with two users only indexes 0 and 1
        // are filled and the third view keeps its current visibility.
        int length = 3;
        if (userList.size() < 3) {
            length = userList.size();
        }


        for (int i = 0; i < length; i++) {
            iv_userHeader[i].setVisibility(View.VISIBLE);
            // Each avatar is loaded asynchronously; the Transformation below turns the bitmap into
            // a circle with a border before Picasso places it in the view.
            Picasso.with(context).
                    load(userList.get(i).getUserImage())
                    .transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            // Non-square images are first cut to a centered square; for a 200x300
                            // source, y = (300 - 200) / 2 = 50, so the 200x200 square from (0, 50)
                            // is kept.
                            int width = source.getWidth();
                            int height = source.getHeight();
                            int x = 0, y = 0;
                            if (width != height) {
                                if (width < height) {//高图切割，保留中心部分
                                    x = 0;
                                    y = (height - width) / 2;
                                } else {//宽图切割，保留中心部分
                                    x = (width - height) / 2;
                                    y = 0;
                                }
                                width = Math.min(width, height);
                                height = width;
                                Bitmap tempSource = Bitmap.createBitmap(source, x, y, width, height);
                                // The original is recycled once the cropped copy exists, and
                                // source then points at the copy, so the later recycle on the
                                // shader source frees the copy rather than the original a second
                                // time.
                                source.recycle();
                                source = tempSource;
                            }
                            // Output is a fresh ARGB_8888 bitmap so the corners outside the oval
                            // stay transparent.
                            final Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            final Paint paint = new Paint();
                            paint.setDither(true);
                            paint.setAntiAlias(true);
                            // CLAMP tiling is enough because the shader source has the same size
                            // as the output, so no tiling is visible.
                            final BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                            paint.setShader(shader);
                            final Canvas canvas = new Canvas(output);
                            RectF rect = new RectF(0.0f, 0.0f, width, height);
                            //2px宽的边框
                            RectF rect2 = new RectF(2.0f, 2.0f, width - 2, height - 2);
                            Paint paint2 = new Paint();
                            paint2.setColor(context.getResources().getColor(R.color.user_action_item_userheader_bounds));
                            paint2.setAntiAlias(true);
                            paint2.setStrokeWidth(2.0f);
                            //画边框
                            canvas.drawOval(rect, paint2);
                            canvas.drawOval(rect2, paint);
                            // Picasso expects a Transformation to recycle its input when it
                            // returns a different bitmap; here source is the last bitmap still
                            // held.
                            source.recycle();
                            return output;
                        }

                        @Override
                        public String key() {
                            // Picasso uses this key in its cache key, so every avatar shares the
                            // same "round" transformation identity.
                            return "round";
                        }
                    })
                    .resize(100, 100)
                    .placeholder(R.drawable.ic_laucher)
                    .error(R.drawable.ic_laucher)
                    .into(iv_userHeader[i]);
        }
    }

    private void loadData(final boolean isFirst) {
        // Saved before any change so a failed request can restore the cursor; a failed pull-down
        // would otherwise leave minId at "-1" and block further pull-ups.
        oldMinId = minId;
        if (isFirst) {
            // 隐藏广场提醒红点
            EventBus.getDefault().post(new HideNewActionDotEvent());
            // Resetting the cursor makes the request fetch the newest page, and the success path
            // then clears the list instead of appending.
            minId = "-1";
        } else if (minId.equals("-1")) {
            Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
            ((BaseActivity) context).loadingComplete();
            ptrrv_content.onRefreshComplete();
            return;
        }
        // The request result flows to notifyAdapter; both callbacks close the loading dialog and
        // the refresh spinner.
        ProductListManager.getActionProductList(minId, ps, new ProductListManager.OnGetProductListListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Rolls back to the cursor used before this call, so the next pull retries the
                // same page.
                minId = oldMinId;
                ((BaseActivity) context).loadingComplete();

                ptrrv_content.onRefreshComplete();
                // Only before any success does a failure replace the view with the error image;
                // later failures leave the loaded list on screen.
                if (isFirstLoading) {
                    iv_errorNet.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void getProductListResult(List<Product> list, String newMinId, String newMaxId) {
                // Stores the cursor for the next pull-up; if the server returns "-1", the next
                // pull-up stops with the no-more-data toast.
                minId = newMinId;
                if (isFirstLoading) {
                    iv_errorNet.setVisibility(View.GONE);
                }
                isFirstLoading = false;
                ((BaseActivity) context).loadingComplete();

                ptrrv_content.onRefreshComplete();
                // isFirst is captured by the callback, so a reply is applied as replace or append
                // according to the call that started it.
                notifyAdapter(list, isFirst);
            }
        });
    }

    private void notifyAdapter(List<Product> list, boolean isFirst) {
        // A first page clears the old items; the empty placeholder is shown only when that first
        // page comes back with no items.
        if (isFirst) {
            totalList.clear();
            if (list.size() == 0) {
                ll_emptyContent.setVisibility(View.VISIBLE);
            }
        }
        // Any page with items hides the placeholder; an empty next page leaves the placeholder and
        // list unchanged.
        if (list.size() != 0) {
            ll_emptyContent.setVisibility(View.GONE);
        }
        totalList.addAll(list);
        adapter.notifyDataSetChanged();

    }

    public void onEventMainThread(ReturnTopEvent event) {
        // Only position 6 scrolls this list to the top; any other position is ignored here.
        if (event.getPosition() == 6) {
            rv_content.scrollToPosition(0);
        }
    }

    public void onEventMainThread(SendUserListEvent event) {
        // Fetches a user list and passes it to loadUserHeader, which fills at most three avatars;
        // on error nothing changes and the header keeps its current images.
        UserManager.onGetUserListListener listener = new UserManager.onGetUserListListener() {
            @Override
            public void onGetUserList(List<User> list) {
                loadUserHeader(list);
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        UserManager.getUserList(
                1, 1, 3, null, "http://app.sample.example/api/user/recommend", listener
        );
    }

    /**
     * 业务：加载广场
     */
    public void onEventMainThread(LoadActionEvent event) {
        // LOADUSERLIST alone does not reload the products here; BOTH, the default of the
        // no-argument constructor, and LOADUSERACTION both do.
        if (event.getType() == LoadActionEvent.BOTH || event.getType() == LoadActionEvent.LOADUSERACTION) {
            // Reloads from the first page and jumps to the top so the refreshed items are seen
            // from the start.
            loadData(true);
            rv_content.scrollToPosition(0);
        }
    }


    /**
     * A follow success reloads the first page and scrolls to the top, so the list reflects the new
     * follow state.
     */
    public void onEventMainThread(AddAttendersSuccessEvent event) {
        loadData(true);
        rv_content.scrollToPosition(0);
        hasNewAttender = true;
    }

    /**
     * An unfollow success triggers the same first-page reload and scroll to the top as a follow
     * success.
     */
    public void onEventMainThread(CancelAttendersSuccessEvent event) {
        loadData(true);
        rv_content.scrollToPosition(0);
        hasNewAttender = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(hasNewAttender){
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the error image first, then unregisters so no later event reaches this fragment
        // after it is destroyed.
        ImageUtils.bitmapDetach(iv_errorNet);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


}
