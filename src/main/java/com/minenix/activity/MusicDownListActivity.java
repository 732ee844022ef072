/*
 * Shows a list of downloadable music fetched through GetMusicAndThemeDataManager and returns the
 * tapped item's id and name to the caller with RESULT_OK. getMusics shows the loading dialog and
 * hides the retry image. On success it fills MusicDownAdapter. On a missing list, a Volley error,
 * or a NetErrorEvent whose msg is "net_error", it shows the error dialog and reveals the retry
 * image, which calls getMusics again. While downloadCount, changed from outside through
 * addDownLoadCount and reduceDownLoadCount, is nonzero, tapping a row shows a toast instead of
 * returning a result.
 */
package com.minenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minenix.R;
import com.minenix.adapter.MusicDownAdapter;
import com.minenix.base.BaseActivity;
import com.minenix.eventbus.NetErrorEvent;
import com.minenix.manager.GetMusicAndThemeDataManager;
import com.minenix.model.DownloadItem;
import com.minenix.model.MusicInfo;
import com.minenix.utils.DialogUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MusicDownListActivity extends BaseActivity {
    private ListView listViewDownload;
    private ImageButton ivTitleBarBack;
    private MusicDownAdapter myMusicAdapter;
    private ImageView  refrensh;
    private GetMusicAndThemeDataManager mMusicAndTHemes;
    /**
     * Counter of downloads in progress, raised and lowered by the public methods below; row taps
     * only return a result while it is 0.
     */
    private int downloadCount ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_down_list);
        myMusicAdapter = new MusicDownAdapter(this);
        initView();
        getMusics();
        // The check avoids registering with EventBus a second time, since greenrobot EventBus
        // rejects a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }
    private void initView(){
        listViewDownload = (ListView) findViewById(R.id.listViewDownload);
        ivTitleBarBack = (ImageButton) findViewById(R.id.ivTitleBarBack);
        ivTitleBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(downloadCount == 0){
                    finish();
                }else {
                    finish();
                }
            }
        });
        listViewDownload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(downloadCount == 0){
                    DownloadItem item = (DownloadItem)myMusicAdapter.getItem(position);
                    Intent intent = new Intent();
                    // The caller reads the pick from the "selectmusicid" and "selectmusic" extras.
                    intent.putExtra("selectmusicid", item.id);
                    intent.putExtra("selectmusic", item.name);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    Toast.makeText(MusicDownListActivity.this, "音乐下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        refrensh = (ImageView) findViewById(R.id.refrensh);
        // The retry image shows the network-error drawable and stays hidden until a load fails.
        Picasso.with(this).load(R.drawable.error_net).into(refrensh);
        refrensh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMusics();
            }
        });
    }
    private void getMusics(){
        showLoadingDialog();
        if (refrensh.getVisibility() == View.VISIBLE) {
            refrensh.setVisibility(View.GONE);
        }
        mMusicAndTHemes = GetMusicAndThemeDataManager.getInstance();
        // The success callback ignores its response argument and reads the manager's musics field
        // instead, treating a null musics or objs as a failure.
        mMusicAndTHemes.getMusicData(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                List<MusicInfo.ItemInfo> musicItems = new ArrayList<MusicInfo.ItemInfo>();
                if (mMusicAndTHemes.musics != null && mMusicAndTHemes.musics.objs != null) {
                    musicItems.clear();
                    musicItems.addAll(mMusicAndTHemes.musics.objs);
                    List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
                    for (MusicInfo.ItemInfo itemInfo :musicItems){
                        // Each MusicInfo.ItemInfo is added as a DownloadItem, the element type the
                        // adapter takes.
                        downloadItems.add(itemInfo);
                    }
                    myMusicAdapter.setDatas(downloadItems);
                    listViewDownload.setAdapter(myMusicAdapter);
                    loadingComplete();
                }else {
                    DialogUtils.showErrorLoadingDialog();
                    refrensh.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.showErrorLoadingDialog();
                refrensh.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * EventBus 2 calls onEventMainThread on the main thread, so views can be changed here
     * directly.
     */
    public void onEventMainThread(NetErrorEvent netErrorEvent){
        if (netErrorEvent.msg.equals("net_error")){
            DialogUtils.showErrorLoadingDialog();
            refrensh.setVisibility(View.VISIBLE);
        }
    }

    public void addDownLoadCount(){
        downloadCount++;
    }
    public void reduceDownLoadCount(){
        downloadCount--;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the destroyed activity no longer receives
        // NetErrorEvent posts.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


}
