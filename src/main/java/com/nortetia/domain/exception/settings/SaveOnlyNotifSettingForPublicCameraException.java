/*
 * Checked exception with only a no-argument and a message constructor, so none of its constructors
 * takes a cause.
 */
package com.nortetia.domain.exception.settings;

public class SaveOnlyNotifSettingForPublicCameraException extends Exception {
    // === конструкторы ============================================================================================== //
    public SaveOnlyNotifSettingForPublicCameraException() {
    }

    public SaveOnlyNotifSettingForPublicCameraException(String message) {
        super(message);
    }
}
