/*
 * Hosts the archive screens for one camera and switches its single fragment slot between record
 * selection and playback. A camera passed in the intent is stored in ControllerCamera before any
 * fragment is chosen. The intent also carries the notification flag and the time intervals, which
 * the playback fragment reads back from it. When opened from a notification, selection is skipped
 * and playback is initialised directly.
 */
package presentation.gui.archive;

import android.os.Bundle;

import com.nortetia.R;

import presentation.controllers.ControllerCamera;
import presentation.gui._root.fragment.BaseFragmentImpl;
import presentation.gui.archive.playback.ArchivePlaybackFragment;
import presentation.gui.archive.record_selection.ArchiveSelectionFragment;
import presentation.gui.cameras.BaseCameraListActivity;
import presentation.model.CameraModel;

public class ArchiveActivity extends BaseCameraListActivity implements ArchiveSelectionFragment.OnFragmentInteractionListener {
    public static final String CAMERA = "camera";
    public static final String FROM_NOTIFICATION = "from_notification";
    public static final String MOTION_DETECTION_DATE_TIME = "motion_detection_date_time";
    public static final String DATE_TIME = "day_time";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.review_archive);

        // Save camera to controller
        CameraModel camera = (CameraModel) getIntent().getSerializableExtra(CAMERA);
        // The camera is stored as the current model and by channel id before any fragment is
        // created, because the fragments read it from ControllerCamera; the playback fragment
        // takes its subtitle from there.
        if (camera != null) {
            ControllerCamera.setCamera(camera);
            ControllerCamera.saveCamera(camera.getChannelId());
            getIntent().removeExtra(CAMERA);
        }

        if (getMainFragment() instanceof ArchivePlaybackFragment) // keep the playback screen if it is already shown
            initFragment(ArchivePlaybackFragment.class, R.id.base_fragment);
        else if (!getIntent().getBooleanExtra(FROM_NOTIFICATION, false))
            initFragment(ArchiveSelectionFragment.class, R.id.base_fragment);
        else
            openPlaybackScreen(null);
    }

    // перехват этого события для ArchivePlaybackFragment
    @Override
    protected void onBeforeCameraChange() {
        BaseFragmentImpl fragment = getMainFragment();
        if (fragment instanceof ArchivePlaybackFragment) {
            if (fragment.getPresenter() != null)
                fragment.getPresenter().onBeforeCameraChange();
        } else {
            // Any fragment other than playback falls back to the activity's default camera-change
            // handling.
            super.onBeforeCameraChange();
        }
    }

    @Override
    protected void onChangeCamera() {
        // just replace fragment
        replaceFragment(ArchiveSelectionFragment.class, R.id.base_fragment);
    }

    // Implementation of OnFragmentInteractionListener
    @Override
    public void openPlaybackScreen(String archiveTimeInterval) {
        // A null archiveTimeInterval keeps any DATE_TIME already in the intent. The playback
        // fragment reads this value back from the intent through getArchiveTimeInterval.
        if (archiveTimeInterval != null) {
            getIntent().putExtra(DATE_TIME, archiveTimeInterval);
        }

        // The normal flow reaches playback from selection with replaceFragment and true. The
        // notification flow uses initFragment, as onCreate does when no selection screen was
        // created.
        if (!getIntent().getBooleanExtra(FROM_NOTIFICATION, false))
            replaceFragment(ArchivePlaybackFragment.class, R.id.base_fragment, true);
        else
            initFragment(ArchivePlaybackFragment.class, R.id.base_fragment);
    }
}
