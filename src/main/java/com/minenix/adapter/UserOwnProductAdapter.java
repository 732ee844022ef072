/*
 * Lists the current user's own products as dated timeline rows, with tap-to-open, long-press
 * delete and a bottom share popup. getView binds each Product and sets per-row listeners; a long
 * press runs showDelete, which removes the item and refreshes only after a ProductManager success.
 * Tapping the share icon runs showShare(anchor, info), which stores the product, inflates fresh
 * platform buttons and shows the popup. The adapter then handles those button clicks in onClick,
 * marking one button selected and calling showShare(), which configures the Umeng platforms and
 * posts to the selected one. EventBus shadow events are posted when the popup is shown and when
 * dismissPop closes it, and rows hosted by UserInfoActivity get no share, label or delete
 * controls.
 */
package com.minenix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minenix.R;
import com.minenix.activity.UserInfoActivity;
import com.minenix.eventbus.HideShadowEvent;
import com.minenix.eventbus.ShowMyProfileShadowEvent;
import com.minenix.helper.DateHelper;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.helper.UmengShareHelper;
import com.minenix.manager.ProductManager;
import com.minenix.model.Product;
import com.minenix.utils.common.ScreenUtils;
import com.minenix.widget.dialog.AlertDialog;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserOwnProductAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private List<Product> list;
    private AlertDialog dialog;
    /**
     * Only one popup is open at a time: showShare dismisses the previous one before replacing this
     * field, and dismissPop checks both null and isShowing.
     */
    public PopupWindow pop;
    /**
     * Set only by the two-argument constructor; the share path calls through it, so that
     * constructor is needed wherever the share icon can be used.
     */
    private UMSocialService mController;
    private long opusId;
    private String shareURL;
    /**
     * Views of the share popup; showShare(anchor, info) inflates new ones each time, so a
     * selection made on an earlier popup does not carry over to chooseSharePlatform.
     */
    private View view;
    private ImageView shareByWechat;
    private ImageView shareByWechatCircle;
    private ImageView shareByQQ;
    private ImageView shareByQzone;
    private ImageView shareByWeibo;
    private ImageView shareByXiaowa;
    private TextView cancel;
    /**
     * The product whose share popup is open; onClick, showShare() and postShare read it, so
     * showShare(anchor, info) must have run first.
     */
    private Product product;

    public UserOwnProductAdapter(Context context, UMSocialService mController) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
        // One dialog is built here and reused for every delete prompt.
        dialog = new AlertDialog(context).builder();
        dialog.setCancelable(false);
        this.mController = mController;
    }

    public UserOwnProductAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        list = new ArrayList<>();
        dialog = new AlertDialog(context).builder();
        dialog.setCancelable(false);
    }

    public List<Product> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift when an item is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as its tag, so child views are looked up
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_myownproductlist, parent, false);
            holder = new ViewHolder();
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_item_date);
            holder.iv_isShare = (ImageView) convertView.findViewById(R.id.tv_item_isShare);
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_item_opusLogo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_item_name);
            // The name's layout params from the XML are saved so that a recycled row can restore
            // them after the non-activity branch below has replaced them.
            holder.nameParams = holder.tv_name.getLayoutParams();
            holder.tv_browerCount = (TextView) convertView.findViewById(R.id.tv_item_bowerCount);
            holder.topicName = (TextView) convertView.findViewById(R.id.tv_item_topic_name);
            holder.iv_record = (ImageView) convertView.findViewById(R.id.image_recorder);
            holder.iv_label_manager = (ImageView) convertView.findViewById(R.id.image_label_manager);
            holder.v_line = convertView.findViewById(R.id.rl_line);
            holder.ll_product = (LinearLayout) convertView.findViewById(R.id.ll_item_product);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_containner);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Product productInfo = list.get(position);
        holder.tv_date.setText(DateHelper.stringToMyStringDate(productInfo.getCreateTime()));
        // Only the first row of a day shows its date. When the previous item's createTime starts
        // with the same ten characters, the date is blanked, so both strings need at least ten
        // characters or substring throws.
        if (position != 0) {
            if (list.get(position - 1).getCreateTime().substring(0, 10).equals(productInfo.getCreateTime().substring(0, 10))) {
                holder.tv_date.setText("");
            }
        }
        // When the rows are shown inside UserInfoActivity, the share and label-manager icons are
        // hidden.
        if (context instanceof UserInfoActivity) {
            holder.iv_isShare.setVisibility(View.GONE);
            holder.iv_label_manager.setVisibility(View.GONE);
        }

        // The logo is 185 dp wide, and its height is scaled with integer math to keep the aspect
        // ratio. If 185 dp is 370 px, a 400 by 600 logo gets 600 * 370 / 400 = 555 px.
        // getLogoWidth must be nonzero.
        int logoWidth = ScreenUtils.dip2px(185);
        int logoHeight = productInfo.getLogoHeight() * logoWidth / productInfo.getLogoWidth();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(logoWidth, logoHeight);
        holder.iv_logo.setLayoutParams(layoutParams);

        // The 1 dp timeline line spans the row height, 120 dp plus the logo height, and sits 76 dp
        // from the left.
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(1), ScreenUtils.dip2px(120) + logoHeight);
        lineLayoutParams.setMargins(ScreenUtils.dip2px(76), 0, 0, 0);
        holder.v_line.setLayoutParams(lineLayoutParams);

        Picasso.with(context).load(productInfo.getLogoUrl()).
                into(holder.iv_logo);
        holder.tv_name.setText(productInfo.getName());
        holder.tv_browerCount.setText(productInfo.getBrowseTimes() + "");

        // Visibility is set in both branches because the row may be recycled from an item in the
        // other state.
        if (productInfo.getHaveRecord() == 0) {
            holder.iv_record.setVisibility(View.GONE);
        } else {
            holder.iv_record.setVisibility(View.VISIBLE);
        }

        // Non-activity products get wrap-content params with a 30 px left margin and no topic.
        // Activity products restore the saved params and show the activity name between # marks.
        if (productInfo.getIsActivityOpus() == 0) {
            LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutp.bottomMargin = 0;
            layoutp.leftMargin = 30;
            holder.tv_name.setLayoutParams(layoutp);
            holder.topicName.setVisibility(View.GONE);
        } else {
            holder.tv_name.setLayoutParams(holder.nameParams);
            holder.topicName.setVisibility(View.VISIBLE);
            holder.topicName.setText("#" + productInfo.getActivityName() + "#");
        }

        // Opens the detail screen, then raises the local browse count and redraws, so the row
        // shows the new count without a reload.
        holder.ll_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toDetail(context, productInfo.getUrl(), productInfo.getName(), productInfo.getId(), productInfo.getLogoUrl(), productInfo.getUrl());
                productInfo.setBrowseTimes(productInfo.getBrowseTimes() + 1);
                notifyDataSetChanged();
            }
        });

        // Returning false in UserInfoActivity leaves the long press unconsumed, so no delete
        // prompt appears there.
        holder.ll_product.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!(context instanceof UserInfoActivity)) {
                    showDelete(productInfo, position);
                    return true;
                }
                return false;
            }
        });

        // holder is reassigned above, so a final copy is needed for the anonymous listener to
        // capture.
        final ViewHolder finalHolder = holder;
        holder.iv_isShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(context instanceof UserInfoActivity)) {
                    showShare(finalHolder.iv_isShare, productInfo);
                }
            }
        });

        holder.iv_label_manager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StepIntoHelper.toLabelManager(context, productInfo.getId(), productInfo.getLogoUrl(), productInfo.getUrl(), productInfo.getLogoUrl(),
                        productInfo.getName(), productInfo.getDescription(), productInfo.getIsShare(), productInfo.getLabelControl());
            }
        });
        // Tapping the row container closes an open share popup.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserOwnProductAdapter.this.dismissPop();
            }
        });
        return convertView;
    }

    /**
     * HideShadowEvent is posted only when a popup was actually showing, so each one matches the
     * ShowMyProfileShadowEvent posted by showShare.
     */
    public void dismissPop() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            EventBus.getDefault().post(new HideShadowEvent());
        }
    }

    /**
     * Asks for confirmation, then calls ProductManager.deleteProduct. The item leaves the list
     * only in onSuccess, so on failure the row stays and a toast asks the user to retry later.
     * list.remove(info) removes the product by equality rather than by position.
     */
    private void showDelete(final Product info, final int position) {
        dialog.setTitle("删除提示")
                .setMsg("确定要删除\"" + info.getName() + "\"吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductManager.deleteProduct(info.getId(), new ProductManager.OnGetSucceedListener() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                list.remove(info);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailed() {
                                Toast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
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
     * Handles the share popup buttons registered in showShare(anchor, info). A platform button is
     * marked selected so that chooseSharePlatform can tell which was tapped, then the share is
     * posted and the popup closes. shareByXiaowa instead calls ProductManager.shareProduct; on
     * success it sets isShare to 1, switches the button to the dark image and makes it
     * unclickable.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivsharewechatcircle:
                shareByWechatCircle.setSelected(true);
                showShare();
                dismissPop();
                break;
            case R.id.ivsharewechat:
                shareByWechat.setSelected(true);
                showShare();
                dismissPop();
                break;
            case R.id.ivshareqzone:
                shareByQzone.setSelected(true);
                showShare();
                dismissPop();
                break;
            case R.id.ivshareqq:
                shareByQQ.setSelected(true);
                showShare();
                dismissPop();
                break;
            case R.id.ivshareweibo:
                shareByWeibo.setSelected(true);
                showShare();
                dismissPop();
                break;
            case R.id.ivsharexiaowa:
                ProductManager.shareProduct(product.getId(), new ProductManager.OnGetSucceedListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                        product.setIsShare(1);
                        shareByXiaowa.setImageResource(R.drawable.btn_share_xiaowa_dark);
                        shareByXiaowa.setClickable(false);
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(context, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.text_cancel_share:
                dismissPop();
                break;
            default:
                break;
        }
    }

    /**
     * Stores info as the current product and builds a new popup whose buttons all report to this
     * adapter's onClick. A product with isShare 1 gets the shareByXiaowa button darkened and
     * unclickable. Any open popup is dismissed first; the new one is then shown across the bottom
     * of the window and ShowMyProfileShadowEvent is posted. context must be an Activity for the
     * cast to succeed.
     */
    private void showShare(View anchor, Product info) {

        this.product = info;
        view = ((Activity) context).getLayoutInflater().inflate(R.layout.popup_share_window,
                null);
        shareByWechat = (ImageView) view.findViewById(R.id.ivsharewechat);
        shareByWechatCircle = (ImageView) view.findViewById(R.id.ivsharewechatcircle);
        shareByWeibo = (ImageView) view.findViewById(R.id.ivshareweibo);
        shareByQQ = (ImageView) view.findViewById(R.id.ivshareqq);
        shareByQzone = (ImageView) view.findViewById(R.id.ivshareqzone);
        shareByXiaowa = (ImageView) view.findViewById(R.id.ivsharexiaowa);
        cancel = (TextView) view.findViewById(R.id.text_cancel_share);
        shareByWechat.setOnClickListener(this);
        shareByWechatCircle.setOnClickListener(this);
        shareByWeibo.setOnClickListener(this);
        shareByQQ.setOnClickListener(this);
        shareByQzone.setOnClickListener(this);
        shareByXiaowa.setOnClickListener(this);
        cancel.setOnClickListener(this);

        if (product.getIsShare() == 1) {
            shareByXiaowa.setImageResource(R.drawable.btn_share_xiaowa_dark);
            shareByXiaowa.setClickable(false);
        }

        dismissPop();
        pop = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        EventBus.getDefault().post(new ShowMyProfileShadowEvent());
    }

    /**
     * Registers the platforms, sets the share content for the current product, then posts to the
     * selected button's platform. It relies on the product and popup buttons set by
     * showShare(anchor, info).
     */
    public void showShare() {
        configPlatforms();
        UmengShareHelper.setShareContent(product, mController, product.getLogo(), context);
        chooseSharePlatform();
    }

    /**
     * Checks the buttons in a fixed order (QQ, QZone, WeChat, WeChat moments, Weibo) and posts to
     * the first selected one. If none is selected, nothing is posted.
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

    private void postShare(SHARE_MEDIA platform) {
        mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Only result code 200 counts as success; the share is then logged and the server
                // is told through setProductShared.
                if (eCode == 200) {
                    DeviceHelper.logShare(context, platform);
                    if (context != null) {

                        ProductManager.setProductShared(product.getId(), new ProductManager.OnGetSucceedListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Runs before every post and registers the Sina SSO handler, the QQ and QZone handlers, and
     * the WeChat chat and moments handlers on the shared controller.
     */
    private void configPlatforms() {
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        addQQQZonePlatform();
        addWXPlatform();
    }

    private void addQQQZonePlatform() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // 添加QQ支持, 并且设置QQ分享内容的target url
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, appId, appKey);
        qqSsoHandler.setTargetUrl(shareURL);
        qqSsoHandler.addToSocialSDK();
        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) context, appId, appKey);
        qZoneSsoHandler.setTargetUrl(shareURL);
        qZoneSsoHandler.addToSocialSDK();
    }

    private void addWXPlatform() {
        String appId = "YOUR_WECHAT_APP_ID";
        String appSecret = "YOUR_WECHAT_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
        wxHandler.showCompressToast(false);
        wxHandler.addToSocialSDK();
        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context, appId, appSecret);
        wxCircleHandler.showCompressToast(false);
        // This second handler is set to post to WeChat moments rather than to a chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * Cached on the row's tag so that getView looks up each child view once per inflated row.
     */
    class ViewHolder {
        private TextView tv_date;
        private ImageView iv_isShare;
        private ImageView iv_logo;
        private TextView tv_name;
        private ViewGroup.LayoutParams nameParams;
        private TextView tv_browerCount;
        private TextView topicName;
        private ImageView iv_record;
        private ImageView iv_label_manager;
        private LinearLayout ll_product;
        private View v_line;
        private RelativeLayout itemLayout;
    }
}
