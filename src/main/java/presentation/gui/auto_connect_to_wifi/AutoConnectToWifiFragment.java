/*
 * Runs the automatic Wi-Fi search screen as a stack of navigator cards that a presenter drives.
 * The input card first collects an SSID and password and forwards them to the presenter. The
 * presenter then calls showSearchView, which pushes the camera list card. Later snapshot, error
 * and loading calls from the presenter reach that card through navigator.get, so each of them does
 * nothing once the search card is no longer held by the navigator.
 */
package presentation.gui.auto_connect_to_wifi;

import android.os.Bundle;

import com.nortetia.R;
import com.nortetia.domain.entities.SnapshotEntity;

import java.util.List;

import presentation.UCFactory;
import presentation.gui._root.fragment.BaseFragmentImpl;
import presentation.model.CameraModel;
import presentation.presenters.AutoConnectToWifiPresenter;
import presentation.views.AutoConnectToWifiView;

public class AutoConnectToWifiFragment
		extends BaseFragmentImpl<AutoConnectToWifiPresenter>
		implements AutoConnectToWifiView {

	@Override
	protected AutoConnectToWifiPresenter instancePresenter() {
		return new AutoConnectToWifiPresenterImpl(UCFactory.getCameraListProfileUseCase(), UCFactory.getSnapshotStreamCameraUseCase(), this);
	}

	/**
	 * The bind-finish hook runs whenever a card finishes binding. Its first argument is true on
	 * every card except the input card, so the toolbar state follows whichever card is current.
	 */
	public AutoConnectToWifiFragment(){
		navigator.setOnBindViewFinish(card ->
			setVisibilityBackForSideMenu(!navigator.isCurrent(InputWifiConnectionDataView.class), true));
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		super.onViewCreated(savedInstanceState);
		setToolbarVisibility(true);
	}


	@Override
	public boolean doBack() {
		// Backing out of the search card first aborts the running search, so its timer and loading
		// indicator stop before the default back handling leaves the card.
		if (navigator.isCurrent(SearchForCamerasView.class)) {
			presenter.onAbortButtonClicked();
		}
		return super.doBack();
	}

	@Override
	public void showInputDataView() {
		navigator.set(new InputWifiConnectionDataView(getString(R.string.auto_connect_to_wifi), (ssid, password) -> {
			presenter.onSearchButtonClicked(ssid, password);
		}));
	}

	@Override
	public void showSearchView(List<CameraModel> cameras) {
		// The camera item and click lambdas route card events back to the presenter, which loads
		// snapshots and opens playback.
		navigator.to(new SearchForCamerasView(cameras, camera -> presenter.onCreateCameraItem(camera), camera -> presenter.onCameraClicked(camera)));
		resetCamerasOrder();
	}

	@Override
	public void showCameraScreenshot(CameraModel camera, SnapshotEntity snapshot, boolean isLastSnapshot) {
		// Snapshots can arrive after the search card has been left, so a null lookup just drops
		// the update.
		SearchForCamerasView searchForCamerasView = navigator.get(SearchForCamerasView.class);
		if (searchForCamerasView != null) {
			searchForCamerasView.showCameraScreenshot(camera, snapshot, isLastSnapshot);
		}
	}

	@Override
	public void showCameraSnapshotError(CameraModel camera, boolean isFatal) {
		SearchForCamerasView searchForCamerasView = navigator.get(SearchForCamerasView.class);
		if (searchForCamerasView != null) {
			searchForCamerasView.showCameraError(camera, isFatal);
		}
	}

	@Override
	public void showLoadingForSearch() {
		SearchForCamerasView searchForCamerasView = navigator.get(SearchForCamerasView.class);
		if (searchForCamerasView != null) {
			searchForCamerasView.showLoading();
		}

	}

	@Override
	public void hideLoadingForSearch() {
		SearchForCamerasView searchForCamerasView = navigator.get(SearchForCamerasView.class);
		if (searchForCamerasView != null) {
			searchForCamerasView.hideLoading();
		}
	}

	@Override
	public void resetCamerasOrder() {
		SearchForCamerasView searchForCamerasView = navigator.get(SearchForCamerasView.class);
		if (searchForCamerasView != null) {
			searchForCamerasView.resetCamerasOrder();
		}
	}
}
