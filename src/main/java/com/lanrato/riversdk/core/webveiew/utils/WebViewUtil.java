/*
 * Builds query-string URLs from parameter maps and opens URLs, either in an external app through
 * an ACTION_VIEW intent or inside the SDK's WebViewActivity. Both parseMap2URL overloads append
 * URL-encoded key=value pairs after "?" or "&", depending on whether the base already has a query.
 * The single-argument overload takes its base URL from the map's "url" entry. getPhoneVersion
 * reports whether the device is on API level 21 or newer.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import java.net.URLEncoder;
import java.util.Map;

public abstract class WebViewUtil {
	public static final String TAG = WebViewUtil.class.getSimpleName();

    public static final String SUBMIT = "submit";
    public static final String FAQ = "FAQ";
    public static final String CONTACT = "contact";
    public static final String RESULTS = "results";

	public enum WebType {
		CUSTOM, FAQ, RECHARGE, SELECT_RECHARGE, ACCOUNT, UPDATE, AUTOCHAT, FIND_PWD, CHATVIP, ANNOUNCEMENT, USERCENTER_BIND,
		FLOATVIEW_MENU, SERVICE, PRIVACY, BBS
	}

	/**
	 * Returns "" for an empty url and the url unchanged when parameters is null or empty. Keys are
	 * appended as given, and null values become "key=". For example, "a?x=1" with {b: "c d"} gives
	 * "a?x=1&b=c+d".
	 */
	public static String parseMap2URL(String url, Map<String, Object> parameters) {
		if (StringVerifyUtil.isEmpty(url)) {
			return "";
		}

		if (parameters != null && !parameters.isEmpty()) {
			StringBuffer urlSebuffer = new StringBuffer();
			urlSebuffer.append(url);
			if (!url.contains("?")) {
				urlSebuffer.append("?");
			} else {
				urlSebuffer.append("&");
			}

			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				try {
					urlSebuffer.append(entry.getKey())
							.append("=")
							.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue().toString(),
									"UTF-8")).append("&");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Drops the separator left after the last pair.
			urlSebuffer.deleteCharAt(urlSebuffer.length() - 1);
			url = urlSebuffer.toString();
		}

		return url;

	}

	public static String parseMap2URL(Map<String, Object> parameters) {
		if (parameters == null || parameters.isEmpty() || !parameters.containsKey("url")) {
			return "";
		}

		// A null "url" value leaves the entry in the map, and the method returns "" just below.
		// Removing the entry keeps it from being emitted as a query parameter.
		String parameterValue = parameters.get("url") == null ? "" : parameters.remove("url").toString();
		if (StringVerifyUtil.isEmpty(parameterValue)) {
			return "";
		}

		StringBuffer urlSebuffer = new StringBuffer();
		urlSebuffer.append(parameterValue);
		if (!parameterValue.contains("?")) {
			urlSebuffer.append("?");
		} else {
			urlSebuffer.append("&");
		}

		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			try {
				urlSebuffer.append(entry.getKey())
						.append("=")
						.append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue().toString(), "UTF-8"))
						.append("&");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		urlSebuffer.deleteCharAt(urlSebuffer.length() - 1);

		return urlSebuffer.toString();
	}

	public static void openBrowser(Activity activity, String url) {
		LogHelper.i(TAG, "openBrowser url = " + url);
		// Does nothing when the url is empty or there is no activity.
		if (StringVerifyUtil.isNotEmpty(url) && activity != null) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			activity.startActivity(intent);
		}
	}

	public static void openWebView(Activity activity, String url) {
		LogHelper.i(TAG, "openWebView url = " + url);
		if (StringVerifyUtil.isEmpty(url)) {
			LogHelper.i(TAG, "openWebView the url is empty!");
			return;
		}

		// The URL goes to WebViewActivity under the "URL" extra. Both the JS method class path and
		// the inject object name extras are set to empty strings.
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("JS_METHOD_CLASS_PATH", "");
		intent.putExtra("INJECT_OBJECT_NAME", "");
		intent.putExtra("URL", url);
		activity.startActivity(intent);
	}

	/**
	 * @return "0" below API level 21, otherwise "1"
	 */
	public static String getPhoneVersion() {
		String iSandroid = "1";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			iSandroid = "0";
		}

		return iSandroid;
	}

}
