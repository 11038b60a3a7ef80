/*
 * Shows cameras as cards in a RecyclerView and acts as the view for CameraListPresenterImpl. Each
 * card gets two callbacks: a click goes to the presenter and comes back through viewCamera to the
 * host activity, and the first bind starts that camera's snapshot stream. Snapshot results and
 * errors are passed to every card, and each card ignores those whose channel id is not its own.
 * Selection highlighting reads the current camera from ControllerCamera.
 */
package presentation.gui.cameras;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetia.R;
import com.nortetia.domain.entities.SnapshotEntity;

import java.util.List;

import presentation.UCFactory;
import presentation.controllers.ControllerCamera;
import presentation.gui._root.fragment.BaseFragmentImpl;
import presentation.gui.custom_views.view_manager.adapters.RecyclerCardAdapter;
import presentation.model.CameraModel;
import presentation.presenters.CameraListPresenter;
import presentation.views.CamerasListView;

public class CamerasListFragment extends BaseFragmentImpl<CameraListPresenter> implements CamerasListView {

    /**
     * Must be implemented by the host activity. BaseCameraListActivity applies the chosen camera;
     * CameraListActivity returns it as a result.
     */
    public interface OnFragmentInteractionListener {

        void viewCamera(CameraModel camera);
    }

    @Override
    protected CameraListPresenter instancePresenter() {
        return new CameraListPresenterImpl(UCFactory.getCameraListProfileUseCase(),UCFactory.getSnapshotStreamCameraUseCase(), this);
    }

    private OnFragmentInteractionListener interactionListener;
    private RecyclerCardAdapter adapter;
    private RecyclerView recyclerView;

    public CamerasListFragment() {
        // Created once per fragment instance and attached to each new RecyclerView in
        // onViewCreated.
        adapter = new RecyclerCardAdapter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity without the interface fails at once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    protected int getViewRes(){
        return R.layout.fragment_camera_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarVisibility(true);
        // The navigation drawer is enabled only under a drawer-based host, and the back arrow is
        // shown only on the separate list screen.
        setEnableNavigationView(getActivity() instanceof BaseCameraListActivity);
        setVisibilityBackToolbar(interactionListener instanceof CameraListActivity);
        recyclerView = view.findViewById(R.id.cameras_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void showCamerasList(List<CameraModel> cameras) {
        // The list is rebuilt from scratch, and the new cards request snapshots again as they
        // bind. The divider is hidden on the last card, so with 4 cameras only indices 0 to 2 show
        // it.
        adapter.clear();
        final int cameraCount = cameras.size();
        for(int i = 0; i < cameraCount; i++){
            CameraModel camera = cameras.get(i);
            CardCamera cardCamera = new CardCamera(camera, cameraModel -> {
                presenter.onCameraClicked(cameraModel);
            }, cameraModel -> {
                presenter.onCreateCameraItem(cameraModel);
            });
            cardCamera.setBottomLineVisible(i != cameraCount - 1);
            adapter.add(cardCamera);
        }
    }

    @Override
    public void showCameraSnapshot(CameraModel cameraModel, SnapshotEntity snapshot, boolean isLastSnapshot) {
        // The same snapshot goes to every card, and each card filters by channel id, so each call
        // costs one pass over the list.
        int count = adapter.size();
        for(int i = 0; i < count; i++){
            CardCamera cardCamera = (CardCamera)adapter.get(i);
            cardCamera.onSnapshotLoaded(snapshot, cameraModel, isLastSnapshot);
        }
    }

    @Override
    public void showCameraSnapshotError(CameraModel cameraModel, boolean isFatal) {
        int count = adapter.size();
        for(int i = 0; i < count; i++){
            CardCamera cardCamera = (CardCamera)adapter.get(i);
            cardCamera.onSnapshotError(cameraModel, isFatal);
        }
    }


    @Override
    public void showSelectedCamera() {
        // Matching is by channel id, and ControllerCamera.getCamera must not return null here.
        // Only cards whose selection changes are rebound. On the separate screen, the selected
        // card is scrolled to the top.
        final CameraModel selectedCamera = ControllerCamera.getCamera();
        final int cameraCount = adapter.size();
        CardCamera selectedCardCamera = null;
        for(int i = 0; i < cameraCount; i++){
            CardCamera cardCamera = ((CardCamera)adapter.get(i));
            if(cardCamera.getCamera().getChannelId().equals(selectedCamera.getChannelId())){
                cardCamera.setSelected(true);
                cardCamera.update();
                selectedCardCamera = cardCamera;
            } else if(cardCamera.isSelected()){
                cardCamera.setSelected(false);
                cardCamera.update();
            }
        }
        if(isSeparateScreen() && selectedCardCamera != null){
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.indexOf(selectedCardCamera), 0);
        }
    }

    public void onRefreshSelectedCamera() {
        presenter.onRefreshSelectedCamera();
    }

    @Override
    public void viewCamera(CameraModel camera) {
        interactionListener.viewCamera(camera);
    }

    @Override
    public boolean isSeparateScreen() {
        return getActivity() instanceof CameraListActivity;
    }
}
