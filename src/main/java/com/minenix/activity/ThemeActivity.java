/*
 * Shows a tabbed pager of theme categories, with one list fragment per category. initView asks
 * AppCtx for the category list. The getSortList callback appends the categories, puts a recommend
 * tab first, and only then builds the adapter and pager in init. If no categories come back, it
 * shows a tap-to-retry error image instead. initData reads an optional JSON campaign from the
 * intent, so every page fragment gets the same campaign id and name. The activity registers with
 * EventBus so that an event carrying a page position can change the title.
 */
package com.minenix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.base.TitleActivity;
import com.minenix.eventbus.ChangeThemeListTitleEvent;
import com.minenix.fragment.ThemeListFragment;
import com.minenix.model.Campaign;
import com.minenix.model.Sort;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * description:主题界面
 * 包括多个主题分页显示
 */
public class ThemeActivity extends TitleActivity implements AppCtx.OnGetSortListListener{
	/**
	 * Set in onCreate to the simple class name; it is static, so it is shared by all instances.
	 */
	public static String TAG;//打印日志的标志
	/**
	 * Within this class it is only logged on the back key and cleared in onDestroy.
	 */
	public static String THEME_TAG;
	public static String THEMEFRAGMENT = "ThemeFragment";  //主题Fragment对应的id
	public static String THEMELISTFRAGMENT = "ThemeListFragment";//主题列表界面对应的Id
	private ViewPager pager; //用于显示不同类型的页面
	private PagerSlidingTabStrip tabs;//导航条,用于选择和显示
	/**
	 * Filled only by getSortList; index i here is pager page i and tab i, so the adapter and the
	 * title event both look entries up by position.
	 */
	private List<Sort> tabTypes =  new ArrayList<Sort>();
	private FragmentTransaction transaction;
	private MyPagerAdapter adapter;
	/**
	 * Stays -1 when the intent carries no campaign, and is passed unchanged to every page
	 * fragment.
	 */
	public long activityId;
	public String campaignName;
	private Campaign campaign;
	private ImageView iv_errorNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = this.getClass().getSimpleName();
		// Without this guard, registering an already registered subscriber makes greenrobot
		// EventBus throw.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void setContentView() {
		// 设置view并初始化
		setView(R.layout.activity_theme);
	}

	@Override
	protected void findView() {
		iv_errorNet = (ImageView) findViewById(R.id.iv_errorNet);
		ImageUtils.bitmapAttach(this, iv_errorNet, R.drawable.error_net);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
	}

	@Override
	protected void initView() {
		// The request is asynchronous; its result arrives in getSortList, which is what builds the
		// pager.
		AppCtx.getInstance().getTemplateSort(this);
	}

	public void setTitleName(String name) {
		setTitle(name);
	}

	public void init() {
		// Must only run after tabTypes is filled, because the adapter takes its count and titles
		// from that list.
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Converts 4 dp to pixels; for example, a density of 2.0 gives 8 px.
		int size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(size); 	// 设置页与页的间距
		//在缓存中的页面数
		if(tabTypes != null){pager.setOffscreenPageLimit(tabTypes.size());}
		tabs.setViewPager(pager); // 将分类标题绑定到附属卡片
		// 得到传过来的type
		int type = getIntent().getIntExtra("type", 0);
		// Type 0 means no specific theme was asked for. If no tab matches the type, the pager
		// stays on page 0 and the title is unchanged.
		if (type != 0) {// 跳转过来的主题不为默认主题
			for (int i = 0; i < tabTypes.size(); i++) {
				if (tabTypes.get(i).getType() == type) {
					pager.setCurrentItem(i);
					setTitleName(tabTypes.get(i).getName());
					break;
				}
			}
		} else {// 默认主题为推荐
			// Page 0 is the recommend tab that getSortList inserts, so the title matches the page
			// shown.
			setTitleName(getResources().getString(R.string.recommend));
		}
	}

	@Override
	protected void initData() {
				String campaignStr = getIntent().getStringExtra("campaign");
				activityId = -1;
				// A missing or empty string leaves activityId at -1 and campaignName null.
				if (campaignStr != null && !campaignStr.equals("")) {
					campaign = new Gson().fromJson(campaignStr, Campaign.class);
					activityId = campaign.getId();
					campaignName = campaign.getName();
				}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTypes!=null? tabTypes.get(position).getName():""  ;
		}

		@Override
		public int getCount() {
			return tabTypes!=null? tabTypes.size():0  ;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it has no fragment yet for the position.
			// The arguments carry the tab's category and the activity's campaign.
			ThemeListFragment fragment = new ThemeListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("newType", tabTypes.get(position).getType());
			bundle.putLong("activityId", activityId);
			bundle.putString("campaignName", campaignName);
			// The recommend tab sends isRecommend 1 and newType -1.
			bundle.putInt("isRecommend", tabTypes.get(position).getIsRecommend());
			bundle.putString("title", tabTypes.get(position).getName());
			fragment.setArguments(bundle);
			return fragment;
		}

	}

	@Override
	protected void addListener() {
				setBack(true);
				setOnBackClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
				iv_errorNet.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Retry requests the categories again; the result comes back through
						// getSortList.
						AppCtx.getInstance().getTemplateSort(ThemeActivity.this);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
			// Back finishes the activity directly and consumes the key; all other keys go to the
			// superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Log.i(TAG, "---" + THEME_TAG);
					finish();
					flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		return flag;
	}

	public void onEventMainThread(ChangeThemeListTitleEvent event) {
		// The event's position indexes tabTypes, the same order as the pager pages.
		setTitleName(tabTypes.get(event.getPosition()).getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		THEME_TAG = null;
		// Pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void getSortList(List<Sort> list) {
		if(list!= null){
			tabTypes.addAll(list);
		}
		// Checked after appending, so a null or empty result leads to the error image.
		if(tabTypes.size()>0){
			// 在首位加入推荐分类
			Sort sort =  new Sort();
			// The recommend tab is inserted at index 0; for example, a server list [A, B] becomes
			// [推荐, A, B].
			sort.setName("推荐");
			sort.setIsRecommend(1);
			sort.setType(-1);
			tabTypes.add(0, sort);
			iv_errorNet.setVisibility(View.GONE);
			tabs.setVisibility(View.VISIBLE);
			pager.setVisibility(View.VISIBLE);
			init();
		}else{
			iv_errorNet.setVisibility(View.VISIBLE);
			tabs.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);
		}
	}

}
