package presentation.presenters;

import com.nortetia.domain.Constants;

/**
 * Login, server switch, password reset and password change flows on the start screen.
 */
public interface StartPresenter extends BasePresenter{
    /**
     * Обработчик нажатия на кнопку смены сервера
     * @param serverType - текущий тип сервера
     */
    void onChangeServerType(Constants.ServerType serverType);

    /**
     * Обработчик нажатия на кнопку логина
     * @param username - имя пользователя
     * @param password - пароль пользователя
     */
    void onLoginClicked(String username, String password);

    /**
     * Обработчик нажатия на кнопку запроса сброса пароля
     */
    void onForgotPasswordClicked();

    /**
     * Обработчик нажатия на кнопку смены пароля
     * @param password - новый пароль пользователя
     * @param passwordConfirmation - подтверждение нового пароля
     */
    void onChangePasswordClicked(String password, String passwordConfirmation);

    /**
     * One field takes either an email or a username for the reset request.
     */
    void onPasswordResetNextButtonClicked(String emailOrUsername);

    void onPasswordResetDialogOkClicked();

    void onBindAuthView();

    void onPasswordIsChangedDialogOkClicked();

    /**
     * Returns nothing, so any result must reach the view by another path.
     */
    void getMailApps();
}
