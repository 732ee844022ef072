/*
 * Drives the DIY editor's filter panel: a horizontal list of filter tabs that apply to the photos
 * in a ProductData. The fragment talks to the rest of the editor only through EventBus. It
 * receives product data, the target photo id, picked file paths and reset requests, and it posts
 * calls that push the photo list into the web view. Tab 0 means no filter. The first switch away
 * from it copies the current photos into originalPhotos, and every other filter runs
 * FilterImageTask from that copy. Each ProductData event closes the loading dialog and sends the
 * photos to the page as JSON.
 */
package com.minenix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.activity.DiyActivity;
import com.minenix.adapter.FilterTabViewAdapter;
import com.minenix.asynctask.FilterImageTask;
import com.minenix.base.BaseActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.ClickDiyShadowEvent;
import com.minenix.eventbus.DiyImageFilePathEvent;
import com.minenix.eventbus.DiyResetDataEvent;
import com.minenix.eventbus.DiyWebViewChangeUrlEvent;
import com.minenix.eventbus.GetPhotoEvent;
import com.minenix.eventbus.ResetProductDataReadyEvent;
import com.minenix.eventbus.SetProductDataEvent;
import com.minenix.eventbus.ShowImageHandelEvent;
import com.minenix.helper.DiyHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.PhotoFilter;
import com.minenix.model.ProductData;
import com.minenix.model.ProductData.PhotoItem;
import com.minenix.model.TabInfo;
import com.minenix.utils.common.ClickUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：处理图片，滤镜，模板
 *
 */

public class HandelImageFragment extends BaseFragment{

	private TextView tv_changePhoto;
	private ImageView iv_exit;
	private RecyclerView rv_filterContent;
	private FilterTabViewAdapter filterAdapter;
	private List<TabInfo> filterList;
	/**
	 * Raw JSON from the last ShowImageHandelEvent; only its photoid is read.
	 */
	private String data;
	/**
	 * Id of the photo that the next picked image replaces.
	 */
	private String photoid;
	private ProductData productData;
	/**
	 * Unfiltered copies of the photos that every filter starts from.
	 */
	private List<PhotoItem> originalPhotos;
	private Context context;
	/**
	 * Set by a reset request and cleared by the next ProductData event, which then posts
	 * ResetProductDataReadyEvent.
	 */
	private boolean reset;
	/**
	 * Index of the selected tab. It is -1 only during a reset, so that selectFilter(0) skips the
	 * snapshot step.
	 */
	private int nowFilter = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		context = getActivity();
		// The check avoids registering twice if onCreate runs again for the same instance.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View currentView = inflater.inflate(R.layout.fragment_handelimage,
				container, false);
		findView(currentView);
		initView();
		initData();
		addListener();
		return currentView;
	}

	private void findView(View currentView) {

		rv_filterContent = (RecyclerView) currentView
				.findViewById(R.id.rv_handelImage_filterContent);
		iv_exit = (ImageView) currentView.findViewById(R.id.iv_exit);
		tv_changePhoto = (TextView) currentView.findViewById(R.id.tv_item_tab_more);

	}

	private void initView() {

		filterAdapter = new FilterTabViewAdapter(context);
		// This is the adapter's own list, so items added to it appear after notifyDataSetChanged.
		filterList = filterAdapter.getList();

		// 第一种，默认是竖向：LinearLayoutManager.VERTICAL
		rv_filterContent.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		rv_filterContent.setAdapter(filterAdapter);
	}

	private void initData() {

		filterList.addAll(DiyHelper.getFilterInfo());
		originalPhotos = new ArrayList<>();
		// Marks the first tab, so DiyHelper.getFilterInfo() must return at least one entry.
		selectFilterUI(0);

	}

	private void addListener() {

		tv_changePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MobclickAgent.onEventValue(context, "action_change_photo",null,0);
				GetPhotoEvent getPhotoEvent = new GetPhotoEvent();
				getPhotoEvent.setCurrentPhotoId(photoid);
				// This fragment receives its own GetPhotoEvent and opens the image picker from
				// there.
				EventBus.getDefault().post(getPhotoEvent);
			}
		});

		// 设置Filter监听
		filterAdapter.setListener(new FilterTabViewAdapter.OnItemClickListener() {
			
			public void onItemClick(int position, TabInfo tabInfo, View view) {
				if(ClickUtils.isFastClick()) return;
				// Tapping the already selected filter does nothing.
				if (position == nowFilter) return;
				
				MobclickAgent.onEventValue(context, "action_change_lvjing",null,0);
				
				selectFilter(position);
				
			}
		});

		iv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new ClickDiyShadowEvent());
			}
		});
	}

	/**
	 * 选择滤镜模式
	 *
	 * @param position
	 */
	private void selectFilter(int position) {
		selectFilterUI(position);
		((BaseActivity) context).showNotCancelDialog();
			// The snapshot is taken only when leaving the unfiltered state, so switching between
			// two filters applies each to the originals rather than stacking them.
			if (nowFilter == 0) { // 如果是第一次
				List<PhotoItem> photos = productData.getPhotos();
				originalPhotos.clear(); // 先进行清空
				copyPhotoItem(photos, originalPhotos);
		}

		if (position == 0) { // 如果选择的是第一个
			nowFilter = 0;  // 把滤镜0设定为当前滤镜
			// Fresh copies keep productData from sharing PhotoItem objects with the snapshot, so
			// later edits to originalPhotos do not change the shown photos.
			List<PhotoItem> photoItemList = new ArrayList<>();
			copyPhotoItem(originalPhotos, photoItemList);
			productData.setPhotos(photoItemList); // 对photos进行重设
			// Called directly because no task runs for filter 0; this closes the dialog and
			// refreshes the page.
			onEventMainThread(productData); //显示成功
		} else { // 选择除0外，后面的滤镜
			nowFilter = position;
			if (originalPhotos != null) {
					new FilterImageTask(originalPhotos, productData).execute(position);
			}
		}
	}

	/**
	 * 选择滤镜标签UI
	 * @param position
	 */
	private void selectFilterUI(int position) {
		// position must be a valid index into filterList.
		for (int i = 0; i<filterList.size(); i++) { //先遍历，全部置于false
			filterList.get(i).setSelected(false);
		}
		filterList.get(position).setSelected(true); // 把所选择的那项置为true
		filterAdapter.notifyDataSetChanged();
	}


	/**
	 * 功能：列表的拷贝
	 * @param copyList 被拷贝列表
	 * @param excuteList 拷贝至的列表
	 * @return
	 */
	private List<PhotoItem> copyPhotoItem(List<PhotoItem> copyList,
										  List<PhotoItem> excuteList) {
		// Copies only lurl and photoid into new items and appends them; the target list is not
		// cleared first.
		for (int i = 0; i < copyList.size(); i++) {
			PhotoItem item = new PhotoItem();
			item.setLurl(copyList.get(i).getLurl());
			item.setPhotoid(copyList.get(i).getPhotoid());
			excuteList.add(item);
		}
		return excuteList;
	}

	/**-------------------------------------------------------------------------------
	 * 														事件总汇
	 * -------------------------------------------------------------------------------**/
	public void onEventMainThread(SetProductDataEvent setProductDataEvent){

		productData = setProductDataEvent.getProductData();

	}

	public void onEventMainThread(ShowImageHandelEvent showImageHandelEvent) {

		data = showImageHandelEvent.getData();

		try {
			JSONObject JsonData = new JSONObject(data);
			// optString yields an empty string for a missing key. Invalid JSON leaves photoid
			// unchanged.
			photoid = JsonData.optString("photoid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当生成图片后关闭Loading（当本地图片专传完成后调用回H5)
	 * @param productData
	 */
	public void onEventMainThread(ProductData productData) {
		((BaseActivity) context).loadingComplete();
		this.productData = productData;

		PhotoFilter photoFilter = new PhotoFilter();
		// Rebuilds the photo list as PhotoFilter items with id and lurl. The JSON is placed inside
		// a single-quoted JavaScript string argument.
		for (int i=0; i<this.productData.getPhotos().size(); i++) {
			PhotoFilter.PhotoItem item = new PhotoFilter.PhotoItem();
			item.setPhotoid(this.productData.getPhotos().get(i).getPhotoid());
			item.setLurl(this.productData.getPhotos().get(i).getLurl());
			photoFilter.getPhotos().add(item);
		}

		// 创建Gson对象
		Gson gson = new Gson();
		DiyWebViewChangeUrlEvent diyWebViewChangeUrlEvent = new DiyWebViewChangeUrlEvent();
		diyWebViewChangeUrlEvent.setUrl("javascript:" +
				"wi_n2h_set_photos('" + gson.toJson(photoFilter) + "')");
		EventBus.getDefault().post(diyWebViewChangeUrlEvent);

		if (reset) { // 如果为重置状态下方可进图重置监听
			EventBus.getDefault().post(new ResetProductDataReadyEvent());
			reset = false;
		}

	}

	/**
	 * 监听当用户选定图片后，此处进行图片专传工作（并经过了裁剪）
	 * @param diyImageFilePathEvent
	 */
	public void onEventMainThread(DiyImageFilePathEvent diyImageFilePathEvent) {

		// nowFilter is passed along with the file, the current product and the target photo id.
		DiyHelper.changeImage(diyImageFilePathEvent.getFilePath(), productData, photoid,nowFilter);

	}

	/**
	 * 功能：监听模板要求替换图片
	 * @param getPhotoEvent
	 */
	public void onEventMainThread(GetPhotoEvent getPhotoEvent) {
		photoid = getPhotoEvent.getCurrentPhotoId();
		// The host activity must be a DiyActivity for this cast to succeed.
		StepIntoHelper.toSelectImage((DiyActivity)context, 1); // 开始加载本地或拍照图片
	}

	/**
	 * 功能：监听LJ发来请求重置图片事件
	 * @param photoItem 重置图片Item
	 */
	public void onEventMainThread(PhotoItem photoItem) {
		// Updates the snapshot entry with the matching id, so later filter switches use the new
		// image.
		for (int i = 0;i<originalPhotos.size();i++) {
			if(TextUtils.equals(originalPhotos.get(i).getPhotoid(), photoItem.getPhotoid())) {
				originalPhotos.get(i).setLurl(photoItem.getLurl().toString());
			}
		}

		// With a filter active, only the replaced photo is refiltered with the current filter.
		if (nowFilter != 0) {
			// 获取到请求重置的photo，遍历原有图集，进行对比出原有LUrl
			new FilterImageTask(photoItem, productData).execute(nowFilter);
		}
	}

	/**
	 * 功能：监听LK请求重置图集
	 * @param diyResetDataEvent
	 * 重置时将productData.photos.lurl 全部改回DiyActivity的动态缓存存储List
	 */
	public void onEventMainThread(DiyResetDataEvent diyResetDataEvent) {
		reset = true;
		for (int i = 0; i < productData.getPhotos().size(); i++) {
						// Entry i gets path i from DiyActivity.originalPhotoPathList, so that list
						// needs at least as many entries as the photos.
						productData.getPhotos().get(i).setLurl(DiyActivity.
								originalPhotoPathList.get(i));
		}
		// originalPhotos now is productData's own list. If nowFilter were 0, selectFilter would
		// clear it and copy from the now-empty list, which is why it is set to -1 first.
		originalPhotos = productData.getPhotos();
		nowFilter = -1;
		selectFilter(0);
	}

	public void onResume() {
		super.onResume();

		// Refreshes context in case the fragment was attached to a new activity.
		context = getActivity();

	}

	public void onDestroy() {
		// Unregisters here to match the registration made in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
