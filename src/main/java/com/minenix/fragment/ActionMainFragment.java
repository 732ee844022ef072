/*
 * Hosts a single child user-list fragment inside a container and shows or hides that container in
 * response to attender-count events from EventBus. onCreate registers with EventBus and onDestroy
 * unregisters, so both handlers are live for the fragment's whole lifetime, while onCreateView
 * builds the view and adds the child. currentPosition records which state the last attender event
 * chose, and the return-top handler reads it to decide which follow-up event to post.
 */
package com.minenix.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minenix.R;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.ReturnTopEvent;
import com.minenix.eventbus.UserAttenderNumEvent;

import de.greenrobot.event.EventBus;

public class ActionMainFragment extends BaseFragment {
    /**
     * Values stored in currentPosition; the field starts at 0, so USERLISTFRAGMENT applies until
     * the first UserAttenderNumEvent arrives.
     */
    private static final int USERLISTFRAGMENT = 0;
    private static final int USERACTIONFRAGMENT = 1;

    private LinearLayout ll_userListContainer;
    private int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_action_main, container, false);
        findView(view);
        initView();
        initData();
        addListener();
        return view;
    }

    private void findView(View view) {
        ll_userListContainer = (LinearLayout) view.findViewById(R.id.ll_action_main_userList_container);
    }

    private void initView() {

    }

    private void initData() {
        // The child fragment manager restores its children after recreation, so this tag lookup
        // keeps a second UserListFragment from being added to the same container.
        if (getChildFragmentManager().findFragmentByTag("UserListFragment") != null) {
            return;
        }
        UserListFragment userListFragment = new UserListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        userListFragment.setArguments(bundle);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.ll_action_main_userList_container, userListFragment, "UserListFragment");
        transaction.commit();
    }

    private void addListener() {

    }

    public void onEventMainThread(ReturnTopEvent event) {
        // Only position 5 is handled; it is re-posted as ReturnTopEvent 6 when the last count
        // event reported attenders, and as 8 otherwise.
        if (event.getPosition() == 5) {
            if (currentPosition == USERACTIONFRAGMENT) {
                EventBus.getDefault().post(new ReturnTopEvent(6));
            } else if (currentPosition == USERLISTFRAGMENT) {
                EventBus.getDefault().post(new ReturnTopEvent(8));
            }
        }
    }

    public void onEventMainThread(UserAttenderNumEvent event) {
        // Any positive total hides the user list and switches state, while zero or a negative
        // total shows it again; for example, a total of 3 sets GONE and USERACTIONFRAGMENT.
        if (event.getTotalAttenderNum() > 0) {
            ll_userListContainer.setVisibility(View.GONE);
            currentPosition = USERACTIONFRAGMENT;
        } else {
            ll_userListContainer.setVisibility(View.VISIBLE);
            currentPosition = USERLISTFRAGMENT;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
