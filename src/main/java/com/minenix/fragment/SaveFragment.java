/*
 * Runs the last step of the editor, where a finished work is saved, uploaded and shared. It reads
 * the template, audio, campaign and serialized ProductData from the fragment arguments, and lets
 * the user edit the title and description, pick a campaign topic and choose at most one share
 * target. Pressing save starts a chain of steps: loadChartletRurl resolves missing chartlet URLs,
 * then loadAudioRurl resolves the audio URL, then copyPhoto copies files and writes the JS data on
 * a worker thread. zipAndUpload runs later, from the UploadCallbackEvent handler, and zips and
 * sends the work; on success the Umeng share service is configured and the chosen platform is
 * posted to. Dismissing the loading dialog calls cancelTask, which sets isCut and interrupts the
 * worker thread or the upload.
 */
package com.minenix.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.activity.DiyActivity;
import com.minenix.adapter.TopicChangeAdapter;
import com.minenix.base.BaseActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.ChangeLogoPathEvent;
import com.minenix.eventbus.NotifyMyProfileProductListChangeEvent;
import com.minenix.eventbus.UploadCallbackEvent;
import com.minenix.helper.CampaignHelper;
import com.minenix.helper.ChartletHelper;
import com.minenix.helper.DeviceHelper;
import com.minenix.utils.DialogUtils;
import com.minenix.helper.DiyHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.helper.UmengShareHelper;
import com.minenix.helper.ZoomImageHelper;
import com.minenix.manager.CampaignManager;
import com.minenix.manager.ChartletManager;
import com.minenix.manager.ProductManager;
import com.minenix.manager.TemplateManager;
import com.minenix.manager.TextDecriptionManager;
import com.minenix.manager.UploadProductManager;
import com.minenix.model.Campaign;
import com.minenix.model.Chartlet;
import com.minenix.model.Music;
import com.minenix.model.Product;
import com.minenix.model.ProductData;
import com.minenix.model.TextDescription;
import com.minenix.utils.common.ClickUtils;
import com.minenix.utils.common.ZipUtils;
import com.minenix.utils.media.ImageUtils;
import com.minenix.widget.InnerRecyclerView;
import com.minenix.widget.UISwitchButton;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles taps on the five share icons itself, and acts as the topic adapter's item listener so it
 * can update activityId and the topic label.
 */
public class SaveFragment extends BaseFragment implements View.OnClickListener, TopicChangeAdapter.OnItemClickListener {

    private InnerRecyclerView recycler;
    private UISwitchButton sbtn_isShare;
    private LinearLayout ll_back;
    private RelativeLayout layoutChooseTopic;
    private LinearLayout layoutShare;
    private ImageView iv_cover;
    private EditText et_title;
    private EditText et_desc;
    private ScrollView scrollview;
    private TextView bt_save;
    private TextView topicName;
    private TextView tv_desCount;
    private TextView tv_titleCount;
    private ImageView iv_indicator;
    private ImageView shareByWechat;
    private ImageView shareByWechatCircle;
    private ImageView shareByWeibo;
    private ImageView shareByQQ;
    private ImageView shareByQzone;
    private Context context;
    private Thread thread;
    /**
     * True only while an UploadProductManager request is in flight, so that cancelTask knows
     * whether to cancel it.
     */
    private boolean isUploading;
    /**
     * The working folder that receives the zip; zipAndUpload sends the file upload.zip from it.
     */
    private String zipToPath = FilePathHelper.getPath4Working();
    /**
     * Default text only; write2Js overwrites title and desc from the edit boxes before each
     * upload.
     */
    private String title = "我的哇噻wow";
    private String desc = "玩转哇噻 ， 你就是大牌";
    private String logoUrl;
    private String shareURL;
    private String audioRurl;
    private int templateId;
    private String nickname;
    private int audioId;
    private long activityId;
    private long opusId;
    /**
     * 1 when the share switch is on at upload time and 0 otherwise, as set in write2Js.
     */
    private int isShare;
    /**
     * Taken from the arguments: 1 makes write2Js use the quick-save writer, and 2 makes the back
     * button call previewBack.
     */
    public int saveType = 0;
    /**
     * Set once an upload has succeeded; after that both the back button and the save button only
     * call shareBack.
     */
    public boolean isUpSuccess = false;
    private ProductData productData;
    /**
     * Counts the chartlet items whose real URL is known, and is compared with the size of the
     * dynamic element list to decide when to move on to the audio.
     */
    private int hasChartlet;
    /**
     * Set by cancelTask and cleared on each save press; zipAndUpload skips the upload while it is
     * true.
     */
    private boolean isCut;
    private int type;
    private String campaignName;
    private boolean isTopicChoosing = false;
    private TopicChangeAdapter adapter;
    /**
     * The same list object the adapter returns from getList, so adding to it changes what the
     * adapter shows.
     */
    private List<Campaign> campaigns;
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * The user id followed by the current time in milliseconds, e.g. id 42 at time 1234 gives
     * "421234"; it is sent with the upload.
     */
    private String unionid = "";
    /**
     * Sent with the upload: nameStatus is 1 when the final title differs from originalTitle, and
     * descriptionStatus is 1 when the final description differs from originalDesc.
     */
    private int nameStatus;
    private int descriptionStatus;
    private String originalTitle;
    /**
     * Made on the thread that builds the fragment; copyPhoto uses it to bring failure handling
     * back from the worker thread.
     */
    private Handler handler = new Handler();
    /**
     * The last description that was filled in automatically; it starts empty, so the first fetched
     * description always fills an empty box.
     */
    private String originalDesc = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Built once per fragment, so every save from this screen sends the same unionid.
        unionid = "" + SharedPreferencesHelper.getLoginSucceedData().getUserId() + System.currentTimeMillis();
        // The arguments must exist; a missing int or long key reads as 0, and a missing
        // productData leaves productData null.
        Bundle bundle = getArguments();
        audioId = bundle.getInt("audioId");
        templateId = bundle.getInt("templateId");
        activityId = bundle.getLong("activityId");
        saveType = bundle.getInt("saveType");
        type = bundle.getInt("type");
        campaignName = bundle.getString("campaignName");
        String productDatastr = bundle.getString("productData");
        productData = new Gson().fromJson(productDatastr, ProductData.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save_new, container, false);
        // The views must be found before initView and initData use them, and addListener runs last
        // because it attaches a listener to the adapter that initData creates.
        findView(view);
        initView();
        initData();
        addListener();
        return view;
    }

    private void findView(View view) {

        ll_back = (LinearLayout) view.findViewById(R.id.ll_saveFragment_back);
        scrollview = (ScrollView) view.findViewById(R.id.widget_scroll_view);
        layoutChooseTopic = (RelativeLayout) view.findViewById(R.id.relative_choose_topic);
        layoutShare = (LinearLayout) view.findViewById(R.id.layout_share_content1);
        recycler = (InnerRecyclerView) view.findViewById(R.id.recycleView_topic_list);
        topicName = (TextView) view.findViewById(R.id.text_topic_name);
        iv_cover = (ImageView) view.findViewById(R.id.image_cover);
        iv_indicator = (ImageView) view.findViewById(R.id.image_indicator);
        et_title = (EditText) view.findViewById(R.id.et_saveFragment_title);
        et_desc = (EditText) view.findViewById(R.id.et_saveFragment_desc);
        bt_save = (TextView) view.findViewById(R.id.bt_saveFragment_save);
        sbtn_isShare = (UISwitchButton) view.findViewById(R.id.switch_saveFragment_isShare);
        tv_desCount = (TextView) view.findViewById(R.id.content_count);
        tv_titleCount = (TextView) view.findViewById(R.id.title_count);
        shareByWechat = (ImageView) view.findViewById(R.id.ivsharewechat);
        shareByWechatCircle = (ImageView) view.findViewById(R.id.ivsharewechatcircle);
        shareByWeibo = (ImageView) view.findViewById(R.id.ivshareweibo);
        shareByQQ = (ImageView) view.findViewById(R.id.ivshareqq);
        shareByQzone = (ImageView) view.findViewById(R.id.ivshareqzone);
        // WeChat Moments starts as the selected share target, so a save shares there unless the
        // user changes it.
        shareByWechatCircle.setSelected(true);
        shareByWechatCircle.setImageResource(R.drawable.fenxiang_pengyouquan_btn_focused);
        // The topic row stays inert until loadCampainList either fills the list or fails.
        layoutChooseTopic.setClickable(false);
        shareByWechat.setOnClickListener(this);
        shareByWechatCircle.setOnClickListener(this);
        shareByWeibo.setOnClickListener(this);
        shareByQQ.setOnClickListener(this);
        shareByQzone.setOnClickListener(this);
    }

    public void initView() {
        if (campaignName != null) {
            topicName.setText("#" + campaignName + "#");
        } else {
            topicName.setText("#参与话题#");
        }
        nickname = SharedPreferencesHelper.getLoginSucceedData().getNickName();
        // A nickname-based title longer than 18 characters falls back to the fixed default; the
        // suffix is 6 characters, so a 12-character nickname gives exactly 18 and is kept, while
        // 13 characters is replaced.
        originalTitle = nickname + "的哇噻wow";
        if (originalTitle.length() > 18) {
            originalTitle = "我的哇噻wow";
        }
        et_title.setText(originalTitle);
        // Shows the starting length, because the TextWatcher that keeps the counter updated is
        // added later.
        tv_titleCount.setText("" + et_title.getText().toString().length());
    }

    private void initData() {
        // Shows the template's logo file as the cover; ChangeLogoPathEvent later rewrites this
        // same path.
        logoUrl = DiyHelper.getLogoUrl(templateId);
        ImageUtils.bitmapAttach(iv_cover, logoUrl);
        adapter = new TopicChangeAdapter(context, recycler, templateId);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setParentScrollView(scrollview);
        // The first post waits until layout so that layoutShare has a real height; the topic list
        // is then capped to that height, so when opened it takes up about the space of the share
        // area.
        layoutShare.post(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recycler.setMaxHeight(layoutShare.getHeight());
                    }
                });
            }
        });
        recycler.setAdapter(adapter);
        // Holds the adapter's own list so that notifyData and onItemClick work on the rows the
        // adapter displays.
        campaigns = adapter.getList();
        loadDescription();
        loadCampainList();
    }

    private void addListener() {
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // Before a successful upload, back returns to the preview when saveType is 2 and
                // steps back otherwise; after a successful upload it leaves through shareBack.
                if (!isUpSuccess) {
                    if (saveType == 2) {
                        ((DiyActivity) context).previewBack();
                    } else {
                        ((DiyActivity) context).back();
                    }
                } else {
                    ((DiyActivity) context).shareBack();
                }
            }
        });
        iv_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens image selection with request code 2; a chosen cover reaches this screen as
                // a ChangeLogoPathEvent.
                StepIntoHelper.toSelectImage((DiyActivity) context, 2);
            }
        });
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters repeated taps so that one save does not start two upload
                // chains.
                if (!ClickUtils.isFastClick()) {
                    // A description that is empty or only whitespace blocks the save.
                    if (et_desc.getText().toString().trim().equals("")) {
                        Toast.makeText(context, "描述不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!isUpSuccess) {
                            // Clears any earlier cancel so that zipAndUpload does not skip this
                            // new upload.
                            isCut = false;
                            ((BaseActivity) context).showLoadingDialog();
                            ((BaseActivity) context).setLoadingCompleteListener(new BaseActivity.OnLoadingCompleteListener() {
                                @Override
                                public void loadingComplete() {
                                    cancelTask();
                                }
                            });
                            // Starts the chain: chartlets, then audio, then copying and writing on
                            // a worker thread, then the zip and upload in the UploadCallbackEvent
                            // handler.
                            loadChartletRurl();
                        } else {
                            hideSoftInput();
                            ((DiyActivity) context).shareBack();
                        }
                    }
                }
            }
        });
        et_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counters show raw lengths, including spaces that write2Js later trims.
                tv_titleCount.setText("" + s.toString().length());
            }
        });
        et_desc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_desCount.setText("" + s.toString().length());
            }
        });
        sbtn_isShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling only logs an analytics event; write2Js reads the switch state when the
                // upload runs.
                MobclickAgent.onEventValue(context, "button_wow_share", null, 0);
            }
        });
        layoutChooseTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing hides the list and shows the share area again; expanding shows the
                // list and loads campaigns again if the list is still empty, for example after a
                // failed load.
                if (isTopicChoosing) {
                    isTopicChoosing = false;
                    iv_indicator.setImageResource(R.drawable.down_btn);
                    recycler.setVisibility(View.GONE);
                    layoutShare.setVisibility(View.VISIBLE);
                } else {
                    isTopicChoosing = true;
                    iv_indicator.setImageResource(R.drawable.up_btn);
                    recycler.setVisibility(View.VISIBLE);
                    if (campaigns.size() == 0) {
                        loadCampainList();
                    }
                }
            }
        });
        // The adapter exists by now because initData ran first.
        adapter.setListener(this);
    }

    private void loadCampainList() {
        // Asks for campaigns with the arguments 1 and 99; only ones that have not ended are kept.
        CampaignManager.getCampaignList(1, 99, new CampaignManager.OnGetCampaignListListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the row is still made clickable, so that opening it with an empty
                // list retries the load.
                layoutChooseTopic.setClickable(true);
            }

            @Override
            public void onGetCampaignList(List<Campaign> list) {
                notifyData(list);
            }
        });
    }

    private void notifyData(List<Campaign> campaigns) {
        // Appends to the shared list rather than replacing it, then refreshes the adapter and
        // enables the topic row.
        this.campaigns.addAll(selectEndCampaigns(campaigns));
        adapter.notifyDataSetChanged();
        layoutChooseTopic.setClickable(true);
    }

    private List<Campaign> selectEndCampaigns(List<Campaign> campaigns) {
        Iterator<Campaign> iterator = campaigns.iterator();
        while (iterator.hasNext()) {
            Campaign campaign = iterator.next();
            // Builds a countdown from the campaign's end time against the current time in seconds
            // plus the campaign's timeLap offset, and drops any campaign whose countdown reads as
            // ended.
            String time = CampaignHelper.countdown(campaign.getEndTime(), CampaignHelper.longToString(System.currentTimeMillis() / 1000 + campaign.getTimeLap()));
            if (time.equals("话题已结束")) {
                iterator.remove();
            }
        }
        // Returns the same list it was given, after removing items from it in place.
        return campaigns;
    }

    @Override
    public void onClick(View v) {
        // Turns on Umeng SDK logging before any share is configured.
        Log.LOG = true;
        switch (v.getId()) {
            case R.id.ivsharewechatcircle:
                // The icons act as a single choice: setSelectedPlatform clears all five, so
                // tapping a selected icon leaves nothing selected and chooseSharePlatform then
                // shares nowhere.
                if (shareByWechatCircle.isSelected()) {
                    setSelectedPlatform();
                    shareByWechatCircle.setImageResource(R.drawable.fenxiang_pengyouquan_btn_normal);
                } else {
                    setSelectedPlatform();
                    shareByWechatCircle.setSelected(true);
                    shareByWechatCircle.setImageResource(R.drawable.fenxiang_pengyouquan_btn_focused);
                }
                break;

            case R.id.ivsharewechat:
                if (shareByWechat.isSelected()) {
                    setSelectedPlatform();
                    shareByWechat.setImageResource(R.drawable.fenxiang_weixinhaoyou_btn_normal);
                } else {
                    setSelectedPlatform();
                    shareByWechat.setSelected(true);
                    shareByWechat.setImageResource(R.drawable.fenxiang_weixinhaoyou_btn_focused);
                }
                break;

            case R.id.ivshareqzone:
                if (shareByQzone.isSelected()) {
                    setSelectedPlatform();
                    shareByQzone.setImageResource(R.drawable.fenxiang_qqkongjian_btn_normal);
                } else {
                    setSelectedPlatform();
                    shareByQzone.setSelected(true);
                    shareByQzone.setImageResource(R.drawable.fenxiang_qqkongjian_btn_focused);
                }
                break;

            case R.id.ivshareqq:
                if (shareByQQ.isSelected()) {
                    setSelectedPlatform();
                    shareByQQ.setImageResource(R.drawable.fenxiang_qq_btn_normal);
                } else {
                    setSelectedPlatform();
                    shareByQQ.setSelected(true);
                    shareByQQ.setImageResource(R.drawable.fenxiang_qq_btn_focused);
                }
                break;

            case R.id.ivshareweibo:
                if (shareByWeibo.isSelected()) {
                    setSelectedPlatform();
                    shareByWeibo.setImageResource(R.drawable.fenxiang_weibo_btn_normal);
                } else {
                    setSelectedPlatform();
                    shareByWeibo.setSelected(true);
                    shareByWeibo.setImageResource(R.drawable.fenxiang_weibo_btn_focused);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears both the selected state and the focused image of every share icon; callers then mark
     * at most one icon.
     */
    private void setSelectedPlatform() {
        shareByWechat.setSelected(false);
        shareByWechatCircle.setSelected(false);
        shareByQQ.setSelected(false);
        shareByQzone.setSelected(false);
        shareByWeibo.setSelected(false);
        shareByQzone.setImageResource(R.drawable.fenxiang_qqkongjian_btn_normal);
        shareByQQ.setImageResource(R.drawable.fenxiang_qq_btn_normal);
        shareByWeibo.setImageResource(R.drawable.fenxiang_weibo_btn_normal);
        shareByWechat.setImageResource(R.drawable.fenxiang_weixinhaoyou_btn_normal);
        shareByWechatCircle.setImageResource(R.drawable.fenxiang_pengyouquan_btn_normal);
    }

    private void loadDescription() {
        TextDecriptionManager.OnTextDescriptionListListener listener = new TextDecriptionManager.OnTextDescriptionListListener() {
            @Override
            public void onGetOneTextDescription(TextDescription textDescription) {
                if (textDescription != null) {
                    String desc = et_desc.getText().toString();
                    // Only replaces the description if the user has not changed the last filled-in
                    // text; a hand-edited description survives topic changes.
                    if (originalDesc.equals(desc)) {
                        et_desc.setText(textDescription.getContent());
                        originalDesc = textDescription.getContent();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch leaves the current description unchanged.
                return;
            }
        };
        // Uses type and the current activityId, which onItemClick changes before it calls this
        // again.
        TextDecriptionManager.getTextDescription(type, activityId, listener);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both edit boxes are cleared from the keyboard because either may hold the focus.
        imm.hideSoftInputFromWindow(et_desc.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(et_title.getWindowToken(), 0);
    }

    private void loadChartletRurl() {
        // The counter is reset on every save press, since a cancelled earlier attempt may have
        // left it partly counted.
        hasChartlet = 0;
        // productData is replaced by the simplified copy, and that copy is what gets uploaded.
        productData = ChartletHelper.simpleChartletItems(productData);
        final List<ProductData.ChartletItem> chartlets = productData.getDynamic_elements();
        if (chartlets.size() != 0) {
            for (int i = 0; i < chartlets.size(); i++) {
                final ProductData.ChartletItem chartletItem = chartlets.get(i);
                // Items with no real URL are fetched by id; items that already have one are
                // counted at once.
                if (chartletItem.getRurl() == null) {
                    ChartletManager.OnGetChartletListener listener = new ChartletManager.OnGetChartletListener() {
                        @Override
                        public void onGetChartlet(Chartlet chartlet) {
                            chartletItem.setRurl(chartlet.getUrl());
                            hasChartlet++;
                            // Whichever fetch callback brings the count up to the list size goes
                            // on to load the audio.
                            if (hasChartlet == productData.getDynamic_elements().size()) {
                                loadAudioRurl(audioId);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ((BaseActivity) context).loadingComplete();
                            // A failed chartlet lookup ends the loading dialog and stops the chain
                            // here.
                            DialogUtils.showWarningTips("上传失败");
                        }
                    };
                    ChartletManager.getChartletById(chartletItem.getId(), listener);
                } else {
                    hasChartlet++;
                }
                // When every item already had a URL, the count reaches the size during the loop,
                // e.g. 3 of 3 after the third pass; the chain then goes on here and the loop
                // stops.
                if (hasChartlet == productData.getDynamic_elements().size()) {
                    loadAudioRurl(audioId);
                    return;
                }
            }
        } else {
            // With no chartlets the chain goes straight to the audio.
            loadAudioRurl(audioId);
        }
    }

    //加载音频的真实地址
    private void loadAudioRurl(int audioId) {
        TemplateManager.OnGetMusicListener listener = new TemplateManager.OnGetMusicListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((BaseActivity) context).loadingComplete();
            }

            @Override
            public void getMusic(Music music) {
                audioRurl = music.getUrl();
                // Writes the URL into the first audio entry, so productData must hold at least one
                // audio.
                productData.getAudios().get(0).setRurl(audioRurl);
                upload();
            }
        };
        TemplateManager.getMusicById(audioId, listener);
    }

    private void upload() {
        copyPhoto();
    }

    private void copyPhoto() {
        // The file copying runs off the main thread; the reference is kept so that cancelTask can
        // interrupt it.
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DiyHelper.copyPhotosAndCustomAudio(productData, templateId);
                    write2Js();
                } catch (Exception e) {
                    // Any failure while copying or writing is sent through the handler, because
                    // the dialog calls need the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) context).loadingComplete();
                            DialogUtils.showWarningTips("上传失败");
                        }
                    });
                }
            }
        });
        thread.start();
    }

    private void write2Js() {
        // An empty title falls back to the nickname-based default; unlike initView, this path has
        // no 18-character limit.
        title = et_title.getText().toString().trim();
        if (title.equals("")) {
            title = nickname + "的哇噻wow";
        }
        desc = et_desc.getText().toString().trim();
        // The save button already rejects an empty description, so this fallback covers only other
        // callers.
        if (desc.equals("")) {
            desc = "哇噻wow，玩转大牌";
        }
        if (sbtn_isShare.isChecked()) {
            isShare = 1;
        } else {
            isShare = 0;
        }
        // saveType 1 writes the quick-save form of the JS data; every other value writes the full
        // form.
        if (saveType == 1) {
            DiyHelper.writeQuickSave2JsData(productData, title, desc, nickname);
        } else {
            DiyHelper.writeSave2JsData(productData, title, desc, nickname);
        }
    }

    private void zipAndUpload() {
        ZipUtils zip = new ZipUtils();
        // The zip is always built, even after a cancel; isCut only stops the upload that follows.
        zip.doZip(DiyHelper.getUploadPath(templateId), zipToPath);
        if (!isCut) {
            isUploading = true;
            nameStatus = 0;
            // The status flags record whether the user changed the generated text, e.g. keeping
            // the default title gives nameStatus 0.
            if (!title.equals(originalTitle)) {
                nameStatus = 1;
            }
            descriptionStatus = 0;
            if (!desc.equals(originalDesc)) {
                descriptionStatus = 1;
            }
            // Sends the zip with the photo count from productData and the activity's haveRecord
            // flag; the listener below ends the loading state either way.
            UploadProductManager.uploadProduct(new File(zipToPath + "/upload.zip"), title, desc, templateId, audioId, "", productData.getPhotos().size(), isShare, "", activityId, ((DiyActivity) context).haveRecord, unionid, nameStatus, descriptionStatus, new UploadProductManager.OnUploadProductSuccessListener() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    isUploading = false;
                    ((BaseActivity) context).loadingComplete();
                    DialogUtils.showAlreadyTips("上传成功");
                    EventBus.getDefault().post(new NotifyMyProfileProductListChangeEvent());
                    // The returned id is kept so that a later successful share can be reported for
                    // this work.
                    opusId = Long.valueOf(map.get("id"));
                    // The platform handlers must be added before the content is set and the share
                    // is posted.
                    configPlatforms();
                    Product product = new Product();
                    product.setUrl(map.get("shareUrl"));
                    product.setDescription(desc);
                    product.setName(title);
                    product.setNameStatus(nameStatus);
                    product.setDescriptionStatus(descriptionStatus);
                    UmengShareHelper.setShareContent(product, mController, map.get("shareLogoURL"), context);
                    showShare();
                }

                @Override
                public void onFailed(int failureType) {
                    // Failures show the failureType code in the warning, e.g. "(3)".
                    isUploading = false;
                    ((BaseActivity) context).loadingComplete();
                    DialogUtils.showWarningTips("上传失败(" + failureType + ")");
                }
            });
        }
    }

    private void cancelTask() {
        // isCut is set first, so a zipAndUpload that runs after the cancel skips the upload even
        // if the worker thread has already finished.
        isCut = true;
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        if (isUploading) {
            // Only an upload that is actually in flight is cancelled; before that point,
            // interrupting the thread and setting isCut are all the cancel does.
            UploadProductManager.cancelUpload();
        }

    }

    public void onEventMainThread(UploadCallbackEvent event) {
        // The HTML is always rewritten and the font config only when res data is present; both are
        // written before zipAndUpload packs the folder.
        DiyHelper.writeUpdateHtml(event.getHtmlData(), templateId);
        if (event.getRes_data() != null) {
            DiyHelper.writeUpdateFontConfig(event.getRes_data(), templateId);
        }
        zipAndUpload();
    }

    public void onEventMainThread(ChangeLogoPathEvent event) {
        // Scales the picked image into the template's logo path, using the factor 30, so that the
        // new cover is part of the next zip.
        String det = DiyHelper.getLogoUrl(templateId);
        ZoomImageHelper.zoomLogo(event.getPath(), det, 30);
        // skipMemoryCache makes Picasso read the rewritten file instead of a cached bitmap for the
        // same path.
        Picasso.with(context).load(new File(det)).skipMemoryCache().into(iv_cover);
    }

    public void showShare() {
        chooseSharePlatform();
    }

    private void chooseSharePlatform() {
        // Set before posting, so that back and save both go to shareBack from this point on.
        isUpSuccess = true;
        // Checks the targets in a fixed order; with none selected the screen just leaves through
        // shareBack.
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
        } else {
            ((DiyActivity) context).shareBack();
        }
    }

    private void postShare(SHARE_MEDIA platform) {
        // onStart leaves the screen as soon as the share begins; onComplete still reports a share
        // that succeeds.
        mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                hideSoftInput();
                ((DiyActivity) context).shareBack();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Only a result code of 200 counts as a share: it is logged on the device and
                // reported to the server for opusId, and the server's answer is ignored.
                if (eCode == 200) {
                    DeviceHelper.logShare(context, platform);
                    // 统计分享信息
                    if (context != null) {
                        ProductManager.setProductShared(opusId,
                                new ProductManager.OnGetSucceedListener() {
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

    private void configPlatforms() {
        // Adds the Sina SSO handler and the QQ, Qzone and WeChat handlers on each successful
        // upload, just before the share content is set.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        addQQQZonePlatform();
        addWXPlatform();
    }

    private void addQQQZonePlatform() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context, appId,
                appKey);
        // QQ and Qzone use the same app credentials and the same target URL.
        qqSsoHandler.setTargetUrl(shareURL);
        qqSsoHandler.addToSocialSDK();
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
                (Activity) context, appId, appKey);
        qZoneSsoHandler.setTargetUrl(shareURL);
        qZoneSsoHandler.addToSocialSDK();
    }

    private void addWXPlatform() {
        String appId = "YOUR_WECHAT_APP_ID";
        String appSecret = "YOUR_WECHAT_APP_SECRET";
        UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
        // Hides the SDK's image compression toast for both WeChat targets.
        wxHandler.showCompressToast(false);
        wxHandler.addToSocialSDK();
        UMWXHandler wxCircleHandler = new UMWXHandler(context, appId, appSecret);
        wxCircleHandler.showCompressToast(false);
        // The second WeChat handler is set to post to Moments, which is how WEIXIN and
        // WEIXIN_CIRCLE become separate targets.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    @Override
    public void onItemClick(int position, View view) {
        // Row 0 is the "none" entry, so campaign rows are shifted by one, e.g. position 3 maps to
        // campaigns.get(2); choosing none sets activityId to -1.
        if (position == 0) {
            activityId = -1;
            campaignName = "#无#";
            topicName.setText("#无#");
        } else {
            Campaign campaign = campaigns.get(position - 1);
            activityId = campaign.getId();
            campaignName = campaign.getName();
            topicName.setText("#" + campaign.getName() + "#");
        }
        // Fetches a description for the new topic, which replaces the text only if the user has
        // not edited it.
        loadDescription();
        isTopicChoosing = false;
        iv_indicator.setImageResource(R.drawable.down_btn);
        recycler.setVisibility(View.GONE);
        layoutShare.setVisibility(View.VISIBLE);
        // Scrolls back to the top so the list opens at the first row next time.
        recycler.smoothScrollToPosition(0);
    }

    @Override
    public void onDestroyView() {
        // Releases the cover bitmap and resets the host activity's dialog before the views are
        // destroyed.
        ImageUtils.bitmapDetach(iv_cover);
        ((BaseActivity) context).resetDialog();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate, so events stop arriving once the fragment is
        // gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
