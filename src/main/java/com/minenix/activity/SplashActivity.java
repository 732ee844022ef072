/*
 * Runs the launch screen: it shows the splash image, shows a platform logo when the asset
 * thirdlogo.txt exists, starts Umeng analytics and StatManager, and prefetches sorts from AppCtx.
 * It also makes sure the bundled web resources are unpacked to storage. On the first launch it
 * runs ExtractFileAsyncTask and starts WebServerHelper's server after it; once extraction has
 * succeeded, later launches start the server at once. Two seconds after onCreate, a Timer hops
 * back through the static handler to toNextPage. toNextPage picks the guide, login or main screen
 * from stored preferences and finishes the splash.
 */
package com.minenix.activity;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.minenix.R;
import com.minenix.app.AppCtx;
import com.minenix.base.BaseActivity;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.helper.StepIntoHelper;
import com.minenix.helper.WebServerHelper;
import com.minenix.stat.StatManager;
import com.minenix.utils.common.CloseUtils;
import com.minenix.utils.common.FileUtils;
import com.minenix.utils.common.IOUtils;
import com.minenix.utils.common.ZipUtils;
import com.minenix.utils.media.ImageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc 类功能描述：欢迎界面
 */
public class SplashActivity extends BaseActivity {
    private ImageView bg_splash;
    /**
     * Created when the class is initialised, so it binds to that thread's looper. The Timer task
     * posts through it to leave the Timer's background thread before navigating.
     */
    private static Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        InputStream is = null;
        // open throws IOException when thirdlogo.txt is absent, so the catch below is the usual
        // no-logo path and the logo view keeps its layout state.
        try {
            is = getAssets().open("thirdlogo.txt");//存在该文件时显示平台logo
            if (is != null){
                ImageView imageView = (ImageView) findViewById(R.id.platform_logo);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.logo_360));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            CloseUtils.close(is);
        }

        initView();

        // updateOnlineConfig fetches Umeng online parameters, and setCatchUncaughtExceptions(true)
        // lets Umeng report crashes.
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setCatchUncaughtExceptions(true);

        //释放assets文件
        extractFile();

        //定时跳页面
        final Timer timer = new Timer();
        // cancel() in the task ends the Timer thread after this single run. Navigation is posted
        // to handler because it starts activities and touches the UI.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toNextPage();
                    }
                });
            }
        }, 2000);

        // for 统计
        StatManager.getInstane().init(this);
        StatManager.getInstane().doActive();

        //预先获取类型数据
        AppCtx.getInstance().getSort(null, null);
    }

    private void initView() {
        bg_splash = (ImageView) findViewById(R.id.bg_splash);
        ImageUtils.bitmapAttach(this, bg_splash, R.drawable.splash_page);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bitmapAttach in initView and runs before super.onDestroy while bg_splash
        // is still set.
        ImageUtils.bitmapDetach(bg_splash);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the splash cannot be left before the timer fires.
        return KeyEvent.KEYCODE_BACK == event.getKeyCode() ? true : super.onKeyDown(keyCode, event);
    }

    private void toNextPage() {
        // The guide is shown when the guide flag is false or the stored version code differs from
        // the installed one; stored 5 with installed 6 sends the user to the guide. Storing the
        // current code first makes the version part of this check pass on later launches of the
        // same build.
        if((!SharedPreferencesHelper.getIsShowPageGuid()) || (SharedPreferencesHelper.getLocalVersionCode() != DeviceHelper.getVersionCode())){
            //首次进入或版本已更新
            // 保存数据
            SharedPreferencesHelper.setLocalVersionCode(DeviceHelper.getVersionCode());
            // 进入引导页
            StepIntoHelper.toGuide(SplashActivity.this);
        }else {
            //非首次进来
            if(SharedPreferencesHelper.getLoginSucceedData()==null){
                // 进入登录页面
                StepIntoHelper.toLogin(SplashActivity.this);
            }else{
                // 进入主页面
                StepIntoHelper.toMain(SplashActivity.this, false);
            }
        }
        // Finishing removes the splash after whichever of the three screens was started.
        this.finish();
    }

    /**
     * The extract state only becomes true at the end of a successful task, so a failed extraction
     * runs again on the next launch. In the first-launch branch the server is started in
     * onPostExecute whatever the task returned.
     */
    private void extractFile(){
        //网页资源
        if (!SharedPreferencesHelper.getExtractState()) {
            ExtractFileAsyncTask task = new ExtractFileAsyncTask();
            task.execute();
        }else{
            WebServerHelper.startServer();
        }
    }

    /**
     * 异步释放assets中的网页资源
     */
    class ExtractFileAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The earlier extraction under the minenix path is deleted first, so files from an
            // older bundle do not mix with the new one.
            File file = new File(FilePathHelper.getMinenixPath(SplashActivity.this) + "/minenix");
            FileUtils.delete(file);

            String SDcard = FilePathHelper.getSDcard(SplashActivity.this);
            AssetManager assetManager = SplashActivity.this.getAssets();
            String[] files = {"v1.zip"};
            InputStream in = null;
            OutputStream out = null;
            String filename = null;
            // Each listed asset zip is copied to the SD card path and unzipped into that same
            // directory; with the single "v1.zip" the loop runs once.
            for (String aFile : files) {
                try {
                    filename = aFile;
                    in = assetManager.open(filename);
                    File outFile = new File(SDcard + "/" + filename);
                    // If the zip already exists on disk, it may be incomplete, so it is removed
                    // and copied again.
                    if (outFile.exists()) {
                        outFile.delete();
                    }

                    // FileOutputStream creates the file, and the copy is flushed before unzipping
                    // so ZipUtils reads the complete zip.
                    out = new FileOutputStream(outFile);
                    IOUtils.copy(in, out);
                    out.flush();

                    ZipUtils zipUtils = new ZipUtils();
                    zipUtils.unZip(outFile.getAbsolutePath(),SDcard + "/");
                } catch(IOException e) {
                    Log.e("tag", "Failed to copy asset file: " + filename, e);
                    // Returning "fail" skips the theme copies and leaves the extract state false,
                    // so extraction is retried later.
                    return "fail";
                }finally{
                    // Both streams are closed for every file, on success and on failure.
                    CloseUtils.close(in);
                    CloseUtils.close(out);
                }
            }

            // Names are joined to path with no separator, so getPath4Themes must end with one. For
            // each theme folder, demo/common and demo/theme are copied into its builder, preview
            // and upload folders.
            String path = FilePathHelper.getPath4Themes();
            File themes = new File(path);
            String[] name = themes.list();
            for(int i=0;i<name.length;i++){
                FileUtils.copy(path+name[i]+"/demo/common",path+name[i]+"/builder/common");
                FileUtils.copy(path+name[i]+"/demo/theme",path+name[i]+"/builder/theme");

                FileUtils.copy(path+name[i]+"/demo/common",path+name[i]+"/preview/common");
                FileUtils.copy(path+name[i]+"/demo/theme",path+name[i]+"/preview/theme");

                FileUtils.copy(path+name[i]+"/demo/common",path+name[i]+"/upload/common");
                FileUtils.copy(path+name[i]+"/demo/theme",path+name[i]+"/upload/theme");
            }

            SharedPreferencesHelper.setTempletListId(39);
            // Set only after every copy above has run, which is what makes extractFile skip this
            // task on later launches.
            SharedPreferencesHelper.setExtractState(true);
            SharedPreferencesHelper.setLogoPrefix("http://diy.img.example/data/logo/50/");
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            WebServerHelper.startServer();
        }
    }
}
