/*
 * Hosts a user search screen with a text field, a clear control, a search button and a
 * UserListFragment placed in layout_fragment_user. Searches and clears do not go to the fragment
 * directly. They are posted on the default EventBus as SearchUserEvent and ClearUserListEvent for
 * whatever subscriber is registered. The soft keyboard is shown 800 ms after initView runs, and it
 * is hidden on search or on any touch the views leave to the activity. The field takes focus again
 * on every resume. initView needs findView to have run first, because it reads edit_search.
 */
package com.minenix.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minenix.R;
import com.minenix.base.TitleActivity;
import com.minenix.eventbus.ClearUserListEvent;
import com.minenix.eventbus.SearchUserEvent;
import com.minenix.fragment.UserListFragment;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc 类功能描述：搜索用户
 */
public class SearchUserActivity extends TitleActivity {

    /**
     * Set in initData and used only there to place the list fragment.
     */
    private FragmentManager fragmentManager;

    /**
     * 软键盘通知器
     */
    private InputMethodManager inputManager;
    private LinearLayout clear_search;
    private EditText edit_search;
    private TextView search;
    private LinearLayout backLayout;

    @Override
    protected void setContentView() {
        setView(R.layout.activity_search_user);
        setTitleVisible(false);
    }

    @Override
    protected void findView() {
        clear_search = (LinearLayout) findViewById(R.id.image_cancel_search);
        search = (TextView) findViewById(R.id.text_serarch_or_cancel);
        edit_search = (EditText) findViewById(R.id.edit_search);
        backLayout=(LinearLayout)findViewById(R.id.layout_back);
    }

    @Override
    protected void initView() {
        //获取系统软件盘，保存到此activity
        inputManager = (InputMethodManager) edit_search.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // 延迟800ms后显示软键盘
        final Timer timer = new Timer();
        // The Timer runs its task on its own background thread after the 800 ms delay. Cancelling
        // inside run ends that thread after the single show.
        timer.schedule(new TimerTask()
                       {
                           public void run()
                           {
                               // 显示软键盘
                               showSoftInput();
                               timer.cancel();
                           }

                       },
                800);
    }

    @Override
    protected void initData() {
        fragmentManager = getSupportFragmentManager();
        UserListFragment userListFragment = new UserListFragment();
        Bundle bundle = new Bundle();

        // The argument is set before the transaction is committed, so the fragment receives 2
        // under "type" when it is created.
        bundle.putInt("type", 2);
        userListFragment.setArguments(bundle);

        // replace() removes any fragment already in layout_fragment_user before adding this one.
        fragmentManager.beginTransaction().replace(R.id.layout_fragment_user, userListFragment).commit();
    }

    @Override
    protected void addListener() {
        //返回上一级
       backLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });


        //清除搜索内容
        clear_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is emptied and a ClearUserListEvent is posted, so any subscriber can
                // drop the results it currently shows.
                edit_search.setText("");
                ClearUserListEvent clearUserListEvent=new ClearUserListEvent();
                EventBus.getDefault().post(clearUserListEvent);
            }
        });
        //搜索
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed, so "  tom " is sent as "tom". An input
                // of only spaces becomes "" and raises the toast instead of a search.
                String content = edit_search.getText().toString().trim();

                //判断内容是否为空
                if(content==null || content.equals("")){
                    Toast.makeText(SearchUserActivity.this,"搜索内容不能为空",Toast.LENGTH_SHORT).show();
                }
                else {
                    // The keyboard is hidden before the event is posted.
                    hideSoftInput();
                    //发送搜索事件
                    SearchUserEvent searchUserEvent= new SearchUserEvent();
                    searchUserEvent.setContent(content);
                    EventBus.getDefault().post(searchUserEvent);

                }
            }
        });
    }

    // 隐藏软键盘
    public void hideSoftInput()
    {
        // edit_search's window token tells the input method which window's keyboard to close;
        // flags 0 request a plain hide.
        inputManager.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
    }

    // 显示软键盘
    private void showSoftInput()
    {
        // Flags 0 request an ordinary show aimed at edit_search, which onResume makes the focused
        // view.
        inputManager.showSoftInput(edit_search, 0);
    }

    /**
     * Activity.onTouchEvent only receives touches that no view consumed, so tapping empty space
     * dismisses the keyboard before the default handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //触屏事件自动隐藏键盘
        hideSoftInput();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is requested on every resume, so the delayed showSoftInput and any return to this
        // screen both target the search field.
        edit_search.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
