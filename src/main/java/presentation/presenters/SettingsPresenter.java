/*
 * Declares no callbacks beyond those of BasePresenter.
 */
package presentation.presenters;

public interface SettingsPresenter  extends BasePresenter{
}
