/*
 * Implements java.net.CookieStore as a singleton that keeps all cookies in one JSON string in
 * shared preferences, shaped as {cookies: {name: [value, version, maxAge]}, cookies_uri: [uri]}.
 * The four JSON fields are working copies: reads and remove reload them from preferences, while
 * add changes them and writes the whole document back. Cookies are keyed by name only, and the URI
 * arguments are ignored, so every caller shares one flat set of cookies.
 */
package com.nortetia.data.sharedPreferences;

import android.util.Log;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Хранилище кук в SharedPreferences в виде JSON
 */
public class SharedPrefsJsonCookieStore extends BaseSharedPrefsSaver implements CookieStore {
	private static SharedPrefsJsonCookieStore instance;
	private static final String TAG = "CookieStore";
	private static final String COOKIES = "cookies";
	private static final String COOKIES_URI = "cookies_uri";
	private static final String COOKIES_DATA = "cookies_data";

	private SharedPrefsJsonCookieStore() {
		Log.d(TAG, "SharedPrefsJsonCookieStore");
		cookiesRootJsonObj = new JSONObject();
		cookiesJsonObj = new JSONObject();
	}

	public static SharedPrefsJsonCookieStore getInstance() {
		if (null == instance) {
			instance = new SharedPrefsJsonCookieStore();
		}
		return instance;
	}

	@Override
	public void add(URI uri, HttpCookie cookie) {
		try {
			// Each cookie is stored as a three-element array. Adding a name that already exists
			// replaces its entry, and the URI list is replaced by this single URI.
			cookiesJsonArr = new JSONArray();
			cookiesJsonArr.put(cookie.getValue());
			cookiesJsonArr.put(cookie.getVersion());
			cookiesJsonArr.put(cookie.getMaxAge());
			cookiesJsonObj.put(cookie.getName(), cookiesJsonArr);
			cookiesRootJsonObj.put(COOKIES, cookiesJsonObj);

			cookiesUriJsonArr = new JSONArray();
			cookiesUriJsonArr.put(uri.toString());
			cookiesRootJsonObj.put(COOKIES_URI, cookiesUriJsonArr);
		} catch (JSONException je) {
			je.printStackTrace();
		}

		editor.putString(COOKIES_DATA, cookiesRootJsonObj.toString());
		editor.apply();
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		// The URI is ignored, so every unexpired cookie is returned for any request.
		return getCookies();
	}

	@Override
	public List<HttpCookie> getCookies() {
		List<HttpCookie> cookies = getCookiesFromSharedPrefs();
		List<HttpCookie> freshCookies = new ArrayList<>();
		for (int n = 0; n < cookies.size(); n++) {
			// Keeps a cookie whose max-age is -1 (a session cookie) or any positive value; a
			// max-age of 0 or any other negative value drops it.
			if (cookies.get(n).getMaxAge() == -1 || cookies.get(n).getMaxAge() > 0) {
				freshCookies.add(cookies.get(n));
			}
		}
		cookies.clear();

		Log.d(TAG, "getCookies, " + freshCookies.size());

		return freshCookies;
	}

	@Override
	public List<URI> getURIs() {
		ArrayList<URI> uris = new ArrayList<>();
		try {
			if (sharedPreferences.contains(COOKIES_DATA)) {
				cookiesRootJsonObj = new JSONObject(sharedPreferences.getString(COOKIES_DATA, ""));
				// A stored document without the URI array throws JSONException here, and the
				// method returns an empty list.
				cookiesUriJsonArr = cookiesRootJsonObj.getJSONArray(COOKIES_URI);
				if (cookiesUriJsonArr.length() > 0) {
					for (int n = 0; n < cookiesUriJsonArr.length(); n++) {
						uris.add(URI.create(cookiesUriJsonArr.getString(n)));
					}
				}
			}

		} catch (JSONException je) {
			je.printStackTrace();
		}
		Log.d(TAG, "getCookies");

		return uris;
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		Log.d(TAG, "remove, uri:" + uri + ", cookie:" + cookie.getName());
		try {
			if (sharedPreferences.contains(COOKIES_DATA)) {
				cookiesRootJsonObj = new JSONObject(sharedPreferences.getString(COOKIES_DATA, ""));
				cookiesJsonObj = cookiesRootJsonObj.getJSONObject(COOKIES);
				// Matches on the name only; returns true only when that name was present and the
				// updated document was written.
				if (cookiesJsonObj.has(cookie.getName())) {
					cookiesJsonObj.remove(cookie.getName());
					cookiesRootJsonObj.remove(COOKIES);
					cookiesRootJsonObj.put(COOKIES, cookiesJsonObj);

					editor.putString(COOKIES_DATA, cookiesRootJsonObj.toString());
					editor.apply();
					return true;
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean removeAll() {
		Log.d(TAG, "removeAll");
		// Returns true only when there was saved data to delete.
		if (sharedPreferences.contains(COOKIES_DATA)) {
			editor.remove(COOKIES_DATA);
			editor.apply();
			return true;
		}
		return false;
	}

	public void clearCookies() {
		// Resetting the working JSON as well as the preferences keeps a later add from writing the
		// old cookies back.
		removeAll();
		cookiesJsonArr = new JSONArray();
		cookiesUriJsonArr = new JSONArray();
		cookiesRootJsonObj = new JSONObject();
		cookiesJsonObj = new JSONObject();
	}

	private List<HttpCookie> getCookiesFromSharedPrefs() {
		List<HttpCookie> cookies = new ArrayList<>();
		try {
			if (sharedPreferences.contains(COOKIES_DATA)) {
			    cookiesRootJsonObj = new JSONObject(sharedPreferences.getString(COOKIES_DATA, ""));
				cookiesJsonObj = cookiesRootJsonObj.getJSONObject(COOKIES);
				if (cookiesJsonObj.length() > 0) {
					Iterator iter = cookiesJsonObj.keys();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						cookiesJsonArr = cookiesJsonObj.getJSONArray(key);
						// Entries with fewer than two elements are skipped. A two-element entry
						// makes getLong(2) throw, and the outer catch then ends parsing, so only
						// the cookies read so far are returned.
						if (cookiesJsonArr.length() > 1) {
							String cookieValue = cookiesJsonArr.getString(0);
							int version = cookiesJsonArr.getInt(1);
							long maxAge = cookiesJsonArr.getLong(2);
							HttpCookie httpCookie = new HttpCookie(key, cookieValue);
							httpCookie.setVersion(version);
							httpCookie.setMaxAge(maxAge);
							// The path is set to the root for every cookie, and the domain is not
							// restored from storage.
							httpCookie.setPath("/");
							cookies.add(httpCookie);
						}
					}
				}
			}
		} catch (Exception e) {e.printStackTrace();}
		return cookies;
	}

	/**
	 * Working copies shared by all methods; each load from preferences overwrites them, so they
	 * hold the state of the last read or write.
	 */
	private JSONArray cookiesJsonArr;
	private JSONArray cookiesUriJsonArr;
	private JSONObject cookiesRootJsonObj;
	private JSONObject cookiesJsonObj;
}
