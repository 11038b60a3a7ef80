/*
 * Lists cameras as CardCamera items in a vertical RecyclerView and passes card events to callbacks
 * given to setCallbacks. The adapter is created in the constructor, and with
 * setRetainInstance(true) it outlives each view, so a rebuilt RecyclerView shows the same cards
 * again. showCamerasList replaces all cards. Snapshot results and errors go to every card, along
 * with the camera they belong to.
 */
package presentation.gui.notifications.cameras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.domain.entities.SnapshotEntity;

import java.util.List;

import presentation.gui.cameras.CardCamera;
import presentation.gui.custom_views.view_manager.adapters.RecyclerCardAdapter;
import presentation.model.CameraModel;

public class NotificationsCamerasListFragment extends Fragment {

    /**
     * Exists from construction on, so showCamerasList and the snapshot methods work even before
     * onCreateView.
     */
    private RecyclerCardAdapter adapter;
    private RecyclerView recyclerView;

    private Callback1<CameraModel> onCreateCameraItem;
    private Callback1<CameraModel> onCameraClicked;

    public NotificationsCamerasListFragment() {
        adapter = new RecyclerCardAdapter();
    }

    public void setCallbacks(Callback1<CameraModel> onCreateCameraItem, Callback1<CameraModel> onCameraClicked) {
        this.onCreateCameraItem = onCreateCameraItem;
        this.onCameraClicked = onCameraClicked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_list, container, false);
        recyclerView = view.findViewById(R.id.cameras_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    public void showCamerasList(List<CameraModel> cameras) {
        // Cleared first, so repeated calls replace the list instead of adding to it.
        adapter.clear();

        int camerasSize = cameras.size();

        for (int cameraCount = 0; cameraCount < camerasSize; cameraCount++) {
            CameraModel camera = cameras.get(cameraCount);
            // The lambdas read the callback fields when a card fires, not when it is built, so
            // callbacks set after this call still take effect.
            CardCamera cardCamera = new CardCamera(camera, c -> onCameraClicked.callback(c), c -> onCreateCameraItem.callback(c));
            // Every card except the last shows its bottom line; with three cameras, only indices 0
            // and 1 do.
            cardCamera.setBottomLineVisible(cameraCount != camerasSize - 1);
            adapter.add(cardCamera);
        }
    }

    public void showCameraSnapshot(CameraModel camera, SnapshotEntity snapshot, boolean isLastSnapshot) {
        int count = adapter.size();

        // The cast relies on showCamerasList adding only CardCamera items. With an empty adapter,
        // the loop does nothing.
        for (int i = 0; i < count; i++) {
            ((CardCamera) adapter.get(i)).onSnapshotLoaded(snapshot, camera, isLastSnapshot);
        }
    }

    public void showCameraSnapshotError(CameraModel camera, boolean isFatal) {
        int count = adapter.size();

        for (int i = 0; i < count; i++) {
            ((CardCamera) adapter.get(i)).onSnapshotError(camera, isFatal);
        }
    }

}
