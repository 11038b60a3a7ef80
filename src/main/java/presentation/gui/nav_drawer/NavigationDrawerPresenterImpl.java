/*
 * Presents the side menu: it loads the user profile, picks the screen to open for a chosen
 * section, and runs the logout sequence, reporting each step to a NavigationDrawerView. The
 * profile comes from the ControllerProfile cache when present; otherwise it comes from
 * GetProfileUseCase, whose result is mapped, cached and rendered. Logout runs LogoutUseCase, then
 * removes the push token and user id, and only then exits the app state and opens the start
 * screen. The callbacks check for a null view, so results arriving after the view is gone are
 * dropped.
 */
package presentation.gui.nav_drawer;

import android.util.Log;

import com.nortetia.domain.entities.UserEntity;
import com.nortetia.domain.usecases.account.GetProfileUseCase;
import com.nortetia.domain.usecases.account.LogoutUseCase;
import com.nortetia.domain.usecases.account.RemoveTokenAndUserIdFromPushProvider;

import presentation.controllers.ControllerApp;
import presentation.controllers.ControllerProfile;
import presentation.gui._root.presenter.BasePresenterImpl;
import presentation.model.UserModel;
import presentation.model.mapper.UserModelMapper;
import presentation.presenters.NavigationDrawerPresenter;
import presentation.services.ControllerPush;
import presentation.views.NavigationDrawerView;

/**
 * Presenter for side menu.
 */
public class NavigationDrawerPresenterImpl extends BasePresenterImpl<NavigationDrawerView>
    implements NavigationDrawerPresenter
{
    //| Constants |//////////////////////////////////////////////////////////////////////
    static final String TAG = "NavigationPresenterImpl";
    //////////////////////////////////////////////////////////////////////|Constants|//

    //| Vars |//////////////////////////////////////////////////////////////////////////
    private GetProfileUseCase getProfileUseCase;
    private LogoutUseCase logoutUseCase;

    /**
     * The profile last rendered, kept so onConfigurationChange can draw it again. It is null until
     * loaded and after onDestroy.
     */
    private UserModel profile;
    //////////////////////////////////////////////////////////////////////////|Vars|//

    //| Construct |////////////////////////////////////////////////////////////////////
    public NavigationDrawerPresenterImpl (GetProfileUseCase getProfileUseCase, LogoutUseCase logoutUseCase, NavigationDrawerView view)
    {
        super(view);

        Log.d(TAG, "NavigationDrawerPresenterImpl construct");

        this.getProfileUseCase = getProfileUseCase;
        this.logoutUseCase = logoutUseCase;
    }
    ////////////////////////////////////////////////////////////////////|Construct|//

    //| Lifecycle |/////////////////////////////////////////////////////////////////////
    @Override public void onCreate (){

        Log.d(TAG, "onCreate");

        // When the profile is cached, loadProfile renders straight away, so the view must be ready
        // to draw by the time onCreate is called.
        loadProfile();

    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();

        Log.d(TAG, "onDestroy");

        //Stop all running tasks
        logoutUseCase.unsubscribe();
        // Both use cases are unsubscribed before their fields are set to null, so their running
        // tasks are stopped first.
        getProfileUseCase.unsubscribe();


        //Nullify vars
        logoutUseCase = null;
        getProfileUseCase = null;
        profile = null;
    }
    /////////////////////////////////////////////////////////////////////|Lifecycle|//

    //| Callbacks |//////////////////////////////////////////////////////////////////////
    @Override
    public void onConfigurationChange ()
    {
        Log.d(TAG, "onConfigurationChange");

        // Nothing is redrawn until a profile has loaded; before that the menu keeps its current
        // state.
        if (profile != null)
        {
            view.renderNavigationItems(profile);
            view.renderUserProfile(profile);
        }
    }

    @Override
    public void onItemClicked (Section section)
    {
        Log.d(TAG, "onItemClicked = "+section);

        // Every section except LOGOUT opens a screen on the view at once. LOGOUT starts the logout
        // use case, and its callbacks carry on the sequence.
        switch (section) {
            case ONLINE:
                view.startPlaybackActivity();
                break;

            case ARCHIVE:
                view.startArchiveActivity();
                break;

            case SCHEDULE:
                view.startScheduleActivity();
                break;

            case NOTIFICATIONS:
                view.startNotificationsActivity();
                break;

            case BALANCE:
                view.startPaymentActivity();
                break;

            case AUTO_CONNECT_TO_WIFI:
                view.startAutoConnectToWifiActivity();
                break;

            case LOGOUT:
                logoutUseCase.execute(logoutUseCaseCallback);
                break;

        }
    }
    /////////////////////////////////////////////////////////////////////|Callbacks|//

    //| Commands |//////////////////////////////////////////////////////////////////////
    private void loadProfile ()
    {
        // A cached profile is drawn at once with no request. Only an empty cache starts
        // GetProfileUseCase, and getProfileUseCaseCallback then fills the cache for later calls.
        profile = ControllerProfile.getProfile();

        if (profile == null)
        {
            getProfileUseCase.execute(getProfileUseCaseCallback);
        }
        else
        {
            view.renderUserProfile(profile);
            view.renderNavigationItems(profile);
        }
    }

    private void removeTokenAndUserId () {

        // Last logout step. ControllerApp.onExit runs and the start screen opens only after the
        // push provider confirms. On failure the loading indicator is hidden and the error shown,
        // and the user stays on the current screen.
        ControllerPush.INSTANCE.removeTokenAndUserId(new RemoveTokenAndUserIdFromPushProvider.Callback() {

            @Override public void onComplete (){
                if (view == null) {
                    return;
                }

                ControllerApp.onExit();

                view.hideLoading();
                view.startStartActivity();
            }

            @Override public void onError (Exception exception){
                if (view == null) {
                    return;
                }

                view.hideLoading();
                view.showError(exception);
            }
        });
    }
    //////////////////////////////////////////////////////////////////////|Commands|//

    //| Public |/////////////////////////////////////////////////////////////////////
    @Override
    public boolean onBackPressed ()
    {
        // True when the drawer was open and has now been closed, which lets the activity consume
        // the back press.
        return view.closeView();
    }

    @Override
    public void onOpened ()
    {
        Log.d(TAG, "onOpened");
    }

    @Override
    public void onClosed ()
    {
        Log.d(TAG, "onClosed");
    }
    ///////////////////////////////////////////////////////////////////////|Public|//

    //| UseCases |//////////////////////////////////////////////////////////////////////
    private GetProfileUseCase.Callback getProfileUseCaseCallback = new GetProfileUseCase.Callback()
    {
        @Override
        public void onStart ()
        {

        }

        @Override
        public void onComplete (UserEntity data)
        {
            if (view == null) {
                return;
            }
            // Maps the entity to a UserModel and stores it and its id in ControllerProfile, so
            // later menus skip the request, then renders it.
            UserModelMapper userModelMapper = new UserModelMapper();
            //Get profile.
            profile = userModelMapper.transformUserEntity(data);
            ControllerProfile.setProfile(profile);
            ControllerProfile.setUserId(profile.getId());

            view.renderUserProfile(profile);
            view.renderNavigationItems(profile);
        }

        @Override
        public void onError (Exception exception)
        {
            if (view == null) {
                return;
            }

            //Show error
            view.showError(exception);
        }
    };

    private LogoutUseCase.Callback logoutUseCaseCallback = new LogoutUseCase.Callback()
    {
        @Override
        public void onStart ()
        {
            // Logout starts by closing the drawer and showing loading, which stays up until
            // removeTokenAndUserId or onError hides it.
            if (view == null) {
                return;
            }
            view.closeView();
            view.showLoading();
        }

        @Override
        public void onComplete ()
        {
            // Success only moves on to clearing the push registration; the screen change waits for
            // that step.
            removeTokenAndUserId();
        }

        @Override
        public void onError (Exception exception)
        {
            if (view == null) {
                return;
            }

            view.hideLoading();
            view.showError(exception);
        }
    };
    //////////////////////////////////////////////////////////////////////|UseCases|//
}
