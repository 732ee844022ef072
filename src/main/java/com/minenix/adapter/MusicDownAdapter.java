/*
 * Shows a list of downloadable music entries and downloads each one on a worker thread into
 * external storage. getView builds each row once and keeps it in views, marking it done when the
 * item name is in the comma-separated list from SharedPreferencesUtil.getMusicListName; otherwise
 * it attaches an OnClick. A click checks connectivity, hides the button, raises the activity's
 * download count and starts downMusic, which reports back through that listener's Handler. The
 * handler updates progress, appends the name to the stored list on completion, and lowers the
 * count on completion or failure. The context must be a MusicDownListActivity, because the click
 * and the handler cast it.
 */
package com.minenix.adapter;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minenix.R;
import com.minenix.activity.MusicDownListActivity;
import com.minenix.eventbus.NetErrorEvent;
import com.minenix.model.DownloadItem;
import com.minenix.utils.NetworkUtils;
import com.minenix.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MusicDownAdapter extends BaseAdapter {

    private Context context;
    private List<DownloadItem> downloadItems;
    /**
     * One cached row per item, indexed by position; setDatas replaces the array, so every row is
     * rebuilt on the next getView and picks up the latest downloaded state.
     */
    private View[] views;
    /**
     * The row widgets below belong to the row inflated last and are overwritten on each getView,
     * so each OnClick gets its own row's widgets as constructor arguments.
     */
    private Button download_button;
    private TextView download_tip;
    private TextView download_done;
    private ProgressBar download_progress;
    private TextView download_precent;
    /**
     * Relative to the external storage root; downMusic appends a folder named after the music id.
     */
    public static final String musicpath = "/minenix/.nomedia/js/v1/musics/";
    private static final String SDcard = "/minenix/.nomedia/js";

    public MusicDownAdapter(Context context) {
        this.context = context;
        downloadItems = new ArrayList<DownloadItem>();
    }

    /**
     * An empty list replaces the current data and a non-empty list is appended. For example, 10
     * items followed by a call with 5 gives 15 rows and a views array of length 15.
     */
    public void setDatas(List<DownloadItem> downloadItems) {
        if (downloadItems.size() == 0 || downloadItems == null) {//刷新    数据
            this.downloadItems = downloadItems;
        } else {//添加数据
            this.downloadItems.addAll(downloadItems);
        }
        views = new View[this.downloadItems.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return downloadItems == null ? 0 : downloadItems.size();
    }

    @Override
    public Object getItem(int position) {
        return downloadItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A cached row is returned as is, so its progress or done state stays in the view while
        // scrolling; the recycled convertView is ignored.
        if (views[position] != null) {
            return views[position];
        }
        convertView = LayoutInflater.from(context).inflate(R.layout.download_music_item, null, false);
        download_button = (Button) convertView.findViewById(R.id.download_button);
        download_tip = (TextView) convertView.findViewById(R.id.download_tip);
        download_done = (TextView) convertView.findViewById(R.id.download_done);
        download_progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
        download_precent = (TextView) convertView.findViewById(R.id.download_precent);

        views[position] = convertView;
        final DownloadItem downloadItem = downloadItems.get(position);
        if (SharedPreferencesUtil.getMusicListName() != null) {
            // The stored value holds downloaded names joined by commas, for example "a,b" splits
            // into ["a","b"], and a row counts as downloaded only on an exact name match.
            String[] musicDatas = SharedPreferencesUtil.getMusicListName().split(",");
            List<String> musicDownDatas = new ArrayList<String>();
            for (int i = 0; i < musicDatas.length; i++) {
                musicDownDatas.add(musicDatas[i]);
            }
            if (musicDownDatas.contains(downloadItem.name)) {//已经下载的
                // Downloaded rows show the done label and get no click listener.
                download_button.setVisibility(View.GONE);
                download_done.setVisibility(View.VISIBLE);
            } else {
                download_button.setVisibility(View.VISIBLE);
                download_done.setVisibility(View.GONE);
                // This row's widgets are passed explicitly so the listener keeps them after later
                // getView calls overwrite the shared fields.
                download_button.setOnClickListener(new OnClick(downloadItem.name, downloadItem.id, downloadItem.url, download_progress, download_done, download_precent));
            }
        } else {
            download_button.setVisibility(View.VISIBLE);
            download_done.setVisibility(View.GONE);
            download_button.setOnClickListener(new OnClick(downloadItem.name, downloadItem.id, downloadItem.url, download_progress, download_done, download_precent));
        }
        download_tip.setText(downloadItem.name);
        return views[position];
    }

    /**
     * Holds one row's name, id, URL and widgets. Its Handler is created together with the listener
     * inside getView, so the worker thread's messages are handled on the UI thread.
     */
    class OnClick implements View.OnClickListener {
        private String name;
        private int id;
        private String url;
        /**
         * Set only on click, so a failure message can show the same button again.
         */
        private View button;
        private ProgressBar pro;
        private TextView done;
        private TextView precent;

        public OnClick(String name, int id, String url, ProgressBar progress, TextView download_done, TextView download_precent) {
            this.name = name;
            this.id = id;
            this.url = url;
            this.pro = progress;
            this.done = download_done;
            this.precent = download_precent;
            // The progress bar and percentage show as soon as the listener is attached, which is
            // when a not-yet-downloaded row is built, before any click.
            progress.setVisibility(View.VISIBLE);
            download_precent.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (NetworkUtils.isNetworkConnected(context)) {
                // Hiding the clicked button stops a second download of the same row. The activity
                // counter goes up here and comes down when the handler receives what == 0 or 2.
                button = v;
                v.setVisibility(View.GONE);
                ((MusicDownListActivity) context).addDownLoadCount();
                // The transfer runs off the UI thread because Android rejects network access on
                // the main thread.
                Thread th = new Thread() {
                    @Override
                    public void run() {
                        downMusic(name, id, url, myHandler);
                    }
                };
                th.start();
            } else {
                // When offline the button stays visible and the download count is left unchanged.
                EventBus.getDefault().post(new NetErrorEvent("net_error"));
            }
        }

        private Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A what of 0 means complete and obj carries the name, and 2 means failed. Any
                // other value is progress, with the percentage in arg1.
                if (msg.what == 0) {
                    ((MusicDownListActivity) context).reduceDownLoadCount();
                    // On completion the progress widgets are hidden and the done label is shown.
                    pro.setVisibility(View.GONE);
                    precent.setVisibility(View.GONE);
                    done.setVisibility(View.VISIBLE);
                    // The first name is stored alone and later names are appended after a comma,
                    // for example "a" then "a,b", which is the format getView splits.
                    if (SharedPreferencesUtil.getMusicListName() == null) {
                        SharedPreferencesUtil.setMusicListName((String) msg.obj);
                    } else {
                        SharedPreferencesUtil.setMusicListName(SharedPreferencesUtil.getMusicListName() + "," + (String) msg.obj);
                    }
                } else if (msg.what == 2) {
                    ((MusicDownListActivity) context).reduceDownLoadCount();
                    // The button comes back so the user can retry; the progress bar stays as it
                    // was.
                    button.setVisibility(View.VISIBLE);
                } else {
                    int percent = msg.arg1;
                    pro.setProgress(percent);
                    precent.setText(percent + "%");
                }

            }
        };


    }

    /**
     * Runs on a worker thread and reports only through myHandler and NetErrorEvent. The file goes
     * to external storage at musicpath/<id>/<id>.mp3. For example, id 12 gives
     * .../musics/12/12.mp3, in the same folder where PickThemeAdapter looks for logo.png.
     */
    public void downMusic(String name, int musicid, String url, Handler myHandler) {
        try {
            URL murl = new URL(url);
            HttpURLConnection music_urlCon = (HttpURLConnection) murl.openConnection();
            music_urlCon.setDoInput(true);
            music_urlCon.setRequestMethod("GET");
            // Sends a Content-Type header with the GET request.
            music_urlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            music_urlCon.connect();
            // This is -1 when the server sends no length. In that case completion is sent once
            // the stream ends.
            int length = music_urlCon.getContentLength();

            // Only a 200 response writes a file; any other code posts a network error and sends
            // what == 2.
            if (music_urlCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Each music id gets its own folder, created with any missing parents.
                File dir_music_item = new File(Environment.getExternalStorageDirectory() + musicpath + musicid);
                if (!dir_music_item.exists()) {
                    dir_music_item.mkdirs();
                }
                // The file is always <id>.mp3, and FileOutputStream overwrites an earlier copy.
                File musicFie = new File(dir_music_item.getAbsolutePath(), musicid + ".mp3");
                BufferedInputStream mbis = null;
                BufferedOutputStream mbos = null;
                try {
                mbis = new BufferedInputStream(music_urlCon.getInputStream());
                mbos = new BufferedOutputStream(new FileOutputStream(musicFie));
                int musicByte = 0;
                // 再声明一个10240字节的数组来存储读到的
                byte[] musicBuff = new byte[10240];
                int readCount = 0;
                // 先读取一下
                while ((readCount = mbis.read(musicBuff)) > 0) {
                    // 一读一写
                    mbos.write(musicBuff, 0, readCount);
                    musicByte = musicByte + readCount;
                    // With a known length, completion is signalled when the running total
                    // equals it exactly.
                    if (musicByte == length) {
                        // The completion message carries the name so the handler can add it to the
                        // stored list.
                        Message msg2 = Message.obtain();
                        msg2.obj = name;
                        msg2.what = 0;
                        myHandler.sendMessage(msg2);
                    } else {
                        // A progress message goes out for every chunk read, at most 10240 bytes
                        // apart; with an unknown length the percentage stays 0.
                        Message msg3 = Message.obtain();
                        // For example, 5120 of 20480 bytes gives 25. The product is computed
                        // as a long so large files stay in range.
                        msg3.arg1 = length > 0 ? (int) ((musicByte * 100L) / length) : 0;
                        msg3.what = 1;
                        myHandler.sendMessage(msg3);
                    }
                }
                // Closing flushes the buffered output, so for an unknown length the file is
                // complete before the completion message below; the second close in finally is
                // swallowed by closeQuietly.
                mbis.close();
                mbos.close();
                // With no length, musicByte never equals length inside the loop, so this is the
                // only completion message.
                if (length < 0) {
                    Message msg4 = Message.obtain();
                    msg4.obj = name;
                    msg4.what = 0;
                    myHandler.sendMessage(msg4);
                }
                } finally {
                    // The finally block releases the streams and the connection on error as well;
                    // an IOException from the copy still reaches the outer catch.
                    closeQuietly(mbis);
                    closeQuietly(mbos);
                    music_urlCon.disconnect();
                }
            } else {
                EventBus.getDefault().post(new NetErrorEvent("net_error"));
                myHandler.sendEmptyMessage(2);
            }
        } catch (MalformedURLException e) {
            // A bad URL and an I/O failure are handled alike: an error event, then what == 2 so
            // the handler lowers the count and restores the button.
            EventBus.getDefault().post(new NetErrorEvent("net_error"));
            myHandler.sendEmptyMessage(2);
            e.printStackTrace();
        } catch (IOException e) {
            EventBus.getDefault().post(new NetErrorEvent("net_error"));
            myHandler.sendEmptyMessage(2);
            e.printStackTrace();
        }

    }

    /**
     * Skips null so streams that were never opened, for example when getInputStream threw, can be
     * passed here; close errors are ignored.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
