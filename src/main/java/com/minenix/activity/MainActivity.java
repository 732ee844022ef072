/*
 * Runs the app's home screen: a ViewPager of four fragments (scene, find, campaign, profile)
 * switched by a custom tab bar, with a central publish button that opens template selection. On
 * Wi-Fi, initData fills the pager, asks for an advertisement and starts a three-minute poll for
 * new interactions. Otherwise a dialog lets the user continue, which fills the pager and adds the
 * attitude fragment, or quit. A first-run guide, an ad popup and a new-feature GIF overlay follow
 * in order: the ad is requested only once the guide has been seen, and the stored feature tip
 * appears when the ad closes, fails or is absent. Timer tasks reach the views through the shared
 * handler, and EventBus events from other screens switch pages, toggle the new-interaction dot and
 * pass picked images to the profile.
 */
package com.minenix.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.minenix.R;
import com.minenix.adapter.FragmentAdapter;
import com.minenix.app.AppCtx;
import com.minenix.base.TitleActivity;
import com.minenix.eventbus.CahngeToSquareEvent;
import com.minenix.eventbus.ChooseToCampaignEvent;
import com.minenix.eventbus.FinishLoginEvent;
import com.minenix.eventbus.HasNewActionEvent;
import com.minenix.eventbus.NotifyMyProfileChangeBgEvent;
import com.minenix.eventbus.NotifyMyProfileChangeUserLogoEvent;
import com.minenix.eventbus.NotifyMyProfileHeadChangeEvent;
import com.minenix.eventbus.NotifyMyProfileProductListChangeEvent;
import com.minenix.eventbus.ReturnTopEvent;
import com.minenix.eventbus.ShowMyProfileEvent;
import com.minenix.eventbus.ToDiyEvent;
import com.minenix.fragment.AttitudeFragment;
import com.minenix.fragment.CampaignFragment;
import com.minenix.fragment.FindMainFragment;
import com.minenix.fragment.MyProfileFragment;
import com.minenix.fragment.SceneFragment;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.helper.UpdateTemplateHelper;
import com.minenix.manager.AdvertisementManager;
import com.minenix.manager.MessageManager;
import com.minenix.model.Advertisement;
import com.minenix.model.TipMessageInfo;
import com.minenix.utils.common.ScreenUtils;
import com.minenix.widget.CustomTabView;
import com.minenix.widget.dialog.AlertDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

/**
 * 主页面 再按一次返回退出程序
 */
public class MainActivity extends TitleActivity {
	/**
	 * Holds only the tabs, indexed 0..3 to match the pager pages, so the publish slot in the
	 * container is not counted.
	 */
	private CustomTabView[] ctv_pages;					//tab选卡
	
	private ImageView ivdiy;						//发布
	private LinearLayout ll_tabContainer;			//Tab列表
	private ViewPager viewPager_container;			//fragment列表
	private RelativeLayout rl_guide;				//新手引导
	private RelativeLayout rl_newGuide;				//新功能引导
	private GifImageView giv_newTemplate;			//新模板更新gif
	private GifImageView giv_newChartlet;			//新贴纸更新gif
	private GifImageView giv_newMusic;				//新音乐更新gif
	private GifImageView giv_newContent;			//新内容更新gif
	
	private ImageView iv_ad;						//广告
	private ImageView iv_ad_cancel;					//取消按钮
	private CardView cv_adImgContainer;				//白色边框
	private RelativeLayout rl_adContainer;			//广告背景容器
	
	private ImageView iv_newAction;					//新互动小点
	
	/**
	 * Starts empty and is filled by initFragmentList, so any code that indexes it before then
	 * finds no pages.
	 */
	private List<Fragment> fragmentList;			//页面碎片列表容器
	private FragmentAdapter adapter;				//页面碎片列表适配器
	
	private Timer newActionTimer;					//获取新互动时间计时器
	private Timer guideTimer;						//新手引导显示时间计时器
	private Timer newGuideTimer;					//新功能弹窗时间计时器
	
	/**
	 * Set by the TipMessageInfo event and shown later by showNewGuide, after the ad popup is
	 * dismissed, fails to load or is absent.
	 */
	private TipMessageInfo tipMessage;				//新功能提示的bean
	
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long clickTime = 0;
	/**
	 * Created on the main thread with the activity, so Timer tasks post to it to touch views;
	 * finish() clears it to null.
	 */
	private Handler handler = new Handler();
	private int currentPosition = 0;				//当前页面位置
	
	/**
	 * Request codes checked in onActivityResult: 1 posts a background change to the profile, 2
	 * posts an avatar change.
	 */
	public static final int CHANGEBGCODE = 1,
							CHANGEUSERLOGO = 2;
	/**
	 * Equals the pager index of FindMainFragment (page 1), so the new-interaction dot is not shown
	 * while that page is open.
	 */
	private static final int FINDMAINFRAGEMNTTAG = 1;			//找主题模块的fragment
	public static int diyTop = 0;				//发布按钮上边距
	
	/**
	 * Kept so onActivityResult can pass sign-in results on to the SSO handler registered for that
	 * request code.
	 */
	public final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengUpdateAgent.update(this);
		// registerSticky also delivers the latest sticky event of each subscribed type, so a
		// TipMessageInfo posted before this activity existed still reaches tipMessage.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().registerSticky(this);
		}
	}

	@Override
	protected void setContentView() {
		setView(R.layout.activity_main);
	}

	@Override
	protected void findView() {
		viewPager_container = (ViewPager) findViewById(R.id.viewPager_container_main);
		ivdiy = (ImageView) findViewById(R.id.ivdiy);
		ll_tabContainer = (LinearLayout) findViewById(R.id.ll_main_tabContainer);
		rl_guide = (RelativeLayout) findViewById(R.id.rl_home_guide);
		rl_newGuide = (RelativeLayout) findViewById(R.id.rl_new_guide);
		giv_newTemplate = (GifImageView) findViewById(R.id.giv_newTemplate);
		giv_newChartlet = (GifImageView) findViewById(R.id.giv_newChartlet);
		giv_newMusic = (GifImageView) findViewById(R.id.giv_newMusic);
		giv_newContent = (GifImageView) findViewById(R.id.giv_newContent);
		
		iv_ad = (ImageView) findViewById(R.id.iv_main_ad);
		iv_ad_cancel = (ImageView) findViewById(R.id.iv_main_cancelAd);
		rl_adContainer = (RelativeLayout) findViewById(R.id.rl_main_adContainer);
		cv_adImgContainer = (CardView) findViewById(R.id.cv_main_ad_con);
		
		iv_newAction = (ImageView) findViewById(R.id.iv_main_newAction);
	}

	@Override
	protected void initView() {
		setTitleVisible(false);
		initTabBar();
		initViewPager();
		initGuide();
	}
	
	@Override
	protected void initData() {
		// Only the Wi-Fi state decides the branch: CONNECTED or CONNECTING loads everything at
		// once, and any other state waits for the user's choice in the dialog.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if(wifi != NetworkInfo.State.CONNECTED && wifi != NetworkInfo.State.CONNECTING){	//非wifi网络
			showWifiDialog();
		}else{
			initFragmentList();
			initAd();
			
			loadNewActionMessage();
		}
	}

	@Override
	protected void addListener() {
		ivdiy.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				renameUpdateTemplate();
				StepIntoHelper.toChooseTemplate(MainActivity.this, null, 0);
				
				// The analytics ID follows the open tab; a position outside 0..3 leaves the ID
				// empty.
				String ID = "";
				switch (currentPosition) {
				case 0:
					ID = "button_make_faxian";
					break;
				case 1:
					ID = "button_make_huodong";
					break;
				case 2:
					ID = "button_make_jingxuan";
					break;
				case 3:
					ID = "button_make_geren";
					break;
				}
				MobclickAgent.onEventValue(MainActivity.this, ID , null, 0);
			}
		});
		
		iv_ad_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing the ad is one of the points where a pending feature tip finally appears.
				rl_adContainer.setVisibility(View.GONE);
				if(tipMessage != null){
					showNewGuide(tipMessage);
				}
			}
		});
		
		rl_guide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl_guide.setVisibility(View.GONE);
				// Marking guide 1 as seen stops initGuide from showing it again, and it also lets
				// initAd request ads on later launches.
				SharedPreferencesHelper.setGuide1(true);
				if(guideTimer != null){
					guideTimer.cancel();
					guideTimer = null;
				}
			}
		});
		
		rl_newGuide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl_newGuide.setVisibility(View.GONE);
				if(newGuideTimer != null){
					newGuideTimer.cancel();
					newGuideTimer = null;
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sharing-SDK sign-in results arrive here first; any other request code yields no handler,
		// and the image-picking branch below runs on its own.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
		// 更换图片
		if ((requestCode == CHANGEBGCODE || requestCode == CHANGEUSERLOGO) && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				String[] proj = { MediaStore.Images.Media.DATA };
				// Resolves a content URI to a file path via the MediaStore DATA column. Without a
				// path from the cursor, the path is the URI text after its first "/".
				Cursor actualImageCursor = this.getContentResolver().query(uri, proj, null, null, null);
				String path = null;
				if (actualImageCursor != null) {
					try {
						int actual_image_column_index = actualImageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (actual_image_column_index >= 0 && actualImageCursor.moveToFirst()) {
							path = actualImageCursor.getString(actual_image_column_index);
						}
					} finally {
						actualImageCursor.close();
					}
				}
				if (path == null) {
					int startPos = uri.toString().indexOf("/");
					path = uri.toString().substring(startPos + 1);
				}
				
				// Only the two request codes reach this point, so any code other than CHANGEBGCODE
				// is the avatar case.
				if(requestCode == CHANGEBGCODE){
					NotifyMyProfileChangeBgEvent event = new NotifyMyProfileChangeBgEvent();
					event.setBgPath(path);
					EventBus.getDefault().post(event);
				}else{
					NotifyMyProfileChangeUserLogoEvent event = new NotifyMyProfileChangeUserLogoEvent();
					event.setLogoPath(path);
					EventBus.getDefault().post(event);
				}
			}
		}
	}

	/**
	 * 初始化Tab菜单
	 */
	private void initTabBar(){
		// Sized as child count minus one, so the container must hold exactly one
		// non-RelativeLayout child (the publish slot); for example, 5 children give 4 tabs.
		ctv_pages = new CustomTabView[ll_tabContainer.getChildCount() - 1];
		for(int i = 0, count = 0; i < ll_tabContainer.getChildCount(); i++){
			// i walks every child of the container, while count numbers only the tab holders, so
			// tab indexes skip the publish slot.
			if(ll_tabContainer.getChildAt(i) instanceof RelativeLayout){ 	//RelativeLayout是为空出中间发布图片的位置
				//获取Tab
				ctv_pages[count] = (CustomTabView) ((RelativeLayout)ll_tabContainer.getChildAt(i)).getChildAt(0);
				final int pos = count;
				ctv_pages[count++].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the tab already open posts ReturnTopEvent with its index so that
						// page can scroll back to its top; tapping any other tab switches pages.
						if(currentPosition == pos){		//当前Tab
							switch (pos) {					//返回顶部
							case 0:
								EventBus.getDefault().post(new ReturnTopEvent(0));
								break;
							case 1:
								EventBus.getDefault().post(new ReturnTopEvent(1));
								break;
							case 2:
								EventBus.getDefault().post(new ReturnTopEvent(2));
								break;
							case 3:
								EventBus.getDefault().post(new ReturnTopEvent(3));
								break;
							default:
								break;
							}
						}else{							//非当前Tab
							selectFragment(pos);
						}
					}
				});
			}
		}
	}
	
	/**
	 * 初始化fragment列表
	 */
	private void initViewPager(){
		// A limit of 3 on each side keeps all four pages alive, so switching tabs never rebuilds a
		// fragment.
		viewPager_container.setOffscreenPageLimit(3);
		//这里获取到了ViewPager之后，给它设置个adapter
		fragmentList = new ArrayList<Fragment>();
		adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
		viewPager_container.setAdapter(adapter);
	}
	
	/**
	 * 显示新手引导
	 */
	private void initGuide(){
		// Auto-hides after 6000 ms unless the user taps first; both paths mark the guide as seen.
		if(!SharedPreferencesHelper.getGuide1()){
			rl_guide.setVisibility(View.VISIBLE);
			guideTimer = new Timer();
			guideTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread, so the view change is handed to
					// the main-thread handler.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							rl_guide.setVisibility(View.GONE);
							SharedPreferencesHelper.setGuide1(true);
						}
					});
				}
			}, 6000);
		}
	}
	
	/**
	 * 显示广告
	 */
	@SuppressWarnings("deprecation")
	private void initAd(){
		cv_adImgContainer.setCardBackgroundColor(Color.parseColor("#242424"));
		
		// No ad is requested before the guide has been seen, so on first launch neither the ad nor
		// the tip shown by its callbacks appears from here.
		if(SharedPreferencesHelper.getGuide1()){
			AdvertisementManager.getAdvertisement(new AdvertisementManager.OnGetAdvertisementListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					if(tipMessage != null){
						showNewGuide(tipMessage);
					}
				}
				
				@Override
				public void getAd(final Advertisement advertisement) {
					if(advertisement != null){
						rl_adContainer.setVisibility(View.VISIBLE);
						
						int picWidth = advertisement.getPicWidth();
						int picHeight = advertisement.getPicHeight();
						
						int maxWidth = AppCtx.getInstance().getScreenWidth() - ScreenUtils.dip2px(70);
						int maxHeight = AppCtx.getInstance().getScreenHeight() - ScreenUtils.dip2px(200);
						
						// The ad is fitted to the width first, then clamped by height; for
						// example, with maxWidth 870, maxHeight 1320 and a 600x1200 picture,
						// height 1740 exceeds 1320, so the size becomes 660x1320 (integer math).
						int height = maxWidth * picHeight / picWidth;
						int width = maxWidth;
						if(height > maxHeight){
							height = maxHeight;
							width = maxHeight * picWidth / picHeight;
						}
						
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
						iv_ad.setLayoutParams(params);
						
						// Rounds the corners of the downloaded image; the banner drawable shows
						// while it loads and if it fails.
						Picasso.with(MainActivity.this).load(advertisement.getPic()).transform(new Transformation() {
							
							@Override
							public Bitmap transform(Bitmap source) {
								int w = source.getWidth();
								int h = source.getHeight();
								
								Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
								Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
								paint.setAntiAlias(true);
								BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
								paint.setShader(shader);
								Canvas canvas = new Canvas(output);

								RectF rect = new RectF(0, 0, w, h);
								canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
										Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
								// The horizontal corner radius grows with the aspect ratio w/h,
								// while the vertical one is a fixed 2.5 dp.
								canvas.drawRoundRect(rect, ScreenUtils.dip2px(w * 2.5F / h), ScreenUtils.dip2px(2.5F), paint);

								// Picasso expects a transformation that returns a new bitmap to
								// recycle the source, so this line must stay after drawing.
								source.recycle();
								return output;
							}

							@Override
							public String key() {
								// Picasso uses this key when caching the transformed result, so
								// each distinct transformation needs its own key.
								return "roundrect";
							}
						}).placeholder(R.drawable.banner_quesheng).error(R.drawable.banner_quesheng).into(iv_ad);
						
						iv_ad.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Entity types 0 to 3 open detail, campaign detail, campaign
								// example or template choice; any other type opens nothing, but
								// the popup still closes.
								switch (advertisement.getEntityType()) {
								case 0:
									//广告详情
									StepIntoHelper.toDetail(MainActivity.this, advertisement.getUrl(), advertisement.getTitle(), advertisement.getEntityId(), advertisement.getPic(), advertisement.getUrl());
									break;
								case 1:
									//进入活动专辑详情页
									StepIntoHelper.toCampaignDetail(MainActivity.this, advertisement.getEntityInfo());
									break;
								case 2:
									//进入活动示例页
									StepIntoHelper.toCampaignExample(MainActivity.this, advertisement.getUrl(), advertisement.getTitle(), advertisement.getPic());
									break;
								case 3:
									//进入模版选择主题页
									StepIntoHelper.toChooseTemplate(MainActivity.this, null, (int)advertisement.getEntityId());
									break;
								}
								
								// The popup is hidden 500 ms after the tap rather than at once;
								// the one-shot timer cancels itself when it runs.
								final Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									
									@Override
									public void run() {
										timer.cancel();
										// Read into a local because finish() sets handler to null;
										// if that has happened, the hide is skipped.
										Handler h = handler;
										if(h == null){
											return;
										}
										h.post(new Runnable() {
											
											@Override
											public void run() {
												rl_adContainer.setVisibility(View.GONE);
												if(tipMessage != null){
													showNewGuide(tipMessage);
												}
											}
										});
									}
								}, 500);
							}
						});
					}else{
						if(tipMessage != null){
							showNewGuide(tipMessage);
						}
					}
				}
			});
		}
	}
	
	/**
	 * 初始化态度页
	 */
	private void initAttitude(){
		// The tag check stops a second AttitudeFragment from being added if this runs again.
		if (getSupportFragmentManager().findFragmentByTag("AttitudeFragment") != null) {
			return;
		}
		AttitudeFragment attitudeFragment = new AttitudeFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.ll_main_attitudeContainer, attitudeFragment, "AttitudeFragment");
		fragmentTransaction.commit();
	}
	
	/**
	 * 初始化实例化的fragment到viewPager的列表中
	 */
	private void initFragmentList(){
		// This order fixes the page indexes that other code relies on: 0 scene, 1 find, 2
		// campaign, 3 profile. selectFragment(2), the "last page is profile" checks, the
		// currentPosition != FINDMAINFRAGEMNTTAG test and the analytics IDs all depend on it.
		newFragment(SceneFragment.class, null);
		newFragment(FindMainFragment.class, null);
		newFragment(CampaignFragment.class, null);
		newFragment(MyProfileFragment.class, null);
		
		// The adapter was given the same list object, so it must be told the list changed before
		// any page is selected.
		adapter.notifyDataSetChanged();
		
		selectFragment(0);
	}
	
	/**
	 * 切换至指定页面
	 * @param position
	 */
	private void selectFragment(int position){
		// position must be a valid index into both fragmentList and ctv_pages, or the get and
		// array access below throw.
		currentPosition = position;
		viewPager_container.setCurrentItem(position, false);
		setCurrentUI(position);
		
		//刷新个人页数据
		if(position == fragmentList.size() - 1){
			if(fragmentList.get(fragmentList.size() - 1) instanceof MyProfileFragment){
				EventBus.getDefault().post(new NotifyMyProfileHeadChangeEvent());
			}
		}
		
		// Opening the find page posts CahngeToSquareEvent, which this activity also handles by
		// hiding the new-interaction dot.
		if(fragmentList.get(position) instanceof FindMainFragment){
			EventBus.getDefault().post(new CahngeToSquareEvent());
		}
	}
	
	private void setCurrentUI(int position){
		// Clears every tab, then marks the one chosen, so exactly one tab is highlighted.
		for(int i = 0; i < ctv_pages.length; i++){
			ctv_pages[i].setChooesed(false);
		}
		ctv_pages[position].setChooesed(true);
	}
	
	/**
	 * 重命名更新的模板
	 */
	private void renameUpdateTemplate(){
		UpdateTemplateHelper.renameUpdateTemplate();
	}
	
	/**
	 * 在非wifi环境下弹窗
	 */
	private void showWifiDialog(){
		AlertDialog dialog = new AlertDialog(this);
		dialog.builder().setTitle("小哇提醒您\n您现在处于非wifi情况下，是否继续加载").setPositiveButton("继续", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initFragmentList();
				initAttitude();
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}).show();
		// Not cancelable, so the dialog closes only through its buttons: continue loads pages and
		// cancel finishes the activity.
		dialog.setCancelable(false);
	}
	
	/**
	 * 新功能弹出
	 * @param message
	 */
	private void showNewGuide(TipMessageInfo message){
		// The tip id is recorded before any checks, so the tip counts as seen even when nothing is
		// shown.
		SharedPreferencesHelper.setTipMessageId(message.getMaxTipMessageId());
		
		if(message.getList() == null || message.getList().size() == 0 || message.getList().get(0) == null){
			return;
		}
		
		TipMessageInfo.TipMessage tipMessage = message.getList().get(0);
		String gifUrl = tipMessage.getUrl();
		if(gifUrl == null){
			return;
		}
		
		// Keeps the file name between the last "/" and the last "."; for example, a URL ending in
		// ".../new_music.gif" gives "new_music", which shows the music GIF.
		gifUrl = gifUrl.substring(gifUrl.lastIndexOf("/") + 1, gifUrl.lastIndexOf("."));
		if(gifUrl == null || gifUrl.trim().equals("")){
			return;
		}
		
		// The checks run in this order and the first match wins; a name matching none leaves the
		// overlay hidden, though the hide timer is still scheduled.
		if(gifUrl.contains("template")){
			rl_newGuide.setVisibility(View.VISIBLE);
			giv_newTemplate.setVisibility(View.VISIBLE);
		}else if(gifUrl.contains("music")){
			rl_newGuide.setVisibility(View.VISIBLE);
			giv_newMusic.setVisibility(View.VISIBLE);
		}else if(gifUrl.contains("chartlet")){
			rl_newGuide.setVisibility(View.VISIBLE);
			giv_newChartlet.setVisibility(View.VISIBLE);
		}else if(gifUrl.contains("content")){
			rl_newGuide.setVisibility(View.VISIBLE);
			giv_newContent.setVisibility(View.VISIBLE);
		}
		
		// The timer is reused while it exists; a tap on the overlay cancels it and sets it to
		// null, so a new one is made next time.
		if(newGuideTimer == null){
			newGuideTimer = new Timer();
		}
		newGuideTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						rl_newGuide.setVisibility(View.GONE);
					}
				});
			}
		}, 6000);
	}
	
	/**
	 * 查询是否有新的互动
	 */
	private void loadNewActionMessage(){
		if(newActionTimer == null){
			newActionTimer = new Timer();
		}
		// Polls right away and then every 180000 ms (3 minutes); the callback may run off the main
		// thread, but EventBus delivers HasNewActionEvent to onEventMainThread.
		newActionTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				MessageManager.getNewActionMessage(new MessageManager.OnGetNewActionMessageListener() {
					
					@Override
					public void getNewActionMessage(long userAttendUewOpusNum) {
						if(userAttendUewOpusNum > 0){
							EventBus.getDefault().post(new HasNewActionEvent());
						}
					}
					
					@Override
					public void getError() {
						
					}
				});
			}
		}, 0, 180000);
	}
	
	private <T extends Fragment> void newFragment(Class<T> fragmentClass, Bundle bundle){
		try {
			// Needs a public no-argument constructor; on failure the fragment is skipped, which
			// shifts later page indexes.
			T fragment = fragmentClass.newInstance();
			if(bundle != null){
				fragment.setArguments(bundle);
			}
			fragmentList.add(fragment);
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Treats the last page as MyProfileFragment; if its adapter's popup is showing, back only
		// closes the popup.
		if(fragmentList != null 
				&& fragmentList.size() != 0 
				&& ((MyProfileFragment)fragmentList.get(fragmentList.size() - 1)).adapter.pop != null
				&& ((MyProfileFragment)fragmentList.get(fragmentList.size() - 1)).adapter.pop.isShowing() ){
			((MyProfileFragment)fragmentList.get(fragmentList.size() - 1)).adapter.pop.dismiss();
			return;
		}
		
		long nowTime = System.currentTimeMillis();
		// For example, a press at 10000 ms shows the toast; a press at 11500 ms (gap 1500) exits,
		// while one at 12500 ms (gap 2500) shows the toast again.
		if(nowTime - clickTime > 2000){
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			clickTime = nowTime;
		}else {
			super.onBackPressed();
		}
	}
	
	public void onEventMainThread(ToDiyEvent event){

	}
	
	/**
	 * Opens login and closes this screen.
	 */
	public void onEventMainThread(FinishLoginEvent event){
		StepIntoHelper.toLogin(this);
		finish();
	}
	
	public void onEventMainThread(ShowMyProfileEvent event){
		selectFragment(fragmentList.size() - 1);
	}
	
	public void onEventMainThread(NotifyMyProfileProductListChangeEvent event){
		selectFragment(fragmentList.size() - 1);
	}
	
	/**
	 * Only stores the tip; it is displayed after the ad flow ends.
	 */
	public void onEventMainThread(final TipMessageInfo message){
		tipMessage = message;
	}
	
	public void onEventMainThread(ChooseToCampaignEvent event){
		selectFragment(2);
	}
	
	public void onEventMainThread(HasNewActionEvent event){
		// While the find page is open the dot stays hidden, because selecting that page clears it.
		if(currentPosition != FINDMAINFRAGEMNTTAG){
			iv_newAction.setVisibility(View.VISIBLE);
		}
	}
	
	public void onEventMainThread(CahngeToSquareEvent event){
		iv_newAction.setVisibility(View.GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentPosition", currentPosition);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentPosition = savedInstanceState.getInt("currentPosition");
		// Re-selects only an index that exists in fragmentList, since the list may still be empty
		// when state is restored.
		if(currentPosition < fragmentList.size()){
			selectFragment(currentPosition);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters and stops all three timers so no poll or auto-hide runs after the activity
		// is gone.
		EventBus.getDefault().unregister(this);
		if(newActionTimer != null){
			newActionTimer.cancel();
			newActionTimer = null;
		}
		if(guideTimer != null){
			guideTimer.cancel();
			guideTimer = null;
		}
		if(newGuideTimer != null){
			newGuideTimer.cancel();
			newGuideTimer = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posted on every resume so the profile header reloads after returning from other screens.
		EventBus.getDefault().post(new NotifyMyProfileHeadChangeEvent());
	}

	@Override
    public void finish() {
		if(newActionTimer != null){
			newActionTimer.cancel();
			newActionTimer = null;
		}
		if(guideTimer != null){
			guideTimer.cancel();
			guideTimer = null;
		}
		if(newGuideTimer != null){
			newGuideTimer.cancel();
			newGuideTimer = null;
		}
		// Clearing the handler makes a pending ad-hide task return early instead of posting to
		// this activity.
		if(handler != null){
			handler = null;
		}
        super.finish();
    }
}
