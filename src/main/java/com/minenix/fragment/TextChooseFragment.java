/*
 * Shows one category of ready-made texts as a paged list and reports the user's pick. The category
 * (type) and this list's slot among sibling lists (flag) come from the fragment arguments. Pages
 * load through TextContentManager: pulling down reloads from page 1 and pulling up fetches the
 * next page. A click marks the item, posts its text in a GetDiyTextEvent and posts a
 * NotifyBgChangeEvent carrying flag, which makes every other such list clear its selection. The
 * host activity must be a BaseActivity, because the loading dialog calls cast the context to it.
 */
package com.minenix.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.adapter.TextChooseAdapter;
import com.minenix.base.BaseActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.GetDiyTextEvent;
import com.minenix.eventbus.GetTextEvent;
import com.minenix.eventbus.NotifyBgChangeEvent;
import com.minenix.manager.TextContentManager;
import com.minenix.model.TextContent;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Function   文字选择列表的Fragment
 */
public class TextChooseFragment extends BaseFragment implements TextChooseAdapter.OnItemClickListener {

    private Context context;
    private ImageView iv_errorNet;
    private RecyclerView recyclerView;
    private PullToRefreshRecyclerView rv_content;
    /**
     * Next page to request. The success callback stores the page number the server answered with,
     * and notifyAdapter then adds one.
     */
    private int page = 1;
    /**
     * Id of the last clicked text, kept so that newly loaded pages mark it again; it is 0 until
     * the first click.
     */
    private long id;
    private int type;
    private TextChooseAdapter adapter;
    private List<TextContent> contents;
    /**
     * Slot of this list among the sibling lists, compared with the position in each
     * NotifyBgChangeEvent.
     */
    private int flag;
    public interface OnGetContentListener {
        void getContent(TextContent content);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_text_choose, container, false);
        findView(view);
        initView();
        initData();
        addListener();
        return view;
    }

    private void findView(View view) {
        iv_errorNet = (ImageView) view.findViewById(R.id.iv_errorNet);
        rv_content = (PullToRefreshRecyclerView) view.findViewById(R.id.listViewDownload);
        recyclerView = rv_content.getRefreshableView();
    }


    private void initView() {
        ImageUtils.bitmapAttach(context, iv_errorNet, R.drawable.error_net);
        // BOTH enables pull-down reload and pull-up paging.
        rv_content.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);
    }

    private void initData() {
        flag=getArguments().getInt("flag");
        type = getArguments().getInt("type");
        adapter = new TextChooseAdapter(context);
        contents = adapter.getList();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        ((BaseActivity) context).showLoadingDialog();
        // Passing true makes a failure close the loading dialog and show the retry image.
        loadData(true);
    }

    private void addListener() {
        iv_errorNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadData(true);
            }
        });

        rv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Resetting to 1 makes notifyAdapter clear the list before it adds the reloaded
                // page.
                page = 1;
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadData(false);
            }
        });
    }

    private void loadData(final boolean isFirst) {
        TextContentManager.getTextContentList(page, type, new TextContentManager.OnTextContentListListener() {
            @Override
            public void onGetTextContentList(List<TextContent> list, int page) {
                iv_errorNet.setVisibility(View.GONE);
                // If the server answers with page 1, the list is cleared and page ends at 2 for
                // the next pull-up.
                TextChooseFragment.this.page = page;
                notifyAdapter(list);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures during pull-to-refresh only stop the spinner, and the existing items
                // stay.
                rv_content.onRefreshComplete();
                if (isFirst) {
                    ((BaseActivity) context).loadingComplete();
                    iv_errorNet.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void notifyAdapter(List<TextContent> list) {
        ((BaseActivity) context).loadingComplete();
        rv_content.onRefreshComplete();

        if (page == 1) {
            contents.clear();
        }
        page++;
        initContent(list);
        contents.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks at most one item, the first whose id equals id, before the page joins the list.
     */
    private void initContent(List<TextContent> list) {
        for(int i=0;i<list.size();i++){
            if (list.get(i).getId() == id) {
              list.get(i).setSelected(true);
                break;
            }
        }
    }

    public void onEventMainThread(GetTextEvent event) {
    }

    @Override
    public void onItemClick(int position, TextContent textContent, View view) {
        id = textContent.getId();
        // Selection goes by id, so every loaded item sharing the clicked id is marked.
        for(int i=0;i<contents.size();i++){
            TextContent tc=contents.get(i);
            if (tc.getId()==textContent.getId()) {
                tc.setSelected(true);
            }else
                tc.setSelected(false);
        }
        adapter.notifyDataSetChanged();
        GetDiyTextEvent getDiyTextEvent = new GetDiyTextEvent();
        getDiyTextEvent.setText(textContent.getContent());
        EventBus.getDefault().post(getDiyTextEvent);
        NotifyBgChangeEvent notifyBgChangeEvent = new NotifyBgChangeEvent();
        // This fragment also receives its own event, but the equal flag keeps its selection.
        notifyBgChangeEvent.setPosition(flag);
        EventBus.getDefault().post(notifyBgChangeEvent);
    }

    public void onEventMainThread(NotifyBgChangeEvent event) {
        // Clears the marks only when another list was clicked. id is kept, so initContent can mark
        // the old item again on a later load.
        if(event.getPosition()!=flag){
            for(int i=0;i<contents.size();i++){
                contents.get(i).setSelected(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows so selection changes made while the fragment was hidden show up.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
