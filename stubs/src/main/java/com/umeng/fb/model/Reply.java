/*
 * Stand-in for com.umeng.fb.model.Reply of the Umeng feedback SDK (not served by any registry): one
 * feedback message of the user.
 */
package com.umeng.fb.model;

public class Reply {

	public final String content;

	public Reply(String content) {
		this.content = content;
	}
}
