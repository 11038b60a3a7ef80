/*
 * Handles incoming push data by reading an event code and, for motion events, finding the matching
 * camera before showing a notification. parsePush parses the code from the payload map.
 * showMotionDetectionNotification reads the channel and time, then runs a shared camera-list use
 * case. Its callback finds the camera by channel id and passes it to ControllerNotifications.
 */
package presentation.controllers;

import android.util.Log;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.PushNotificationEntity;
import com.nortetia.domain.usecases.cameras.GetCameraListProfileUseCase;

import java.util.List;

import presentation.UCFactory;
import presentation.model.CameraModel;
import presentation.model.mapper.CameraModelMapper;

public class PushHandler {

    private final static String TAG = "PushHandler";
    private final static String CHANNEL = "channel";
    private final static String DATE_TIME = "dateTime";
    private final static String EVENT_CODE = "eventCode";

    /**
     * One instance serves the whole class; creating it at class load also triggers UCFactory's
     * static setup.
     */
    private static GetCameraListProfileUseCase getCameraListProfileUseCase = UCFactory.getCameraListProfileUseCase();

    public static void parsePush(PushNotificationEntity data) {

        // Stays 0 when the key is missing or the value can't be parsed, and the check below then
        // ignores the push.
        int eventCode = 0;

        if (data.getData().containsKey(EVENT_CODE)) {
            try {
                // String concatenation turns any value, even null, into text. "null" or other
                // non-numeric text throws, and eventCode stays 0.
                eventCode = Integer.parseInt("" + data.getData().get(EVENT_CODE));
                Log.d(TAG, "parsePush() eventCode: " + eventCode);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.d(TAG, "parsePush() ошибка во время парсинга eventCode: " + e);
            }
        }

        // 1 - motion detection, 2 - PIR sensor
        if (eventCode == 1 || eventCode == 2) {
            showMotionDetectionNotification(data, eventCode);
        }
    }

    private static void showMotionDetectionNotification(PushNotificationEntity data, int eventCode) {

        if (!data.getData().containsKey(CHANNEL))
            return;

        final String channelId = "" + data.getData().get(CHANNEL);

        // A missing dateTime becomes the text "null". Otherwise the value is trimmed and inner
        // spaces become underscores, so "a b " gives "a_b".
        final String dateTime = ("" + data.getData().get(DATE_TIME)).trim().replaceAll(" ", "_");
        Log.d(TAG, "dateTime: " + dateTime);

        // Cancels any lookup still running for an earlier push, so only the latest push's callback
        // can post a notification.
        getCameraListProfileUseCase.unsubscribe();
        getCameraListProfileUseCase.execute(new GetCameraListProfileUseCase.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(List<CameraEntity> entities) {
                // Only the first camera whose channel id matches is shown; if none match, nothing
                // is posted.
                for (int i = 0; i < entities.size(); i++) {
                    if (entities.get(i).getChannelId().equals(channelId)) {
                        CameraModelMapper mapper = new CameraModelMapper();
                        CameraModel model = mapper.transformCameraEntity(entities.get(i));
                        ControllerNotifications.showMotionDetection(model, dateTime, eventCode);
                        break;
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "showMotionDetectionNotification(): onError(): " + e);
            }
        });
    }
}
