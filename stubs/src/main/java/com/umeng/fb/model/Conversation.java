/*
 * Stand-in for com.umeng.fb.model.Conversation of the Umeng feedback SDK (not served by any
 * registry): the user's feedback messages, in the order sent, kept in memory only.
 */
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	private final List<Reply> replies = new ArrayList<Reply>();

	public synchronized void addUserReply(String content) {
		replies.add(new Reply(content));
	}

	/** A copy of the messages, oldest first. */
	public synchronized List<Reply> getReplyList() {
		return new ArrayList<Reply>(replies);
	}
}
