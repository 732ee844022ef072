/*
 * Shows attitude cards in a JazzyViewPager whose page height is fitted to the screen, with the
 * data fetched through AttitudeManager. initView sizes and attaches the adapter, then initData
 * shows the host's loading dialog and starts the first request; the retry image and
 * RefreshAttitudeEvent run the same request again. Each successful response replaces the adapter's
 * list in place and, when the response's max id is above the stored one, saves it and posts
 * AttitudeChangeEvent. The host activity must be a BaseActivity, because the loading-dialog calls
 * cast the context to it.
 */
package com.minenix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.minenix.R;
import com.minenix.adapter.AttitudeAdapter;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.AttitudeChangeEvent;
import com.minenix.eventbus.RefreshAttitudeEvent;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.manager.AttitudeManager;
import com.minenix.model.Attitude;
import com.minenix.utils.common.ScreenUtils;
import com.minenix.widget.JazzyViewPager;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AttitudeFragment extends BaseFragment {

    private Context context;
    private AttitudeAdapter adapter;

    private ImageView iv_errorNet;
    private JazzyViewPager jvp_content;
    private List<Attitude> totalList;
    /**
     * Stays true until the first successful response; while it is true a failed request shows the
     * retry image, and after that failures change nothing on screen.
     */
    private boolean firstLoading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_attitude,container,false);
        findView(view);
        initView();
        initData();
        addListener();
        return view;
    }

    private void findView(View view) {
        jvp_content = (JazzyViewPager) view.findViewById(R.id.jazzy_pager);
        iv_errorNet = (ImageView) view.findViewById(R.id.iv_errorNet);
    }

    private void initView() {
        int standardWidth = AppCtx.getInstance().getScreenWidth() - ScreenUtils.dip2px(50);
        // Page height follows a 471:657 width-to-height ratio applied to the screen width less
        // 50dp. Example: on a 1080 by 1920 px screen where dip2px gives 150, 273 and 285,
        // standardWidth is 930, standardWholeHeight is 930*657/471 = 1297, and realBottom is
        // 1920-(1297+273) = 350, which is not below 285, so 1297 is used.
        int standardWholeHeight = standardWidth * 657/ 471;
        int otherHeight = ScreenUtils.dip2px(91);
        int realBottom = AppCtx.getInstance().getScreenHeight() - (standardWholeHeight + otherHeight);
        int standardBottom = ScreenUtils.dip2px(95);
        int realWholeHeight = AppCtx.getInstance().getScreenHeight() - standardBottom - otherHeight;
        // When the ratio height would leave less than 95dp at the bottom, the page instead gets
        // the screen height minus that 95dp and the 91dp of other views; with the numbers above
        // but a 1800 px screen, realBottom is 230, so 1800-285-273 = 1242 is used.
        if(realBottom < standardBottom) {
            adapter = new AttitudeAdapter(context, jvp_content, realWholeHeight);
        } else{
            adapter = new AttitudeAdapter(context,jvp_content, standardWholeHeight);
        }
        // totalList is the adapter's own list, so notifyAdapter changes the adapter's data by
        // clearing and refilling it.
        totalList = adapter.getList();
        jvp_content.setAdapter(adapter);
        Picasso.with(context).load(R.drawable.error_net).into(iv_errorNet);
        jvp_content.setTransitionEffect(JazzyViewPager.TransitionEffect.Accordion);
        jvp_content.setPageMargin(ScreenUtils.dip2px(30));
    }

    private void initData() {
        ((BaseActivity)context).showLoadingDialog();
        loadData();
    }

    private void addListener() {
        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    private void loadData() {
        AttitudeManager.getAttitudeList(new AttitudeManager.OnGetAttitudeListListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(firstLoading) {
                    iv_errorNet.setVisibility(View.VISIBLE);
                    ((BaseActivity)context).loadingComplete();
                }
            }

            @Override
            public void getAttitudeList(List<Attitude> list, String mMaxId) {
                iv_errorNet.setVisibility(View.GONE);
                firstLoading = false;
                notifyAdapter(list);
                ((BaseActivity)context).loadingComplete();
                Long maxId = SharedPreferencesHelper.getAttitudeMaxId();
                // mMaxId must parse as a long; because the stored max only grows,
                // AttitudeChangeEvent is posted once per newer id rather than on every refresh.
                if(Long.parseLong(mMaxId) > maxId) {
                    SharedPreferencesHelper.setAttitudeMaxId(mMaxId);
                    EventBus.getDefault().post(new AttitudeChangeEvent());
                }
            }
        });
    }

    private void notifyAdapter(List<Attitude> list) {
        totalList.clear();
        totalList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(RefreshAttitudeEvent event) {
        loadData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
