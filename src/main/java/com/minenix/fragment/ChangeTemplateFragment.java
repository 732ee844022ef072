/*
 * Shows a horizontal, paged strip of templates to pick from, in two modes set by the fromType
 * argument: mode 0 reports a choice with ChangeTemplateEvent and mode 1 with
 * QuickChangeTemplateEvent, each with its own exit and more actions. Mode 1 fetches its first page
 * during onCreateView; mode 0 waits for a LoadTemplateEvent, which also supplies the type,
 * recommend flag and selected id. Every page passes through notifyAdapter, which marks the item
 * matching currentTemplateId again, and download, reset and change events from EventBus update the
 * same list.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.activity.DiyActivity;
import com.minenix.adapter.ChangeTemplateAdapter;
import com.minenix.base.BaseActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.ChangeTemplateEvent;
import com.minenix.eventbus.ClickDiyShadowEvent;
import com.minenix.eventbus.DiyMorTemplateEvent;
import com.minenix.eventbus.DiyResetDataEvent;
import com.minenix.eventbus.DownLoadInfoEvent;
import com.minenix.eventbus.FinishPickphotoEvent;
import com.minenix.eventbus.LoadTemplateEvent;
import com.minenix.eventbus.QuickChangeTemplateEvent;
import com.minenix.eventbus.QuickHideTemplateEvent;
import com.minenix.helper.TemplateHelper;
import com.minenix.manager.TemplateManager;
import com.minenix.model.DownLoadThemeItem;
import com.minenix.model.Theme;
import com.minenix.widget.PullToRefreshHorizontalRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChangeTemplateFragment extends BaseFragment{

    private Context context;
    private PullToRefreshHorizontalRecyclerView ptrhrv_content;
    private RecyclerView rv_content;
    private ImageView iv_exit;
    private TextView tv_more;
    /**
     * Next page to fetch; it is set from the server's reply and then advanced in notifyAdapter.
     */
    private int page = 1;

    private ChangeTemplateAdapter templateAdapter;
    private List<DownLoadThemeItem> templateList;
    private int currentTemplateId;
    private int type;
    private int isRecommend;
    private boolean isFirstGetTheme = true;
    private int fromType = 0;
    /**
     * Selection that DiyResetDataEvent restores; it is set from the arguments, from a
     * LoadTemplateEvent or from a quick change, but not by taps in mode 0.
     */
    private int orignalTemplateId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getActivity();
        if (getArguments() != null) {
            fromType = getArguments().getInt("fromType");
            type = getArguments().getInt("type");
            isRecommend = getArguments().getInt("isRecommend");
            currentTemplateId = getArguments().getInt("templateId");
            orignalTemplateId = currentTemplateId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_template, container, false);
        findView(view);
        initView();
        initData();
        addListener();
        return view;
    }

    private void findView(View view) {
        iv_exit = (ImageView) view.findViewById(R.id.iv_exit);
        ptrhrv_content = (PullToRefreshHorizontalRecyclerView) view.findViewById(R.id.ptrhrv_changeTemplateFragment_content);
        rv_content = ptrhrv_content.getRefreshableView();
        // PULL_FROM_END lets the user drag past the last item to trigger the load-more listener;
        // there is no pull-to-reload.
        ptrhrv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        rv_content.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        // With no item animator, the frequent notifyItemChanged calls from download progress
        // redraw an item without the change animation.
        rv_content.setItemAnimator(null);
        templateAdapter = new ChangeTemplateAdapter(context);
        templateList = templateAdapter.getList();
        tv_more = (TextView) view.findViewById(R.id.tv_tab_more);
    }

    private void initView() {

    }

    private void initData() {
        rv_content.setAdapter(templateAdapter);
        if(fromType == 1) {
            loadTemplate(true);
        }
    }


    private void addListener() {
        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fromType == 0) {
                    EventBus.getDefault().post(new ClickDiyShadowEvent());
                } else if (fromType == 1) {
                    EventBus.getDefault().post(new QuickHideTemplateEvent());
                }
            }
        });
        ptrhrv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadTemplate(false);
            }
        });
        templateAdapter.setListener(new ChangeTemplateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, DownLoadThemeItem downInfo, View view) {
                // Tapping the template that is already selected does nothing. Otherwise the
                // selection is updated locally and announced; because this fragment subscribes to
                // both event types, it also receives its own post, and in mode 1 that post moves
                // orignalTemplateId as well.
                if(downInfo.getTemplateId() != currentTemplateId) {
                    currentTemplateId = downInfo.getTemplateId();
                    selectTemplateUI(currentTemplateId);
                    if(fromType == 0) {
                        ChangeTemplateEvent event = new ChangeTemplateEvent();
                        event.setCurrentTemplateId(currentTemplateId);
                        EventBus.getDefault().post(event);
                    } else if(fromType == 1) {
                        QuickChangeTemplateEvent event = new QuickChangeTemplateEvent();
                        event.setTemplateId(currentTemplateId);
                        event.setAudioId(downInfo.getMusicId());
                        EventBus.getDefault().post(event);
                    }
                }
            }
        });
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 asks for more templates by posting an event; any other mode posts
                // FinishPickphotoEvent and finishes the host, which must then be a DiyActivity.
                if(fromType == 0) {
                    EventBus.getDefault().post(new DiyMorTemplateEvent());
                }else {
                    EventBus.getDefault().post(new FinishPickphotoEvent());
                    ((DiyActivity)context).finish();
                }
            }
        });
    }

    /**
     * Sets the selected flag on each item whose id matches and clears it on all others, then
     * redraws the whole list; an id that is not in the list leaves nothing selected.
     */
    private void selectTemplateUI(int templateId) {
        currentTemplateId = templateId;
        for(int i = 0; i < templateList.size(); i++) {
            DownLoadThemeItem theme = templateList.get(i);
            if(theme.getTemplateId() == templateId) {
                theme.setSelected(true);
            } else {
                theme.setSelected(false);
            }
        }
        templateAdapter.notifyDataSetChanged();
    }

    private void loadTemplate(final boolean isFirst) {
        // A first load restarts at page 1; a load-more reuses the page left behind by the last
        // successful reply.
        if(isFirst) {
            page = 1;
        }
        TemplateManager.getTemplateList(new TemplateManager.OnGetThemeListListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ptrhrv_content.onRefreshComplete();
                // Only first loads close the loading dialog here; a failed load-more just ends the
                // spinner and shows the failure toast.
                if(isFirst) {
                    ((BaseActivity)context).loadingComplete();
                }
                Toast.makeText(context, context.getResources().getString(R.string.toast_request_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void getThemeList(List<Theme> list, int page) {
                isFirstGetTheme = false;
                // The page number comes from the reply. Example: a reply for page 1 clears and
                // fills the list and leaves page at 2 for the next pull; a reply for page 2
                // appends and leaves page at 3.
                ChangeTemplateFragment.this.page = page;
                List<DownLoadThemeItem> themeItems = TemplateHelper.themeToItem(list);
                notifyAdapter(themeItems);
            }
        }, type, isRecommend+"", page);
    }

    private void notifyAdapter(List<DownLoadThemeItem> list) {
        ((BaseActivity)context).loadingComplete();
        ptrhrv_content.onRefreshComplete();
        if(page == 1) {
            templateList.clear();
        }
        page++;
        templateList.addAll(list);
        // Applying the selection again marks the current template among the newly added items too.
        selectTemplateUI(currentTemplateId);
    }

    public void onEventMainThread(LoadTemplateEvent event) {
        type = event.getType();
        currentTemplateId = event.getTemplateId();
        orignalTemplateId = event.getTemplateId();
        isRecommend = event.getIsRecommend();
        // A page 1 fetch happens only before any list has arrived. Once themes have loaded, a new
        // type or recommend value does not fetch again: the current list is reattached and redrawn
        // with its earlier selection flags.
        if(isFirstGetTheme){
            page = 1;
            loadTemplate(true);
            // initData reattaches the adapter and, in mode 1, also starts a first-page load.
            initData();
        }else{
            rv_content.setAdapter(templateAdapter);
            templateAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(DownLoadInfoEvent info) {
        // Progress is matched to items by template id, and each match is redrawn on its own; a
        // progress of -1 also shows a failure toast.
        for(int i = 0; i < templateList.size(); i++ ) {
            DownLoadThemeItem item = templateList.get(i);
            if(info.getId() == item.getTemplateId()) {
                item.setProgress(info.getProgress());
                if(info.getProgress() == -1) {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                }
                templateAdapter.notifyItemChanged(i);
            }
        }
    }

    public void onEventMainThread(DiyResetDataEvent event) {
        selectTemplateUI(orignalTemplateId);
    }

    public void onEventMainThread(ChangeTemplateEvent event) {
        currentTemplateId = event.getCurrentTemplateId();
        selectTemplateUI(currentTemplateId);
    }

    public void onEventMainThread(QuickChangeTemplateEvent event) {
        selectTemplateUI((int) event.getTemplateId());
        // A quick change becomes the new reset target, so a later DiyResetDataEvent returns to it.
        orignalTemplateId = (int)event.getTemplateId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // context is read from getActivity again on each resume, so it follows the activity the
        // fragment is attached to at that point.
        context = getActivity();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("fromType", fromType);
        super.onSaveInstanceState(outState);
    }
}
