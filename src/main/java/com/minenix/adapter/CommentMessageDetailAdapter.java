package com.minenix.adapter;

import android.content.Context;

/**
 * The comments on one opus of the user (评论详情). Same rows as UserCommentAdapter, without the
 * cover, which would repeat the same opus on every row. A row tap is the activity's: it opens the
 * reply box.
 */
public class CommentMessageDetailAdapter extends UserCommentAdapter {

    public CommentMessageDetailAdapter(Context context) {
        super(context, false);
    }
}
