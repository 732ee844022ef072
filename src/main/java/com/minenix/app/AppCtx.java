/*
 * Application subclass whose onCreate records the process-wide instance, stores the screen size in
 * static fields and fills DeviceHelper's static identity fields. When the minenix.server system
 * property is set, onCreate also installs a Picasso singleton that rewrites URLs. The same
 * rewriteUrl rule is applied by the lazily created Volley queue and by the Universal Image Loader
 * downloader, so these three network paths follow one server setting. The sorts from BaseManager
 * are fetched on the first getSort call and then kept for the process. The static screen fields
 * and getInstance hold usable values only after onCreate has run.
 */
package com.minenix.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.minenix.helper.DeviceHelper;
import com.minenix.helper.FilePathHelper;
import com.minenix.helper.SharedPreferencesHelper;
import com.minenix.manager.BaseManager;
import com.minenix.model.Sort;
import com.minenix.model.UserInfoData;
import com.minenix.widget.album.CheckImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * The Application: the shared request queue, the screen size, the sorts of initConfig and the
 * device identity that the requests carry.
 */
public class AppCtx extends Application {

	/** The system property that points every request at one server, e.g. http://127.0.0.1:8090 */
	public static final String SERVER_PROPERTY = "minenix.server";

	/**
	 * Measured in pixels from the display metrics in onCreate; 0 until then.
	 */
	public static int mScreenWidth;
	public static int mScreenHeight;
	/**
	 * Integer half of the width: 1080 gives 540, and 1081 also gives 540.
	 */
	public static int HalfPicWidth;
	public static long intoMakeTime;
	public static SHARE_MEDIA globalPlatform;
	public static String mobileNumber;
	public static String imagePathString;
	public static String hadChangeUserLogo;

	/**
	 * Null until onCreate runs.
	 */
	private static AppCtx instance;
	private RequestQueue requestQueue;
	/**
	 * Stays null until a fetch succeeds; after that one map answers every key.
	 */
	private Map<String, List<Sort>> sortMap;
	/** Picasso takes one singleton a process, which may hold more than one start (tests). */
	private static boolean picassoSet;

	public interface OnGetSortListListener {
		void getSortList(List<Sort> list);
	}

	public static AppCtx getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the helpers below run, so getInstance is not null from here on.
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		HalfPicWidth = mScreenWidth / 2;
		initDevice(dm);
		FilePathHelper.init();
		// Picasso.setSingletonInstance throws if a singleton already exists, hence the flag. It
		// also has to run before the first Picasso.with, which would create the default singleton.
		if (serverUrl() != null && !picassoSet) {
			picassoSet = true;
			Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new UrlConnectionDownloader(this) {
				@Override
				protected HttpURLConnection openConnection(Uri path) throws IOException {
					// Every image connection is opened on the rewritten URL.
					return super.openConnection(Uri.parse(rewriteUrl(path.toString())));
				}
			}).build());
		}
	}

	/** The identity that JsonObjRequest sends as headers and StatManager waits for. */
	private void initDevice(DisplayMetrics dm) {
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Falls back to "0" when the system returns no ANDROID_ID; did reuses the same value.
		DeviceHelper.deviceId = androidId == null ? "0" : androidId;
		DeviceHelper.did = DeviceHelper.deviceId;
		DeviceHelper.mac = "";
		DeviceHelper.os = 1;
		DeviceHelper.osv = Build.VERSION.RELEASE;
		DeviceHelper.brand = Build.BRAND;
		DeviceHelper.ua = Build.MODEL;
		// Width and height in pixels, for example "1080*1920".
		DeviceHelper.r = dm.widthPixels + "*" + dm.heightPixels;
		PackageInfo info = getVersion(this);
		DeviceHelper.ver = info == null ? "" : info.versionName;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service or no active network, net and apn are empty strings.
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		DeviceHelper.net = ni == null ? "" : ni.getTypeName();
		DeviceHelper.apn = ni == null || ni.getExtraInfo() == null ? "" : ni.getExtraInfo();
		// Without saved login data, lId and userId are left as they were.
		UserInfoData user = SharedPreferencesHelper.getLoginSucceedData();
		if (user != null) {
			DeviceHelper.lId = user.lId;
			DeviceHelper.userId = user.userId;
		}
	}

	/** The base URL set by {@link #SERVER_PROPERTY}, or null to use the URLs as written. */
	private static String serverUrl() {
		String url = System.getProperty(SERVER_PROPERTY);
		return url == null || url.trim().length() == 0 ? null : url.trim().replaceAll("/+$", "");
	}

	/** With the server setting, the scheme and host of an http(s) URL become the server's. */
	public static String rewriteUrl(String url) {
		String server = serverUrl();
		// The scheme check ignores case; URLs that are not http(s), such as file paths, are
		// returned unchanged.
		if (server == null || url == null || !url.matches("(?i)https?://.*")) {
			return url;
		}
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		return server + (pathStart < 0 ? "/" : url.substring(pathStart));
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// The rewriter runs on each request's URL before HurlStack opens the connection.
			requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
				@Override
				public String rewriteUrl(String originalUrl) {
					return AppCtx.rewriteUrl(originalUrl);
				}
			}));
		}
		return requestQueue;
	}

	public ImageLoader getImageLoader() {
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
		return ImageLoader.getInstance();
	}

	/** The image downloader of the Universal Image Loader, following the server setting. */
	public BaseImageDownloader getImageDownloader() {
		// A new downloader object is built on every call.
		return new BaseImageDownloader(this) {
			@Override
			protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
				return super.createConnection(rewriteUrl(url), extra);
			}
		};
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public String getLogoPrifix() {
		return SharedPreferencesHelper.getLogoPrefix();
	}

	public String getUmengDeviceToken() {
		return PushAgent.getInstance(this).getRegistrationId();
	}

	public static PackageInfo getVersion(Context context) {
		try {
			// Flag 0 asks for the basic package info; an unknown package yields null, which
			// callers must handle.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The sorts of initConfig under key ("templateType", "contentType", "chartletType",
	 * "descriptionType"); fetched once and kept. The listener gets null when the fetch fails.
	 */
	public void getSort(final String key, final OnGetSortListListener listener) {
		// Once cached, the listener is answered synchronously; a key missing from the map gives
		// null.
		if (sortMap != null) {
			if (listener != null) {
				listener.getSortList(sortMap.get(key));
			}
			return;
		}
		// Until the first response arrives, each call starts its own fetch, and the last response
		// to arrive replaces sortMap.
		BaseManager.getSort(new BaseManager.OnGetSortListener() {
			@Override
			public void getSortListener(Map<String, List<Sort>> map) {
				// The map is cached before the listener runs, so a call made from inside the
				// listener already hits the cache.
				sortMap = map;
				if (listener != null) {
					listener.getSortList(map.get(key));
				}
			}

			@Override
			public void errorResponse() {
				// sortMap stays null on failure, so the next getSort retries the fetch.
				if (listener != null) {
					listener.getSortList(null);
				}
			}
		});
	}

	public void getTemplateSort(OnGetSortListListener listener) {
		getSort("templateType", listener);
	}

	public void getContentSort(OnGetSortListListener listener) {
		getSort("contentType", listener);
	}

	public void getChartletSort(OnGetSortListListener listener) {
		getSort("chartletType", listener);
	}
}
