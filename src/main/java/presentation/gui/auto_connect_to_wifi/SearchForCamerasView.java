/*
 * Lists the profile's cameras as CardCamera rows in a RecyclerView and updates them as snapshot
 * results come in. At bind time, connected cameras are placed first. While the search runs, a
 * connected camera whose snapshot arrives is moved to the top once, tracked by the card's
 * isMovedToTop flag. resetCamerasOrder clears that flag. The canScroll flag is set by touch events
 * and stops the automatic scroll to the top while the user is touching the list.
 */
package presentation.gui.auto_connect_to_wifi;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.domain.entities.SnapshotEntity;

import java.util.List;

import presentation.gui.cameras.CardCamera;
import presentation.gui.custom_views.view_manager.NavigationCard;
import presentation.gui.custom_views.view_manager.adapters.RecyclerCardAdapter;
import presentation.model.CameraModel;

public class SearchForCamerasView extends NavigationCard {
	private RecyclerCardAdapter adapter = new RecyclerCardAdapter();
	private List<CameraModel> cameras;
	private Callback1<CameraModel> onCreateCameraItem;
	private Callback1<CameraModel> onCameraClicked;
	/**
	 * False from a touch-down until the finger lifts or the gesture is cancelled.
	 */
	private boolean canScroll = true;

	public SearchForCamerasView(List<CameraModel> cameras, Callback1<CameraModel> onCreateCameraItem, Callback1<CameraModel> onCameraClicked){
		this.cameras = cameras;
		this.onCreateCameraItem = onCreateCameraItem;
		this.onCameraClicked = onCameraClicked;
	}

	@Override
	public void bindView(View view) {
		super.bindView(view);
		RecyclerView recyclerView = view.findViewById(R.id.search_for_cameras_recycler_view);
		// The listener returns false, so the RecyclerView still gets every touch event and keeps
		// scrolling normally.
		recyclerView.setOnTouchListener((v, event) -> {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					canScroll = true;
					break;
				default:
					canScroll = false;
					break;
			}
			return false;
		});

		recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
		recyclerView.setAdapter(adapter);
		int size = cameras.size();
		// Cards are built only when the adapter count differs from the list size. Rebinding the
		// same card therefore does not add the cameras a second time.
		if (adapter.size() != size) {
			for (int i = 0; i < size; i++) {
				CameraModel camera = cameras.get(i);
				CardCamera cardCamera = new CardCamera(camera,  cameraModel -> {
					onCameraClicked.callback(cameraModel);
				}, cameraModel -> {
					onCreateCameraItem.callback(cameraModel);
				});
				cardCamera.setBottomLineVisible(i != size -1);
				// Connected cameras are inserted at index 0 and others appended. For example, the
				// list A connected, B not, C connected gives A, then A B, then C A B.
				if (camera.isConnect()) {
					adapter.add(0, cardCamera);
				} else
					adapter.add(adapter.size(), cardCamera);
			}
		}
		if(adapter!=null){
			LinearLayoutManager llm = (LinearLayoutManager) ((RecyclerView) view.findViewById(R.id.search_for_cameras_recycler_view)).getLayoutManager();
			llm.scrollToPositionWithOffset(0,0);
		}
	}

	@Override
	public int getLayout() {
		return R.layout.search_for_cameras_view;
	}

	public void showCameraScreenshot(CameraModel camera, SnapshotEntity snapshot, boolean isLastSnapshot) {
		// The final snapshot of a stream changes neither the order nor any card.
		if (isLastSnapshot) {
			return;
		}
		int adapterSize = adapter.size();
		for (int i = 0; i < adapterSize; i++) {
			CardCamera card = (CardCamera) adapter.get(i);
			// The card must be for a connected camera and its tag must equal the snapshot camera's
			// channel id. isMovedToTop keeps it from being moved again on later snapshots.
			if(card.getCamera().isConnect() && card.tag.equals(camera.getChannelId())){
				if(!card.isMovedToTop){
					card.isMovedToTop = true;
					adapter.remove(card);
					adapter.add(0,card);
					adapter.notifyAllChanged();
					if (view != null && canScroll) {
						LinearLayoutManager llm = (LinearLayoutManager) ((RecyclerView) view.findViewById(R.id.search_for_cameras_recycler_view)).getLayoutManager();
						llm.scrollToPositionWithOffset(0,0);
					}
				}
			}
			// The snapshot is passed to every card, not only the matching one.
			card.onSnapshotLoaded(snapshot, camera, false);
		}

	}

	public void showCameraError(CameraModel camera, boolean isFatal) {
		int adapterSize = adapter.size();
		for (int i = 0; i < adapterSize; i++) {
			CardCamera card = (CardCamera) adapter.get(i);
			// A card whose onSnapshotError returns true is added back only when the adapter no
			// longer holds it.
			if(card.onSnapshotError(camera, isFatal)){
				if (!adapter.contains(card)) {
					adapter.add(card);
				}
			}
		}

	}

	/**
	 * Clearing isMovedToTop lets the next snapshots move connected cameras to the top again.
	 */
	public void resetCamerasOrder(){
		super.onPause();
		int adapterSize = adapter.size();
		for(int i = 0; i<adapterSize; i++){
			CardCamera card = (CardCamera)adapter.get(i);
			card.isMovedToTop = false;
		}

	}

	public void showLoading(){
		view.findViewById(R.id.search_for_cameras_progress_bar).setVisibility(View.VISIBLE);
	}

	public void hideLoading(){
		view.findViewById(R.id.search_for_cameras_progress_bar).setVisibility(View.GONE);
	}
}
