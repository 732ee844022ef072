/*
 * Hosts the DIY editing flow: a DIY editor fragment stays in one container, while the quick
 * preview, music list, chartlets, text picker, preview and save pages are pushed one at a time
 * onto a second container's back stack. The nowPage field records which page is on top, and the
 * overridden onBackPressed branches on it: some pages are popped directly, and others are told
 * through EventBus events to close themselves. Fragments call the public show and back methods,
 * which carry audio, template and product data into each page's arguments. The activity also turns
 * gallery picks into file-path events and runs a dot animation while a page loads.
 */
package com.minenix.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.base.BaseActivity;
import com.minenix.eventbus.ChangeLogoPathEvent;
import com.minenix.eventbus.ChartletChangeEvent;
import com.minenix.eventbus.ChartletClickBackEvent;
import com.minenix.eventbus.DiyBackEvent;
import com.minenix.eventbus.DiyImageFilePathEvent;
import com.minenix.eventbus.DiyQuickChangeTemplateEvent;
import com.minenix.eventbus.DiyResetDataEvent;
import com.minenix.eventbus.PreviewBackEvent;
import com.minenix.eventbus.QuickHideTemplateEvent;
import com.minenix.eventbus.ReleaseWebViewEvent;
import com.minenix.eventbus.ResetHaveRecordEvent;
import com.minenix.eventbus.TextBackEvent;
import com.minenix.fragment.ChartletFragment;
import com.minenix.fragment.DiyFragment;
import com.minenix.fragment.MusicListFragment;
import com.minenix.fragment.PreviewFragment;
import com.minenix.fragment.QuickPreviewFragment;
import com.minenix.fragment.SaveFragment;
import com.minenix.fragment.TextHomeFragment;
import com.minenix.helper.DiyHelper;
import com.minenix.helper.ServiceHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.Chartlet;
import com.minenix.model.ProductData;
import com.minenix.model.Theme;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiyActivity extends BaseActivity {
    /**
     * Shown when a save page opens and hidden again by previewBack.
     */
    private View v_yanshiImg;
    private FragmentManager fm;
    public static final int DIYFRAGMENTTAB = 1;
    private MusicListFragment musicListFragment;
    private ChartletFragment chartletFragment;
    public static final int MUSICFRAGMENTTAB = 2;
    public static final int PREVIEWFRAGMENTTAB = 3;
    /**
     * Page that nowPage falls back to when the save page is closed; each path into showSave sets
     * it before the save page opens.
     */
    private int prePageTab;
    public static final int SAVEFRAGMENTTAG = 4;
    public static final int SHAREFRAGMENT = 5;
    public static final int CHARTLETTAG = 6;
    public static final int TEXTHOMEFRAGMENT = 7;
    private LinearLayout ll_loading;
    private ProductData productData;
    private int templateId;
    private String campaignName;
    private int audioId;
    /**
     * Template that diyBack returns the quick preview to; it is changed only at start-up and by a
     * quick template-change event.
     */
    private int originalTemplateId;
    /**
     * Static list shared across instances, read by index in diyBack to restore each photo's lurl;
     * it must hold at least as many entries as productData has photos.
     */
    public static List<String> originalPhotoPathList = new ArrayList<String>();
    private SaveFragment saveFragment;
    private int type;
    private boolean changeTemplate;
    private int isRecommend;//是否是推荐的模板
    private long activityId = -1;
    private QuickPreviewFragment quickPreviewFragment;
    public static final int QUICKPREVIEWFRAGMENT = 8;
    private Theme template;
    private Handler handler;
    private Timer timer;
    private TextView tv_dian;
    /**
     * Tick counter for the loading dots; it is never reset, so a later loading screen continues
     * the cycle where the last one stopped.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so that a second register call for the same subscriber is avoided.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_diy);
        // Views must be found before anything else, because the loading and save methods that
        // fragments call later touch ll_loading, tv_dian and v_yanshiImg.
        findView();
        initView();
        initData();
        addListener();
    }

    private void findView() {
        v_yanshiImg = findViewById(R.id.yanshiImg);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        tv_dian = (TextView) findViewById(R.id.tv_dian);
    }

    private void initView() {
    }

    /**
     * 默认初始界面初始化Diy界面
     */
    private void initData() {

        /**
         * 在这里清楚掉所有历史数据
         */
        DiyHelper.clearData();
        // Created on the main thread so that timer ticks can be posted back to the UI thread.
        handler = new Handler();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The intent must carry extras; on recreation these values are read again from the same
        // intent, because only nowPage goes into the saved state.
        String productDataStr = bundle.getString("productData");
        type = bundle.getInt("type");
        isRecommend = bundle.getInt("isRecommend");
        templateId = bundle.getInt("templetId");
        template = new Gson().fromJson(bundle.getString("template"), Theme.class);
        // Keeps the starting template so that diyBack can restore the quick preview to it after a
        // preview has changed templateId.
        originalTemplateId = templateId;
        activityId =bundle.getLong("activityId");
        campaignName =bundle.getString("campaignName");
        // The music id arrives as a long and is narrowed to int.
        audioId = (int) bundle.getLong("musicId");
        changeTemplate = bundle.getBoolean("changeTemplate");
        this.productData = new Gson().fromJson(productDataStr, ProductData.class);
        fm = getSupportFragmentManager();
        // An empty editor container means a fresh start, so both the editor and the quick preview
        // are created; after recreation the FragmentManager has re-added them, and creating them
        // again would stack duplicates.
        if (fm.findFragmentById(R.id.ll_diy_diyFragmentContainer) == null) {
            initDiyFragment(productDataStr, templateId);
            initQuickPreviewFragment(templateId);
        } else {
            // The FragmentManager has already restored the fragments after recreation.
            quickPreviewFragment = (QuickPreviewFragment) fm.findFragmentByTag("QuickPreviewFragment");
            saveFragment = (SaveFragment) fm.findFragmentByTag("SaveFragment");
        }
        // Created on every start and reused by every showMusicList and showChartletList call, so
        // each page keeps its state between openings.
        musicListFragment = new MusicListFragment();
        chartletFragment = new ChartletFragment();
    }

    private void addListener() {
    }

    private void initDiyFragment(String productDataStr, int templateId) {
        DiyFragment diyFragment = new DiyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("productData", productDataStr);
        bundle.putInt("templateId", templateId);
        bundle.putInt("type", type);
        bundle.putBoolean("changeTemplate", changeTemplate);
        bundle.putInt("isRecommend", isRecommend);
        diyFragment.setArguments(bundle);
        // The editor is not added to the back stack, so popping the back stack never removes it.
        fm.beginTransaction().replace(R.id.ll_diy_diyFragmentContainer, diyFragment).commit();
    }

    public void back() {
        onBackPressed();
    }

    /**
     * 快速预览的Fragment
     *
     * @param templateId
     */
    private void initQuickPreviewFragment(long templateId) {
        quickPreviewFragment = new QuickPreviewFragment();
        // The quick preview opens on top of the editor at start-up, so the back key first deals
        // with it.
        nowPage = QUICKPREVIEWFRAGMENT;
        Bundle bundle = new Bundle();
        bundle.putLong("templateId", templateId);
        bundle.putInt("type", type);
        bundle.putBoolean("changeTemplate", changeTemplate);
        bundle.putInt("isRecommend",isRecommend);
        quickPreviewFragment.setArguments(bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.ll_diy_fragmentContainer, quickPreviewFragment, "QuickPreviewFragment");
        transaction.addToBackStack("QuickPreviewFragment");
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Umeng share SDK finish a single-sign-on login whose result returns here; the
        // gallery handling below runs regardless.
        UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        /** 从相册回来相应事件 **/
        if ((requestCode == 1 || requestCode == 2) && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
        /* 取得选中图片的路径 */
                String img_path = null;
                String[] proj = {MediaStore.Images.Media.DATA};
                // 好像是android多媒体数据库的封装接口，具体的看Android文档
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                // 按我个人理解 这个是获得用户选择的图片的索引值
                if (cursor != null) {
                    try {
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                        if (column_index >= 0 && cursor.moveToFirst()) {
                            // 最后根据索引值获取图片路径
                            img_path = cursor.getString(column_index);
                        }
                    } finally {
                        cursor.close();
                    }
                }
                if (img_path == null) {
                    String urlStr = uri.toString();
                    int index = urlStr.indexOf("/");
                    img_path = uri.toString().substring(index + 1);
                    try {
                        img_path = URLDecoder.decode(img_path, "utf8");
                    } catch (UnsupportedEncodingException e) {
                        // On a decoding failure the undecoded path is still posted.
                        e.printStackTrace();
                    }
                }
                if (requestCode == 1) {
                    DiyImageFilePathEvent event = new DiyImageFilePathEvent();
                    event.setFilePath(img_path);
                    EventBus.getDefault().post(event);
                } else if (requestCode == 2) {
                    ChangeLogoPathEvent event = new ChangeLogoPathEvent();
                    event.setPath(img_path);
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    public void diyBack() {
        // Goes back from the editor to the quick preview of the original template, reusing the
        // same fragment instance with fresh arguments.
        nowPage = QUICKPREVIEWFRAGMENT;
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putLong("templateId", originalTemplateId);
        bundle.putInt("type", type);
        bundle.putInt("isRecommend",isRecommend);
        bundle.putBoolean("changeTemplate", changeTemplate);
        quickPreviewFragment.setArguments(bundle);
        transaction.replace(R.id.ll_diy_fragmentContainer, quickPreviewFragment, "QuickPreviewFragment");
        transaction.addToBackStack("QuickPreviewFragment");
        transaction.commit();
        ServiceHelper.pauseMusic(this);
        // Undoes photo edits by copying each photo's saved path back by index, then lets
        // subscribers reset their own state through DiyResetDataEvent.
        for (int i = 0; i < productData.getPhotos().size(); i++) {
            productData.getPhotos().get(i).setLurl(originalPhotoPathList.get(i));
        }
        EventBus.getDefault().post(new DiyResetDataEvent());
    }

    public void previewBack() {
        // Calls the superclass directly so that the top back-stack entry is popped without passing
        // through the nowPage switch below.
        super.onBackPressed();
        ServiceHelper.restartMusic(this);
        nowPage = DIYFRAGMENTTAB;
        // Hides the view that showSave made visible, since this method also closes a save page
        // opened with saveType 2.
        v_yanshiImg.setVisibility(View.GONE);
        EventBus.getDefault().post(new PreviewBackEvent());
    }

    public void chartletBack(List<Chartlet> list) {
        // Pops the chartlet page, then sends the chosen chartlets to subscribers; the second
        // overload also passes a position.
        super.onBackPressed();
        EventBus.getDefault().post(new ChartletChangeEvent(list));
    }

    public void chartletBack(List<Chartlet> list, int position) {
        super.onBackPressed();
        EventBus.getDefault().post(new ChartletChangeEvent(list, position));
    }

    public void shareBack() {
        StepIntoHelper.toMain(this, false);
    }

    public void showMusicList() {
        nowPage = MUSICFRAGMENTTAB;
        FragmentTransaction transaction = fm.beginTransaction();
        // The same animation is given for enter, exit, pop-enter and pop-exit, so the page slides
        // the same way when opened and when popped.
        transaction.setCustomAnimations(R.anim.anim_down_in, R.anim.anim_down_out, R.anim.anim_down_in, R.anim.anim_down_out);
        transaction.replace(R.id.ll_diy_fragmentContainer, musicListFragment, "MusicListFragment");
        transaction.addToBackStack("MusicListFragment");
        transaction.commit();
    }

    public void showChartletList(int nowChartletPosition) {
        nowPage = CHARTLETTAG;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_down_in, R.anim.anim_down_out, R.anim.anim_down_in, R.anim.anim_down_out);
        transaction.replace(R.id.ll_diy_fragmentContainer, chartletFragment, "ChartletFragment");
        transaction.addToBackStack("ChartletFragment");
        transaction.commit();
    }

    public void showPreView(String url, int musicId, ProductData productData, int templateId) {
        // Stored so that a later showSave() sends this music, product data and template to the
        // save page.
        audioId = musicId;
        this.productData = productData;
        this.templateId = templateId;
        nowPage = PREVIEWFRAGMENTTAB;
        // Music is paused while the preview plays and restarted by previewBack.
        ServiceHelper.pauseMusic(this);
        FragmentTransaction transaction = fm.beginTransaction();
        PreviewFragment previewFragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("type", type);
        previewFragment.setArguments(bundle);
        transaction.replace(R.id.ll_diy_fragmentContainer, previewFragment, "PreviewFragment");
        transaction.addToBackStack("PreviewFragment");
        transaction.commit();
    }

    public void showTextChoose(String text) {
        nowPage = TEXTHOMEFRAGMENT;
        FragmentTransaction transaction = fm.beginTransaction();
        TextHomeFragment fragment = new TextHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", text);
        fragment.setArguments(bundle);
        transaction.setCustomAnimations(R.anim.anim_down_in, R.anim.anim_down_out, R.anim.anim_down_in, R.anim.anim_down_out);
        transaction.replace(R.id.ll_diy_fragmentContainer, fragment, "TextHomeFragment");
        transaction.addToBackStack("TextHomeFragment");
        transaction.commit();
    }

    public void showSave() {
        // Makes back from this save page return nowPage to the preview it was opened from.
        prePageTab = PREVIEWFRAGMENTTAB;
        nowPage = SAVEFRAGMENTTAG;
        v_yanshiImg.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = fm.beginTransaction();
        saveFragment = new SaveFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("audioId", audioId);
        // Product data goes to the fragment as Gson JSON, so the save page works on its own copy;
        // the type comes from the template parsed from the intent.
        bundle.putString("productData", new Gson().toJson(productData));
        bundle.putInt("templateId", templateId);
        bundle.putLong("activityId",activityId);
        bundle.putString("campaignName",campaignName);
        bundle.putInt("saveType", 0); //0保存并分享，1仅保存，2预览
        Log.i("哈哈哈哈哈","template.getNewType() : "+template.getNewType());
        bundle.putInt("type",template.getNewType());
        // The logo is copied for this template before the save page is shown.
        DiyHelper.copyLogo(productData,templateId);
        saveFragment.setArguments(bundle);
        transaction.replace(R.id.ll_diy_fragmentContainer, saveFragment, "SaveFragment");
        transaction.addToBackStack("SaveFragment");
        transaction.commit();
    }

    public void showSave(int saveType) {
        // This overload does not set prePageTab; each caller sets it first, so back from the save
        // page knows where to return.
        nowPage = SAVEFRAGMENTTAG;
        v_yanshiImg.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = fm.beginTransaction();
        saveFragment = new SaveFragment();
        Bundle bundle = new Bundle();
        // The first audio entry is overwritten with the chosen music and its relative path, so
        // productData must contain at least one audio.
        productData.getAudios().get(0).setAudioid(audioId);
        productData.getAudios().get(0).setLurl(DiyHelper.getAudioRelativePath(audioId));
        bundle.putInt("audioId", audioId);
        bundle.putString("productData", new Gson().toJson(productData));
        bundle.putInt("templateId", templateId);
        bundle.putLong("activityId",activityId);
        bundle.putString("campaignName",campaignName);
        bundle.putInt("saveType", saveType); //0保存并分享，1仅保存，2预览
        bundle.putInt("type",template.getNewType());
        DiyHelper.copyLogo(productData,templateId);
        saveFragment.setArguments(bundle);
        transaction.replace(R.id.ll_diy_fragmentContainer, saveFragment, "SaveFragment");
        transaction.addToBackStack("SaveFragment");
        transaction.commit();
    }


    public void showSave(int musicId, ProductData productData, int templateId) {
        audioId = musicId;
        this.productData = productData;
        this.templateId = templateId;
        ServiceHelper.pauseMusic(this);
        // With saveType 2, back from the save page goes through previewBack, which sets nowPage
        // back to the editor.
        prePageTab = DIYFRAGMENTTAB;
        showSave(2);
    }

    public void showQuickSave() {
        // With saveType 1, back from the save page pops straight back to the quick preview.
        prePageTab = QUICKPREVIEWFRAGMENT;
        showSave(1);
    }

    public void setProductData(ProductData productData) {
        this.productData = productData;
    }

    public void quickToDiy() {
        previewBack();
    }

    /**
     * 显示页面加载的画面
     */
    public void showLoadingLayout() {
        ll_loading.setVisibility(View.VISIBLE);
        // Any earlier timer is cancelled so that two timers never drive the dots at once.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Ticks start at once and repeat every 700 ms on the timer thread, so the text update is
        // posted through the handler to the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count modulo 3 cycles through one, two and three dots; for example a
                        // count of 4 gives 4 % 3 = 1 and shows two dots.
                        switch (count % 3) {
                            case 0:
                                tv_dian.setText(" .");
                                break;
                            case 1:
                                tv_dian.setText(" . .");
                                break;
                            case 2:
                                tv_dian.setText(" . . .");
                                break;
                        }
                        count++;
                    }
                });
            }
        }, 0, 700);

    }

    /**
     * 完成页面加载的画面
     */
    public void onLoadingLayoutComplete() {
        ll_loading.setVisibility(View.GONE);
        // Nulling the timer lets onDestroy and the next showLoadingLayout skip it; a tick already
        // posted to the handler may still run once.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * 快速切换模板事件
     *
     * @param event
     */
    public void onEventMainThread(DiyQuickChangeTemplateEvent event) {
        // The new template also becomes the original one, so a later diyBack returns the quick
        // preview to the template chosen here; both ids are narrowed from long.
        templateId = (int) event.getTemplateId();
        originalTemplateId = templateId;
        audioId = (int) event.getAudioId();
    }

    /**
     * 重置录制状态
     */
    public void onEventMainThread(ResetHaveRecordEvent event) {
        haveRecord = 0;
    }

    /**
     * 当前是第几个fragment
     */
    public int nowPage = DIYFRAGMENTTAB;

    @Override
    public void onBackPressed() {
        // Pages that end with super.onBackPressed are popped directly here, while DiyBackEvent,
        // ChartletClickBackEvent and QuickHideTemplateEvent are sent to subscribers to handle back
        // themselves.
        switch (nowPage) {
            case DIYFRAGMENTTAB:
                EventBus.getDefault().post(new DiyBackEvent());
                break;
            case MUSICFRAGMENTTAB:
                nowPage = DIYFRAGMENTTAB;
                super.onBackPressed();
                break;
            case PREVIEWFRAGMENTTAB:
                previewBack();
                break;
            case SAVEFRAGMENTTAG:
                nowPage = prePageTab;
                // An upload already marked a success leaves the DIY flow for the main screen
                // instead of returning to the previous page.
                if (saveFragment.isUpSuccess) {
                    shareBack();
                } else {
                    if (saveFragment.saveType == 2) {
                        previewBack();
                    } else {
                        super.onBackPressed();
                    }
                }
                break;
            case SHAREFRAGMENT:
                finish();
                break;
            case CHARTLETTAG:
                EventBus.getDefault().post(new ChartletClickBackEvent());
                break;
            case TEXTHOMEFRAGMENT:
                nowPage = DIYFRAGMENTTAB;
                // TextBackEvent is posted before the text page is popped.
                EventBus.getDefault().post(new TextBackEvent());
                super.onBackPressed();
                break;
            case QUICKPREVIEWFRAGMENT:
                // A back press while the quick preview shows its template list only hides the
                // list; otherwise it closes the activity.
                if (quickPreviewFragment.isTemplateShowing) {
                    EventBus.getDefault().post(new QuickHideTemplateEvent());
                } else {
                    finish();
                }
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only nowPage is saved; onRestoreInstanceState puts it back after initData has run, so
        // the back key still matches the restored top page.
        outState.putInt("nowPage", nowPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        nowPage = savedInstanceState.getInt("nowPage");
    }

    public int haveRecord = 0;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stopping the timer and clearing the handler's queue keeps pending dot updates from
        // touching views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Subscribers are told to release their WebView before the activity finishes, on every
        // path that calls finish.
        EventBus.getDefault().post(new ReleaseWebViewEvent());
        super.finish();
    }
}
