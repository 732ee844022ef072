/*
 * Stand-in for com.umeng.fb.FeedbackAgent of the Umeng feedback SDK (not served by any registry).
 * There is no feedback service: the default conversation is kept in memory for the life of the
 * process, so every agent hands out the same one.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

	private static final Conversation defaultConversation = new Conversation();

	/** The conversation does not depend on the screen that opens it. */
	public FeedbackAgent(Context context) {
	}

	public Conversation getDefaultConversation() {
		return defaultConversation;
	}
}
