/*
 * Settings screen fragment that inflates the fragment_settings layout and, through the base
 * fragment's hooks, builds its own presenter with itself as the view.
 */
package presentation.gui.settings;

import com.nortetia.R;

import presentation.gui._root.fragment.BaseFragmentImpl;
import presentation.presenters.SettingsPresenter;
import presentation.views.SettingsView;

public class SettingsFragment extends BaseFragmentImpl<SettingsPresenter> implements SettingsView {

    @Override
    protected SettingsPresenter instancePresenter() {
        return new SettingsPresenterImpl(this);
    }

    @Override
    protected int getViewRes() {
        return R.layout.fragment_settings;
    }
}
