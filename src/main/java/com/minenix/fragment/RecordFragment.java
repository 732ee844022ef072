/*
 * Runs a record-then-play screen capped at 30 seconds. A start tap records an MP3 on a background
 * thread while a one-second Timer counts down through the handler. A stop tap, or the countdown
 * reaching its end, stops the recorder and stores the clip length in playSecond; a play tap then
 * plays the file while the same timer field counts up to that length. The timer field, the
 * second/playSecond/playingSecond counters and the recording flag are shared by all listeners, and
 * the timer is cancelled and nulled whenever a phase ends. Save renames the working file and posts
 * an AddRecordEvent, and an incoming CustomAudioResetEvent restores the UI according to the last
 * state value.
 */
package com.minenix.fragment;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.buihha.audiorecorder.Mp3Recorder;
import com.minenix.R;
import com.minenix.activity.DiyActivity;
import com.minenix.base.BaseFragment;
import com.minenix.eventbus.AddRecordEvent;
import com.minenix.eventbus.ClickDiyShadowEvent;
import com.minenix.eventbus.CustomAudioResetEvent;
import com.minenix.helper.FilePathHelper;
import com.minenix.model.ProductData;
import com.minenix.utils.common.ClickUtils;
import com.minenix.utils.common.FileUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecordFragment extends BaseFragment {
    private Context context;
    public static final int EXCEPTIONCLOSE = 0;//异常关闭重置
    public static final int NORMALCLOSE = 1;//正常关闭重置
    public static final int RESETNOTRECORD = 2;
    private TextView tv_recordTitle;
    private ImageView iv_recordStart;
    private ImageView iv_recordStop;
    private ImageView iv_recordPlay;
    private LinearLayout ll_record_save_container;
    private LinearLayout ll_record_reset_container;
    private TextView tv_record_reset;
    private TextView tv_record_save;
    private TextView tv_second;
    /**
     * Remaining recording seconds; starts at 30 and is decremented once per timer tick while
     * recording.
     */
    private int second = 30;
    /**
     * Length of the finished clip in seconds, set when a recording ends and used as the playback
     * target.
     */
    private int playSecond;
    /**
     * Seconds counted so far during playback; compared against playSecond to decide when playback
     * display ends.
     */
    private int playingSecond = 0;
    private boolean recording;
    /**
     * One Timer field serves both the recording countdown and the playback count-up, so only one
     * can run at a time.
     */
    private Timer timer;
    private MediaPlayer mPlayer;
    private Mp3Recorder mRecorder;
    private String fileName;
    /**
     * Created with the no-arg constructor, so it posts to the looper of the thread that built the
     * fragment; Timer and recorder-thread callbacks use it to get back to that thread before
     * touching views.
     */
    private Handler handler = new Handler();
    /**
     * Selects which reset branch a CustomAudioResetEvent runs; start sets EXCEPTIONCLOSE and the
     * reset button sets RESETNOTRECORD.
     */
    private int state;
    /**
     * Clip length saved when the reset button is tapped, so resetNotRecord can bring the previous
     * clip's length back.
     */
    private int oldSecond;
    private ImageView iv_exit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The guard keeps the fragment from being registered twice if onCreate runs again on the
        // same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        findView(view);
        initView();
        initData();
        addListener();
        return view;
    }

    private void findView(View view) {
        iv_recordStart = (ImageView) view.findViewById(R.id.iv_diy_record_start);
        tv_recordTitle = (TextView) view.findViewById(R.id.tv_diy_recordTitle);
        iv_recordStop = (ImageView) view.findViewById(R.id.iv_diy_record_stop);
        iv_recordPlay = (ImageView) view.findViewById(R.id.iv_diy_record_play);
        ll_record_save_container = (LinearLayout) view.findViewById(R.id.ll_record_save_container);
        ll_record_reset_container = (LinearLayout) view.findViewById(R.id.ll_record_reset_container);
        tv_record_reset = (TextView) view.findViewById(R.id.tv_record_reset);
        tv_record_save = (TextView) view.findViewById(R.id.tv_record_save);
        tv_second = (TextView) view.findViewById(R.id.tv_diy_second);
        iv_exit = (ImageView) view.findViewById(R.id.iv_exit);
    }


    private void initView() {

    }

    private void initData() {
        // Working file for new recordings; saveRecord later renames it to luyin.mp3.
        fileName = FilePathHelper.getPath4Pdata() + "luyin1.mp3";
        mRecorder = new Mp3Recorder();
        mRecorder.setOutputFile(FilePathHelper.getPath4Pdata(), "luyin1.mp3");
    }

    private void addListener() {
        iv_recordStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps rejected by ClickUtils.isFastClick are ignored, here and in the other
                // guarded listeners.
                if (!ClickUtils.isFastClick()) {
                    // Marks a recording in progress so a reset event arriving now goes through
                    // exceptionCloseReset.
                    state = EXCEPTIONCLOSE;
                    tv_recordTitle.setText("点击结束");
                    iv_recordStop.setVisibility(View.VISIBLE);
                    iv_recordStart.setVisibility(View.GONE);
                    second = 30;
                    recording = true;
                    // Recording is started off the calling thread; startRecord reports failure
                    // back through the handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startRecord();
                        }
                    }).start();
                    timer = new Timer();
                    // The first tick fires immediately, so it takes second from 30 to 29. After
                    // the tick at 28 s second is 1, and the tick at 29 s takes the branch that
                    // ends recording and sets playSecond to the full 30.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Reaching 1 is treated as the time limit: the UI switches to
                                    // play mode and the recorder is stopped without a tap.
                                    if (second == 1) {
                                        tv_recordTitle.setText("点击播放");
                                        iv_recordStop.setVisibility(View.GONE);
                                        iv_recordPlay.setVisibility(View.VISIBLE);
                                        ll_record_reset_container.setVisibility(View.VISIBLE);
                                        ll_record_save_container.setVisibility(View.VISIBLE);
                                        timer.cancel();
                                        timer = null;
                                        stopRecord();
                                        recording = false;
                                        tv_second.setTextColor(getResources().getColor(R.color.diy_record_second_textColor));
                                        playSecond = 30;
                                        tv_second.setText(playSecond + "''");
                                    } else {
                                        tv_second.setTextColor(getResources().getColor(R.color.wasai_yellow));
                                        --second;
                                        tv_second.setText(second + "''");
                                    }
                                }
                            });
                        }
                    }, 0, 1000);
                }
            }
        });

        iv_recordStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button ends both a recording and a playback. The length is only recomputed
                // when a recording ends.
                if (!ClickUtils.isFastClick()) {
                    tv_recordTitle.setText("点击播放");
                    iv_recordStop.setVisibility(View.GONE);
                    iv_recordPlay.setVisibility(View.VISIBLE);
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                    ll_record_reset_container.setVisibility(View.VISIBLE);
                    ll_record_save_container.setVisibility(View.VISIBLE);
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (recording) {
                        // Elapsed time is the countdown's distance from 30; stopping when second
                        // shows 20 gives playSecond = 10.
                        playSecond = 30 - second;
                        recording = false;
                    }
                    tv_second.setTextColor(getResources().getColor(R.color.diy_record_second_textColor));
                    tv_second.setText(playSecond + "''");
                    stopRecord();
                }
            }
        });

        iv_recordPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    // Prefers the fresh unsaved recording and falls back to luyin.mp3, the name
                    // saveRecord gives it after saving.
                    fileName = FilePathHelper.getPath4Pdata() + "luyin1.mp3";
                    if (!new File(fileName).exists()) {
                        fileName = FilePathHelper.getPath4Pdata() + "luyin.mp3";
                    }
                    iv_recordStop.setVisibility(View.VISIBLE);
                    iv_recordPlay.setVisibility(View.GONE);
                    tv_recordTitle.setText("点击停止");
                    playingSecond = 0;
                    // A previous player is released before a new one is made, so only one
                    // MediaPlayer is held at a time.
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    mPlayer = new MediaPlayer();
                    try {
                        mPlayer.setDataSource(fileName);
                        mPlayer.prepare();
                        mPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mPlayer.release();
                        mPlayer = null;
                        iv_recordStop.setVisibility(View.GONE);
                        iv_recordPlay.setVisibility(View.VISIBLE);
                        tv_recordTitle.setText("点击播放");
                        return;
                    }
                    // A new count-up is scheduled only when no timer is active; the field is
                    // shared with the recording countdown.
                    if (timer == null) {
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The display counts 1, 2, … up to playSecond. For
                                        // playSecond = 10, ticks at 0–9 s show 1–10 and the tick
                                        // at 10 s resets the display and stops the timer.
                                        if (playSecond > playingSecond) {
                                            tv_second.setTextColor(getResources().getColor(R.color.wasai_yellow));
                                            ++playingSecond;
                                            tv_second.setText(playingSecond + "''");
                                        } else {
                                            tv_second.setTextColor(getResources().getColor(R.color.diy_record_second_textColor));
                                            tv_second.setText(playSecond + "''");
                                            iv_recordStop.setVisibility(View.GONE);
                                            iv_recordPlay.setVisibility(View.VISIBLE);
                                            tv_recordTitle.setText("点击播放");
                                            timer.cancel();
                                            timer = null;
                                            playingSecond = 0;
                                        }
                                    }
                                });
                            }
                        }, 0, 1000);
                    }
                }
            }
        });

        tv_record_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    // A reset event arriving after this tap goes through resetNotRecord, which
                    // shows the previous clip again.
                    state = RESETNOTRECORD;
                    // Keeps the current clip length, because normalCloseReset does not preserve it
                    // for a later restore.
                    oldSecond = playSecond;
                    normalCloseReset();
                }

            }
        });

        tv_record_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    //友盟
                    MobclickAgent.onEventValue(context, "action_change_record", null, 0);
                    saveRecord();
                }
            }
        });
        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit icon only posts an event; whatever subscribes to ClickDiyShadowEvent
                // decides how the screen closes.
                EventBus.getDefault().post(new ClickDiyShadowEvent());
            }
        });
    }

    /**
     * Runs on the worker thread created in the start listener. On IOException it posts to the
     * handler so the flag reset and view changes happen on the handler's thread.
     */
    private void startRecord() {
        try {
            mRecorder.startRecording();
        } catch (IOException e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recording = false;
                    normalCloseReset();
                }
            });
        }
    }

    private void stopRecord() {
        try {
            // An IOException here is only printed; callers still update the UI as if recording
            // stopped.
            mRecorder.stopRecording();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveRecord() {
        // Moves the working file onto the saved name, which the play listener falls back to once
        // luyin1.mp3 no longer exists.
        FileUtils.rename(new File(FilePathHelper.getPath4Pdata() + "luyin1.mp3"), new File(FilePathHelper.getPath4Pdata() + "luyin.mp3"));
        // Script call string carried in the event, pointing at the saved file by a relative pdata
        // path with id 1; the CustomAudioItem below carries the same id and path.
        String url = "javascript:wi_n2h_add_custom_audio('{\"type\":\"custom_audio\"}','{\"id\":\"1\",\"url\":\"../../../pdata/luyin.mp3\"}')";
        AddRecordEvent addRecordEvent = new AddRecordEvent();
        addRecordEvent.setUrl(url);
        ProductData.CustomAudioItem customAudioItem = new ProductData.CustomAudioItem();
        customAudioItem.setId(1L);
        customAudioItem.setLurl("../../../pdata/luyin.mp3");
        addRecordEvent.setCustomAudioItem(customAudioItem);
        EventBus.getDefault().post(addRecordEvent);
        ((DiyActivity) context).haveRecord = 1;
    }

    private void reset() {
        // Dispatches on the state last stored by the start or reset listener; any other value does
        // nothing.
        switch (state) {
            case EXCEPTIONCLOSE:
                exceptionCloseReset();
                break;
            case NORMALCLOSE:
                normalCloseReset();
                state = EXCEPTIONCLOSE;
                break;
            case RESETNOTRECORD:
                resetNotRecord();
                break;
        }
    }

    /**
     * Returns the screen to its idle record state with a full 30-second countdown. It stops the
     * timer and any playback but does not stop the recorder.
     */
    private void normalCloseReset() {
        iv_recordStart.setVisibility(View.VISIBLE);
        iv_recordPlay.setVisibility(View.GONE);
        iv_recordStop.setVisibility(View.GONE);
        ll_record_reset_container.setVisibility(View.GONE);
        ll_record_save_container.setVisibility(View.GONE);
        tv_recordTitle.setText("点击录音");
        second = 30;
        tv_second.setTextColor(getResources().getColor(R.color.diy_record_second_textColor));
        tv_second.setText(second + "''");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

    private void exceptionCloseReset() {
        //1关闭音频播放
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        //2重置数据
        if (second != 30) {
            tv_recordTitle.setText("点击播放");
            iv_recordStop.setVisibility(View.GONE);
            iv_recordPlay.setVisibility(View.VISIBLE);
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            ll_record_reset_container.setVisibility(View.VISIBLE);
            ll_record_save_container.setVisibility(View.VISIBLE);
            // Computes the length the same way the stop button does, only if recording was still
            // in progress.
            if (recording) {
                playSecond = 30 - second;
                recording = false;
            }
            tv_second.setTextColor(getResources().getColor(R.color.diy_record_second_textColor));
            tv_second.setText(playSecond + "''");
            stopRecord();
        }
    }

    /**
     * Puts back the play/reset/save layout of the clip that existed before the reset button was
     * tapped, using the length saved in oldSecond.
     */
    private void resetNotRecord() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        iv_recordStart.setVisibility(View.GONE);
        tv_recordTitle.setText("点击播放");
        iv_recordStop.setVisibility(View.GONE);
        iv_recordPlay.setVisibility(View.VISIBLE);
        ll_record_reset_container.setVisibility(View.VISIBLE);
        ll_record_save_container.setVisibility(View.VISIBLE);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        playSecond = oldSecond;
        tv_second.setTextColor(getResources().getColor(R.color.diy_record_second_textColor));
        tv_second.setText(playSecond + "''");
        stopRecord();
    }


    /**
     * By the EventBus method-name convention this handler is delivered on the main thread, so
     * reset can update views directly.
     */
    public void onEventMainThread(CustomAudioResetEvent event) {
        reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cached activity, which saveRecord casts and the analytics call uses.
        context = getActivity();
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops Runnables already posted by the timers or startRecord so none touch views after
        // the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // A recording still in progress is stopped so the recorder does not keep running after the
        // fragment is destroyed.
        if (recording) {
            stopRecord();
            recording = false;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
