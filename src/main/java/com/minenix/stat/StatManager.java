/*
 * Holds the process's channel id and sends queued statistics actions to the stat server. init
 * keeps the context and, when the stored id is "0" or "99998", requests a channel map, passes the
 * first line of the channel.txt asset through it, saves the outcome and sets
 * DeviceHelper.channelId. When the id ends up as any other value, one background thread takes
 * items from queueAction and posts each with the device id. doActive, doRegister and doMake only
 * add to the queue, so anything added early waits until that thread runs.
 */
package com.minenix.stat;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.minenix.app.AppCtx;
import com.minenix.helper.DeviceHelper;
import com.minenix.http.JsonObjRequest;
import com.minenix.model.ReponseData;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatManager {
	private static final String BaseUrl = "http://app.statservice.example/api/";
	private static final String ACTION_ACTIVE = "1";
	private static final String ACTION_ACTIVE2 = "4";
	private static final String ACTION_REGISTER = "2";
	private static final String ACTION_MAKE = "3";
	public static String API_KEY = "YOUR_API_KEY";
	public static final String API_CHANNEL = "http://www.statservice.example/channel";
	public static final String API_STAT = BaseUrl + "log/add";
	private static final String FILENAME_CHANNEL = "channel.txt";
	private static final String KEY_CHANNELID = "channelid";
	private static final String KEY_TO = "to";
	private static final String KEY_FROM = "from";
	private static final String KEY_RATIO = "ratio";
	private static final String TAG_STAT = "stat";
	private static StatManager _inst;
	/**
	 * Empty by default, so the asset id is kept as is when the map request fails or its body does
	 * not parse as a JSON array.
	 */
	private JSONArray joChannelMap = new JSONArray();
	/**
	 * Class-wide and seeded from the clock at class load.
	 */
	private static Random random = new Random(new Date().getTime());
	private Context mContext;
	private String channelid;
	/**
	 * No capacity limit, so adding never blocks; items wait here until the worker thread takes
	 * them.
	 */
	private LinkedBlockingQueue<StatActionReq> queueAction = new LinkedBlockingQueue<StatActionReq>();
	private ActionTask actionTask;
	private ActionThread actionThread;

	/**
	 * Built lazily on first call; init must come before doActive, which uses mContext.
	 */
	public static StatManager getInstane() {
		if (_inst == null) {
			_inst = new StatManager();
		}
		return _inst;
	}

	public void init(Context context) {
		mContext = context;
		genChannelId();
	}

	/**
	 * Success and error both lead to _genChannelId, so the asset id is always read and saved after
	 * the map request; a stored id other than these two skips the request.
	 */
	private void genChannelId() {
		String cid = StatPreference.getChannelId(mContext);
		if (cid.equals("0") || cid.equals("99998")) {
			Map<String, String> params = new HashMap<String, String>();
			Response.Listener<String> listener = new Response.Listener<String>() {
				@Override
				public void onResponse(String channelMap) {
					if (channelMap != null) {
						try {
							joChannelMap = new JSONArray(channelMap);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					_genChannelId();
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError ve) {
					_genChannelId();
				}
			};
			StringRequest request = new StringRequest(Request.Method.GET, API_CHANNEL, listener, errorListener);
			AppCtx.getInstance().getRequestQueue().add(request);
		} else {
			DeviceHelper.channelId = cid;
			startActionTask();
		}
	}

	/**
	 * If the asset is absent or empty the id stays "0", which is saved, leaves the worker
	 * unstarted and makes the next init request the map again.
	 */
	protected void _genChannelId() {
		String channelid = "0";
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			isr = new InputStreamReader(mContext.getResources().getAssets().open(FILENAME_CHANNEL));
			br = new BufferedReader(isr);
			String line = br.readLine();
			if (line != null) {
				channelid = line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Remap the channel id through the server's mapping, with the given probability
		for (int i = 0; i < joChannelMap.length(); i++) {
			JSONObject jo;
			try {
				// Because channelid is overwritten in place, a later entry listing the new id in
				// "from" can switch it once more.
				jo = joChannelMap.getJSONObject(i);
				if (jo.has(KEY_FROM) && jo.has(KEY_TO)) {
					JSONArray ja = jo.getJSONArray(KEY_FROM);
					String to = jo.getString(KEY_TO);
					for (int j = 0; j < ja.length(); j++) {
						if (ja.getString(j).equals(channelid)) {
							// ratio is a fraction: 0.3 becomes 30, and a draw from 0 to 99 that is
							// below it switches to "to". Only the first match within one "from"
							// array draws.
							int ratio = (int) (jo.getDouble(KEY_RATIO) * 100);
							// If ratio is absent the read throws before the draw and the catch
							// abandons that entry; truncation turns 0.257 into 25, and 1.0 into
							// 100, which always switches.
							int ri = random.nextInt(100);
							if (ri < ratio) {
								channelid = to;
							}
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		StatPreference.setChannelId(mContext, channelid);
		DeviceHelper.channelId = channelid;
		startActionTask();
	}

	/**
	 * Only this method assigns actionThread, so no more than one worker starts per instance.
	 */
	private void startActionTask() {
		if ((DeviceHelper.channelId != null) && !DeviceHelper.channelId.equals("0")
				&& !DeviceHelper.channelId.equals("99998") && actionThread == null) {
			actionThread = new ActionThread();
			actionThread.start();
		}
	}

	private class ActionTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			while (true) {
				try {
					StatActionReq actionReq = queueAction.poll(10, TimeUnit.SECONDS);
					if (actionReq != null) {
						_doStatAction(actionReq);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * A timed-out poll yields null, which is ignored, so the thread idles on an empty queue and
	 * carries on after an interrupt.
	 */
	private class ActionThread extends Thread {
		@Override
		public void run() {
			while (true) {
				try {
					StatActionReq actionReq = queueAction.poll(10, TimeUnit.SECONDS);
					if (actionReq != null) {
						_doStatAction(actionReq);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * When the device id is null nothing is sent and a StatReportExeption is reported to
	 * MobclickAgent; a request with a null action is skipped without notice.
	 */
	private void _doStatAction(StatActionReq actionReq) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", actionReq.getAction());
		params.put("deviceId", DeviceHelper.deviceId);
		if (DeviceHelper.deviceId == null) {
			StatReportExeption e = new StatReportExeption();
			MobclickAgent.reportError(mContext, e);
		} else {
			if (actionReq.getAction() != null) {
				JsonObjRequest request = new JsonObjRequest(Request.Method.POST, API_STAT, actionReq.getListener(),
						actionReq.getErrorListener()) {
					@Override
					protected void deliverResponse(JSONObject response) {
						super.deliverResponse(response);
					}
				};
				request.addParams(params);
				AppCtx.getInstance().getRequestQueue().add(request);
			}
		}
	}

	private static class StatReportExeption extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Stage "0" sends action 1 and saves "1" on success; "1" sends action 4 and saves "2"; every
	 * other stage sends action 1 and keeps the stage. Success comes from the errorVo object of the
	 * response.
	 */
	public void doActive() {
		String activeStat = StatPreference.getDoActiveStat(mContext);
		if (activeStat.equals("1")) {
			Response.Listener<JSONObject> listenerActive2 = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					ReponseData reponseData = new ReponseData(response.optJSONObject("errorVo"));
					if (reponseData.isSucess()) {
						StatPreference.setDoActiveStat(mContext, "2");
					}
				}
			};
			queueAction.add(new StatActionReq(ACTION_ACTIVE2, listenerActive2, null));
		} else if (activeStat.equals("0")) {
			Response.Listener<JSONObject> listenerActive = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					ReponseData reponseData = new ReponseData(response.optJSONObject("errorVo"));
					if (reponseData.isSucess()) {
						StatPreference.setDoActiveStat(mContext, "1");
					}
				}
			};
			queueAction.add(new StatActionReq(ACTION_ACTIVE, listenerActive, null));
		} else {
			Response.Listener<JSONObject> listenerActive = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					ReponseData reponseData = new ReponseData(response.optJSONObject("errorVo"));
					if (reponseData.isSucess()) {
					}
				}
			};
			queueAction.add(new StatActionReq(ACTION_ACTIVE, listenerActive, null));
		}
	}

	/**
	 * Queues action 2 without listeners, so its outcome is never seen.
	 */
	public void doRegister() {
		queueAction.add(new StatActionReq(ACTION_REGISTER, null, null));
	}

	/**
	 * Queues action 3, also without listeners.
	 */
	public void doMake() {
		queueAction.add(new StatActionReq(ACTION_MAKE, null, null));
	}
}
