package com.minenix.widget;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator for the bullet-comment list: a new comment fades in at the newest end while the
 * older ones glide along by one row, and the oldest one fades out quickly. The timings fit the
 * caller's one-comment-per-tick schedule.
 */
public class DanmuItemAnimator extends DefaultItemAnimator {

    private static final long ADD_DURATION = 400;
    private static final long MOVE_DURATION = 400;
    private static final long REMOVE_DURATION = 150;

    public DanmuItemAnimator() {
        setAddDuration(ADD_DURATION);
        setMoveDuration(MOVE_DURATION);
        setRemoveDuration(REMOVE_DURATION);
    }
}
