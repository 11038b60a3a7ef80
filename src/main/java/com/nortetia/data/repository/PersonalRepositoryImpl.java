/*
 * Reads and writes the user's personal data through shared preferences, converting between the
 * stored form and PersonalEntity with a mapper. Both helpers are static and are created on the
 * first getInstance call, which must come before any fetch or save.
 */
package com.nortetia.data.repository;

import android.content.Context;

import com.nortetia.data.mapper.PersonalDataMapper;
import com.nortetia.data.sharedPreferences.SharedPrefsPersonalData;
import com.nortetia.domain.entities.PersonalEntity;
import com.nortetia.domain.repository.PersonalRepository;

public class PersonalRepositoryImpl extends Repository  implements PersonalRepository {
    private static PersonalRepositoryImpl INSTANCE = null;
    private static SharedPrefsPersonalData sharedPrefsPersonalData;
    private static PersonalDataMapper personalDataMapper;

    private PersonalRepositoryImpl(Context context) {
        super(context);
    }

    public static PersonalRepositoryImpl getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PersonalRepositoryImpl(context);
            sharedPrefsPersonalData = new SharedPrefsPersonalData();
            personalDataMapper = new PersonalDataMapper();
        }

        return INSTANCE;
    }


    @Override
    public void FetchPersonal(final FetchPersonalCallback callback) {
        // Loads and maps synchronously, so onComplete runs on the calling thread before this
        // method returns.
        PersonalEntity personalEntity = personalDataMapper.transformPersonal(sharedPrefsPersonalData.loadPersonalData());

        callback.onComplete(personalEntity);
    }

    @Override
    public void SavePersonal(PersonalEntity personal) {
        // Converts the entity to the stored form first, then hands it to shared preferences.
        sharedPrefsPersonalData.savePersonalData(personalDataMapper.transformPersonalEntity(personal));
    }
}
