/*
 * Keeps two static MediaPlayers, one looping the downloaded background music and one streaming a
 * voice label, so every caller shares the same players. Starting either kind first releases the
 * old player of that kind. Label playback reports its state through RefreshLabelAdapterEvent on
 * the default EventBus, both when it starts and when it stops.
 */
package com.minenix.helper;

import android.content.Context;
import android.media.MediaPlayer;

import com.minenix.eventbus.RefreshLabelAdapterEvent;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * 作用：播放模板的背景音乐和语音标签，各用一个MediaPlayer
 */
public class ServiceHelper {

    private static MediaPlayer musicPlayer;
    private static MediaPlayer recordPlayer;

    /** Switches the background music to the downloaded track audioId and plays it in a loop. */
    public static void changeMusicAndStart(Context context, int audioId) {
        // Releasing first means a new track never plays over the old one, and a missing file
        // leaves no music playing at all.
        overMusic(context);
        File file = new File(FilePathHelper.getPath4MusicMP3(audioId));
        if (!file.exists()) {
            return;
        }
        try {
            musicPlayer = new MediaPlayer();
            musicPlayer.setDataSource(file.getAbsolutePath());
            musicPlayer.setLooping(true);
            musicPlayer.prepare();
            musicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup failure the half-built player is released, so musicPlayer is null again
            // and later pause or restart calls do nothing.
            overMusic(context);
        }
    }

    public static void pauseMusic(Context context) {
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    public static void restartMusic(Context context) {
        if (musicPlayer != null && !musicPlayer.isPlaying()) {
            musicPlayer.start();
        }
    }

    public static void overMusic(Context context) {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Plays a voice label from its url, in place of the one playing. The label list is refreshed
     * when playing starts, and with voicePosition -1 when it ends or fails.
     */
    public static void resetPlayRecord(Context context, String soundUrl) {
        // Releasing the previous label player first means a second call cuts off the label already
        // playing.
        release();
        try {
            recordPlayer = new MediaPlayer();
            recordPlayer.setDataSource(soundUrl);
            recordPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    EventBus.getDefault().post(new RefreshLabelAdapterEvent());
                }
            });
            recordPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayRecord(null);
                }
            });
            recordPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopPlayRecord(null);
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            // prepareAsync returns at once and playback starts in onPrepared, so this method does
            // not wait on the network.
            recordPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A throw from setDataSource or prepareAsync, such as on a bad url, ends the same way
            // as a playback error.
            stopPlayRecord(context);
        }
    }

    public static void stopPlayRecord(Context context) {
        // Posts even when nothing was playing, so the list is always reset.
        release();
        RefreshLabelAdapterEvent event = new RefreshLabelAdapterEvent();
        event.setVoicePosition(-1);
        EventBus.getDefault().post(event);
    }

    private static void release() {
        if (recordPlayer != null) {
            recordPlayer.release();
            recordPlayer = null;
        }
    }
}
