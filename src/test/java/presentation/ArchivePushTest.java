/*
 * Exercises the archive screen, push handling and the connectivity monitor after a real login.
 * Calendar and interval grids are read through their adapters, taps go through GridView item
 * clicks, and playback starts by firing the player surface's callbacks by hand. Push messages are
 * delivered by starting the manifest's messaging service with the data as extras, and the
 * notification shown is read back from the notification manager. Server traffic is checked against
 * the exact request lines the server recorded, and the player itself is reached by reflection into
 * the archive fragment's presenter.
 */
package presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.nortetia.R;
import com.nortetia.devsupport.event_bus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import presentation.controllers.ControllerNotifications;
import presentation.controllers.network.EventInternetConnectionChanged;
import presentation.gui.archive.ArchiveActivity;
import presentation.model.CameraModel;
import ru.beward.bewardmediaplayer.BewardMediaPlayer;

/** Issue 6: archive calendar, intervals and playback, push messages, the motion clip, the connectivity monitor. */
@RunWith(RobolectricTestRunner.class)
public class ArchivePushTest extends AppHarness {
    /**
     * Every notion of today here is taken in this zone, so day and month boundaries match the
     * camera's calendar rather than the JVM's default zone.
     */
    private static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");   // zone of camera 784512 "Entrance"

    /**
     * The calendar opens on the current month with only recorded days tappable, and paging back
     * two months asks the server for that month by its offset.
     */
    @Test
    public void calendarShowsMonthWithRecordedDaysEnabledAndPagesAskTheServer() {
        login("demo", "demo1234");
        Activity archive = next();
        LocalDate today = LocalDate.now(MOSCOW);
        assertTrue(screen(archive).contains(monthTitle(YearMonth.from(today))));
        // Entrance recorded yesterday to now, 5, 12 and 40 days ago (data.json): those days of this month are enabled
        List<String> expected = new ArrayList<>();
        // Offsets go oldest first to match the grid's order, and days outside the current month
        // are dropped: on the 3rd of a month, 12 and 5 days back fall in the previous one, leaving
        // yesterday and today. The 40-day recording can never fall in the current month, so it is
        // not listed.
        for (int back : new int[]{12, 5, 1, 0})
            if (today.minusDays(back).getMonth() == today.getMonth()) expected.add(today.minusDays(back).toString());
        // The pager keeps neighbouring months laid out too, so the grid has to be the one actually
        // on screen.
        GridView days = visible(archive, R.id.calendar_day_cells);
        assertEquals(expected, enabledIds(days));

        ViewPager pager = archive.findViewById(R.id.calendar_pager);
        // Jumping two pages back without animation yields one calendar request carrying
        // position=-2, relative to the month shown first.
        pager.setCurrentItem(pager.getCurrentItem() - 2, false);
        settle();
        assertTrue(server.requests().contains("GET /mobile/api_native/calendar/?camera_channel_id=784512&position=-2"));
        assertTrue(screen(archive).contains(monthTitle(YearMonth.from(today).minusMonths(2))));
    }

    /**
     * Tapping a day twelve days back asks for that day's intervals and lists them under a long
     * date heading with hour rows starting at 00:00.
     */
    @Test
    public void tappingRecordedDayListsItsIntervals() {
        login("demo", "demo1234");
        Activity archive = next();
        LocalDate day = openDay(archive, 12);
        assertTrue(server.requests().contains("GET /mobile/api_native/time_intervals/?camera_channel_id=784512&position=0&calendar_click_item=" + day));
        List<String> screen = screen(archive);
        assertTrue(screen.contains(DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale.ENGLISH).format(day)));
        assertTrue(screen.contains("00:00"));
        // recorded 10:00-10:45: four full 10-minute slots and the part of the fifth
        String d = day.toString();
        // Cell ids are start_end pairs of date-hour-minute-second stamps, and the last slot ends
        // where the recording ends rather than on the 10-minute mark.
        assertEquals(Arrays.asList(d + "-10-00-00_" + d + "-10-10-00", d + "-10-10-00_" + d + "-10-20-00",
                d + "-10-20-00_" + d + "-10-30-00", d + "-10-30-00_" + d + "-10-40-00", d + "-10-40-00_" + d + "-10-45-00"),
                enabledIds(visible(archive, R.id.time_interval_time_cells)));
    }

    /**
     * Tapping a 10:00 slot requests the player and then the archive stream; pause must freeze the
     * position, play must advance it, and a seek must move it and be reported back on the seek
     * bar.
     */
    @Test
    public void tappingIntervalPlaysItAndControlsActOnThePlayer() {
        login("demo", "demo1234");
        Activity archive = next();
        LocalDate day = openDay(archive, 12);
        // 10 * 7 + 1 is cell 71: rows of seven cells, so row 10 starts at 70 and the cell after
        // its first is the 10:00 slot.
        tap(visible(archive, R.id.time_interval_time_cells), 10 * 7 + 1);   // 10:00
        String interval = day + "-10-00-00_" + day + "-10-10-00";
        // The player only starts once its surface exists, so no stream request is made until this
        // call.
        playerSurfaceCreated(archive, true);
        assertTrue(server.requests().contains("GET /mobile/api_native//player/?camera_channel_id=784512&interval=" + interval + "&constraint_check=connect"));
        // The stream URL carries a token that changes per request, so only its prefix is compared.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /stream/784512/archive/" + interval + ".ts?token=")));
        BewardMediaPlayer player = player(archive);
        // A width of 1280 shows the player has opened the stream and read its video header.
        assertEquals(1280, player.getVideoWidth());

        click(archive, R.id.archive_playback_controlbar_pause);
        assertEquals(View.VISIBLE, archive.findViewById(R.id.archive_playback_controlbar_play).getVisibility());
        long paused = player.getCurrentPosition();
        sleep(100);
        // After 100 ms paused, the position must not have moved at all.
        assertEquals(paused, player.getCurrentPosition());

        click(archive, R.id.archive_playback_controlbar_play);
        assertEquals(View.VISIBLE, archive.findViewById(R.id.archive_playback_controlbar_pause).getVisibility());
        sleep(100);
        assertTrue(player.getCurrentPosition() > paused);

        SeekBar seek = archive.findViewById(R.id.archive_playback_video_seekbar);
        long before = player.getCurrentPosition();
        seek.setProgress(25);
        // The seek is applied when the listener's stop-tracking callback runs, as at the end of a
        // drag, so it is invoked directly after setting the progress.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // A seek to 25 must move the position back below half of where it was just before.
        assertTrue(player.getCurrentPosition() < before / 2);
        settle();
        assertTrue(seek.getProgress() >= 25 && seek.getProgress() < 100);   // the position reported back, a quarter in
    }

    /**
     * The archive screen is rebuilt from its own saved state, as after the process ended, and a
     * day tap on the restored calendar must still open and show the current month.
     */
    @Test
    public void calendarRestoredAfterTheProcessEndedTakesADayTap() {
        login("demo", "demo1234");
        Activity archive = next();
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(archive, state);
        // setup(state) hands the saved bundle to onCreate, so the new screen restores rather than
        // starting fresh.
        Activity restored = Robolectric.buildActivity(ArchiveActivity.class, archive.getIntent()).setup(state).get();
        settle();
        openDay(restored, 0);
        assertTrue(screen(restored).contains(monthTitle(YearMonth.from(LocalDate.now(MOSCOW)))));
    }

    /**
     * State saved while a day's intervals are open must restore into a screen that still shows the
     * camera name.
     */
    @Test
    public void dayIntervalsRestoredAfterTheProcessEndedOpen() {
        login("demo", "demo1234");
        Activity archive = next();
        openDay(archive, 0);
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(archive, state);
        Activity restored = Robolectric.buildActivity(ArchiveActivity.class, archive.getIntent()).setup(state).get();
        settle();
        assertTrue(screen(restored).contains("Entrance"));
    }

    /**
     * A motion push for the user's camera yields one notification whose text names the camera.
     */
    @Test
    public void motionPushShowsNotification() {
        login("demo", "demo1234");
        Notification n = deliverPush(server.motionEvent("784512"));
        assertNotNull(n);
        assertEquals("Motion detected by camera Entrance", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("Nortetia", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    /**
     * The notification's intent opens the archive screen flagged as coming from a notification,
     * which asks the server for the clip at the push's time and plays it.
     */
    @Test
    public void tappingMotionNotificationPlaysTheClip() {
        login("demo", "demo1234");
        Map<String, String> push = server.motionEvent("784512");
        Notification n = deliverPush(push);
        // Launching the intent saved in the content PendingIntent is what tapping the notification
        // would start.
        Activity clip = launch(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(clip instanceof ArchiveActivity && clip.getIntent().getBooleanExtra(ArchiveActivity.FROM_NOTIFICATION, false));
        playerSurfaceCreated(clip, true);
        // The push time is sent as the app formats it: trimmed, the space turned into an
        // underscore and each colon percent-encoded as %3A.
        String time = push.get("dateTime").trim().replace(' ', '_').replace(":", "%3A");
        assertTrue(server.requests().contains("GET /mobile/api_native/player_motion_detection_fragment/?time_event=" + time + "&camera_channel_id=784512"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /stream/784512/archive/")));
        assertEquals(1280, player(clip).getVideoWidth());
    }

    /**
     * A connectivity broadcast reporting no network must make the monitor post exactly one event
     * and record the new state in preferences.
     */
    @Test
    public void connectivityChangePostsEvent() {
        login("demo", "demo1234");
        List<Object> events = new ArrayList<>();
        EventBus.subscribeHard(EventInternetConnectionChanged.class, events::add);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitUntil(() -> !events.isEmpty());                  // the monitor checks 5 s after the last change
        EventBus.unsubscribe((Object) events);
        // Exactly one event: the change broadcast must not be reported more than once.
        assertEquals(1, events.size());
        // 0 is what getInt returns when the key is absent, so -1 shows the monitor wrote the state
        // it saw.
        assertEquals(-1, app().getSharedPreferences("nortetia_preferences", Context.MODE_PRIVATE)
                .getInt("com.nortetia.presentation.controllers.network.ControllerNetwork.LastNetworkState", 0));
    }

    /**
     * Two pushes the app must drop show no notification and log nothing; only a direct call with
     * an unknown code reaches the crash log.
     */
    @Test
    public void pushesThatShowNothingAndUnknownEventCodeInCrashLog() {
        login("demo", "demo1234");
        Map<String, String> push = new HashMap<>(server.motionEvent("784512"));
        push.put("eventCode", "5");                          // PushHandler passes on only 1 and 2
        assertNull(deliverPush(push));
        push.put("eventCode", "1");
        push.put("channel", "784600");                       // not a camera of this user
        assertNull(deliverPush(push));
        // Neither dropped push may produce a crash-log entry, since both are filtered before
        // reaching the notification code.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
        // Called directly with code 5, the notification code is reached with a value the push
        // handler would have stopped, and it logs an error instead of notifying.
        ControllerNotifications.showMotionDetection(new CameraModel("784512"), "2026-01-01_10:00:00", 5);
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(l -> l.msg.equals("Error message: Неизвестный тип eventCode:5")));
        // None of the three attempts may leave a notification behind.
        assertTrue(shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /**
     * A clip request for a time with no recording shows the error and a Retry control, and each
     * Retry sends one more clip request.
     */
    @Test
    public void clipWithoutRecordingShowsErrorAndRetryAsksAgain() {
        login("demo", "demo1234");
        Map<String, String> push = new HashMap<>(server.motionEvent("784512"));
        push.put("dateTime", LocalDate.now(MOSCOW).minusDays(3) + " 12:00:00");   // nothing recorded then
        Activity clip = launch(shadowOf(deliverPush(push).contentIntent).getSavedIntent());
        // false: only the clip request is waited for, since no stream is ever opened.
        playerSurfaceCreated(clip, false);
        List<String> screen = screen(clip);
        // screen() puts clickable texts in parentheses, so (Retry) proves the retry control can be
        // tapped.
        assertTrue(screen.toString(), screen.contains("ArchiveFragmentIsNotExistsException") && screen.contains("(Retry)"));
        long asked = server.requests().stream().filter(r -> r.contains("player_motion_detection_fragment")).count();
        ShadowDialog.getLatestDialog().dismiss();
        clickText(clip, "Retry");
        // Exactly one more clip request: Retry must not send it twice.
        assertEquals(asked + 1, server.requests().stream().filter(r -> r.contains("player_motion_detection_fragment")).count());
    }

    // ---------------------------------------------------------------- helpers

    /** Delivers the push data as FCM does (the manifest's messaging service) and returns the notification shown, or null. */
    private static Notification deliverPush(Map<String, String> data) {
        // A null map means the server built no push for that channel, which fails here with a
        // readable message.
        assertNotNull("the server sent no push", data);
        // The service is found the way the platform would find it, by resolving the messaging
        // action within this app's package from the manifest.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        ResolveInfo service = app().getPackageManager().resolveService(intent, 0);
        for (Map.Entry<String, String> e : data.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        try {
            @SuppressWarnings("unchecked") Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.serviceInfo.name);
            // create then startCommand runs the service as the platform would start it for one
            // incoming message.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        settle();
        List<Notification> all = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        // Notifications from earlier in the same test are not cleared, so the newest is returned,
        // and null appears only if nothing was shown at all in this test.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * LLLL is the full standalone month name, followed by the four-digit year.
     */
    private static String monthTitle(YearMonth month) {
        return DateTimeFormatter.ofPattern("LLLL yyyy", Locale.ENGLISH).format(month);
    }

    /** Pages the calendar to the month of the day that many days back and taps it; returns the day. */
    private static LocalDate openDay(Activity archive, int daysBack) {
        // Pages back one month at most, only when the day falls outside the current month; the
        // cell whose item equals the day's ISO date is then tapped.
        LocalDate day = LocalDate.now(MOSCOW).minusDays(daysBack);
        if (day.getMonth() != LocalDate.now(MOSCOW).getMonth()) {
            ViewPager pager = archive.findViewById(R.id.calendar_pager);
            pager.setCurrentItem(pager.getCurrentItem() - 1, false);
            settle();
        }
        GridView days = visible(archive, R.id.calendar_day_cells);
        for (int i = 0; i < days.getAdapter().getCount(); i++)
            if (day.toString().equals(days.getAdapter().getItem(i))) tap(days, i);
        return day;
    }

    /**
     * setSelection scrolls the cell into view so it has a child view; the child index is the
     * position minus the first visible position.
     */
    private static void tap(GridView grid, int position) {
        grid.setSelection(position);
        settle();
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        settle();
    }

    /** The ids of the cells that can be tapped. */
    private static List<String> enabledIds(GridView grid) {
        // A cell that cannot be tapped has a null item, so only non-null items are collected, in
        // grid order.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (grid.getAdapter().getItem(i) != null) out.add((String) grid.getAdapter().getItem(i));
        return out;
    }

    /** The device's part: the player's surface comes up; then the screen settles once the player opened its stream (if it does). */
    private static void playerSurfaceCreated(Activity activity, boolean opens) {
        // Every SurfaceView on the screen gets surfaceCreated from each callback; the list is
        // copied because a callback may register or remove callbacks while it runs.
        List<View> all = new ArrayList<>();
        find(activity.getWindow().getDecorView(), View.NO_ID, all);
        for (View v : all)
            if (v instanceof SurfaceView) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
            }
        // When the player opens, the wait is for the stream request; otherwise for the player API
        // request, which is all that a missing recording leads to.
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith(opens ? "GET /stream/" : "GET /mobile/api_native/player_")));
        // The stand-in reports as length what it played before the screen reads it: let it play a while unread.
        for (int i = 0; opens && i < 1000 && player(activity).getVideoWidth() == 0; i++) sleep(10);
        if (opens) sleep(300);
        settle();
    }

    /**
     * An interruption is turned into an assertion error so the test fails instead of continuing
     * early.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The player the archive screen plays through. */
    private static BewardMediaPlayer player(Activity archive) {
        // Reads the private field by name from the presenter of the fragment in the base_fragment
        // container, so renaming that field or moving the player breaks every test that uses it.
        try {
            Object presenter = ((presentation.gui._root.fragment.BaseFragmentImpl<?>) ((FragmentActivity) archive)
                    .getSupportFragmentManager().findFragmentById(R.id.base_fragment)).getPresenter();
            Field f = presenter.getClass().getDeclaredField("bewardMediaPlayer");
            f.setAccessible(true);
            return (BewardMediaPlayer) f.get(presenter);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps the first view that is a TextView whose text equals the given string exactly and that
     * is shown; it fails if none matches.
     */
    private static void clickText(Activity activity, String text) {
        List<View> all = new ArrayList<>();
        find(activity.getWindow().getDecorView(), View.NO_ID, all);
        for (View v : all)
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
                v.performClick();
                settle();
                return;
            }
        throw new AssertionError("no " + text);
    }

    /** The view with this id that is on screen (the pager keeps neighbour pages off screen); NO_ID collects all views. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T visible(Activity activity, int id) {
        // Returns the first match that has a visible rectangle on screen, in depth-first order.
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), id, found);
        for (View v : found) if (v.getGlobalVisibleRect(new android.graphics.Rect())) return (T) v;
        throw new AssertionError("no visible view " + id);
    }

    /**
     * Depth-first, parents before children, so results follow layout order.
     */
    private static void find(View view, int id, List<View> out) {
        if (id == View.NO_ID || view.getId() == id) out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), id, out);
    }
}
