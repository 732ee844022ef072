/*
 * Hosts a two-page ViewPager (HomeFragment at SQUAREFRAGMENT and ActionMainFragment at
 * ACTIONFRAGMENT) with two text tabs whose colours follow the selected page. Tab clicks switch
 * pages, or post a ReturnTopEvent when that tab is already current. Selecting the action page
 * posts LoadActionEvent and hides the new-action dot. EventBus handlers show or hide that dot and
 * force a return to the square page. Registration lasts from onCreate to onDestroy, outside the
 * view's lifetime.
 */
package com.minenix.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.adapter.FragmentAdapter;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.CahngeToSquareEvent;
import com.minenix.eventbus.HasNewActionEvent;
import com.minenix.eventbus.HideNewActionDotEvent;
import com.minenix.eventbus.LoadActionEvent;
import com.minenix.eventbus.ReturnTopEvent;
import com.minenix.helper.StepIntoHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FindMainFragment extends BaseFragment {
    private ViewPager vp_content;
    private FragmentAdapter fragmentAdapter;
    private TextView tv_square,tv_action;
    private TextView []tv_pages;
    private List<Fragment>fragmentList;
    private LinearLayout ll_search;
    private ImageView iv_newActionDot;
    /**
     * These values are both ViewPager positions and indexes into tv_pages, so they must match the
     * order of fragmentList.
     */
    public static final int SQUAREFRAGMENT = 0;
    public static final int ACTIONFRAGMENT = 1;
    /**
     * Changed only in selectFragmentUI, which every page change passes through.
     */
    private int currentPosition;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_find_main, container,false);
        findView(view);
        // findView must run first because initTab stores the found views; addListener runs last,
        // so the initial selection does not pass through the page listener.
        initView();
        addListener();
        return view;
    }

    private void findView(View view){
        vp_content=(ViewPager)view.findViewById(R.id.vp_find_content);
        tv_square=(TextView)view.findViewById(R.id.tv_find_square);
        tv_action=(TextView)view.findViewById(R.id.tv_find_action);
        ll_search=(LinearLayout)view.findViewById(R.id.ll_find_search);
        iv_newActionDot=(ImageView)view.findViewById(R.id.iv_newAction_dot);
    }
    private void initView(){
        initViewPager();
        initTab();
        selectFragmnet(SQUAREFRAGMENT);
    }

    private void addListener(){
        tv_square.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab already shown does not switch pages but posts ReturnTopEvent(1),
                // which the handler below turns into 4.
                if(currentPosition==SQUAREFRAGMENT){
                    EventBus.getDefault().post(new ReturnTopEvent(1));
                }else {
                    selectFragmnet(SQUAREFRAGMENT);
                }
            }
        });
        tv_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentPosition==ACTIONFRAGMENT){
                    // Same value as the square case (ACTIONFRAGMENT is 1); the handler below turns
                    // it into 5 because the action page is current.
                    EventBus.getDefault().post(new ReturnTopEvent(ACTIONFRAGMENT));
                }else {
                    selectFragmnet(ACTIONFRAGMENT);
                }
            }
        });
        vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes reach the same UI update as tab clicks, keeping currentPosition and the
                // tab colours in step.
                selectFragmentUI(position);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toSearch(getActivity());
            }
        });
    }

    private void initViewPager(){
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new ActionMainFragment());
        // The child fragment manager makes both pages children of this fragment, so they share its
        // lifecycle.
        fragmentAdapter = new FragmentAdapter(getChildFragmentManager(),
                fragmentList);
        vp_content.setAdapter(fragmentAdapter);
    }
    private void initTab(){
        tv_pages=new TextView[2];
        tv_pages[0]=tv_square;
        tv_pages[1]=tv_action;
    }
    /**
     * Updates the UI directly as well, because the first call happens before the page listener
     * exists and setCurrentItem to the item already shown fires no onPageSelected.
     */
    private void selectFragmnet(int i){
        vp_content.setCurrentItem(i);
        selectFragmentUI(i);
    }

    private void selectFragmentUI(int position){
        // Showing the action page asks it to load through LoadActionEvent and clears the
        // new-action dot.
        if (position == ACTIONFRAGMENT) {
            EventBus.getDefault().post(new LoadActionEvent());
            hideNewActionDot();
        }
        currentPosition=position;
        // Resets both tabs to grey and then whitens the current one; any position other than 0 or
        // 1 would index past tv_pages.
        for(int i=0;i<tv_pages.length;i++){
            tv_pages[i].setTextColor(Color.parseColor("#7d7d7d"));
        }
        tv_pages[position].setTextColor(Color.WHITE);
    }
    private void hideNewActionDot() {
        iv_newActionDot.setVisibility(View.GONE);
    }
    /**
     * A position-1 event becomes 4 while the square page is current and 5 while the action page
     * is; the 4 and 5 events fail the check on return, so nothing loops.
     */
    public void onEventMainThread(ReturnTopEvent event) {
        if (event.getPosition() == ACTIONFRAGMENT) {
            switch (currentPosition) {
                case SQUAREFRAGMENT:
                    EventBus.getDefault().post(new ReturnTopEvent(4));
                    break;
                case ACTIONFRAGMENT:
                    EventBus.getDefault().post(new ReturnTopEvent(5));
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * The dot stays visible until the action page is selected or a HideNewActionDotEvent arrives.
     */
    public void onEventMainThread(HasNewActionEvent event) {
        iv_newActionDot.setVisibility(View.VISIBLE);
    }
    /**
     * Switches only when another page is current, so re-sending the event on the square page
     * changes nothing.
     */
    public void onEventMainThread(CahngeToSquareEvent event) {
        if(currentPosition!=SQUAREFRAGMENT){
            selectFragmnet(SQUAREFRAGMENT);
        }
    }
    public void onEventMainThread(HideNewActionDotEvent event) {
        hideNewActionDot();
    }
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
