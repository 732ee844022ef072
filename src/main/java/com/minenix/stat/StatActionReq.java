package com.minenix.stat;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * One queued stat action: the action code sent to the stat server and the listeners for its
 * reply. Either listener may be null.
 */
public class StatActionReq {
	private final String action;
	private final Response.Listener<JSONObject> listener;
	private final Response.ErrorListener errorListener;

	public StatActionReq(String action, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		this.action = action;
		this.listener = listener;
		this.errorListener = errorListener;
	}

	public String getAction() {
		return action;
	}

	public Response.Listener<JSONObject> getListener() {
		return listener;
	}

	public Response.ErrorListener getErrorListener() {
		return errorListener;
	}
}
