/*
 * Declares the start screen, which moves between splash, login, password change and reset views.
 * It confirms password events, reports whether a pass code arrived, shows the selected server, and
 * lists mail apps.
 */
package presentation.views;

import com.nortetia.domain.Constants;
import com.nortetia.domain.entities.ApplicationEntity;

import java.util.ArrayList;

public interface StartView extends BaseViewNew {

    void openPasswordChangeView();

    void openPasswordResetView();

    void showDialogPasswordIsChanged();

    void showDialogPasswordResetIsSent();

    void showSplashView();

    void showLoginView();

    boolean isPassCodeReceived();

    void showSelectedServer(Constants.ServerType serverType);

    /**
     * Receives the entities built by ApplicationsServiceImpl.
     */
    void showMailAppsList(ArrayList<ApplicationEntity> appsList);
}
