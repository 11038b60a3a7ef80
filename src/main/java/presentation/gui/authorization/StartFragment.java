/*
 * Runs the start and authorization screens as the view half of a presenter pair. It builds the
 * presenter from use cases, switches the auth/splash, password-reset-request and new-password
 * screens through the navigator, and passes each screen's input to the presenter. A password code
 * is stored by setPasswordCode. The presenter checks isPassCodeReceived to choose between the
 * password-change screen and the login form, and the stored code is sent along with the new
 * password. Confirmation dialogs send their OK presses back to the presenter.
 */
package presentation.gui.authorization;

import android.os.Bundle;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.devsupport.tools.ToolsApp;
import com.nortetia.domain.Constants;
import com.nortetia.domain.entities.ApplicationEntity;

import java.util.ArrayList;

import presentation.UCFactory;
import presentation.gui._root.fragment.BaseFragmentImpl;
import presentation.gui.custom_views.dialogs.DialogMenu;
import presentation.gui.custom_views.dialogs.MaterialDialog;
import presentation.presenters.StartPresenter;
import presentation.views.StartView;

public class StartFragment extends BaseFragmentImpl<StartPresenter> implements StartView {
    //Код для создания/сброса пароля
    private String passwordCode;

    public StartFragment() {
        // Registered in the constructor, so every screen the navigator binds later re-evaluates
        // the toolbar and back-button state; both are visible for any screen other than AuthView.
        navigator.setOnBindViewFinish((view) -> {
            //тулбар и кнопка назад скрыты только на экране авторизации
            this.setToolbarVisibility(!navigator.isCurrent(AuthView.class));
            this.setVisibilityBackToolbar(!navigator.isCurrent(AuthView.class));
        });
    }

    @Override
    protected StartPresenter instancePresenter() {
        // The fragment passes itself as the view, so each presenter callback comes back into the
        // StartView methods below.
        return new StartPresenterImpl(
                UCFactory.isLoginUseCase(),
                UCFactory.loginUseCase(),
                UCFactory.getNewPasswordEmailLinkUseCase(),
                UCFactory.passwordChangeUseCase(),
                UCFactory.getProfileUseCase(),
                UCFactory.getDefaultCameraForProfileUseCase(),
                UCFactory.getApplicationsByPhraseUseCase(),
                this
        );
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        setEnableNavigationView(false);//выкл боковое меню на базовом экране
    }

    //Окно загрузки
    @Override
    public void showSplashView() {
        // The auth screen is installed with set, while the reset-request screen below is pushed
        // with to. The splash is shown inside this same AuthView, and showLoginView later switches
        // it to the login form.
        navigator.set(instanceAuthView());
        navigator.get(AuthView.class).showSplash();
    }

    //Окно авторизации
    private AuthView instanceAuthView() {
        return new AuthView(
                (login, password) -> {
                    presenter.onLoginClicked(login, password);
                },
                () -> presenter.onForgotPasswordClicked(),
                (serverType) -> presenter.onChangeServerType(serverType)
        );
    }

    @Override
    public void showLoginView() {
        // AuthView can be absent, for example after the password-change screen was installed with
        // set (doBack handles that case). The call then does nothing.
        if(navigator.get(AuthView.class) != null) navigator.get(AuthView.class).showAuth();
    }

    //Окно запроса для восстановления пароля
    @Override
    public void openPasswordResetView() {
        navigator.to(new PasswordResetView(getString(R.string.auth_password_recovery), (email) -> {
            presenter.onPasswordResetNextButtonClicked(email);
        }));
    }

    //Окно ввода нового пароля
    @Override
    public void openPasswordChangeView() {
        navigator.set(new PasswordChangeView(getString(R.string.auth_password_recovery),
                (newPassword) -> presenter.onChangePasswordClicked(passwordCode, newPassword)));
    }

    //Возврат назад
    @Override
    public boolean doBack() {
        // On back from the password-change screen with no AuthView to return to, a fresh auth
        // screen is built and the login form shown. Returning true consumes the back press; every
        // other case goes to the base handling.
        if (navigator.isCurrent(PasswordChangeView.class) && navigator.get(AuthView.class) == null) {
            navigator.set(instanceAuthView());
            showLoginView();
            return true;
        }

        return super.doBack();
    }

    //Список почтовых приложений
    @Override
    public void showMailAppsList(ArrayList<ApplicationEntity> applications) {
        DialogMenu appListDialog = new DialogMenu<>(getActivity());
        appListDialog
                .setTitle(getString(R.string.app_select_app_for_view_email))
                .setCancelableOnTouchOutside(true);

        for (ApplicationEntity app : applications) {
            // The cast gives the lambda its target type because the dialog is declared raw.
            // Tapping an item launches that app's package, and the last callback shows a message
            // naming the package that could not be started.
            appListDialog.add(app.getLabel(), app, (Callback1<ApplicationEntity>) (application) ->
                    ToolsApp.startApplication(getActivity(),
                            application.getPackage(),
                            (packageName) -> showMessage(getString(R.string.app_cant_start_application) + " \"" + packageName + "\"")
                    ), app.getIcon());
        }
        appListDialog.show();

    }

    @Override
    public void showDialogPasswordResetIsSent() {
        new MaterialDialog(getActivity())
                .setText(R.string.auth_password_reset_sent_to_email)
                .setOnOk(R.string.ok_btn, (dialog) -> presenter.onPasswordResetDialogOkClicked())
                .show();
    }

    @Override
    public void showDialogPasswordIsChanged() {
        new MaterialDialog(getActivity())
                .setText(R.string.auth_password_successfully_changed)
                .setOnOk(R.string.ok_btn, (dialog) -> presenter.onPasswordIsChangedDialogOkClicked())
                .show();
    }

    //Запись пасс.кода
    public void setPasswordCode(String code, boolean openChangePassword) {
        // The code is stored even when openChangePassword is false, so the presenter can later
        // pick the password-change screen through isPassCodeReceived.
        passwordCode = code;

        if (openChangePassword) openPasswordChangeView();
    }

    //Пасс.код доступен?
    @Override
    public boolean isPassCodeReceived() {
        // Blank codes count as absent: null, "" and "   " give false, while " ab " gives true.
        return passwordCode != null && passwordCode.trim().length() > 0;
    }

    @Override
    public void showSelectedServer(Constants.ServerType serverType) {
        // Server changes come from the AuthView callback, so AuthView is reached directly here
        // without a null check.
        navigator.get(AuthView.class).setServerSelected(serverType);
    }

}
