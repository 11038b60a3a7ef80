/*
 * Presenter for the settings view; it adds no behavior of its own and only hands the view to the
 * base presenter.
 */
package presentation.gui.settings;

import presentation.gui._root.presenter.BasePresenterImpl;
import presentation.presenters.SettingsPresenter;
import presentation.views.SettingsView;

public class SettingsPresenterImpl extends BasePresenterImpl<SettingsView> implements SettingsPresenter {

    public SettingsPresenterImpl(SettingsView view) {
        super(view);
    }
}
