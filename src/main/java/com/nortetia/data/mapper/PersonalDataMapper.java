/*
 * Converts between the data-layer Personal and the domain PersonalEntity in both directions,
 * copying only the channel id into a new object each time.
 */
package com.nortetia.data.mapper;

import com.nortetia.data.entities.Personal;
import com.nortetia.domain.entities.PersonalEntity;

public class PersonalDataMapper {


    public PersonalEntity transformPersonal(Personal personal) {
        PersonalEntity personalEntity = new PersonalEntity();
        personalEntity.setChannelId(personal.getChannelId());
        return personalEntity;
    }

    public Personal transformPersonalEntity(PersonalEntity personalEntity) {
        Personal personal = new Personal();
        personal.setChannelId(personalEntity.getChannelId());
        return personal;
    }


}
