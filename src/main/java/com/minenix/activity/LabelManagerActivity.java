/*
 * Shows the labels attached to one work in a pull-to-refresh list, and lets the user delete them,
 * set who may add labels, and share the work. initData reads the work id, the permission value and
 * the share details from the launching Intent. It then starts two requests: a product-detail
 * request that fills the Umeng share content, and the first page load. Paging state lives in
 * pageNumber, oldPn and isFirstLoad: loadLabels advances the page and rolls it back on error, and
 * notifyAdapter replaces or appends rows. Deletions and permission changes go through LabelManager
 * callbacks that edit the labels list and refresh the adapter. The activity stays registered on
 * EventBus from onCreate to onDestroy.
 */
package com.minenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.minenix.R;
import com.minenix.adapter.LabelManagerAdapter;
import com.minenix.base.TitleActivity;
import com.minenix.eventbus.ChangeProductLabelControl;
import com.minenix.eventbus.RefreshLabelAdapterEvent;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.ServiceHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.UmengShareHelper;
import com.minenix.manager.LabelManager;
import com.minenix.manager.ProductManager;
import com.minenix.model.Label;
import com.minenix.model.Product;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.PullToRefreshRecyclerView;
import com.minenix.widget.dialog.AlertDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 标签管理
 */
public class LabelManagerActivity extends TitleActivity {
    /**
     * Rows requested per page. deleteLabels also uses it as the threshold for reloading from page
     * 1 after a batch delete.
     */
    private static final int pageSize = 20;

    private RelativeLayout rightLayout;
    private LinearLayout backLayout;
    private ImageView rightImage;
    private TextView rightText;
    private TextView invite;
    private ImageView iv_erro;
    private LinearLayout inviteLayout;//无标签的时候
    private PullToRefreshRecyclerView refreshRecyclerView;
    private RecyclerView recycler;
    private TextView tv_exitEdit,tv_deleteItems,tv_manager;
    private RelativeLayout rl_editItems;

    private LabelManagerAdapter adapter;
    /**
     * The permission menu. It is created once in findView and toggled by the title's right button.
     */
    private PopupWindow pop;
    private TextView tv_all;
    private TextView tv_follow;
    private TextView tv_forbidden;

    /**
     * Id of the work whose labels are shown, read from the "opusId" extra (0 if absent). It is
     * passed to every label, permission and share request.
     */
    private long opusId;
    /**
     * Holds the list returned by adapter.getLabels(). Every edit made to it below is followed by
     * adapter.notifyDataSetChanged().
     */
    private List<Label> labels;

    private AlertDialog dialog;
    /**
     * Set to 1 once the work has been shared through the in-app channel. It comes from the
     * "isShare" extra or from the shareByXiaowa success callback, and it disables that icon.
     */
    private int isShare;
    private String shareURL;
    private String shareLogoUrl;

    /**
     * Only controls the loading dialog and the error image. It turns false on the first non-empty
     * page and is never set back to true.
     */
    private boolean isFirstLoad = true;//判断是第一次加载吗
    /**
     * Next page to request. loadLabels sends it and then post-increments it, so after page 1 is
     * requested it holds 2.
     */
    private int pageNumber = 1;
    /**
     * The pageNumber value from before the current request. onErrorResponse restores it so that a
     * failed page is requested again next time.
     */
    private int oldPn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard matters because greenrobot EventBus throws if the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void setContentView() {
        setView(R.layout.activity_label_manager);
        setTitleVisible(false);
    }

    @Override
    protected void findView() {
        iv_erro = (ImageView) findViewById(R.id.iv_errorNet);
        rightText = (TextView) findViewById(R.id.text_title_right);
        rightImage = (ImageView) findViewById(R.id.image_title_right);
        rightLayout = (RelativeLayout) findViewById(R.id.layout_title_right);
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        tv_manager= (TextView) findViewById(R.id.tv_manager);
        invite = (TextView) findViewById(R.id.text_invite_friend);
        inviteLayout = (LinearLayout) findViewById(R.id.layout_invite_friend);
        refreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.ptrrv_label_content);
        // The RecyclerView wrapped by the pull-to-refresh widget. initView and initData set its
        // layout manager and adapter.
        recycler = refreshRecyclerView.getRefreshableView();
        rl_editItems = (RelativeLayout) findViewById(R.id.rl_editItems);
        tv_exitEdit = (TextView) findViewById(R.id.tv_exitManager);
        tv_deleteItems =(TextView) findViewById(R.id.tv_deleteItems);

        // The menu layout is inflated without a parent. Its entries must be looked up in this
        // view, not in the activity layout.
        View view = getLayoutInflater().inflate(R.layout.menu_label_manager, null);
        pop = new PopupWindow(
                view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        tv_all = (TextView) view.findViewById(R.id.text_all);
        tv_follow = (TextView) view.findViewById(R.id.text_follow);
        tv_forbidden = (TextView) view.findViewById(R.id.text_forbidden);
    }

    @Override
    protected void initView() {
        ImageUtils.bitmapAttach(this, iv_erro, R.drawable.error_net);
        // One dialog is shared by the single-delete and batch-delete confirmations. It is not
        // cancelable, so the user has to press one of its buttons.
        dialog = new AlertDialog(this).builder();
        dialog.setCancelable(false);
        // BOTH enables pull-down (reload from page 1) and pull-up (load the next page), both
        // handled in addListener.
        refreshRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        recycler.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        // labelControl must be assigned before refreshPopUI, because that method reads the field.
        // When the extra is missing the value is 0, which falls to refreshPopUI's else branch and
        // highlights the third entry.
        labelControl = getIntent().getIntExtra("labelControl", 0);
        refreshPopUI(labelControl);
        opusId = getIntent().getLongExtra("opusId", 0);
        isShare=getIntent().getIntExtra("isShare", 0);
        shareURL = getIntent().getStringExtra("shareUrl");
        shareLogoUrl = getIntent().getStringExtra("shareLogoUrl");
        // The adapter is created here, and addListener registers the long-click listener on it, so
        // this must have run first.
        adapter = new LabelManagerAdapter(this);
        labels = adapter.getLabels();
        recycler.setAdapter(adapter);

        // Two independent requests; neither waits for the other.
        loadProductData();
        loadLabels(true);
    }

    @Override
    protected void addListener() {

        // Each of the three menu entries sends its permission value with a toast, closes the menu
        // and restores the title button's closed look.
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setLabelLimit(ALLLABELCONTROL,true);
                pop.dismiss();
                setRightImageAndTextUnShow();
            }
        });

        tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setLabelLimit(ATTENDERLABELCONTROL,true);
                pop.dismiss();
                setRightImageAndTextUnShow();
            }
        });

        tv_forbidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setLabelLimit(NOBODYRLABELCONTROL,true);
                pop.dismiss();
                setRightImageAndTextUnShow();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Voice playback is stopped before finishing, the same way the hardware back key
                // does it.
                ServiceHelper.stopPlayRecord(LabelManagerActivity.this);
                finish();
            }
        });

        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles the menu. Before showing it, the button's label and arrow switch to the
                // open look. The menu is placed at the window's top-right, offset 25 px from the
                // right edge and 200 px from the top.
                if (pop.isShowing()) {
                    pop.dismiss();
                    setRightImageAndTextUnShow();
                } else {
                    setRightImageAndTextShow();
                    pop.showAtLocation(rightLayout, (Gravity.RIGHT | Gravity.TOP), 25, 200);
                }
            }
        });

        // Tapping the error image retries both the product request and the first page.
        iv_erro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadProductData();
                loadLabels(true);
            }
        });


        tv_deleteItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the confirmation only when at least one label is selected; otherwise the
                // tap is ignored.
                if(adapter.deleteLabels != null && adapter.deleteLabels.size() > 0) {
                    showDeleteDialog();
                }
            }
        });

        tv_exitEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode hides the bar and the select buttons. The selection in
                // adapter.deleteLabels is not cleared here.
                rl_editItems.setVisibility(View.GONE);
                adapter.setSelectButtonVisible(false);
            }
        });

        tv_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setSelectButtonVisible(true);
                rl_editItems.setVisibility(View.VISIBLE);
            }
        });

        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showShare(invite);
            }
        });

        // Any touch on the list closes the menu. Returning false leaves the event to the
        // RecyclerView, so scrolling still works.
        recycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (pop.isShowing()) {
                    pop.dismiss();
                    setRightImageAndTextUnShow();
                }
                return false;
            }
        });

        // Pull-down reloads page 1 and replaces the rows; pull-up appends the next page.
        refreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadLabels(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadLabels(false);
            }
        });
        // A long press deletes one label, independently of any edit-mode selection.
        adapter.setLongClickListener(new LabelManagerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemClick(int position, Label label) {
                showDelete(label,position);
            }
        });
    }

    /**
     * Asks for confirmation, then deletes one label on the server. On success the label leaves
     * both the selection and the list, playback state is reset, and the invite layout appears once
     * the list is empty. On failure the list is left untouched. No loading dialog is shown.
     */
    public void showDelete(final Label label, final int position) {
        dialog.setTitle("删除提示").setMsg("确定要删除该标签吗？").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LabelManager.deleteLabel(label.getId(), new ProductManager.OnGetSucceedListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(LabelManagerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        // The label is dropped from the pending selection so that a later batch
                        // delete does not send it again.
                        if (adapter.deleteLabels.contains(label)) {
                            adapter.deleteLabels.remove(label);
                        }
                        // The label itself is removed once the server confirms the delete, wherever
                        // it now stands in the list.
                        labels.remove(label);
                        ServiceHelper.stopPlayRecord(LabelManagerActivity.this);
                        // Resetting oldId to 0 and voicePosition to -1 clears the adapter's record
                        // of the playing row, because removal shifts row positions.
                        adapter.oldId = 0;
                        adapter.voicePosition = -1;
                        adapter.notifyDataSetChanged();
                        if (labels.size() == 0) {
                            inviteLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(LabelManagerActivity.this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Closed look of the title's right button, restored whenever the menu is dismissed.
     */
    private void setRightImageAndTextUnShow() {
        rightText.setText("权限设置");
        rightImage.setImageResource(R.drawable.btn_label_manager_right_allow);
    }

    /**
     * Open look of the title's right button, shown while the menu is visible.
     */
    private void setRightImageAndTextShow() {
        rightText.setText("谁能添加标签");
        rightImage.setImageResource(R.drawable.btn_label_manager_down_allow);
    }

    /**
     * Last permission value confirmed by the server, or taken from the Intent. refreshPopUI reads
     * it.
     */
    private int labelControl;
    /**
     * Sends a permission value for the work. Only on success does it store the value, update the
     * menu highlight and post a ChangeProductLabelControl event with the value and work id on the
     * default EventBus. Calls made during sharing pass showTips false, which silences both toasts.
     * On failure the local state is unchanged.
     */
    private void setLabelLimit(final int tagControl, final boolean showTips) {
        LabelManager.setLabelLimit(tagControl, opusId, new ProductManager.OnGetSucceedListener() {

            @Override
            public void onSuccess() {
                // Assigned before refreshPopUI, which reads this field rather than its argument.
                labelControl = tagControl;
                if (showTips) {
                    Toast.makeText(LabelManagerActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                }
                refreshPopUI(tagControl);
                ChangeProductLabelControl event = new ChangeProductLabelControl();
                event.setLabelControl(labelControl);
                event.setProductId(opusId);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFailed() {
                if (showTips) {
                    Toast.makeText(LabelManagerActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**删除弹窗提示*/
    private void showDeleteDialog() {
        dialog.setTitle("删除提示").setMsg("确定要删除该标签吗？").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the whole current selection; deleteLabels returns at once if it is empty.
                deleteLabels(adapter.deleteLabels);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();

    }

    /**
     * Highlights the menu entry that matches the labelControl field and paints the other two
     * black. Any value other than 1 or 2, including the default 0, highlights the third entry.
     */
    private void refreshPopUI(int tabControl) {
        if (labelControl == ALLLABELCONTROL) {
            tv_all.setBackgroundColor(getResources().getColor(R.color.to_choose_topic));
            tv_follow.setBackgroundColor(getResources().getColor(R.color.black));
            tv_forbidden.setBackgroundColor(getResources().getColor(R.color.black));

        } else if (labelControl == ATTENDERLABELCONTROL) {
            tv_all.setBackgroundColor(getResources().getColor(R.color.black));
            tv_follow.setBackgroundColor(getResources().getColor(R.color.to_choose_topic));
            tv_forbidden.setBackgroundColor(getResources().getColor(R.color.black));

        } else {
            tv_follow.setBackgroundColor(getResources().getColor(R.color.black));
            tv_all.setBackgroundColor(getResources().getColor(R.color.black));
            tv_forbidden.setBackgroundColor(getResources().getColor(R.color.to_choose_topic));
        }
    }

    /**
     * Batch delete. The loading dialog stays up until the server answers or, when a reload is
     * needed, until that reload finishes.
     */
    private void deleteLabels(final List<Label> deleteLabels) {
        if (deleteLabels == null || deleteLabels.size() == 0) {
            return;
        }
        showLoadingDialog();
        LabelManager.deleteLabels(deleteLabels, new ProductManager.OnGetSucceedListener() {
            @Override
            public void onSuccess() {
                // The size is taken before removal. If the list held at least a full page (e.g. 20
                // rows, 3 deleted), page 1 is reloaded to refill it and reset paging, and
                // loadLabels' callbacks close the dialog. Below that (e.g. 12 rows, all 12
                // deleted) there is no reload: the dialog closes, the empty state is shown and
                // edit mode ends.
                int size = labels.size();
                Toast.makeText(LabelManagerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                labels.removeAll(deleteLabels);
                // Deleted labels are also removed from the selection, so they are not sent again.
                adapter.deleteLabels.removeAll(deleteLabels);
                adapter.oldId = 0;
                adapter.voicePosition = -1;
                ServiceHelper.stopPlayRecord(LabelManagerActivity.this);
                adapter.notifyDataSetChanged();
                if (size >= pageSize) {
                    loadLabels(true);
                } else {
                    loadingComplete();
                    if (labels.size() == 0) {
                        inviteLayout.setVisibility(View.VISIBLE);
                        refreshRecyclerView.setVisibility(View.GONE);
                        rl_editItems.setVisibility(View.GONE);
                        adapter.setSelectButtonVisible(false);
                    }
                }
            }

            @Override
            public void onFailed() {
                Toast.makeText(LabelManagerActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                loadingComplete();
            }
        });

    }

    /**
     * 加载这个作品的具体信息
     */
    private void loadProductData() {
        // Errors are ignored. On success the Product and shareLogoUrl are handed to
        // UmengShareHelper, which sets the content that postShare later sends through mController.
        ProductManager.getProductDetail(opusId, new ProductManager.OnGetProductDetailListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onGetProductDetail(Product product) {
                UmengShareHelper.setShareContent(product, mController, shareLogoUrl, LabelManagerActivity.this);

            }
        });
    }

    /**
     * @param isFirst 是否从第一页重新加载
     */
    private void loadLabels(final boolean isFirst) {
        // Trace, starting at pageNumber 1: page 1 is requested and pageNumber becomes 2; pull-up
        // requests page 2 and it becomes 3; pull-down then sets oldPn to 3, requests page 1 and
        // leaves 2. On error pageNumber goes back to oldPn, restoring the position from before the
        // call.
        oldPn = pageNumber;
        if (isFirst) {
            oldPn = pageNumber;
            pageNumber = 1;
        }
        // The loading dialog is shown only until the first non-empty page arrives; after that the
        // pull-to-refresh indicator is the only progress shown.
        if (isFirstLoad) {
            showLoadingDialog();
        }
        LabelManager.getLabelList(pageNumber++, pageSize,
                SharedPreferencesHelper.getLoginSucceedData().getUserId(),
                opusId, new LabelManager.OnGetLabelListListener() {
                    @Override
                    public void onGetLabelList(List<Label> labels) {
                        refreshRecyclerView.onRefreshComplete();
                        loadingComplete();
                        // An empty first page means the work has no labels, so the invite layout
                        // replaces the list. An empty later page only produces a toast.
                        if (labels.size() == 0) {
                            if (isFirst) {
                                inviteLayout.setVisibility(View.VISIBLE);
                                refreshRecyclerView.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(LabelManagerActivity.this, "没有更多标签", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            isFirstLoad = false;
                            iv_erro.setVisibility(View.GONE);
                            notifyAdapter(labels, isFirst);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingComplete();
                        refreshRecyclerView.onRefreshComplete();
                        pageNumber = oldPn;
                        // The error image appears only if nothing has loaded yet; later failures
                        // just roll back the page number.
                        if (isFirstLoad) {
                            iv_erro.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Clearing on a first-page load makes a reload replace the rows instead of duplicating them.
     * Any data change resets the playing row and stops playback.
     */
    private void notifyAdapter(List<Label> labellist, boolean isFirst) {
        if (isFirst) {
            labels.clear();
        }
        adapter.voicePosition = -1; // if change the data should stop play record
        adapter.oldId = 0;
        ServiceHelper.stopPlayRecord(this);
        labels.addAll(labellist);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed close both popups.
        if (pop != null) {
            if (pop.isShowing()) {
                pop.dismiss();
                setRightImageAndTextUnShow();
            }
        }
        if (sharePop != null && sharePop.isShowing()) {
            sharePop.dismiss();
        }
        return super.onTouchEvent(event);
    }

    private ImageView shareByWechat;
    private ImageView shareByWechatCircle;
    private ImageView shareByWeibo;
    private ImageView shareByQQ;
    private ImageView shareByQzone;
    private ImageView shareByXiaowa;
    private TextView cancel;
    private PopupWindow sharePop;
    /**
     * Content view of the share popup; it is replaced on every showShare(View) call.
     */
    private View view;

    /**
     * Builds a new share popup on every call: it inflates the layout, wires the icons, closes any
     * popup still showing and shows the new one across the bottom of the window. Each platform
     * icon marks itself selected and calls showShare(), which posts to the platform that
     * chooseSharePlatform picks.
     */
    private void showShare(View rootView) {
        view = getLayoutInflater().inflate(R.layout.popup_share_window, null);
        shareByWechat = (ImageView) view.findViewById(R.id.ivsharewechat);
        shareByWechatCircle = (ImageView) view.findViewById(R.id.ivsharewechatcircle);
        shareByWeibo = (ImageView) view.findViewById(R.id.ivshareweibo);
        shareByQQ = (ImageView) view.findViewById(R.id.ivshareqq);
        shareByQzone = (ImageView) view.findViewById(R.id.ivshareqzone);
        shareByXiaowa = (ImageView) view.findViewById(R.id.ivsharexiaowa);
        cancel = (TextView) view.findViewById(R.id.text_cancel_share);
        shareByQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shareByQQ.setSelected(true);
                showShare();
            }
        });
        shareByWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shareByWechat.setSelected(true);
                showShare();
            }
        });
        shareByWechatCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shareByWechatCircle.setSelected(true);
                showShare();
            }
        });
        shareByQzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shareByQzone.setSelected(true);
                showShare();
            }
        });
        // The Weibo icon dismisses the popup itself before posting; the other icons rely on
        // postShare's onStart to do it.
        shareByWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shareByWeibo.setSelected(true);
                sharePop.dismiss();
                showShare();
            }
        });
        // The in-app share goes through ProductManager rather than Umeng. On success the work is
        // marked shared and the icon is disabled.
        shareByXiaowa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ProductManager.shareProduct(opusId, new ProductManager.OnGetSucceedListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(LabelManagerActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                        isShare = 1;
                        shareByXiaowa.setImageResource(R.drawable.btn_share_xiaowa_dark);
                        shareByXiaowa.setClickable(false);
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(LabelManagerActivity.this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });

                // Sent right after the shareProduct request, without waiting for its result. It
                // silently sets the permission to value 1 whatever the share outcome.
                setLabelLimit(ALLLABELCONTROL,false);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sharePop.dismiss();
            }
        });

        // If the work was already shared, the icon starts darkened and unclickable.
        if (isShare == 1) {
            shareByXiaowa.setImageResource(R.drawable.btn_share_xiaowa_dark);
            shareByXiaowa.setClickable(false);
        }

        if (sharePop != null && sharePop.isShowing()) {
            sharePop.dismiss();
        }
        // MATCH_PARENT width makes the popup span the screen.
        sharePop = new PopupWindow(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        sharePop.showAtLocation(rootView, (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL), 0, 0);
    }


    /**
     * The Umeng service that posts shares. Its share content is filled in by loadProductData.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * The platform handlers are registered again before every post, so they carry the current
     * shareURL.
     */
    public void showShare() {
        configPlatforms();
        chooseSharePlatform();
    }

    /**
     * The first selected icon in this order wins: QQ, Qzone, WeChat, WeChat circle, Weibo. If no
     * icon is selected, nothing is posted.
     */
    private void chooseSharePlatform() {
        if (shareByQQ.isSelected()) {
            postShare(SHARE_MEDIA.QQ);
        } else if (shareByQzone.isSelected()) {
            postShare(SHARE_MEDIA.QZONE);
        } else if (shareByWechat.isSelected()) {
            postShare(SHARE_MEDIA.WEIXIN);
        } else if (shareByWechatCircle.isSelected()) {
            postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (shareByWeibo.isSelected()) {
            postShare(SHARE_MEDIA.SINA);
        }
    }

    /**
     * Permission values 1 to 3, sent by setLabelLimit and compared in refreshPopUI.
     */
    private int ALLLABELCONTROL=1;
    private int ATTENDERLABELCONTROL=2;
    private int NOBODYRLABELCONTROL=3;
    /**
     * As soon as the post starts, the permission is silently set to value 1 and the popup closes.
     * On completion with code 200 the share is logged and the server is told the work was shared;
     * the result of that call is ignored. Any other code does nothing.
     */
    private void postShare(SHARE_MEDIA type) {

        mController.postShare(this, type, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
                setLabelLimit(ALLLABELCONTROL,false);
                sharePop.dismiss();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    DeviceHelper.logShare(LabelManagerActivity.this, platform);
                    ProductManager.setProductShared(opusId, new ProductManager.OnGetSucceedListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }
            }
        });
    }

    private void configPlatforms() {
        // Sina uses an SSO handler stored on the config, which onActivityResult reads back by
        // request code.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        addQQQZonePlatform();

        addWXPlatform();
    }

    private void addQQQZonePlatform() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // 添加QQ支持, 并且设置QQ分享内容的target url
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
        // QQ shares point at shareURL from the Intent.
        qqSsoHandler.setTargetUrl(shareURL);
        qqSsoHandler.addToSocialSDK();

        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
    }

    private void addWXPlatform() {
        String appId = "YOUR_WECHAT_APP_ID";
        String appSecret = "YOUR_WECHAT_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(this, appId,
                appSecret);
        // Both WeChat handlers use the same credentials. The second one calls setToCircle(true),
        // which matches SHARE_MEDIA.WEIXIN_CIRCLE in chooseSharePlatform.
        wxHandler.showCompressToast(false);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId,
                appSecret);
        wxCircleHandler.showCompressToast(false);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * EventBus calls this on the UI thread, where the adapter can be updated. A voice position of
     * -1 clears the adapter's playing-row state; any other value only redraws the rows.
     */
    public void onEventMainThread(RefreshLabelAdapterEvent event){
        if(event.getVoicePosition() == -1){
            adapter.voicePosition = -1; // if change the data should stop play record
            adapter.oldId = 0;
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** 使用SSO授权必须添加如下代码 **/
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bitmap attached in initView. Unregistering pairs with the registration in
        // onCreate.
        ImageUtils.bitmapDetach(iv_erro);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the menu first, then the share popup, and only when neither is showing stops
        // playback and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pop != null && pop.isShowing()) {
                pop.dismiss();
                setRightImageAndTextUnShow();
            } else if (sharePop != null && sharePop.isShowing()) {
                sharePop.dismiss();
            } else {
                ServiceHelper.stopPlayRecord(this);
                finish();
            }
        }
        return false;
    }
}
