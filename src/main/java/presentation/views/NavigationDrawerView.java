/*
 * Declares the navigation drawer, which renders the user's profile and menu items from a UserModel
 * and can be opened or closed.
 */
package presentation.views;

import presentation.model.UserModel;

public interface NavigationDrawerView extends BaseViewNew{

    void renderUserProfile(UserModel user);

    void renderNavigationItems(UserModel user);

    /**
     * Returns a boolean so the caller knows whether a close actually took place.
     */
    boolean closeView();

    void openView();

    /**
     * Redeclared here without any change to the BaseViewNew signature.
     */
    @Override
    void showError(Exception e);
}
