/*
 * A pull-to-refresh list of template sorts whose items open the template chooser for their sort
 * type. Loading is done by init, which asks AppCtx for the sort list with this fragment as
 * listener. The reply arrives in getSortList, which ends the refresh and the loading dialog and
 * fills the adapter's list. A null reply instead shows a network-error image, and clicking that
 * image retries. An EventBus ReturnTopEvent with position 0 scrolls the list back to the top.
 */
package com.minenix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.adapter.SceneAdapter;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.ReturnTopEvent;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.Sort;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SceneFragment extends BaseFragment implements AppCtx.OnGetSortListListener {
	private ImageView iv_errorNet;
	private PullToRefreshRecyclerView ptrrv_content;
	private Context context;
	private RecyclerView rv_content;
	private SceneAdapter adapter;
	/**
	 * This is the adapter's own list from getList, so clearing or filling it changes the adapter's
	 * data directly; notifyDataSetChanged then redraws.
	 */
	private List<Sort> sorts;
	private int pn = 1;
	private int oldPn;
	private static final int ps = 20;
	private boolean firstLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is kept as context and later cast to BaseActivity for the loading
		// dialog, so the host must be a BaseActivity.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scene, container, false);
		// The guard avoids a second registration when the view is recreated; onDestroyView
		// unregisters.
		if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		findView(view);
		initView();
		initData();
		addListener();
		init();
		return view;
	}

	private void findView(View view) {
		ptrrv_content = (PullToRefreshRecyclerView) view.findViewById(R.id.ptrrv_campainFragment_content);
		iv_errorNet = (ImageView) view.findViewById(R.id.iv_netError);
	}

	private void initView() {
		ImageUtils.bitmapAttach(context,iv_errorNet, R.drawable.error_net);
		rv_content = ptrrv_content.getRefreshableView();
		rv_content.setLayoutManager(new LinearLayoutManager(context));
		// Only pull-down refresh is enabled, which matches the empty pull-up callback.
		ptrrv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void initData() {
		adapter = new SceneAdapter(context);
		rv_content.setAdapter(adapter);
		sorts = adapter.getList();

	}

	private void addListener() {
		iv_errorNet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Retries the load and shows the loading dialog, which getSortList closes.
				init();
				((BaseActivity)context).showLoadingDialog();
			}
		});
		ptrrv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				init();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
			}
		});
		adapter.setListener(new SceneAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position, Sort sort, View view) {
				StepIntoHelper.toChooseTemplate(context,null,sort.getType());
			}
		});
	}

	private void init() {
		// The result is delivered to getSortList on this fragment.
		AppCtx.getInstance().getTemplateSort(this);
	}

	@Override
	public void getSortList(List<Sort> tempSorts) {
		// The refresh indicator and the loading dialog are ended before the result is checked, so
		// both stop on success and on failure.
		ptrrv_content.onRefreshComplete();
		((BaseActivity) context).loadingComplete();
		if (tempSorts != null) {
			iv_errorNet.setVisibility(View.GONE);
			sorts.clear();
			sorts.addAll(tempSorts);
			adapter.notifyDataSetChanged();
		} else {
			// On a null result, the items already shown stay in place under the error image.
			iv_errorNet.setVisibility(View.VISIBLE);
		}
	}


    public void onEventMainThread(ReturnTopEvent event){
        // Only an event with position 0 scrolls; any other position is ignored.
        if(event.getPosition() == 0) rv_content.scrollToPosition(0);
    }
    @Override
    public void onDestroyView() {
        // Releases the bitmap attached in initView before the view goes away.
        ImageUtils.bitmapDetach(iv_errorNet);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
