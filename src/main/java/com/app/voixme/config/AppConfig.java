/*
 * Talks to two HTTP endpoints and keeps their answers in static fields shared across the app.
 * fetchUserInfo posts a method name and the user's values to the provisioning server and copies
 * the JSON reply's settings into the fields. updateBalance posts credentials to the balance
 * server, saves the balance in preferences and shows it in the dialer. Both go through post, which
 * blocks on the network, so they must run off the main thread. A key missing from a reply sets its
 * field back to an empty string.
 */
package com.app.voixme.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.app.voixme.ui.Dialerpage;
import com.app.voixme.utils.AppLog;
import com.app.voixme.utils.PrefStore;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The settings the operator's provisioning server gives (fetchUserInfo) and the balance its
 * balance server gives (updateBalance).
 */
public class AppConfig {
	/**
	 * Settings from the last successful provisioning reply, plus the last balance. Other code
	 * reads them directly.
	 */
	public static String requestedLink = "", newOpxmlLink = "", newMethodName = "", iv = "", aesKey = "",
			statusMessage = "", header = "", footer = "", ptime = "", vpn = "", newKey = "", enPref = "",
			pref = "", oldKey = "", webCdr = "", sprt = "", rtrp = "", rereg = "", retryInterval = "",
			registrar = "", proxy = "", balanceMessage = "";

	/**
	 * Asks the provisioning server at link for the user's settings (method and the userInfo
	 * values as parameters) and keeps them here. Returns the reply's status: 5 active, 2 inactive;
	 * 3 on any failure.
	 */
	public static int fetchUserInfo(String link, String method, HashMap userInfo) {
		try {
			// Builds a form body such as method=login&user=100, with every name and value
			// URL-encoded. The map's iteration order decides the parameter order.
			String params = "method=" + URLEncoder.encode(method, "UTF-8");
			Iterator keys = userInfo.keySet().iterator();
			while (keys.hasNext()) {
				Object key = keys.next();
				// String.valueOf turns a null map value into the text "null".
				params += "&" + URLEncoder.encode(key.toString(), "UTF-8") + "="
						+ URLEncoder.encode(String.valueOf(userInfo.get(key)), "UTF-8");
			}
			// A reply that is not JSON throws here, before any field is set, so the method returns
			// 3 with all fields unchanged.
			JSONObject reply = new JSONObject(post(link, params));
			requestedLink = reply.optString("requestedlink", "");
			newOpxmlLink = reply.optString("opxmllink", "");
			newMethodName = reply.optString("method", "");
			iv = reply.optString("iv", "");
			aesKey = reply.optString("aeskey", "");
			header = reply.optString("header", "");
			footer = reply.optString("footer", "");
			registrar = reply.optString("registrar", "");
			proxy = reply.optString("proxy", "");
			vpn = reply.optString("vpn", "");
			ptime = reply.optString("ptime", "");
			sprt = reply.optString("sprt", "");
			rtrp = reply.optString("rtrp", "");
			rereg = reply.optString("rereg", "");
			retryInterval = reply.optString("retryinterval", "");
			newKey = reply.optString("newkey", "");
			enPref = reply.optString("enpref", "");
			pref = reply.optString("pref", "");
			oldKey = reply.optString("oldkey", "");
			webCdr = reply.optString("webcdr", "");
			// A reply without status throws only after the fields are set. The fields then keep
			// the new values while the caller sees 3.
			return reply.getInt("status");
		} catch (Exception e) {
			AppLog.error("AppConfig", "User info failed", e);
			return 3;
		}
	}

	/**
	 * Asks the balance server for the user's balance (the old one is kept on failure), stores it
	 * as pref "balance" and shows it in the dialer.
	 */
	public static void updateBalance(String balance, String serverAddress, String username,
			String password, String domain, Context context) {
		// The passed-in balance is the fallback. If the request or the parse fails, it is still
		// stored and shown.
		balanceMessage = balance;
		try {
			balanceMessage = new JSONObject(post(serverAddress, "username="
					+ URLEncoder.encode(username, "UTF-8") + "&password="
					+ URLEncoder.encode(password, "UTF-8"))).getString("balance");
		} catch (Exception e) {
			AppLog.error("AppConfig", "Balance failed", e);
		}
		// Saving happens on the calling thread. Only the view update is posted to the main looper,
		// since views may only be touched there.
		new PrefStore(context).putString("balance", balanceMessage);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// A null balanceText means the dialer screen has no view to update.
				if (Dialerpage.balanceText != null) {
					Dialerpage.balanceText.setText(balanceMessage);
				}
			}
		});
	}

	/** POSTs the URL-encoded params to link; the reply's body (an error status throws). */
	private static String post(String link, String params) throws Exception {
		// Writing a body with doOutput set makes this a POST. The 10-second timeouts bound the
		// connect and each read.
		HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the body in 4 KB chunks until the stream ends.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// disconnect in finally releases the connection even when a step throws.
			connection.disconnect();
		}
	}
}
