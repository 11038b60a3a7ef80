/*
 * Saves a Personal record in its toString form and rebuilds it with Personal.createFromString,
 * which gets an empty string when nothing is saved; shared preferences must be initialised first.
 */
package com.nortetia.data.sharedPreferences;

import com.nortetia.data.entities.Personal;

public class SharedPrefsPersonalData extends BaseSharedPrefsSaver {
	private static final String PERSONAL = "personal";

	public void savePersonalData(Personal personal) {
		editor.putString(PERSONAL, personal.toString());
		editor.apply();
	}

	public Personal loadPersonalData() {
		return Personal.createFromString(sharedPreferences.getString(PERSONAL, ""));
	}

}
