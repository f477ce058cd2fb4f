package com.app.voixme.config;

import android.content.Context;

import java.util.HashMap;

/** SKELETON */
public class AppConfig {
	public static String requestedLink = "", newOpxmlLink = "", newMethodName = "", iv = "", aesKey = "",
			statusMessage = "", header = "", footer = "", ptime = "", vpn = "", newKey = "", enPref = "",
			pref = "", oldKey = "", webCdr = "", sprt = "", rtrp = "", rereg = "", retryInterval = "",
			registrar = "", proxy = "", balanceMessage = "";

	public static int fetchUserInfo(String link, String method, HashMap userInfo) {
		return 3;
	}

	public static void updateBalance(String balance, String serverAddress, String username,
			String password, String domain, Context context) {
	}
}
