/*
 * Builds a presentation UserModel from a domain UserEntity. It copies the id, email, name,
 * username and balance, maps the group, and turns six permission checks into boolean flags on the
 * model. Each flag comes from one checkPermissions call on the entity with a section and a
 * subsection.
 */
package presentation.model.mapper;

import com.nortetia.domain.entities.UserEntity;

import presentation.model.UserModel;

public class UserModelMapper {

    public UserModel transformUserEntity(UserEntity userEntity) {
        UserModel userModel = new UserModel();
        userModel.setId(userEntity.getId());

        // Only OBSERVER and SUBSCRIBER are mapped, and any other group leaves the model's group
        // unset.
        if (userEntity.getGroup() == UserEntity.Group.OBSERVER) {
            userModel.setGroup(UserModel.Group.OBSERVER);
        } else if (userEntity.getGroup() == UserEntity.Group.SUBSCRIBER) {
            userModel.setGroup(UserModel.Group.SUBSCRIBER);
        }

        userModel.setEmail(userEntity.getEmail());
        userModel.setName(userEntity.getName());
        userModel.setUsername(userEntity.getUsername());
        userModel.setBalance(userEntity.getBalance());

        userModel.setPaymentPermission(
                userEntity.checkPermissions(UserEntity.PermSection.PAYMENT, UserEntity.PermSubSection.TOPUP)
        );

        userModel.setViewArchivePermission(
                userEntity.checkPermissions(UserEntity.PermSection.ARCHIVE, UserEntity.PermSubSection.VIEW)
        );

        userModel.setViewOnlinePermission(
                userEntity.checkPermissions(UserEntity.PermSection.ONLINE, UserEntity.PermSubSection.VIEW)
        );

        userModel.setNotifSettingsPermission(
                userEntity.checkPermissions(UserEntity.PermSection.SETTINGS, UserEntity.PermSubSection.NOTIFICATION)
        );

        userModel.setScheduleSettingsPermission(
                userEntity.checkPermissions(UserEntity.PermSection.SETTINGS, UserEntity.PermSubSection.SCHEDULE)
        );

        // Audio sending needs the ONLINE and VIEW pair plus the SEND_AUDIO_TO_DEVICE action, which
        // is a narrower check than the online-view flag above.
        userModel.setSendAudioToDevicePermission(
                userEntity.checkPermissions(
                        UserEntity.PermSection.ONLINE,
                        UserEntity.PermSubSection.VIEW,
                        UserEntity.PermAction.SEND_AUDIO_TO_DEVICE
                )
        );

        return userModel;
    }

}
