/*
 * Marks the settings screen; it adds nothing to BaseViewNew.
 */
package presentation.views;

public interface SettingsView extends BaseViewNew {

}
