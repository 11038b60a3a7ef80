/*
 * Resizes a video surface and its container so the video fills the largest part of the available
 * screen that keeps its aspect ratio. The available area starts as the whole screen. Outside
 * full-screen mode it loses a visible action bar's height and, in two-panel layouts, the left
 * panel's width.
 */
package presentation.helpers;

import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.nortetia.R;
import com.nortetia.devsupport.tools.ToolsDpPx;

import presentation.controllers.ControllerApp;

public class SurfaceSizeAdapter {

    private static final String TAG = "SurfaceSizeAdapter";
    public static void setSizeFromVideo(AppCompatActivity activity, View viewLayoutSurface, SurfaceView surfaceView, boolean isFullScreen, int videoWidth, int videoHeight) {

        if(activity==null){
            Log.d(TAG, "setSizeFromVideo() " + "activity == null");
            return;
        }

        // A zero means the video size is not known yet, so the views are left unchanged instead of
        // dividing by zero.
        if(videoWidth == 0 || videoHeight == 0) {
            Log.d(TAG, "setSizeFromVideo("+videoWidth+","+videoHeight+") "
                    + "не были заданы параметры видео, вероятно еще не был вызван метод showVideo() презентором ");
            return;
        }


        int screenW = ToolsDpPx.dpToPx(activity.getResources().getConfiguration().screenWidthDp);
        int screenH = ToolsDpPx.dpToPx(activity.getResources().getConfiguration().screenHeightDp);

        Log.d(TAG, "setSize, video width=" + videoWidth + ", video height=" + videoHeight);
        Log.d(TAG, "setSize, screen width=" + screenW + ", screen height=" + screenH + ", isPortrait=" + !ControllerApp.isLandscape());

        if(!isFullScreen){
            ActionBar actionBar = activity.getSupportActionBar();
            if(actionBar!=null && actionBar.isShowing()) {
                screenH -= actionBar.getHeight();
                Log.d(TAG, "setSize, is actionBar subtract " + actionBar.getHeight() + " from screen height,  screenHeight = " + screenH);
            }

            if(ControllerApp.isTwoPanels()) {
                // A view with id left_fragment must exist in two-panel layouts. Its current width
                // is used, so it must already be laid out, or it subtracts 0.
                View leftPanel = activity.findViewById(R.id.left_fragment);

                screenW -= leftPanel.getWidth();
                Log.d(TAG, "setSize, is two panel subtract " + leftPanel.getWidth() + " from screen width, screenWidth = " + screenW);
            }
        }

        float videoWidthF = videoWidth;
        float videoHeightF = videoHeight;
        float videoProportion = videoWidthF / videoHeightF;
        float screenWidthF = screenW;
        float screenHeightF = screenH;
        float screenProportion = screenWidthF / screenHeightF;

        // Example: an area of 1080x1920 and a video of 1920x1080 give 0.5625 < 1.78, so the width
        // stays 1080 and the height becomes 1080/1.7778, which truncates to 607. A relatively
        // wider area keeps its height instead.
        if (screenProportion < videoProportion) {
            screenH = (int) ((float) screenW / videoProportion);
        } else {
            screenW = (int) ((float) screenH * videoProportion);
        }

        Log.d(TAG, "setSize, surface width=" + screenW + ", surface height=" + screenH);


        // The container's params are changed in place. The surface gets a fixed buffer size plus
        // re-set params, so it lays out at the same size.
        viewLayoutSurface.getLayoutParams().width = screenW;
        viewLayoutSurface.getLayoutParams().height = screenH;

        surfaceView.getHolder().setFixedSize(screenW, screenH);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = screenW;
        lp.height = screenH;
        surfaceView.setLayoutParams(lp);
        surfaceView.invalidate();
    }
}
