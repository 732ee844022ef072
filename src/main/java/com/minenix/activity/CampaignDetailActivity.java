/*
 * Shows one campaign's detail screen: a banner header with a live countdown above a two-column
 * staggered grid of the campaign's products, which pages in through pull-up and reloads through
 * pull-down. The campaign arrives as JSON in the launching intent, and that copy is replaced when
 * the detail request returns, which then fills the header and toggles the rank, result and like
 * controls. The paging state (pn, oldPn, firstLoading) is shared by both load paths and the error
 * retry, and isProduceConShow gates the back and rank actions while the description overlay is
 * open. Timer tasks run off the main thread, so every view change they make is posted through
 * handler. addListener relies on initView and initData having run, because it uses the header
 * views and the adapter those create.
 */
package com.minenix.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.adapter.HomeProductListAdapter;
import com.minenix.app.AppCtx;
import com.minenix.base.TitleActivity;
import com.minenix.eventbus.DownLoadInfoEvent;
import com.minenix.helper.CampaignHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.manager.CampaignManager;
import com.minenix.model.Campaign;
import com.minenix.model.Product;
import com.minenix.utils.common.AnimationUtils;
import com.minenix.utils.common.ScreenUtils;
import com.minenix.widget.PullToRefreshRecyclerView;
import com.minenix.widget.RecyclerViewHeader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 话题详情界面
 */
public class CampaignDetailActivity extends TitleActivity{
	/**
	 * 对话框有关网络请求的状态
	 * 初次加载时为true
	 */
	private boolean firstLoading = true;
	
	/**
	 * 页码
	 */
	private int pn = 1;
	
	/**
	 * 保存旧的页码
	 */
	private int oldPn = 1;
	
	/**
	 * 上下拉刷新控件
	 */
	private PullToRefreshRecyclerView ptrrv_content;
	
	/**
	 * 网络请求错误时显示
	 */
	private ImageView iv_errorNet;
	
	/**
	 * 显示商品列表
	 */
	private RecyclerView rv_content;
	
	/**
	 * 加入话题的提示
	 */
	private TextView tv_join;
	
	/**
	 * 保存所有商品信息的列表
	 */
	private List<Product> totalList;
	
	/**
	 * 商品列表的Adapter
	 */
	private HomeProductListAdapter adapter;
	
	/**
	 * 用于显示话题中心的Logo
	 */
	private ImageView iv_logo;
	
	/**
	 * 显示话题信息的headerView
	 */
	private RecyclerViewHeader header;
	
	/**
	 * 话题详情图片容器
	 */
	private RelativeLayout rl_logoContainer;
	
	/**
	 * 话题描述说明
	 */
	private RelativeLayout rl_produce_con;
	
	/**
	 * 用于显示话题描述图片的容器
	 */
	private RelativeLayout rl_ivProduce_con;
	
	/**
	 * 点击取消按钮
	 */
	private ImageView iv_cancel;
	
	/**
	 * 话题说明
	 */
	private ImageView iv_produce;
	
	/**
	 * 默认显示得上层提示布局
	 */
	private RelativeLayout rl_produce_big;
	
	/**
	 * 上层的上层显示文字得布局
	 */
	private View v_produce_big;
	
	/**
	 * 上层显示文字得TextView
	 */
	private TextView tv_produce_big;
	
	/**
	 * 悬浮而出的提示布局
	 */
	private RelativeLayout rl_produce_small;
	
	/**
	 * 悬浮而出布局显示的上层布局
	 */
	private View v_produce_small;
	
	/**
	 * 悬浮布局显示的文字内容TextView
	 */
	private TextView tv_produce_small;
	
	/**
	 * 结束时间
	 */
	private TextView tv_end;
	
	/**
	 * 话题
	 */
	private Campaign campaign;
	
	/**
	 * 定时器刷新
	 */
	private Timer timer;
	
	/**
	 * 加入话题后隐藏说明的定时器
	 */
	private Timer joinTimer;
	
	/**
	 * 时间刷新的TextView
	 */
	private TextView tv_time;
	
	/**
	 * 显示结果的奖牌按钮
	 */
	private ImageView iv_prize;
	
	/**
	 * 显示话题名称的TextView
	 */
	private TextView tv_name;
	
	/**
	 * 标志定时器是否在运行
	 */
	private boolean timerRunning;
	
	/**
	 * 单击弹出窗口加入话题的TextView
	 */
	private TextView tv_join2;
	
	/**
	 * 用于切回主线程更新界面的handler
	 */
	private Handler handler = new Handler();
	
	/**
	 * 标志话题描述图片的状态
	 */
	private boolean isProduceConShow;
	
	/**
	 * 是否需要显示小的提示
	 */
	private boolean needShow = true;
	
	/**
	 * 用于标记需要显示的上边提示
	 */
	private boolean needSmall;
	
	/**
	 * 说明大小的浮动距离
	 */
	private float hintOffsetX;
	
	@Override
	protected void setContentView() {
		setView(R.layout.activity_campaign_detail);
		// Registering a subscriber that is already registered raises an error in EventBus, hence
		// the check; the matching unregister is in onDestroy.
		if(!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}
	
	@Override
	protected void findView() {
		// Only views from the activity layout are looked up here; the header views are found in
		// initHeaderView once the header is attached.
		ptrrv_content = (PullToRefreshRecyclerView) findViewById(R.id.ptrrv_campaignDetail_content);
		tv_join = (TextView) findViewById(R.id.tv_campaignDetail_join);
		iv_errorNet = (ImageView) findViewById(R.id.iv_errorNet);
		v_produce_big = findViewById(R.id.v_produce_big);
		tv_produce_big = (TextView) findViewById(R.id.tv_produce_big);
		rl_produce_big = (RelativeLayout) findViewById(R.id.rl_product_big);
		iv_produce = (ImageView) findViewById(R.id.iv_product);
		rl_produce_con = (RelativeLayout) findViewById(R.id.rl_product_con);
		rl_ivProduce_con = (RelativeLayout) findViewById(R.id.rl_ivProduct_con);
		iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
		tv_join2 = (TextView) findViewById(R.id.tv_join);
	}

	@Override
	protected void initView() {
		rv_content = ptrrv_content.getRefreshableView();
		// Two columns, scrolling vertically; the header attached in initHeaderView sits above
		// them.
		rv_content.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		
		//显示srcId指定的图片到ImageView
		Picasso.with(this).load(R.drawable.error_net).into(iv_errorNet);
		
		// BOTH enables pull-down, which reloads page 1, and pull-up, which appends the next page;
		// both are handled in addListener.
		ptrrv_content.setMode(PullToRefreshBase.Mode.BOTH);
		// Has to run after rv_content is assigned, because the header is attached to it.
		initHeaderView();
	}

	@Override
	protected void initData() {
		// The intent must carry extras with a "campaignStr" JSON string; at least its id is
		// needed, since both requests below use it before the detail response arrives.
		String campaignStr = getIntent().getExtras().getString("campaignStr");
		campaign = new Gson().fromJson(campaignStr, Campaign.class);
		
		// The success callback uses adapter, which is assigned just below, so this depends on the
		// callback arriving after initData returns.
		loadCampaignData();
		
		adapter = new HomeProductListAdapter(this);
		
		//默认关闭所有item的插入、删除和移动动画
		rv_content.setItemAnimator(null);
		// totalList is the adapter's own list, so notifyAdapter edits the adapter data in place.
		totalList = adapter.getList();
		
		//设置Adapter
		rv_content.setAdapter(adapter);
		
		//加载商品信息
		loadProductData(true);
		setTitle("话题详情");
		setOwnTitleColor(Color.WHITE);
		setBack(true);
		
		//获取手机屏幕的宽度
		int scrreenWidth = AppCtx.getInstance().getScreenWidth();
		int width = ScreenUtils.dip2px(84);
		// Horizontal distance from the screen centre to the centre of an 84dp box kept 12dp from
		// the right edge. If the screen is 1080 px and dip2px gives 252 for 84 and 36 for 12, the
		// result is 1080 - 36 - 126 - 540 = 378; smallToBigAnimator moves the hint text left by
		// this amount.
		hintOffsetX = scrreenWidth - ScreenUtils.dip2px(12) - width / 2 - scrreenWidth / 2;
	}
	
	/**
	 * 加载话题信息
	 */
	private void loadCampaignData() {
		// The callback parameter shadows the field, hence the qualified assignment; a null result
		// keeps the intent copy and leaves the header unfilled.
		CampaignManager.getCampaignDetail(campaign.getId(), new CampaignManager.OnGetCapaignDetailListener() {
			
			@Override
			public void onGetCapaignDetail(Campaign campaign) {
				if(campaign != null){
					CampaignDetailActivity.this.campaign = campaign;
					initHeaderData();
					initBaseView();
					// Only a flag of exactly 1 turns on the like button.
					if(campaign.getShowLikeButton() == 1)
						adapter.setShowLike(true);
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				iv_errorNet.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	protected void addListener() {
		iv_errorNet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry reloads both the campaign and page 1 of the products.
				loadCampaignData();
				loadProductData(true);
			}
		});
		
		//设置适配器的监听器
		adapter.setListener(new HomeProductListAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position, Product info, View view) {
				// The browse count is raised only locally, and notifyItemChanged redraws just that
				// cell.
				StepIntoHelper.toDetail(CampaignDetailActivity.this, info.getUrl(), info.getName(), info.getId(), info.getLogoUrl(), info.getUrl());
				//更改浏览次数
				info.setBrowseTimes(info.getBrowseTimes() + 1);
				//更新显示
				adapter.notifyItemChanged(position);
			}
		});
		
		//为标题栏的返回按钮提供一个监听器
		setOnBackClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The title back button does nothing while the description overlay is open,
				// whereas onBackPressed closes the overlay instead.
				if(!isProduceConShow)
					finish();
			}
		});
		
		//设置PullToRefreshRecyclerView的刷新事件监听器
		ptrrv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// Pull-down resets to page 1 and replaces the list.
				loadProductData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// Pull-up requests the current pn and appends the results.
				loadProductData(false);
			}
		});
		
		tv_join.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				joinCampaign();
			}
		});
		
		tv_join2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				joinCampaign();
			}
		});
		
		//为RecyclerView设置滚动监听响应事件
		rv_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				
				//获取RecyclerView的第一个元素
				View v = rv_content.getChildAt(0);
				if(v != null)
				{
					//获取RecyclerView第一个元素相对于父亲Y轴坐标的高度
					int top = v.getTop();
					// needShow and needSmall make each switch run once per crossing of the 78dp
					// threshold instead of on every scroll event; at start needShow is true and
					// needSmall false, so the first qualifying scroll shows the big hint.
					if(top <= ScreenUtils.dip2px(78))
					{
						if(needShow) {
							//大小提示切换
							smallToBigAnimator(v_produce_small, tv_produce_small);
							smallToBigAnimator(v_produce_big, tv_produce_big);
							
							//浮动出现显示和隐藏
							rl_produce_small.setVisibility(View.GONE);
							rl_produce_big.setVisibility(View.VISIBLE);
							needShow = false;
							needSmall = true;
							// Resets the hidden small hint to normal scale and position so it
							// looks right when the else branch shows it again.
							bigToSmallAnimator(v_produce_small, tv_produce_small);
						}
					}else{
						if(needSmall) {
							// Reverse switch: shrinks the big hint back, then shows the small one.
							bigToSmallAnimator(v_produce_big, tv_produce_big);
							rl_produce_big.setVisibility(View.GONE);
							rl_produce_small.setVisibility(View.VISIBLE);
							
							needShow = true;
							needSmall = false;
						}
					}
				}
			}
		});
		
		v_produce_small.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCampaignProduce();
			}
		});
		
		v_produce_big.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCampaignProduce();
			}
		});
		
		//参与结果监听
		iv_prize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StepIntoHelper.toCampaignExample(CampaignDetailActivity.this, campaign.getResultUrl(), campaign.getShareTitle(), campaign.getShareLogo());
			}
		});
		
		//为头标签的右标签提供一个监听器
		setOnRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isProduceConShow)
					StepIntoHelper.toRankingList(CampaignDetailActivity.this, campaign.getId(), campaign.getInnerRankUrl(), campaign);
			}
		});
		
		//描述图片取消按钮的监听器
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl_produce_con.setVisibility(View.GONE);
				isProduceConShow = false;
			}
		});
		
		//话题图标被单击的响应事件
		iv_logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showCampaignProduce();
			}
		});
	}

	/**
	 * 大到小切换动画
	 * @param scaleV
	 * @param translateV
	 */
	private void bigToSmallAnimator(View scaleV, View translateV) {
		// A scale of 1 on both axes and a translation of 0,0 return both views to their laid-out
		// size and place.
		AnimationUtils.scaleXY(scaleV, 1, 1);
		//将translateV移回初始位置
		AnimationUtils.translateXY(translateV, 0, 0);
	}

	/**
	 * 小到大切换动画
	 * @param scaleV
	 * @param translateV
	 */
	private void smallToBigAnimator(View scaleV, View translateV) {
		// Stretches the background 10 times wide and 2 times tall while moving the text left by
		// hintOffsetX and down 7dp, which per the hintOffsetX arithmetic centres it horizontally
		// on the screen.
		AnimationUtils.scaleXY(scaleV, 10, 2);
		AnimationUtils.translateXY(translateV, -1 * hintOffsetX, ScreenUtils.dip2px(7));
	}

	/**
	 * 加入话题
	 */
	private void joinCampaign() {
		// Any earlier pending hide is cancelled, so repeated taps leave only one, and the overlay
		// closes 800 ms after the last tap.
		CampaignHelper.joinCampaign(campaign, this);
		if(joinTimer != null)
			joinTimer.cancel();
		final Timer time = new Timer();
		joinTimer = time;
		time.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Cancelling the one-shot Timer from inside its own task lets its background
				// thread end.
				time.cancel();
				// The task runs on the Timer thread, so the view change is posted to handler,
				// which was created with the activity on the main thread.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						rl_produce_con.setVisibility(View.GONE);
						isProduceConShow = false;
					}
				});
			}
		}, 800);
	}

	private void initBaseView() {
		//排行榜是否开启
		if(campaign.getShowRankButton() == 1){
			setRightText("排行榜");
			setRightTextColor(Color.WHITE);
		}
		//参与结果是否开启
		if(campaign.getShowResultButton() == 1)
			iv_prize.setVisibility(View.VISIBLE);
		
		// Only descType 1 shows the in-page image overlay; showCampaignProduce opens a page for
		// type 2 instead.
		if(campaign.getDescType() == 1)
		{
			int logoWidth = 634, logoHeight = 934;
			int maxWidth = AppCtx.getInstance().getScreenWidth() - ScreenUtils.dip2px(58);
			int width = maxWidth;
			// Fixed 634:934 aspect ratio at near full width. With a 1080 px screen and dip2px(58)
			// giving 174, width is 906 and height 906 * 934 / 634 = 1334 after integer division;
			// multiplying first keeps the precision.
			int height = width * logoHeight / logoWidth;
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.setMargins(0, ScreenUtils.dip2px(17), 0, 0);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			// The container takes the image's height at full width, and the image is centred
			// within it with a 17dp top margin.
			rl_ivProduce_con.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			iv_produce.setLayoutParams(params);
			// getDescUrl must not be null here; an empty URL skips loading and leaves the image
			// blank.
			if(!campaign.getDescUrl().isEmpty()){
				//加载图片
				Picasso.with(this).load(campaign.getDescUrl()).placeholder(R.drawable.banner_quesheng).error(R.drawable.banner_quesheng)
					.resize(width, height).centerCrop().transform(new Transformation() {

						@Override
						public Bitmap transform(Bitmap source) {
							// Repaints the already resized and cropped bitmap through a clamping
							// shader into a rounded rectangle of the same size. The radii are
							// 2.5dp vertically and 2.5 * width / height dp horizontally, so 906 by
							// 1334 gives about 1.7dp across.
							int width = source.getWidth();
							int height = source.getHeight();
							Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
							
							Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
							paint.setAntiAlias(true);
							BitmapShader bitmapShader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
							paint.setShader(bitmapShader);
							
							Canvas canvas = new Canvas(output);
							RectF rectF = new RectF(0, 0, width, height);
							canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
							float nx = 2.5f * width / height, ny = 2.5f;
							canvas.drawRoundRect(rectF, ScreenUtils.dip2px(nx), ScreenUtils.dip2px(ny), paint);
							// Picasso requires a transformation that returns a new bitmap to
							// recycle the source.
							source.recycle();
							return output;
						}
						
						@Override
						public String key() {
							// Picasso adds this key to the cache key, so results of this transform
							// are cached apart from untransformed loads of the same URL.
							return "roundrect";
						}
					}).into(iv_produce);
			}
		}
	}
	
	/**
	 * 展示话题的详细说明
	 */
	protected void showCampaignProduce() {
		// Any descType other than 1 or 2 makes the hint and logo taps do nothing.
		if(campaign.getDescType() == 1){
			rl_produce_con.setVisibility(View.VISIBLE);
			isProduceConShow = true;
		}else if(campaign.getDescType() == 2){
			StepIntoHelper.toCampaignExample(CampaignDetailActivity.this, campaign.getDescUrl(), campaign.getName(), campaign.getCampainLogoUrl());
		}
	}

	private void initHeaderView() {
		//设置头部视图
		header = RecyclerViewHeader.fromXml(this, R.layout.view_banner_campaign);
		header.attachTo(rv_content);
		
		// These four lookups and iv_prize go through the activity, while the last three go through
		// the header directly.
		tv_end = (TextView) findViewById(R.id.text_end_time);
		tv_name = (TextView) findViewById(R.id.tv_item_campaignDetail_content);
		rl_produce_small = (RelativeLayout) findViewById(R.id.rl_produce_small);
		v_produce_small = findViewById(R.id.v_produce_small);
		tv_produce_small = (TextView) findViewById(R.id.tv_produce_small);
		iv_prize = (ImageView) findViewById(R.id.iv_campaignDetail_prize);
		iv_logo = (ImageView) header.findViewById(R.id.iv_banner_logo);
		rl_logoContainer = (RelativeLayout) header.findViewById(R.id.rl_banner_logo_container);
		tv_time = (TextView) header.findViewById(R.id.tv_campaignDetail_time);
		
		//设置Logo容器、Logo和头部的大小
		int width = AppCtx.getInstance().getScreenWidth();
		int heightTemp = (int) this.getResources().getDimension(R.dimen.bannerHeight);
		int widthTemp = (int) this.getResources().getDimension(R.dimen.bannerWidth);
		
		// Keeps the banner's dimen aspect ratio at full screen width; if the dimens gave 750 by
		// 300 px on a 1080 px screen, height would be 1080 * 300 / 750 = 432.
		int height = width * heightTemp / widthTemp;
		rl_logoContainer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		iv_logo.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

		// The header is 40dp taller than the banner to leave room for the row below it.
		height += ScreenUtils.dip2px(40);
		header.setLayoutParams(new FrameLayout.LayoutParams(width, height));
	}
	
	/**
	 * 初始化头部数据
	 */
	private void initHeaderData() {
		Picasso.with(this).load(campaign.getDescCampainLogoUrl()).resize(400, 200).centerInside()
			.placeholder(R.drawable.faxian_banner_quesheng).error(R.drawable.faxian_banner_quesheng).into(iv_logo);
		
		//判断定时器是否已经启动
		if(!timerRunning){
			timerRunning = true;
			timer = new Timer();
			// The first tick runs at once, then one every second, and each tick is posted to the
			// main thread.
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							//显示话题名称
							tv_name.setText(campaign.getShowName());
							//刷新时间
							String countdown = CampaignHelper.countdown(campaign.getEndTime(), CampaignHelper.longToString(System.currentTimeMillis() / 1000 + campaign.getTimeLap()));
							// The end is detected by an exact match on the text countdown returns;
							// the countdown then turns grey, stops, and both join buttons are
							// hidden.
							if(!countdown.equals("话题已结束"))
								tv_time.setTextColor(getResources().getColor(R.color.text_time_count));
							else {
								tv_end.setVisibility(View.GONE);
								tv_time.setTextColor(Color.parseColor("#555555"));
								timer.cancel();
								timer = null;
								//隐藏加入话题
								tv_join.setVisibility(View.GONE);
								tv_join2.setVisibility(View.GONE);
							}
							tv_time.setText(countdown);
						}
					});
				}
			}, 0, 1000);
		}
	}
	
	/**
	 * 请求商品列表数据
	 */
	private void loadProductData(final boolean isFirst) {
		// oldPn lets a failed request restore the page: with pn 3 a pull-up asks for page 3 and
		// leaves pn at 4 on success or 3 on error, while a pull-down sets pn to 1 and restores 3
		// if it fails.
		oldPn = pn;
		// firstLoading is cleared only on success, so after a failed first load the next attempt
		// shows the dialog again.
		if(firstLoading)
			showLoadingDialog();
		
		//初次加载或者刷新
		if(isFirst)
			pn = 1;
		
		CampaignManager.getCampaignProductList(pn, campaign.getId(), new CampaignManager.OnGetCampaignProductListListener() {

			@Override
			public void onGetCampaignProductList(List<Product> list) {
				firstLoading = false;
				loadingComplete();
				iv_errorNet.setVisibility(View.GONE);
				ptrrv_content.onRefreshComplete();
				// An empty page leaves both pn and the list untouched, so a pull-down that returns
				// nothing keeps the old items.
				if(list.size() == 0)
					Toast.makeText(CampaignDetailActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				else {
					pn++;
					notifyAdapter(list, isFirst);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingComplete();
				ptrrv_content.onRefreshComplete();
				pn = oldPn;
				// The error image appears only before any successful load; later failures keep the
				// list already shown.
				if(firstLoading)
					iv_errorNet.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 根据数据是否是初次加载，通知适配器更改
	 * @param list
	 * @param isFirst
	 */
	private void notifyAdapter(List<Product> list, boolean isFirst) {
		//判断是否是加载的第一页，第一页就清空列表
		if(isFirst)
			totalList.clear();
		
		//添加新的集合到列表中
		totalList.addAll(list);
		// A full refresh is used because clearing and appending are not reported item by item, and
		// item animations are off anyway.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 判断下载完成返回检测数据
	 * @param info
	 */
	public void onEventMainThread(DownLoadInfoEvent info){
		// Only downloads whose id matches the first template id count, so getTemplateIds must not
		// be empty. A progress of -1 means failure and 101 means done; both close the loading
		// dialog, and any other value is ignored.
		if(info.getId() == campaign.getTemplateIds().get(0).getId()){
			if(info.getProgress() == -1){
				loadingComplete();
				Toast.makeText(CampaignDetailActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
			}else if(info.getProgress() == 101){
				loadingComplete();
				CampaignHelper.intoPickPhoto(campaign, this);
			}
		}
	}
	
	/**
	 * 话题描述显示时，物理返回键先将其关闭
	 */
	@Override
	public void onBackPressed() {
		if(isProduceConShow){
			rl_produce_con.setVisibility(View.GONE);
			isProduceConShow = false;
		}else 
			super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling both timers stops their tasks from posting view updates after the activity is
		// gone.
		if(timer != null){
			timer.cancel();
			timer = null;
			timerRunning = false;
		}
		if(joinTimer != null){
			joinTimer.cancel();
			joinTimer = null;
		}
		
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
