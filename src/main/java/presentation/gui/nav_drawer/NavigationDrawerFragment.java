/*
 * Drives a side menu that lives in the host activity's layout. onCreateView finds the activity's
 * drawer, toolbar and navigation view, wires the toolbar toggle and the item listener, and
 * inflates a header for the user's details. The host must implement OnFragmentInteractionListener,
 * which onAttach checks; onAttach also subscribes to EventMoveToOtherScreenConfirm until onDetach.
 * Picking an item records its id, closes the drawer and notifies the host, and moveToOtherScreen
 * later maps that id to a presenter Section. The NavigationDrawerPresenterImpl created here calls
 * back into the render and close methods to show the profile, hide items by permission and close
 * the drawer.
 */
package presentation.gui.nav_drawer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.nortetia.R;
import com.nortetia.devsupport.event_bus.EventBus;
import com.nortetia.devsupport.event_bus.EventBusSubscriber;
import com.nortetia.devsupport.tools.ToolsThreads;
import com.google.android.material.navigation.NavigationView;

import presentation.UCFactory;
import presentation.gui._root.fragment.BaseFragmentImpl;
import presentation.gui.archive.ArchiveActivity;
import presentation.gui.notifications.NotificationsActivity;
import presentation.gui.online.PlaybackActivity;
import presentation.gui.schedule.SettingsScheduleActivity;
import presentation.model.UserModel;
import presentation.presenters.NavigationDrawerPresenter;
import presentation.views.NavigationDrawerView;

/**
 * Fragment with side menu.
 */
public class NavigationDrawerFragment extends BaseFragmentImpl<NavigationDrawerPresenter>
    implements NavigationDrawerView
{
  //| Constants |//////////////////////////////////////////////////////////////////////
  static final String TAG = "NavDrawerFragment";
  //////////////////////////////////////////////////////////////////////|Constants|//

  //| Vars |//////////////////////////////////////////////////////////////////////////
  private OnFragmentInteractionListener interactionListener;
  private EventBusSubscriber eventSubscription;
  private DrawerLayout drawer;
  private NavigationView navigationView;
  private ActionBarDrawerToggle toggle;
  private Menu menu;

  private TextView viewEmail;
  private TextView viewName;
  private TextView viewPayBalance;
  private TextView viewUsername;
  private TextView viewVersion;

  /**
   * Menu id of the last picked item. It is -1 until the first pick and is never reset, so it
   * matches no case in moveToOtherScreen before a pick, and later calls repeat the last pick.
   */
  private int selectedItemId = -1;
  private View header;
  //////////////////////////////////////////////////////////////////////////|Vars|//

  //| Headers |///////////////////////////////////////////////////////////////////////
  @Override protected NavigationDrawerPresenter instancePresenter (){

    // Builds the presenter with the profile and logout use cases from UCFactory, and with this
    // fragment as its view.
    return new NavigationDrawerPresenterImpl(
        UCFactory.getProfileUseCase(), UCFactory.logoutUseCase(), this
    );

  }
  ///////////////////////////////////////////////////////////////////////|Headers|//

  //| Lifecycle |/////////////////////////////////////////////////////////////////////
  @Override public void onAttach (final Context context){

    super.onAttach(context);

    // The context is the host activity. Without the listener interface the fragment cannot report
    // picks, so attaching fails at once; only a valid host gets the event subscription.
    if (context instanceof OnFragmentInteractionListener) {

      //Save link to activity
      interactionListener = (OnFragmentInteractionListener) context;

      //Subscribe on events
      eventSubscription = EventBus.subscribe(EventMoveToOtherScreenConfirm.class,
                                             event -> moveToOtherScreen()
      );

    } else {

      throw new RuntimeException(context.toString()
                                     + " must implement OnFragmentInteractionListener"
      );

    }

  }

  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    // The drawer, toolbar and navigation view are looked up in the activity's layout, not in this
    // fragment's own view. Every host layout must therefore contain drawer_layout, toolbar and
    // nav_view.
    drawer = getActivity().findViewById(R.id.drawer_layout);
    // Open and close events go to the presenter; slide and state-change events are ignored.
    drawer.addDrawerListener(new DrawerLayout.DrawerListener()
    {
      @Override
      public void onDrawerSlide (View drawerView, float slideOffset)
      {

      }

      @Override
      public void onDrawerOpened (View drawerView)
      {
        presenter.onOpened();
      }

      @Override
      public void onDrawerClosed (View drawerView)
      {
        presenter.onClosed();
      }

      @Override
      public void onDrawerStateChanged (int newState)
      {

      }
    });

    //Setup toggle for toolbar
    Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
    // The toggle keeps the toolbar's menu icon in step with the drawer. It is registered as a
    // second drawer listener, and syncState sets the icon to match the drawer's current open
    // state.
    toggle = new ActionBarDrawerToggle(
        getActivity(), drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
    );
    drawer.addDrawerListener(toggle);
    toggle.syncState();

    //Setup navigation menu callback
    navigationView = getActivity().findViewById(R.id.nav_view);
    // On a pick, the id is stored and the drawer closed before the host is told. The host's
    // onBeforeMoveToOtherScreen leads to moveToOtherScreen, which reads that stored id.
    navigationView.setNavigationItemSelectedListener(item -> {

      selectedItemId = item.getItemId();
      closeView();
      interactionListener.onBeforeMoveToOtherScreen();

      // Returning false tells NavigationView not to show the picked item as selected; the checked
      // entry comes only from setCheckedMenuItem, based on the host activity's class.
      return false;

    });

    menu = navigationView.getMenu();

    LayoutInflater headerInflater = LayoutInflater.from(getActivity());
    // The header is inflated without a parent and added to the navigation view, and its text views
    // are kept for renderUserProfile.
    header = headerInflater.inflate(R.layout.nav_header_main, null);

    navigationView.addHeaderView(header);
    viewEmail = header.findViewById(R.id.text_email);
    viewName = header.findViewById(R.id.text_name);
    viewPayBalance = header.findViewById(R.id.text_pay_balance);
    viewUsername = header.findViewById(R.id.text_username);
    viewVersion = header.findViewById(R.id.text_version);

    setCheckedMenuItem();

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * Marks the menu entry of the screen that hosts this fragment by testing the activity's class.
   * Any other host changes nothing here.
   */
  private void setCheckedMenuItem () {

    if (getActivity() instanceof ArchiveActivity) {
      navigationView.setCheckedItem(R.id.nav_archive);
    } else if (getActivity() instanceof PlaybackActivity) {
      navigationView.setCheckedItem(R.id.nav_online);
    } else if (getActivity() instanceof SettingsScheduleActivity) {
      navigationView.setCheckedItem(R.id.nav_schedule);
    } else if (getActivity() instanceof NotificationsActivity) {
      navigationView.setCheckedItem(R.id.nav_notifications);
    }

  }

  /**
   * With visible true, the hamburger indicator is swapped for a back arrow whose click runs the
   * activity's back handling, and lockMenu keeps the drawer shut. With visible false, the
   * indicator, icon state and unlocked drawer are restored. Visible true with lockMenu false
   * leaves the current lock mode unchanged.
   */
  @Override public void setVisibilityBackForSideMenu (boolean visible, boolean lockMenu){

    toggle.setDrawerIndicatorEnabled(!visible);
    setVisibilityBackToolbar(visible);

    if (visible) {

      View.OnClickListener backClickListener = view -> getActivity().onBackPressed();
      toggle.setToolbarNavigationClickListener(backClickListener);
      if (lockMenu)
      {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      }

    }
    else
    {
      toggle.setToolbarNavigationClickListener(null);
      toggle.syncState();
      drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
  }

  /**
   * Maps the stored menu id to a presenter Section and passes 250L plus that dispatch to
   * ToolsThreads.thread instead of calling the presenter directly. An id with no case, such as the
   * initial -1, dispatches nothing. Reached both from the host's onBeforeMoveToOtherScreen and
   * from an EventMoveToOtherScreenConfirm event.
   */
  @Override public void moveToOtherScreen (){

    ToolsThreads.thread(250L, () -> {
      switch (selectedItemId) {
        case R.id.nav_online:
          presenter.onItemClicked(NavigationDrawerPresenter.Section.ONLINE);
          break;

        case R.id.nav_archive:
          presenter.onItemClicked(NavigationDrawerPresenter.Section.ARCHIVE);
          break;

        case R.id.nav_schedule:
          presenter.onItemClicked(NavigationDrawerPresenter.Section.SCHEDULE);
          break;

        case R.id.nav_notifications:
          presenter.onItemClicked(NavigationDrawerPresenter.Section.NOTIFICATIONS);
          break;

        case R.id.nav_balance:
          presenter.onItemClicked(NavigationDrawerPresenter.Section.BALANCE);
          break;

        case R.id.nav_auto_connect_to_wifi:
          presenter.onItemClicked(NavigationDrawerPresenter.Section.AUTO_CONNECT_TO_WIFI);
          break;

        case R.id.nav_logout:
          presenter.onItemClicked(NavigationDrawerPresenter.Section.LOGOUT);
          break;
      }
    });

  }

  /**
   * Drops the host link and ends the event subscription made in onAttach, so events after detach
   * no longer reach this fragment.
   */
  @Override public void onDetach (){

    super.onDetach();

    //Unlink
    interactionListener = null;

    //UnSubscribe on events
    eventSubscription.unsubscribe();

  }
  /////////////////////////////////////////////////////////////////////|Lifecycle|//

  //| View impl |/////////////////////////////////////////////////////////////////////
  @Override public void openView (){

    drawer.openDrawer(GravityCompat.START);

  }

  /**
   * Closes the drawer only if it is visible. The result tells the back handling whether the press
   * was used: true when the menu was open, false when it was already shut.
   */
  @Override
  public boolean closeView ()
  {
    if (drawer.isDrawerVisible(GravityCompat.START))
    {
      drawer.closeDrawer(GravityCompat.START);
      return true;
    }
    return false;
  }

  /**
   * Fills the header from the user model. The balance gets a rouble sign and is shown only for
   * subscribers, or for observers that also have the notification settings permission; every other
   * case hides it with GONE.
   */
  @Override public void renderUserProfile (UserModel user){

    viewEmail.setText(user.getEmail());
    viewName.setText(user.getName());
    // The typeface is loaded from the app's assets again on each call.
    Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
    viewPayBalance.setTypeface(tf);
    viewPayBalance.setText(user.getBalance() + " ₽");
    if (user.getGroup().equals(UserModel.Group.SUBSCRIBER)
        || (user.getGroup().equals(UserModel.Group.OBSERVER) && user.getNotifSettingsPermission())){
      viewPayBalance.setVisibility(View.VISIBLE);
    } else {
      viewPayBalance.setVisibility(View.GONE);
    }
    viewUsername.setText(user.getUsername());
    viewVersion.setText(getResources().getString(R.string.version) + " 1.2.0.593");

  }

  @Override
  public void renderNavigationItems(UserModel user)
  {
    // Each permission flag sets its entry's visibility. With a null user those entries keep the
    // visibility they already had, and logout is made visible in every case.
    if (user != null)
    {
      menu.findItem(R.id.nav_balance).setVisible(user.getPaymentPermission());
      menu.findItem(R.id.nav_archive).setVisible(user.getViewArchivePermission());
      menu.findItem(R.id.nav_online).setVisible(user.getViewOnlinePermission());
      menu.findItem(R.id.nav_notifications).setVisible(user.getNotifSettingsPermission());
      menu.findItem(R.id.nav_schedule).setVisible(user.getScheduleSettingsPermission());
      int densityDpi = getActivity().getResources().getDisplayMetrics().densityDpi;
    }
    menu.findItem(R.id.nav_logout).setVisible(true);
  }
  /////////////////////////////////////////////////////////////////////|View impl|//

  //| Utils |//////////////////////////////////////////////////////////////////////////
  public static boolean isTablet(Context context) {
    // Masks the size bits of screenLayout and compares them to LARGE, so large and xlarge screens
    // give true and small or normal screens give false.
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }
  /////////////////////////////////////////////////////////////////////////|Utils|//

  //| Interfaces |/////////////////////////////////////////////////////////////////////
  /**
   * Interface for interaction with side menu.
   */
  public interface OnFragmentInteractionListener
  {
    /**
     * Called by the item listener after the drawer starts closing; the base activity answers by
     * calling moveToOtherScreen on the fragment.
     */
    void onBeforeMoveToOtherScreen();
  }
  ///////////////////////////////////////////////////////////////////////|Interfaces|//
}
