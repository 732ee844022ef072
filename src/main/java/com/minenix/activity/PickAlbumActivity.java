/*
 * Lets the user browse the device's photo albums, pick up to eight images and pass them to the
 * making flow as product data. onCreate runs findView, initView, initData, addListener and
 * sleepTime in that order. initData fills listAlbums through MediaHelper before sleepTime reads
 * it, and after 500 ms the screen opens the first album whose bucket name looks like a camera
 * folder. The folder ListView and the photo GridView share the screen, and isInChildDir records
 * which one is shown, so back goes from grid to folder list and then closes. Each pick updates
 * mSelectedList, the thumbnail strip, selectedViewList and picSum together, and removeItem
 * reverses all four.
 */
package com.minenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.minenix.R;
import com.minenix.adapter.PhotoAdapter;
import com.minenix.adapter.PhotoFolderAdapter;
import com.minenix.base.BaseActivity;
import com.minenix.eventbus.FinishPickphotoEvent;
import com.minenix.helper.MediaHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.model.AlbumModel;
import com.minenix.model.Campaign;
import com.minenix.model.ImageModel;
import com.minenix.model.ProductData;
import com.minenix.model.Theme;
import com.minenix.utils.common.ScreenUtils;
import com.minenix.utils.common.StringUtils;
import com.minenix.utils.media.ThumbnailUtils;
import com.minenix.widget.TopToastView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 从相册里面选择照片
 */
public class PickAlbumActivity extends BaseActivity {
    /**
     * Handler bound to the looper of the thread that first loads this class; sleepTime posts its
     * timer callback through it so the view changes run there instead of on the Timer thread.
     */
    private static Handler handler = new Handler();
    private View tvFloor,mBackView;
    private ListView mListView;
    private GridView mGridView;
    private LinearLayout mSelectedImages;
    /**
     * Static, so it holds the toast view of whichever instance ran findView most recently.
     */
    public static TopToastView mTopToastView;
    private List<AlbumModel> listAlbums = new ArrayList<AlbumModel>();
    private PhotoFolderAdapter photoFolderAdapter;
    private PhotoAdapter photoAdapter;
    /**
     * isInChildDir is true while the photo grid is shown. isBack is set only by the hardware back
     * key, so removeItem stops rewriting the counter text while the screen is closing.
     */
    private boolean isInChildDir = false, isBack = false;
    private LayoutInflater inflater;
    private ImageView startDiy;
    private TextView tvStartDiyPicSum;
    private int picSum = 0;
    private List<ImageModel> mSelectedList = new ArrayList<ImageModel>(9);
    /**
     * Delete buttons of the picked thumbnails, each tagged with a ViewHolder; removeItem takes
     * each one out of this list again.
     */
    private List<View> selectedViewList = new ArrayList<View>();
    private long activityId;
    private long musicId;
    private int downloadItemId;
    private int type;
    private String settings;
    protected String campaignName;
    private int isRecommend;
    private Campaign campaign;
    private Theme theme;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_pick);
        // EventBus rejects registering a subscriber twice, so registration is skipped if it
        // already happened.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        findView();
        initView();
        initData();
        addListener();
        // Must run after initData, because it decides what to show from the listAlbums that
        // initData fills.
        sleepTime();
    }


    private void findView() {
        inflater = LayoutInflater.from(this);
        startDiy  = (ImageView) findViewById(R.id.ivstartdiy);
        mSelectedImages = (LinearLayout) findViewById(R.id.llSelectImages);
        mGridView = (GridView) findViewById(R.id.gvalbum);
        mListView = (ListView) findViewById(R.id.lvalbum);
        // Both lists start hidden; switch2folder later shows the folder list when its animation
        // ends, and the timer opens the grid.
        mListView.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        // 返回键
        mBackView = findViewById(R.id.ivTitleBarBack);
        // 加载进度浮层
        tvFloor = findViewById(R.id.widget_floor);
        mTopToastView = (TopToastView)findViewById(R.id.more_album_toptoast);
        tvStartDiyPicSum = (TextView) findViewById(R.id.tvpickSum);


    }

    private void initView() {
        // 显示相册目录列表
        switch2folder();
    }

    private void initData() {
        Intent intent = getIntent();
        // -1 marks an absent extra; the values are passed unchanged to StepIntoHelper.toMake when
        // editing starts.
        activityId = intent.getLongExtra("activityId", -1);
        musicId = intent.getLongExtra("musicId", -1);
        downloadItemId = intent.getIntExtra("downloadItemId", -1);
        type = intent.getIntExtra("type", -1);
        settings = intent.getStringExtra("settings");
        campaignName = intent.getStringExtra("campaignName");
        isRecommend = intent.getIntExtra("isRecommend", 0);
        // Gson returns null for a null string, so without the extra theme stays null.
        theme = new Gson().fromJson(intent.getStringExtra("template"), Theme.class);
        // Fills listAlbums in place; the folder adapter below gets this same list object.
        MediaHelper.inst().loadAlbums4Picture(this, listAlbums);
        ThumbnailUtils.inst().initSysThumbnailCache(this);

        photoAdapter   = new PhotoAdapter(this,mGridView);
        mGridView.setAdapter(photoAdapter);
        photoFolderAdapter = new PhotoFolderAdapter(this,listAlbums);
        mListView.setAdapter(photoFolderAdapter);

    }

    private void sleepTime() {
        // With no albums there is nothing to open, so the loading overlay is hidden at once and a
        // toast says the phone has no photos.
        if (listAlbums.size() > 0) {
            final Timer timer;
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // One-shot delay: the timer is cancelled on its first run so its thread does
                    // not linger.
                    timer.cancel();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 直接进入相机目录
                            intoCameraFolder();
                            // The loading overlay stays up until the camera album has been opened.
                            tvFloor.setVisibility(View.GONE);
                        }
                    });
                }
            }, 500);
        } else {
            tvFloor.setVisibility(View.GONE);
            Toast.makeText(this,"您的手机里还没有照片",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳到相机相册
     * @return void
     */
    private void intoCameraFolder(){
        // The first matching bucket wins; e.g. buckets [Screenshots, Camera, DCIM] open index 1.
        // If none matches, index 0 is used, which needs a non-empty list; sleepTime only calls
        // this method in that case.
        for (int i = 0; i < listAlbums.size(); i++) {
            String folderName = listAlbums.get(i).getBucket();
            // Lower-casing lets names like "DCIM" or "Camera" match the lower-case keywords.
            String folderNameStr = StringUtils.toLower(folderName);
            if (folderNameStr.contains("camera")||folderNameStr.contains("dcim")||folderNameStr.contains("media")) {
                switch2grid(i);
                return;
            }
        }
        switch2grid(0);
    }

    /**
     * 显示相册列表
     * @return void
     */
    private void switch2folder() {
        // Set before the animation, so a back press during the slide-out already counts as folder
        // level and closes the screen.
        isInChildDir = false;
        mGridView.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_right_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The folder list appears only after the grid has slid out. The grid scroll is
                // reset so the next album opens at its top.
                mListView.setVisibility(View.VISIBLE);
                mGridView.smoothScrollToPosition(0);
            }
        });
        mGridView.startAnimation(animation);
    }

    /**
     * 设置相册里面的照片
     * @param position
     * @return void
     */
    private void switch2grid(int position) {
        mListView.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_right_in);
        mGridView.startAnimation(animation);
        isInChildDir = true;
        // The size check only guards the empty case; position must still be a valid index into
        // listAlbums.
        if(listAlbums.size() > 0 && listAlbums.get(position) != null){
            photoAdapter.replacePicList(listAlbums.get(position).getListImage());
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 返回
     * @return void
     *
     */
    private void  switch2prev(){
        // Always removes the first entry, since removeItem drops it from selectedViewList; the
        // loop ends once the list is empty.
        while (selectedViewList.size() != 0){
            this.removeItem(selectedViewList.get(0));
        }
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    private void addListener() {
        // The empty listener makes the overlay consume taps, so views beneath cannot be used while
        // loading.
        tvFloor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {}
        });
        mBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same two-level logic as the back key, but isBack is not set here, so the counter
                // text is updated on each removal.
                if (!isInChildDir) {
                    switch2prev();
                }else {
                    switch2folder();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳到相册目录
                if(listAlbums.get(position).getListImage().size()!=0){
                    switch2grid(position);
                }
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rid) {
                // Once picSum reaches 8, further taps only show the limit toast and nothing is
                // added.
                if(picSum >= 8) {
                    mTopToastView.setContent(false,"已经选够了8张图片不能再多选");
                    mTopToastView.show(true, true);
                }else {
                    final ImageModel item = (ImageModel) photoAdapter.getItem(position);
                    mSelectedList.add(item);
                    // Inflated without a parent; its size is given at addView as 90 by 86 dp
                    // converted to pixels.
                    FrameLayout selectView = (FrameLayout) inflater.inflate(R.layout.vw_album_selected_item, null);
                    final ViewHolder vhHolder = new ViewHolder();
                    ImageView ivImage = (ImageView)selectView.findViewById(R.id.iv_image);
                    PhotoAdapter.LoadPhoto(PickAlbumActivity.this, item, ivImage);
                    mSelectedImages.addView(selectView, new ViewGroup.LayoutParams(ScreenUtils.dip2px(90), ScreenUtils.dip2px(86)));
                    picSum++;
                    tvStartDiyPicSum.setText(""+picSum);
                    ImageView ivDelete = (ImageView) selectView.findViewById(R.id.iv_delete);
                    // The holder links the delete button to its strip view and image id;
                    // removeItem reads both back.
                    vhHolder.id = item.get_id();
                    vhHolder.selectView = selectView;
                    ivDelete.setTag(vhHolder);
                    ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeItem(v);
                        }
                    });
                    selectedViewList.add(ivDelete);
                }
            }
        });
        /**
         * 开始Diy编辑
         */
        startDiy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means validation failed and a toast was already shown, so no navigation
                // happens.
                String productdata = selectImagesJson();
                if (productdata != null){
                    MobclickAgent.onEventValue(PickAlbumActivity.this, "button_make_begin", null, 0);
                    StepIntoHelper.toMake(PickAlbumActivity.this, downloadItemId, activityId, campaignName, new Gson().fromJson(productdata, ProductData.class), musicId, type, settings, isRecommend,theme);
                }
            }
        });
    }

    /**
     * 删除图片
     * @param v
     * @return void
     *
     */
    private void removeItem(View v) {
        ViewHolder vhHolder = (ViewHolder)v.getTag();
        mSelectedImages.removeView(vhHolder.selectView);
        // Every removal lowers the count used by the 8-image limit, even when the text is not
        // refreshed.
        picSum--;
        if (!isBack){
            tvStartDiyPicSum.setText(""+picSum);
        }
        // Stops at the first model with the holder's id, so only one entry goes even if the same
        // photo was picked twice.
        for (ImageModel ditem : mSelectedList) {
            if(ditem.get_id() == vhHolder.id){
                mSelectedList.remove(ditem);
                break;
            }
        }
        selectedViewList.remove(v);
    }

    /**
     * Closes the picker when a FinishPickphotoEvent is posted; the onEventMainThread name makes
     * EventBus deliver it on the main thread.
     */
    public void onEventMainThread(FinishPickphotoEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back is always reported as handled; other keys fall through to the default behaviour.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isInChildDir) {
                    switch2folder();// 跳到文件夹目录
                } else {
                    isBack = true;
                    switch2prev();
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;

        }
        return handled;
    }

    /**
     * Tag object for a delete button: the strip item to remove and the image id to match in
     * mSelectedList.
     */
    private class ViewHolder{
        protected FrameLayout selectView;
        protected int id;
    }


    /**
     *  将选中的本地图片转成作品数据JSON
     * @return String
     *
     */
    private String selectImagesJson() {
        int len = mSelectedList.size();
        int count = 0;
        ProductData data = new ProductData();
        long time = System.currentTimeMillis();
        for (int i = 0; i< len; i++) {
            // Only models with a path become photo items, so count can be lower than the number
            // picked.
            if (mSelectedList.get(i).getPath() != null  ) {
                ProductData.PhotoItem item = new ProductData.PhotoItem();
                // i+time is added before concatenation; e.g. time 1000 and i 2 give "photoid1002".
                item.setPhotoid("photoid"+(i+time));
                item.setLurl(mSelectedList.get(i).getPath());
                item.setRurl(mSelectedList.get(i).getPath());
                data.getPhotos().add(item);
                count++;
            }
        }
        String s;
        // Requires between 1 and 8 usable photos; e.g. count 10 gives a toast saying 2 too many,
        // and null is returned.
        if (count < 1 ) {
            mTopToastView.setContent(false,"请至少选择1张");
            mTopToastView.show(true,true);
            s = null;
        } else if (count > 8 ) {
            mTopToastView.setContent(false,"您多选了" + (count-8) +"张");
            mTopToastView.show(true,true);
            s = null;
        } else {
            Gson gson = new Gson();
            s = gson.toJson(data);
        }
        return s;
    }


}
