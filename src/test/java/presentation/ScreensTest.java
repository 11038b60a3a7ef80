package presentation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.nortetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import presentation.gui.archive.ArchiveActivity;
import presentation.gui.authorization.StartActivity;
import presentation.gui.auto_connect_to_wifi.AutoConnectToWifiActivity;
import presentation.gui.balance.PaymentActivity;
import presentation.gui.balance.PaymentAggregatorActivity;
import presentation.gui.cameras.CameraListActivity;
import presentation.gui.notifications.NotificationsActivity;
import presentation.gui.online.PlaybackActivity;
import presentation.gui.schedule.SettingsScheduleActivity;
import presentation.gui.settings.SettingsActivity;

/** Issue 3: every activity of the manifest is created and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppHarness {

    @Test
    public void everyActivityShowsItsLayout() {
        login("demo", "demo1234");
        next();
        Class<?>[] screens = {StartActivity.class, CameraListActivity.class, PlaybackActivity.class, ArchiveActivity.class,
                SettingsScheduleActivity.class, NotificationsActivity.class, PaymentActivity.class,
                PaymentAggregatorActivity.class, AutoConnectToWifiActivity.class, SettingsActivity.class};
        for (Class<?> screen : screens) {
            Intent intent = new Intent(app(), screen).putExtra("paymentUrl", "https://www.vidstore.example/");
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup content = activity.findViewById(R.id.base_fragment);
            assertTrue(screen.getSimpleName(), content.getChildCount() > 0);
        }
    }
}
