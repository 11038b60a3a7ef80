/*
 * Persists the chosen API server as the enum's string form and maps the saved string back to a
 * server type on load.
 */
package com.nortetia.data.sharedPreferences;

import com.nortetia.domain.Constants;

public class SharedPrefsAuthServer extends BaseSharedPrefsSaver {
	private static final String AUTH_SERVER = "authorization_server";

	public static void saveAuthorizationServer(Constants.ServerType serverType) {
		editor.putString(AUTH_SERVER, serverType.toString());
		editor.apply();
	}

	public static Constants.ServerType loadAuthorizationServer() {
		String valueType;
		try {
			// With nothing saved the default is PRODUCTION; if the value was stored as an int,
			// getString throws ClassCastException.
			valueType = sharedPreferences.getString(AUTH_SERVER, Constants.ServerType.PRODUCTION.toString());
		} catch (ClassCastException cce) {
			//значение может храниться как Int, поэтому надо сконвертировать в строку
			int valueInt = sharedPreferences.getInt(AUTH_SERVER, 1);
			// Only a stored 0 maps to TEST; any other int, including the default 1, maps to
			// PRODUCTION.
			valueType = valueInt == 0 ? Constants.ServerType.TEST.toString() : Constants.ServerType.PRODUCTION.toString();
		}
		// A string that matches no known type yields NONE, which getApiUrl in HttpService rejects
		// with an exception.
		if (valueType.equals(Constants.ServerType.PRODUCTION.toString())) {
			return Constants.ServerType.PRODUCTION;
		} else if (valueType.equals(Constants.ServerType.TEST.toString())) {
			return Constants.ServerType.TEST;
		} else if (valueType.equals(Constants.ServerType.TEST_MS1.toString())) {
			return Constants.ServerType.TEST_MS1;
		}  else if (valueType.equals(Constants.ServerType.TEST_X_NORTETIA.toString())) {
			return Constants.ServerType.TEST_X_NORTETIA;
		} else return Constants.ServerType.NONE;
	}

	public static void removeAuthorizationServer() {
		// Removal is skipped when the key is absent, so no empty edit is applied.
		if (sharedPreferences.contains(AUTH_SERVER)) {
			editor.remove(AUTH_SERVER);
			editor.apply();
		}
	}

	public static boolean isAuthorizationServerSaved() {
		return sharedPreferences.contains(AUTH_SERVER);
	}
}
