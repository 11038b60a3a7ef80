/*
 * Copies a data-layer User field by field into a domain UserEntity and translates its group enum.
 */
package com.nortetia.data.mapper;

import com.nortetia.data.entities.User;
import com.nortetia.domain.entities.UserEntity;

public class UserDataMapper {

    public UserDataMapper() {

    }

    public UserEntity transformUserEntity(User user) {
        UserEntity userEntity = new UserEntity();
        userEntity.setId(user.getId());
        userEntity.setEmail(user.getEmail());
        userEntity.setName(user.getName());
        userEntity.setUsername(user.getUsername());
        userEntity.setBalance(user.getBalance());

        // Only OBSERVER and SUBSCRIBER are mapped; any other group, or none, leaves the entity's
        // group unset.
        if(user.getGroup() == User.Group.OBSERVER)
            userEntity.setGroup(UserEntity.Group.OBSERVER);
        else if(user.getGroup() == User.Group.SUBSCRIBER)
            userEntity.setGroup(UserEntity.Group.SUBSCRIBER);

        return userEntity;
    }
}
