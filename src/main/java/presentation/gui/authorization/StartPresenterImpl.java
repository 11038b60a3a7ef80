/*
 * Drives app start and sign-in through a chain of asynchronous use-case callbacks. onCreate checks
 * for an existing login. A logged-in user goes through profile, then default camera, then the
 * first screen their permissions allow; otherwise the password-change screen opens when a code is
 * held, or the login form. A login click runs the same chain but registers the push token between
 * profile and camera. The class also handles the reset-email request, the mail-app list, the
 * password change and server switching. Callbacks check view for null, and onDestroy unsubscribes
 * every use case and clears the references.
 */
package presentation.gui.authorization;

import com.nortetia.data.services.HttpService;
import com.nortetia.data.sharedPreferences.SharedPrefsAuthServer;
import com.nortetia.domain.Constants;
import com.nortetia.domain.entities.ApplicationEntity;
import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.UserEntity;
import com.nortetia.domain.services.PushNotificationService;
import com.nortetia.domain.usecases.account.AddTokenAndUserIdToPushProvider;
import com.nortetia.domain.usecases.account.GetNewPasswordEmailLinkUseCase;
import com.nortetia.domain.usecases.account.GetProfileUseCase;
import com.nortetia.domain.usecases.account.IsLoginUseCase;
import com.nortetia.domain.usecases.account.LoginUseCase;
import com.nortetia.domain.usecases.account.PasswordChangeUseCase;
import com.nortetia.domain.usecases.applications.GetApplicationsByPhraseUseCase;
import com.nortetia.domain.usecases.cameras.GetDefaultCameraForProfileUseCase;

import java.util.ArrayList;

import presentation.controllers.ControllerApp;
import presentation.controllers.ControllerCamera;
import presentation.controllers.ControllerCrashlytics;
import presentation.controllers.ControllerProfile;
import presentation.gui._root.presenter.BasePresenterImpl;
import presentation.model.UserModel;
import presentation.model.mapper.CameraModelMapper;
import presentation.model.mapper.UserModelMapper;
import presentation.presenters.StartPresenter;
import presentation.services.ControllerPush;
import presentation.views.StartView;

public class StartPresenterImpl  extends BasePresenterImpl<StartView> implements StartPresenter {
    //фразы для поиска приложения почты
    private final String[] mailAppsNames = {"mail", "outlook", "почт"};

    private UserModelMapper userModelMapper = new UserModelMapper();
    private CameraModelMapper cameraModelMapper = new CameraModelMapper();

    //Authorization
    private IsLoginUseCase isLoginUseCase;
    private LoginUseCase loginUseCase;

    /**
     * Shared across calls: onStart shows the splash, and onComplete either continues the profile
     * chain or picks the entry screen.
     */
    private IsLoginUseCase.Callback isLoginUseCaseCallback = new IsLoginUseCase.Callback() {
        @Override
        public void onStart() {
            if (view == null) return;
            view.showSplashView();
        }

        @Override
        public void onComplete(boolean isLogin) {
            if (isLogin) {
                // false skips push-token registration for an already existing session and goes
                // straight from profile to the default camera.
                getProfile(false);
            } else {
                if (view == null) return;

                if (view.isPassCodeReceived()) {
                    view.openPasswordChangeView();
                } else {
                    view.showLoginView();
                }
            }
        }

        @Override
        public void onError(Exception e) {
            showViewAndErrorIfNeed(e);

        }
    };

    private LoginUseCase.Callback loginUseCaseCallback = new LoginUseCase.Callback() {
        @Override
        public void onStart() {
            view.showLoading();
        }

        @Override
        public void onComplete() {

            // true makes the profile step register the push token before fetching the default
            // camera.
            getProfile(true);

        }

        @Override
        public void onError(Exception e) {
            if (view == null) return;
            view.hideLoading();
            view.showLoginView();
            view.showError(e);
        }
    };


    /**
     * Stores the camera in ControllerCamera, then routes by the profile that getProfile put into
     * ControllerProfile earlier in the same chain.
     */
    private GetDefaultCameraForProfileUseCase.Callback getDefaultCameraForProfileUseCaseCallback = new GetDefaultCameraForProfileUseCase.Callback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(CameraEntity cameraEntity) {
            // cameraModelMapper is nulled in onDestroy, so a result arriving after destruction is
            // dropped.
            if (view == null || cameraModelMapper == null) return;


            ControllerCamera.setCamera(cameraModelMapper.transformCameraEntity(cameraEntity));

            checkUserPermissions(ControllerProfile.getProfile());

        }

        @Override
        public void onError(Exception e) {
            showViewAndErrorIfNeed(e);
        }
    };


    //Account
    private GetNewPasswordEmailLinkUseCase getNewPasswordEmailLinkUseCase;
    private PasswordChangeUseCase passwordChangeUseCase;
    private GetProfileUseCase getProfileUseCase;

    //Camera
    private GetDefaultCameraForProfileUseCase getDefaultCameraForProfileUseCase;

    //Apps
    private GetApplicationsByPhraseUseCase getApplicationsByPhraseUseCase;

    //передаются UseCase, описанные в Factory
    public StartPresenterImpl(IsLoginUseCase isLoginUseCase, LoginUseCase loginUseCase,
                              GetNewPasswordEmailLinkUseCase getNewPasswordEmailLinkUseCase,
                              PasswordChangeUseCase passwordChangeUseCase,
                              GetProfileUseCase getProfileUseCase,
                              GetDefaultCameraForProfileUseCase getDefaultCameraForProfileUseCase,
                              GetApplicationsByPhraseUseCase getApplicationsByPhraseUseCase,
                              StartView view)
    {
        super(view);
        this.isLoginUseCase = isLoginUseCase;
        this.loginUseCase = loginUseCase;
        this.getNewPasswordEmailLinkUseCase = getNewPasswordEmailLinkUseCase;
        this.passwordChangeUseCase = passwordChangeUseCase;
        this.getProfileUseCase = getProfileUseCase;
        this.getDefaultCameraForProfileUseCase = getDefaultCameraForProfileUseCase;
        this.getApplicationsByPhraseUseCase = getApplicationsByPhraseUseCase;
    }

    @Override
    public void onLoginClicked(String login, String password) {
        // The field callback is reused for every attempt, so success and failure are handled the
        // same way each time.
        loginUseCase.execute(login, password, loginUseCaseCallback);
    }

    @Override
    public void onForgotPasswordClicked() {
        view.openPasswordResetView();
    }

    @Override
    public void onPasswordResetNextButtonClicked(String email) {


        // A new callback is created per request; success opens the reset-sent dialog, whose OK
        // leads to onPasswordResetDialogOkClicked.
        getNewPasswordEmailLinkUseCase.execute(email, new GetNewPasswordEmailLinkUseCase.Callback() {
            @Override
            public void onStart() {
                if (view == null) return;
                view.showLoading();
            }

            @Override
            public void onComplete() {
                if (view == null) return;
                view.hideLoading();
                view.showDialogPasswordResetIsSent();
            }

            @Override
            public void onError(Exception e) {
                if (view == null) return;
                view.hideLoading();
                view.showError(e);
            }
        });
    }

    @Override
    public void onPasswordResetDialogOkClicked() {
        // Looks up installed mail apps so the user can open the reset email.
        getMailApps();
    }

    @Override
    public void onChangePasswordClicked(String code, String newPassword) {
        // The code comes from the view's stored passwordCode; success shows a dialog whose OK
        // starts the profile chain.
        passwordChangeUseCase.execute(code, newPassword, new PasswordChangeUseCase.Callback() {
            @Override
            public void onStart() {
                if (view == null) return;
                view.showLoading();
            }

            @Override
            public void onComplete() {
                if (view == null) return;
                view.hideLoading();
                view.showDialogPasswordIsChanged();
            }

            @Override
            public void onError(Exception e) {
                if (view == null) return;
                view.hideLoading();
                view.showError(e);
            }
        });
    }

    @Override
    public void onBindAuthView() {
    }

    @Override
    public void onChangeServerType(Constants.ServerType serverType) {
        // Switches the server for later requests, saves the choice, then shows the selection in
        // the view.
        HttpService.setServer(serverType);
        SharedPrefsAuthServer.saveAuthorizationServer(serverType);
        view.showSelectedServer(serverType);
    }

    @Override
    public void onPasswordIsChangedDialogOkClicked() {
        // getProfileUseCase is null after onDestroy, and this guard keeps loading from being shown
        // when no profile can be fetched. Passing true also registers the push token.
        if (getProfileUseCase != null) {
            view.showLoading();
            getProfile(true);
        }
    }

    @Override
    public void onCreate() {
        // The login check's onStart shows the splash, so the view must be attached before onCreate
        // runs.
        ControllerApp.onAppStartedByUser();
        isLoginUseCase.execute(isLoginUseCaseCallback);
    }

    @Override
    public void onDestroy() {
        // Each use case is unsubscribed before its field is nulled; getProfile and
        // getDefaultCamera check these nulls and do nothing afterwards.
        super.onDestroy();

        //отключаем все use cases
        isLoginUseCase.unsubscribe();
        loginUseCase.unsubscribe();

        getNewPasswordEmailLinkUseCase.unsubscribe();
        passwordChangeUseCase.unsubscribe();
        getProfileUseCase.unsubscribe();

        getDefaultCameraForProfileUseCase.unsubscribe();

        getApplicationsByPhraseUseCase.unsubscribe();

        //убираем все ссылки
        isLoginUseCase = null;
        loginUseCase = null;

        getNewPasswordEmailLinkUseCase = null;
        passwordChangeUseCase = null;
        getProfileUseCase = null;

        getDefaultCameraForProfileUseCase = null;

        getApplicationsByPhraseUseCase = null;

        userModelMapper = null;
        cameraModelMapper = null;
    }

    private void getProfile(boolean needToPushNotif) {
        // The null check lets late calls after onDestroy pass silently.
        if (getProfileUseCase != null) {
            getProfileUseCase.execute(new GetProfileUseCase.Callback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(UserEntity userEntity) {
                    if (view == null) return;


                    //выставляем текущего пользователя
                    UserModel userModel = userModelMapper.transformUserEntity(userEntity);
                    // The profile and id are stored globally before branching, and
                    // checkUserPermissions later reads them back from ControllerProfile.
                    ControllerProfile.setProfile(userModel);
                    ControllerProfile.setUserId(userModel.getId());

                    if (needToPushNotif) {//если нужно зарегистрировать токен на сервере пушей
                        // The id is turned into a string by concatenation, e.g. 42 becomes "42".
                        prepareToken("" + userEntity.getId());
                    } else {
                        getDefaultCamera();
                    }
                }

                @Override
                public void onError(Exception e) {
                    showViewAndErrorIfNeed(e);
                }
            });
        }
    }

    /**
     * Shared failure path for the login, profile, token and camera steps. With a pass code held,
     * it opens the password-change screen and does not show the error. Otherwise it shows the
     * login form and the error.
     */
    private void showViewAndErrorIfNeed(Exception e) {

        if (view == null) return;

        if (view.isPassCodeReceived()) {
            view.openPasswordChangeView();
            view.hideLoading();
        } else {
            view.hideLoading();
            view.showLoginView();
            view.showError(e);
        }
    }

    @Override
    public void getMailApps() {
        // Errors only hide the loading indicator; no message or dialog follows.
        getApplicationsByPhraseUseCase.execute(new GetApplicationsByPhraseUseCase.Callback() {
            @Override
            public void onStart() {
                if (view == null) return;
                view.showLoading();
            }

            @Override
            public void onComplete(ArrayList<ApplicationEntity> applications) {
                if (view == null) return;
                view.hideLoading();
                view.showMailAppsList(applications);
            }

            @Override
            public void onError(Exception e) {
                if (view == null) return;
                view.hideLoading();
            }
        }, true, mailAppsNames);
    }

    /**
     * Fetches the push token and passes it to sendToken. A failure is reported to Crashlytics and
     * then goes to the shared error path.
     */
    private void prepareToken(String userId) {

        ControllerPush.INSTANCE.getToken(new PushNotificationService.GetTokenCallback() {
            @Override
            public void onComplete(String token) {
                sendToken(token, userId);
            }

            @Override
            public void onError(Exception e) {
                ControllerCrashlytics.INSTANCE.sendError("Ошибка при получении токена: " + e);
                showViewAndErrorIfNeed(e);
            }
        });
    }

    private void sendToken(String token, String userId) {
        // The default camera is fetched only after the token is registered; a registration failure
        // stops the chain at the error path.
        ControllerPush.INSTANCE.sendTokenAndUserId(token, userId, new AddTokenAndUserIdToPushProvider.Callback() {
            @Override
            public void onComplete() {
                getDefaultCamera();
            }

            @Override
            public void onError(Exception e) {
                showViewAndErrorIfNeed(e);
            }
        });
    }

    private void getDefaultCamera() {
        if (getDefaultCameraForProfileUseCase != null) {
            getDefaultCameraForProfileUseCase.execute(getDefaultCameraForProfileUseCaseCallback);
        }
    }

    //проверка прав пользователя
    private void checkUserPermissions(UserModel userModel) {

        //если доступ к архиву
        if (userModel.getViewArchivePermission()) {
            view.startArchiveActivity();
            //если доступ к онлайну
        } else if (userModel.getViewOnlinePermission()) {
            view.startPlaybackActivity();

            //если идет переход в меню настройки уведомлений
        } else if (userModel.getNotifSettingsPermission()) {
            view.startNotificationsActivity();

            //если идет переход в меню расписание
        } else if (userModel.getScheduleSettingsPermission()) {
            view.startScheduleActivity();

            //если прав нет для перехода ни на один из экранов
        } else
            showViewAndErrorIfNeed(new Exception("У пользователя нет прав для перехода на любой из экранов, кроме авторизации"));

    }
}
