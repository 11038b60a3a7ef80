/*
 * Turns Android fragment lifecycle callbacks, plus three hooks the host activity calls, into
 * presenter start, stop, suspend, resume, configuration-change and destroy events for subclasses.
 * The hooks only set flags, which onStop and onResume read and then reset. This means the suspend
 * and configuration-change hooks must arrive before the onStop they are meant to affect. Except
 * for the destroy event, presenter events fire only after a subclass sets isFirstCreate.
 */
package presentation.gui._root.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import presentation.controllers.ControllerApp;

public abstract class BaseFragment extends Fragment {

    static final String TAG = "BaseFragment";

    /**
     * Set by a subclass once its presenter exists; while false, onResume and onStop send no
     * presenter events.
     */
    protected boolean isFirstCreate;

    private boolean isStoped = false;

    private boolean isSuspended = false;

    private boolean isConfigurationChange = false;

    /**
     * True after an onStop on a landscape non-tablet device below API 24; the next onResume then
     * skips restarting the presenter.
     */
    private boolean fromLandscapeOrientation = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.w(TAG, "onAttach [" + toString() + "]");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(TAG, "onCreate [" + toString() + "]");

        // The instance, and with it every flag here, survives activity recreation on a
        // configuration change.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.w(TAG, "onActivityCreated [" + toString() + "]");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.w(TAG, "onStart [" + toString() + "]");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w(TAG, "onResume [" + toString() + "]");

        if (isFirstCreate) {
            // For example, after onActivitySuspend and then onStop, isSuspended is true and
            // isStoped is false, so onResumePresenter runs.
            if (!fromLandscapeOrientation && isStoped) {
                onStartPresenter();
            } else if (isSuspended) {
                onResumePresenter();
            }

            if (isConfigurationChange) {
                onConfigurationChangePresenter();
            }
        }

        // After a landscape stop isStoped stays true, so a later resume still restarts the
        // presenter.
        if (!fromLandscapeOrientation) {
            isStoped = false;
        }

        fromLandscapeOrientation = false;

        isSuspended = false;
        isConfigurationChange = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.w(TAG, "onPause [" + toString() + "]");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.w(TAG, "onStop [" + toString() + "]");

        // During a configuration change the retained presenter keeps running, so nothing is
        // stopped; a pending suspend turns the stop into a suspend.
        if (isFirstCreate && !isConfigurationChange) {
            if (isSuspended) {
                onSuspendPresenter();
            } else {
                onStopPresenter();

                isStoped = true;
            }
        }

        fromLandscapeOrientation = ControllerApp.isLandscape() &&
                                   !ControllerApp.isTablet() &&
                                   Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.w(TAG, "onDestroyView [" + toString() + "]");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "onDestroy [" + toString() + "]");

        onDestroyPresenter();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.w(TAG, "onDetach [" + toString() + "]");
    }

    public void onActivitySuspend() {
        Log.w(TAG, "onActivitySuspend [" + toString() + "]");

        isSuspended = true;
    }

    public void onActivityBroadcastStoped() {
        Log.w(TAG, "onActivityBroadcastStoped [" + toString() + "]");

        // Stops immediately instead of waiting for onStop; isStoped makes the next onResume
        // restart the presenter.
        onStopPresenter();

        isStoped = true;
    }

    public void onActivityConfigurationChange() {
        Log.w(TAG, "onActivityConfigurationChange [" + toString() + "]");

        isConfigurationChange = true;
    }

    protected abstract void onStopPresenter();

    protected abstract void onStartPresenter();

    protected abstract void onSuspendPresenter();

    protected abstract void onResumePresenter();

    protected abstract void onConfigurationChangePresenter();

    protected abstract void onDestroyPresenter();
}
