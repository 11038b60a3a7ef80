/*
 * Sets up network access for the app. init prepares shared preferences, picks the API server and
 * builds a cookie manager backed by the persisted cookie store. It also pushes the device user
 * agent to both network clients. Subclasses then check connectivity and build request URLs for the
 * chosen server. All state here is static and is set only by init, so init must run before any
 * subclass is constructed or any URL is requested.
 */
package com.nortetia.data.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nortetia.data.network.HttpClient;
import com.nortetia.data.network.ServiceConnection;
import com.nortetia.data.sharedPreferences.BaseSharedPrefsSaver;
import com.nortetia.data.sharedPreferences.SharedPrefsAuthServer;
import com.nortetia.data.sharedPreferences.SharedPrefsJsonCookieStore;
import com.nortetia.devsupport.tools.ToolsApp;
import com.nortetia.domain.Constants;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

public abstract class HttpService {
	private static Constants.ServerType serverType = Constants.ServerType.NONE;
	private static CookieManager cookieManager;
	private static final String HOST_PART = "vidstore";
	@SuppressLint ("StaticFieldLeak")
	private static Context applicationContext;

	/**
	 * Installs the static cookie manager as the process-wide default handler; the manager is
	 * non-null only after init has run.
	 */
	public HttpService() {
	    CookieHandler.setDefault(cookieManager);
	}

	public static void init(Context context) {
		BaseSharedPrefsSaver.initSharedPrefs(context);
		// Debug builds use the server saved in preferences, which is why preferences are
		// initialised on the line above; release builds use PRODUCTION.
		setServer(ToolsApp.isDebug() ? SharedPrefsAuthServer.loadAuthorizationServer() : Constants.ServerType.PRODUCTION);
		cookieManager = new CookieManager(SharedPrefsJsonCookieStore.getInstance(), new CookiePolicy() {
				@Override
				public boolean shouldAccept(URI uri, HttpCookie httpCookie) {
					// Accepts only cookies whose host contains HOST_PART; a URI with no host is
					// rejected.
					return uri.getHost()!= null && uri.getHost().contains(HOST_PART);
				}
			});
		HttpService.applicationContext = context;
		String userAgent = ToolsApp.getUserAgent(context);
		ServiceConnection.SetUserAgent(userAgent);
		HttpClient.setUserAgent(userAgent);
	}

    protected boolean isInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager)applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

	public static void setServer(Constants.ServerType serverType) {
		HttpService.serverType = serverType;
	}

	public static String getApiUrl(String api) {
		// A server type with no branch here, such as NONE after an unrecognised saved value,
		// throws instead of returning a URL.
		if(serverType == Constants.ServerType.PRODUCTION) return "https://www.vidstore.example/mobile/api_native/" + api;
		else if(serverType == Constants.ServerType.TEST) return "https://test.vidstore.example/mobile/api_native/" + api;
		else if(serverType == Constants.ServerType.TEST_MS1) return "https://ms1.vidstore.example/mobile/api_native/" + api;
		else if(serverType == Constants.ServerType.TEST_X_NORTETIA) return "https://x.vidstore.example/mobile/api_native/" + api;
		else throw new IllegalArgumentException("Не определен сервер api, serverType: " + serverType);
	}
}
