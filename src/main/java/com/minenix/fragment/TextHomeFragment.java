/*
 * Lets the user edit a text of at most 60 characters while tabs of text templates load beside it.
 * onCreate registers with EventBus, then onCreateView inflates the layout, asks AppCtx for the
 * sort list, fills the editor from the "content" argument and wires the listeners. A non-null list
 * arriving in getSortList builds the pager, one TextChooseFragment per Sort; a null list shows the
 * error image, and tapping it asks again. A GetDiyTextEvent on the bus replaces the editor text,
 * and confirming posts a GetTextEvent and returns through DiyActivity.back().
 */
package com.minenix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minenix.R;
import com.minenix.activity.DiyActivity;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.GetDiyTextEvent;
import com.minenix.eventbus.GetTextEvent;
import com.minenix.model.Sort;
import com.minenix.utils.common.ClickUtils;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 文字模版选择界面
 */
public class TextHomeFragment extends BaseFragment implements AppCtx.OnGetSortListListener {
    /**
     * Host activity taken in onCreate; the back and confirm handlers cast it to DiyActivity, so
     * this fragment must be hosted there.
     */
    private Context context;
    private EditText editContent;
    private TextView number;
    private LinearLayout back;
    private TextView ensure;
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    private MyPagerAdapter adapter;
    /**
     * Sorts from the latest getSortList call, null until one arrives; init and the adapter read it
     * for page count, titles and types.
     */
    private List<Sort> tabTypes;
    private View view;
    /**
     * Starts as the "content" argument and is overwritten with the editor text when confirming.
     */
    private String content;
    private ImageView iv_errorNet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Registers only when not already registered, so a repeated onCreate on the same instance
        // does not subscribe twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = LayoutInflater.from(context).inflate(R.layout.activity_text_choose, container, false);
        initView(view);
        // initData fills the editor before addListener attaches the TextWatcher, so the initial
        // text does not trigger the over-limit toast.
        initData();
        addListener();
        return view;
    }

    protected void initView(View view) {

        iv_errorNet = (ImageView) view.findViewById(R.id.iv_errorNet);
        ImageUtils.bitmapAttach(context, iv_errorNet, R.drawable.error_net);
        editContent = (EditText) view.findViewById(R.id.edit_template_text);
        number = (TextView) view.findViewById(R.id.text_length_num);
        back = (LinearLayout) view.findViewById(R.id.ll_saveFragment_back);
        ensure = (TextView) view.findViewById(R.id.text_ensure);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (ViewPager) view.findViewById(R.id.pager);

    }

    private void init() {

        // The adapter uses the child fragment manager, so the template pages are owned by this
        // fragment rather than the activity.
        adapter = new MyPagerAdapter(this);

        pager.setAdapter(adapter);

        // Converts 4dp to pixels for the current screen, e.g. 8 px at a density of 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // The offscreen limit equals the tab count, so every category page stays alive once
        // created instead of being destroyed when swiped away.
        pager.setOffscreenPageLimit(tabTypes.size());
        // The strip is bound only after the pager has its adapter, so it can read the count and
        // titles from it.
        tabs.setViewPager(pager);
    }

    protected void initData() {

        // The answer comes back through getSortList, which either builds the pager or shows the
        // error image.
        AppCtx.getInstance().getContentSort(this);
        // The "content" argument is required, because the next line trims it without a null check.
        content = getArguments().getString("content");
        editContent.setText(content.trim());
        // The counter shows the length of the trimmed text, e.g. "  hi " displays 2.
        number.setText(editContent.getText().length() + "");
    }

    protected void addListener() {
        editContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs on every edit: above 60 characters each further change shows the toast and
                // the counter turns red; at 60 or fewer it returns to the normal colour.
                number.setText(s.toString().length() + "");
                if (s.toString().length() > 60) {


                    Toast.makeText(getActivity(),
                            "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                    number.setTextColor(getResources().getColor(R.color.bg_red));
                } else {
                    number.setTextColor(getResources().getColor(R.color.background_text_color));
                }

            }
        });
        //返回时的监听事件
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // isFastClick filters rapid repeat taps, so back() is not called twice for one
                // gesture.
                if (!ClickUtils.isFastClick()) {
                    // The keyboard is hidden before leaving, so it does not stay open over the
                    // previous screen.
                    hideSoftInput();
                    ((DiyActivity) context).back();
                }
            }
        });
        //完成时的监听事件
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!ClickUtils.isFastClick()) {

                    // Confirm takes the untrimmed editor text, unlike the initial fill, which was
                    // trimmed.
                    content = editContent.getText().toString();
                    // Same 60-character limit as the watcher; longer text stays in the editor, no
                    // event is posted and the screen stays open.
                    if (content.length() > 60) {
                        Toast.makeText(getActivity(), "文字内容不能超过60个字符", Toast.LENGTH_SHORT).show();
                    } else {
                        MobclickAgent.onEventValue(context, "action_change_text",
                                null, 0);
                        // Subscribers to GetTextEvent receive the text before the activity
                        // navigates back.
                        GetTextEvent event = new GetTextEvent();
                        event.setFromDiy(true);
                        event.setText(content);
                        EventBus.getDefault().post(event);
                        hideSoftInput();
                        ((DiyActivity) context).back();
                    }
                }
            }
        });
        // Tapping the error image requests the content sorts again; the reply also lands in
        // getSortList.
        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppCtx.getInstance().getContentSort(TextHomeFragment.this);
            }
        });
    }

    @Override
    public void getSortList(List<Sort> list) {
        // A null list is treated as a failed request. Every non-null reply, including one after a
        // retry, calls init and so creates a fresh adapter.
        tabTypes = list;
        if (tabTypes != null) {
            iv_errorNet.setVisibility(View.GONE);
            init();
        } else
            iv_errorNet.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) context.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard attached to the editor's window; flag 0 sets no extra conditions.
        imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
    }


    /**
     * Replaces the editor text, puts the caret at the end and updates the counter; setText also
     * fires the TextWatcher, so text over 60 characters shows the toast here too.
     */
    public void onEventMainThread(GetDiyTextEvent event) {
        editContent.setText(event.getText());
        editContent.setSelection(event.getText().length());
        number.setText(event.getText().length() + "");
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate, so the subscription lasts for the fragment's whole
        // life, not just its view.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // the adapter only exists once the sort list has loaded
        if (adapter != null) {
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page on each
            // resume.
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Pages are built lazily through getItem, one for each Sort in tabTypes.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Title is the sort's name; an empty string while no list has arrived.
            return tabTypes != null ? tabTypes.get(position).getName() : "";
        }

        @Override
        public int getCount() {
            return tabTypes != null ? tabTypes.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            TextChooseFragment textChooseFragment = new TextChooseFragment();
            Bundle bundle = new Bundle();
            // Each page receives its sort's type and its own tab index as "flag".
            bundle.putInt("type", tabTypes.get(position).getType());
            bundle.putInt("flag", position);
            textChooseFragment.setArguments(bundle);
            return textChooseFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast means every page must be a TextChooseFragment; any other type throws a
            // ClassCastException here.
            return (TextChooseFragment) super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as removed, so notifyDataSetChanged discards them and recreates
            // them through getItem.
            return POSITION_NONE;
        }
    }
}
