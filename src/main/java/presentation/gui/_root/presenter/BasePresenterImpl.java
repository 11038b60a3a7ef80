/*
 * Base presenter that logs every lifecycle and UI callback under one tag. Back, screen-move,
 * cameras and camera-change callbacks are also forwarded to the view given to the constructor.
 * onDestroy clears that view, so the forwarding methods must be called before onDestroy.
 */
package presentation.gui._root.presenter;

import android.util.Log;

import presentation.presenters.BasePresenter;
import presentation.views.BaseViewNew;

public class BasePresenterImpl<K extends BaseViewNew> implements BasePresenter {
    private String TAG = "BasePresenterImpl";
    protected K view;

    public BasePresenterImpl(K view) {
        this.view = view;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Dropping the reference lets the view be released after destruction. onBackPressed,
        // onBeforeMoveToOtherScreen, onCamerasClicked and onBeforeCameraChange dereference view,
        // so they need a live view.
        view = null;
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
    }

    @Override
    public void onSuspend() {
        Log.d(TAG, "onSuspend");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
    }

    @Override
    public void onConfigurationChange() {
        Log.d(TAG, "onConfigurationChange");
    }

    @Override
    public void onReloadClicked() {
        Log.d(TAG, "onReloadClicked");
    }

    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // The view decides whether the back press was consumed, and its answer is returned
        // unchanged.
        return view.doBack();
    }

    @Override
    public void onBeforeMoveToOtherScreen() {
        Log.d(TAG, "onBeforeMoveToOtherScreen");
        view.moveToOtherScreen();
    }

    @Override
    public void onCamerasClicked() {
        Log.d(TAG, "onCamerasClicked");
        view.startCameraListActivity();
    }

    @Override
    public void onBeforeCameraChange() {
        Log.d(TAG, "onBeforeCameraChange");
        view.changeCamera();
    }

    @Override
    public void onCameraChanged() {
        Log.d(TAG, "onCameraChanged");
    }
}
