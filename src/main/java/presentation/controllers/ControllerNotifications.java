/*
 * Builds and posts the motion-detection notification that opens ArchiveActivity for a camera and
 * event time. showMotionDetection picks the message text from the event code and packs the camera
 * and time into the activity intent. It then hands a PendingIntent to instanceNotificationBuilder,
 * which sets the icon, colour, titles and version-dependent options. The notification manager
 * posts the result.
 */
package presentation.controllers;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.nortetia.R;
import com.nortetia.devsupport.app.SupAndroid;
import com.nortetia.devsupport.tools.ToolsNotifications;
import com.nortetia.devsupport.tools.ToolsResources;
import com.nortetia.devsupport.tools.ToolsView;

import presentation.gui._root.NortetiaApp;
import presentation.gui.archive.ArchiveActivity;
import presentation.model.CameraModel;

public class ControllerNotifications {

    /**
     * Every notification uses this one fixed id, so each new motion notification replaces the one
     * already shown instead of stacking.
     */
    private static final int notif_id = 1;

    public static void showMotionDetection(CameraModel camera, String dateTime, int eventCode){
        String message = null;
        // eventCode 1 - motion detection, 2 - PIR sensor
        switch (eventCode) {
            case 2: {
                message = String.format(SupAndroid.appContext.getString(R.string.archive_notification_motion_detection_pir_text), camera.getName());
                break;
            }
            case 1: {
                message = String.format(SupAndroid.appContext.getString(R.string.archive_notification_motion_detection_text), camera.getName());
                break;
            }
        }
        // Any code other than 1 or 2 leaves message null. The error is then reported and no
        // notification is posted.
        if(message == null){
            ControllerCrashlytics.INSTANCE.sendError("Неизвестный тип eventCode:" + eventCode);
            return;
        }
        Intent resultIntent = new Intent(SupAndroid.appContext, ArchiveActivity.class);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than an activity. CLEAR_TASK replaces whatever task the app already has with the archive
        // screen.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra(ArchiveActivity.FROM_NOTIFICATION, true);
        resultIntent.putExtra(ArchiveActivity.MOTION_DETECTION_DATE_TIME, dateTime);
        resultIntent.putExtra(ArchiveActivity.CAMERA,camera);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
        // activity, so only the latest camera and time extras are delivered.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(SupAndroid.appContext, 0,
                resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder =
                instanceNotificationBuilder(message, resultPendingIntent,
                        NotificationCompat.PRIORITY_DEFAULT);
        ToolsNotifications.getNotificationManager().notify(notif_id, builder.build());
    }

    private static NotificationCompat.Builder instanceNotificationBuilder(String text,
                                                                   PendingIntent intent, int priority) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(NortetiaApp.getAppContext(),
                        ToolsNotifications.getHighChannelId())
                        .setSmallIcon(R.drawable.ic_push_notification)
                        .setAutoCancel(true)
                        .setColorized(true)
                        .setColor(Color.rgb(53, 179, 237))
                        .setTicker(ToolsResources.getString(R.string.app_name))
                        .setContentText(text)
                        .setContentIntent(intent)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(ToolsResources.getString(R.string.app_name));
        // The large launcher icon is skipped on API 21 to 23 and set on every other version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            builder.setLargeIcon(ToolsView.getBitmap(R.drawable.ic_launcher));
        }
        // Priority is applied only from Jelly Bean on; the only caller passes PRIORITY_DEFAULT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(priority);
        }
        // Vibration and lights use the system defaults, while sound is left out of the defaults.
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
        return builder;
    }
}
