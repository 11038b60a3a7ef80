/*
 * Base for activities that show the side menu. onCreate attaches a NavigationDrawerFragment
 * through initFragment and keeps it. The other methods route back presses, back-arrow mode and
 * screen changes to that fragment. The fragment calls onBeforeMoveToOtherScreen after a menu item
 * is picked, and this activity forwards the call back to the fragment so it can dispatch the
 * chosen section.
 */
package presentation.gui.nav_drawer;

import android.os.Bundle;

import presentation.gui._root.activity.BaseActivity;
import presentation.presenters.NavigationDrawerPresenter;

/**
 * Base activity for all activities inside side menu.
 */
public abstract class BaseNavigationDrawerActivity extends BaseActivity
    implements NavigationDrawerFragment.OnFragmentInteractionListener
{
  //| Vars |//////////////////////////////////////////////////////////////////////////
  private NavigationDrawerFragment navigationDrawerFragment;
  //////////////////////////////////////////////////////////////////////////|Vars|//

  //| Lifecycle |/////////////////////////////////////////////////////////////////////
  protected void onCreate (Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    //Init fragments
    navigationDrawerFragment = (NavigationDrawerFragment) initFragment(
        NavigationDrawerFragment.class, 0
    );
  }
  ///////////////////////////////////////////////////////////////////////|Lifecycle|//

  //| Commands |//////////////////////////////////////////////////////////////////////
  public void setVisibilityBackForSideMenu (boolean visible, boolean lockMenu)
  {
    // Needs onCreate to have run first, because the fragment field is null until then.
    navigationDrawerFragment.setVisibilityBackForSideMenu(visible, lockMenu);
  }
  //////////////////////////////////////////////////////////////////////|Commands|//

  //| Callbacks |//////////////////////////////////////////////////////////////////////
  @Override
  public void onBackPressed ()
  {
    //Close side menu
    NavigationDrawerPresenter presenter = navigationDrawerFragment.getPresenter();
    // The presenter returns true only when the drawer was open and has been closed, so the press
    // is used up; otherwise the default back handling runs.
    boolean closed = presenter.onBackPressed();
    if (closed)
    {
      return;
    }

    super.onBackPressed();
  }
  /////////////////////////////////////////////////////////////////////|Callbacks|//


  @Override public void onBeforeMoveToOtherScreen (){

    if (navigationDrawerFragment != null) {
      navigationDrawerFragment.moveToOtherScreen();
    }

  }
}
