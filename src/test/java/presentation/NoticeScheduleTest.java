/*
 * Robolectric tests drive the notification and recording-schedule screens through taps, menu
 * clicks and dialog answers. Each test then checks two things: what the widgets show, and which
 * requests reached the test server, counted by the count helper over server.requests(). Most
 * scenarios start with open, which logs in, picks a side-menu entry and returns the activity it
 * starts. Switch states are read back with on, and schedule cells are read from the grid adapter's
 * model with cell. Grid edits go through tap and longTapAll, and reopening a screen with launch
 * shows what was stored. Two tests call ScheduleEntity and SettingsMapper directly, with no screen
 * at all.
 */
package presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.nortetia.domain.entities.settings.ScheduleEntity.RecordType.CALLING;
import static com.nortetia.domain.entities.settings.ScheduleEntity.RecordType.CONSTANT;
import static com.nortetia.domain.entities.settings.ScheduleEntity.RecordType.MOTIONDETECTION;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.nortetia.R;
import com.nortetia.data.exception.ForbiddenException;
import com.nortetia.data.exception.UndefinedErrorCodeException;
import com.nortetia.data.mapper.SettingsMapper;
import com.nortetia.data.repository.CameraRepositoryImpl;
import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.settings.ScheduleEntity;
import com.nortetia.domain.exception.BalanceLessThenZeroFailException;
import com.nortetia.domain.exception.IncorrectDataException;
import com.nortetia.domain.exception.InvalidDeviceIDException;
import com.nortetia.domain.exception.settings.NotEmptyScheduleNoticeException;
import com.nortetia.domain.exception.settings.NotSaveEnabledNotificationSettingException;
import com.nortetia.domain.exception.settings.NotSaveSettingsAllCamerasException;
import com.nortetia.domain.exception.settings.PublicCameraException;
import com.nortetia.domain.exception.settings.SaveOnlyNotifSettingForPublicCameraException;
import com.nortetia.domain.exception.settings.ScheduleExcessLimitIntervalsException;
import com.nortetia.domain.repository.CameraRepository;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import presentation.gui.custom_views.ItemWithSwitch;
import presentation.gui.notifications.NotificationsActivity;
import presentation.gui.schedule.SettingsScheduleActivity;
import presentation.gui.schedule.SettingsScheduleAdapter;
import presentation.model.ScheduleModel;
import presentation.model.ScheduleModel.Notice;
import presentation.model.ScheduleModel.RecordType;

/** Issue 7: user and camera notification settings, schedule editing (spec 1.17-1.19, E7, E8, E13-E17). */
@RunWith(RobolectricTestRunner.class)
public class NoticeScheduleTest extends AppHarness {
    /**
     * Joined with a method such as "GET " to build the prefixes passed to count. Where a test
     * appends "/cameras/" or "/profile/", the prefix holds two slashes in a row, and startsWith
     * only matches requests logged in exactly that form.
     */
    private static final String API = "/mobile/api_native/";
    /**
     * Confirmation text expected before a change to an SMS switch is saved. It is checked with
     * screen(...).contains, so it must equal one whole on-screen text.
     */
    private static final String SMS_COST = "Each SMS notification costs 3.5 ₽. Save the settings?";
    /**
     * Message expected when a save is refused for a negative balance, also matched as one whole
     * on-screen text.
     */
    private static final String BALANCE = "Your balance is below zero. Top up your balance to change these settings.";

    /**
     * Turning SMS on needs the cost dialog to be confirmed before anything is sent. After OK,
     * exactly one profile POST with action=notification is expected, and a freshly launched
     * NotificationsActivity must show SMS on, so the saved state is what the screen reloads.
     */
    @Test
    public void userNoticesLoadAndSaveThroughProfileUseCase() {
        Activity n = open("demo", "demo1234", R.id.nav_notifications);
        assertTrue(on(n, R.id.user_notifications_balance_switch_email));
        assertFalse(on(n, R.id.user_notifications_balance_switch_sms));

        click(n, R.id.user_notifications_balance_switch_sms);
        apply(n);
        assertTrue(screen(n).contains(SMS_COST));
        answer(R.id.dialog_ok);
        // waitUntil covers the asynchronous save; the toast is the sign the answer was handled
        // before requests are counted.
        waitUntil(() -> "Notification settings saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count("POST " + API + "/profile/", "action=notification"));

        Activity again = launch(new Intent(app(), NotificationsActivity.class));
        assertTrue(on(again, R.id.user_notifications_balance_switch_email));
        assertTrue(on(again, R.id.user_notifications_balance_switch_sms));
    }

    /**
     * Tab 1 lists the cameras. Tapping one fetches that channel's settings, an edit is saved for
     * that channel alone, and the apply-to-all button sends one more save that later shows on a
     * camera never edited by itself.
     */
    @Test
    public void cameraNoticesLoadAndSaveForOneAndAllCameras() {
        Activity n = open("demo", "demo1234", R.id.nav_notifications);
        tab(n, R.id.notifications_tab_layout, 1);
        for (String camera : List.of("Entrance", "Parking", "Door station", "Warehouse", "City square"))
            assertNotNull(camera, find(n.getWindow().getDecorView(), camera));

        clickText(n, "Parking");
        // Exactly one GET for the channel, so opening the camera must not load its settings twice.
        // This GET prefix has no slash before cameras/, unlike the POST prefixes.
        assertEquals(1, count("GET " + API + "cameras/", "camera_channel_id=784513", "action=notification"));
        assertFalse(on(n, R.id.camera_connect_disconnect_switch_email));
        assertTrue(on(n, R.id.camera_motion_by_video_analysis_switch_email));

        click(n, R.id.camera_connect_disconnect_switch_email);
        apply(n);
        waitUntil(() -> count("POST " + API + "/cameras/", "camera_channel_id=784513", "action=notification") == 1);
        waitUntil(() -> "Notification settings saved".equals(ShadowToast.getTextOfLatestToast()));

        click(n, R.id.apply_to_all_cameras_btn);
        // The all-cameras save is matched by a prefix ending in ?action=notification, so the
        // per-camera POST counted above does not count here.
        waitUntil(() -> count("POST " + API + "/cameras/?action=notification") == 1);
        settle();

        n.onBackPressed();                                 // back to the list, then another camera
        settle();
        clickText(n, "City square");
        // City square was never edited on its own, so these switches being on shows the
        // all-cameras save reached it.
        assertTrue(on(n, R.id.camera_connect_disconnect_switch_email));
        assertTrue(on(n, R.id.camera_motion_by_video_analysis_switch_email));
    }

    /** A save refused for a balance below zero rolls the switches back, on both tabs. */
    @Test
    public void negativeBalanceRollsSwitchesBackWithMessage() {
        // The debtor account's saves are refused for a negative balance. Two user switches changed
        // in one save must both return to off once the message shows.
        Activity n = open("debtor", "debtor123", R.id.nav_notifications);
        click(n, R.id.user_notifications_balance_switch_sms);
        click(n, R.id.user_notifications_balance_switch_push);
        apply(n);
        answer(R.id.dialog_ok);
        assertTrue(screen(n).contains(BALANCE));
        assertFalse(on(n, R.id.user_notifications_balance_switch_sms));
        assertFalse(on(n, R.id.user_notifications_balance_switch_push));

        // On the camera tab an SMS change still asks for the cost confirmation first, and the
        // refusal only comes after OK.
        tab(n, R.id.notifications_tab_layout, 1);
        clickText(n, "Garage");
        click(n, R.id.camera_connect_disconnect_switch_sms);
        apply(n);
        assertTrue(screen(n).contains(SMS_COST));
        answer(R.id.dialog_ok);
        assertTrue(screen(n).contains(BALANCE));
        assertFalse(on(n, R.id.camera_connect_disconnect_switch_sms));
        // Exactly two notification POSTs in total, one per tab, so a refusal causes no repeated
        // request. The prefix is API alone, so profile and camera saves both count.
        assertEquals(2, count("POST " + API, "action=notification"));
    }

    /** The camera screen was the last one shown, but the profile has no cameras now: the user screen opens. */
    @Test
    public void lastCameraScreenWithNoCamerasLeftOpensUserScreen() {
        Activity n = open("demo", "demo1234", R.id.nav_notifications);
        tab(n, R.id.notifications_tab_layout, 1);
        clickText(n, "Parking");
        // Reads the cached camera list through its callback so it can be put back afterwards. Only
        // onComplete collects cameras; the other callbacks are left empty.
        CameraRepositoryImpl cache = CameraRepositoryImpl.getInstance(app());
        List<CameraEntity> had = new ArrayList<>();
        cache.GetCameraList(0, new CameraRepository.GetCameraListCallback() {
            public void onComplete(List<CameraEntity> cameras) { had.addAll(cameras); }
            public void onOutdated(List<CameraEntity> cameras) { }
            public void onError(Exception e) { }
        });
        cache.PutCameraList(new ArrayList<>());            // the profile's list as the app now holds it
        // The list is restored in finally, so the emptied cache does not outlive this test even
        // when the assertion fails.
        try {
            Activity again = launch(new Intent(app(), NotificationsActivity.class));
            // The e-mail switch belongs to the user tab, so reading it shows the user screen
            // opened rather than the camera one.
            assertTrue(on(again, R.id.user_notifications_balance_switch_email));
        } finally {
            cache.PutCameraList(had);
        }
    }

    /** Stopped within two seconds of a start, the screen starts no snapshot streams while it stays stopped. */
    @Test
    public void screenStoppedSoonAfterStartLoadsNoSnapshots() {
        login("demo", "demo1234");
        // next() takes the screen the login started before NotificationsActivity is built by hand
        // through an ActivityController, which can then step it through stop, restart and stop
        // again.
        next();
        ActivityController<NotificationsActivity> n = Robolectric.buildActivity(NotificationsActivity.class).setup();
        settle();
        n.pause().stop();
        n.restart().start().resume();
        n.pause().stop();
        // Snapshot requests made so far; the empty prefix matches every request, so only
        // get_snapshot filters them.
        int asked = count("", "get_snapshot");
        // Polls on real time until 3000 ms have passed, longer than the two-second window, so any
        // stream the brief start had scheduled would have been requested by then.
        long later = System.currentTimeMillis() + 3000;
        waitUntil(() -> System.currentTimeMillis() > later);
        assertEquals(asked, count("", "get_snapshot"));
    }

    @Test
    public void scheduleEditSaveThroughScheduleUseCaseAndReopen() {
        // The schedule opens on channel 784512, whose Monday 00:00 cell holds constant recording
        // with notices on.
        Activity s = open("demo", "demo1234", R.id.nav_schedule);
        // Greater than zero rather than exactly one, so repeated loads of the same schedule are
        // accepted.
        assertTrue(count("GET " + API + "/cameras/", "camera_channel_id=784512", "action=schedule") > 0);
        assertEquals(RecordType.CONSTANT, cell(s, 0, 0).getRecordType());
        assertEquals(Notice.ON, cell(s, 0, 0).getNotice());

        tap(s, 0, 0, false);                               // constant -> motion -> none (no calling on a camera)
        assertEquals(RecordType.MOTIONDETECTION, cell(s, 0, 0).getRecordType());
        tap(s, 0, 0, false);
        assertNull(cell(s, 0, 0).getRecordType());
        tap(s, 1, 0, true);                                // long tap takes the notice away
        assertNull(cell(s, 1, 0).getNotice());

        // Saving POSTs the schedule once for the same channel; the toast marks the end of the
        // save.
        menu(s, R.id.action_save_schedule);
        waitUntil(() -> "Schedule saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count("POST " + API + "/cameras/", "camera_channel_id=784512", "action=schedule"));

        s.onBackPressed();                                 // nothing unsaved: leaves without asking
        settle();
        assertTrue(s.isFinishing());

        Activity again = launch(new Intent(app(), SettingsScheduleActivity.class));   // what the server now holds
        assertNull(cell(again, 0, 0).getRecordType());
        assertNull(cell(again, 1, 0).getNotice());
        // Wednesday 00:00 was never touched, so it still reads constant with notices on; this
        // shows the reopened grid holds real data, not an empty schedule.
        assertEquals(RecordType.CONSTANT, cell(again, 2, 0).getRecordType());
        assertEquals(Notice.ON, cell(again, 2, 0).getNotice());
    }

    @Test
    public void scheduleClearRefreshLegendLinkAndLeavingWithEdits() {
        Activity s = open("demo", "demo1234", R.id.nav_schedule);
        menu(s, R.id.action_clear_schedule);               // records go; the last notices may not
        // Cell (3,5) is Thursday 05:00: its record is cleared but its notice stays ON, and the
        // refusal names NotEmptyScheduleNoticeException on screen.
        assertNull(cell(s, 3, 5).getRecordType());
        assertEquals(Notice.ON, cell(s, 3, 5).getNotice());
        assertTrue(screen(s).contains("NotEmptyScheduleNoticeException"));
        // Refresh reloads from the server and the constant record returns, so the refused clear
        // changed nothing that was saved.
        menu(s, R.id.action_refresh_schedule);
        assertEquals(RecordType.CONSTANT, cell(s, 3, 5).getRecordType());

        // Tab 1 holds the legend. Its notices-disabled text carries a clickable span that opens
        // NotificationsActivity on the schedule's camera, channel 784512, shown as Entrance.
        tab(s, R.id.schedule_tab_layout, 1);
        TextView link = s.findViewById(R.id.schedule_legend_notif_disabled_text_view);
        Spanned text = (Spanned) link.getText();
        // Clicks the span directly; index 0 relies on the link being the text's first
        // ClickableSpan.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        settle();
        Activity n = next();
        assertTrue(n instanceof NotificationsActivity);
        assertEquals(1, count("GET " + API + "cameras/", "camera_channel_id=784512", "action=notification"));
        assertTrue(screen(n).contains("Entrance"));
        assertTrue(on(n, R.id.camera_connect_disconnect_switch_email));

        // Back on the grid tab, one unsaved edit makes back ask to save. Cancel leaves without
        // saving, and no request with any action= was POSTed during the whole test.
        tab(s, R.id.schedule_tab_layout, 0);
        tap(s, 0, 0, false);
        s.onBackPressed();
        settle();
        assertTrue(screen(s).contains("Save the changes to the recording schedule?"));
        answer(R.id.dialog_cancel);
        assertTrue(s.isFinishing());
        assertEquals(0, count("POST " + API, "action="));
    }

    /** A refused clear keeps the notices where they were, so a save afterwards stores no new ones. */
    @Test
    public void refusedClearKeepsNoticesOnlyWhereTheyWere() {
        Activity s = open("demo", "demo1234", R.id.nav_schedule);
        // From here on, every step in this test acts on the door station (channel 784514), not on
        // the default camera.
        chooseCamera(s, "Door station", "784514");         // the door station: notices on some hours only

        // Clear is refused while notices are on. The save that follows must then write back only
        // the notices the door station already had.
        menu(s, R.id.action_clear_schedule);
        assertTrue(screen(s).contains("NotEmptyScheduleNoticeException"));
        menu(s, R.id.action_save_schedule);
        waitUntil(() -> "Schedule saved".equals(ShadowToast.getTextOfLatestToast()));
        Activity again = launch(new Intent(app(), SettingsScheduleActivity.class));
        // Monday 00:00 had no notice and still has none after saving, while Monday 07:00 keeps its
        // own.
        assertNull(cell(again, 0, 0).getNotice());
        assertEquals(Notice.ON, cell(again, 0, 7).getNotice());
    }

    /** Refusals: a public camera takes no record edits, and the last notices stay while notices are on. */
    @Test
    public void scheduleRefusalsOnChosenPublicCameraAndLastNotice() {
        Activity s = open("demo", "demo1234", R.id.nav_schedule);
        // The long tap on the week-day header asks to drop notices everywhere; that is refused, so
        // Sunday 23:00, cell (6,23), keeps its ON notice.
        longTapAll(s);
        assertTrue(screen(s).contains("NotEmptyScheduleNoticeException"));
        assertEquals(Notice.ON, cell(s, 6, 23).getNotice());

        chooseCamera(s, "City square", "784516");          // choose the public camera
        assertTrue(screen(s).contains("City square"));
        assertEquals(RecordType.CONSTANT, cell(s, 0, 0).getRecordType());

        // A plain tap on the public camera is refused with PublicCameraException, and the cell
        // keeps constant.
        tap(s, 0, 0, false);
        assertTrue(screen(s).contains("PublicCameraException"));
        assertEquals(RecordType.CONSTANT, cell(s, 0, 0).getRecordType());
        tap(s, 0, 0, true);                                // notices may still be set on a public camera
        // The long tap is accepted on the public camera and leaves an OFF notice in the cell.
        assertEquals(Notice.OFF, cell(s, 0, 0).getNotice());
    }

    /** ScheduleEntity: the tap cycle per device type, and what it refuses. */
    @Test
    public void scheduleEntityCycleAndRefusals() throws Exception {
        ScheduleEntity door = new ScheduleEntity(ScheduleEntity.Type.DOORSTATION, ScheduleEntity.Notice.ON);
        List<ScheduleEntity.RecordType> cycle = new ArrayList<>();
        // Four reads of Wednesday 07:00. Each getRecord result is the value a tap moves to: it is
        // written back, or the record is removed on null. The list therefore traces one full cycle
        // for a door station.
        for (int i = 0; i < 4; i++) {
            ScheduleEntity.RecordType next = door.getRecord(2, 7);
            cycle.add(next);
            if (next == null) door.removeRecord(2, 7); else door.setRecord(2, 7, next);
        }
        assertEquals(Arrays.asList(CONSTANT, MOTIONDETECTION, CALLING, null), cycle);

        ScheduleEntity camera = new ScheduleEntity(ScheduleEntity.Type.CAMERA, ScheduleEntity.Notice.OFF);
        // getRecordForDay is read the same way: after motion detection a camera day moves straight
        // to null.
        camera.setRecordForDay(0, MOTIONDETECTION);
        assertNull(camera.getRecordForDay(0));                 // a camera skips calling
        assertThrows(IllegalArgumentException.class, () -> camera.setRecord(0, 0, CALLING));
        camera.setRecord(0, 5, CONSTANT);
        assertEquals(MOTIONDETECTION, camera.getRecordForDay(0)); // mixed day: its first cell, unchanged

        // With a public CameraEntity attached, the all-cells and per-hour record changes throw
        // PublicCameraException, and the (0,5) record stays constant.
        CameraEntity pub = new CameraEntity("784516");
        pub.setPublicAccess(true);
        camera.setCameraEntity(pub);
        assertThrows(PublicCameraException.class, () -> camera.setRecordAllCell(CONSTANT));
        assertThrows(PublicCameraException.class, () -> camera.removeRecordForHour(5));
        assertEquals(CONSTANT, camera.getCell(0, 5).recordType);
        camera.setNotice(0, 5);                                // notices stay editable, marked with the camera's state
        assertEquals(ScheduleEntity.Notice.OFF, camera.getCell(0, 5).notice);
        camera.removeNotice(0, 5);                             // notices off: the last one may go

        // Puts notices on hour 9 of the door station, so a single removal at (0,9) still leaves
        // other notices in place.
        door.setNoticeForHour(9);
        door.removeNotice(0, 9);                               // notices on: others remain, so allowed
        assertNull(door.getCell(0, 9).notice);
        assertThrows(NotEmptyScheduleNoticeException.class, door::removeNoticeAllCell); // the last ones: refused
    }

    /** How the answers of the notice and schedule saves (E8, E14, E15, E17) become exceptions. */
    @Test
    public void noticeSaveErrorMapping() throws Exception {
        // LinkedHashMap keeps insertion order, so a failure names the first code that maps
        // wrongly. Each key is passed to saveError as a quoted JSON string, and the key is the
        // assertion message.
        Map<String, Class<?>> codes = new LinkedHashMap<>();
        codes.put("BalanceLessThenZeroFail", BalanceLessThenZeroFailException.class);
        codes.put("balanceLessThenZeroFail", UndefinedErrorCodeException.class); // the camera spelling is not this mapper's
        codes.put("NotSaveEnabledNotificationSetting", NotSaveEnabledNotificationSettingException.class);
        codes.put("NotSaveEmptyNotificationSchedule", NotEmptyScheduleNoticeException.class);
        codes.put("Public_camera_exception", PublicCameraException.class);
        codes.put("SaveOnlyNotificationSettingForPublicCamera", SaveOnlyNotifSettingForPublicCameraException.class);
        codes.put("InvalidDeviceID", InvalidDeviceIDException.class);
        codes.put("IncorrectData", IncorrectDataException.class);
        codes.put("Forbidden", ForbiddenException.class);
        for (Map.Entry<String, Class<?>> c : codes.entrySet())
            assertEquals(c.getKey(), c.getValue(), saveError("\"" + c.getKey() + "\"").getClass());

        // Parking lists a known code plus "Other"; City square lists only "Other". getCameras()
        // ends up with Parking's entry alone, whose first exception is the balance one.
        NotSaveSettingsAllCamerasException all = (NotSaveSettingsAllCamerasException) saveError("\"NotSaveSettingsAllCameras\","
                + "\"errordata\":{\"784513\":{\"name\":\"Parking\",\"exc\":[\"BalanceLessThenZeroFail\",\"Other\"]},"
                + "\"784516\":{\"name\":\"City square\",\"exc\":[\"Other\"]}}");
        assertEquals(1, all.getCameras().size());
        assertTrue(all.getCameras().get(0).get("Parking").get(0) instanceof BalanceLessThenZeroFailException);
        // The day indexes in errordata come through getDays() as 0 and 6, unchanged.
        ScheduleExcessLimitIntervalsException days = (ScheduleExcessLimitIntervalsException)
                saveError("\"ScheduleExcessLimitIntervals\",\"errordata\":{\"days\":[0,6]}");
        assertEquals(Arrays.asList(0, 6), days.getDays());
        // A status-1 body must pass without throwing; the test passes if no exception escapes.
        SettingsMapper.mapperCheckJsonResponseString("{\"status\":1}");
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in, picks a side-menu entry on the screen that opens and returns the screen that entry opens. */
    private static Activity open(String user, String password, int item) {
        login(user, password);
        // from is the screen the login leads to. Its side menu starts the target screen, which the
        // second next() returns.
        Activity from = next();
        ((NavigationView) from.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        settle();
        return next();
    }

    /** What the save path makes of a status-0 answer with this error code (and the rest of the body). */
    private static Exception saveError(String codeAndRest) {
        try {
            // Builds {"status":0,"errorcode":...}; codeAndRest may add fields after the code, such
            // as errordata.
            SettingsMapper.mapperCheckJsonResponseString("{\"status\":0,\"errorcode\":" + codeAndRest + "}");
        } catch (Exception e) {
            return e;
        }
        // Reached only when the mapper threw nothing, which counts as a test failure.
        throw new AssertionError("accepted: " + codeAndRest);
    }

    private static boolean on(Activity a, int id) {
        // Reads the switch of a custom ItemWithSwitch row; a view of any other type would throw
        // ClassCastException.
        return ((ItemWithSwitch) a.findViewById(id)).getSwitchChecked();
    }

    private static void apply(Activity a) {
        menu(a, R.id.action_apply_notif_settings);
    }

    private static void menu(Activity a, int item) {
        shadowOf(a).clickMenuItem(item);
        settle();
    }

    private static void answer(int button) {
        // Acts on the dialog shown last, so a test must answer a dialog before another one opens.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        settle();
    }

    private static void tab(Activity a, int tabs, int index) {
        ((TabLayout) a.findViewById(tabs)).getTabAt(index).select();
        settle();
    }

    /** Requests that start with the prefix and hold every part, e.g. a query parameter. */
    /** Picks a camera from the schedule's camera list, as the user does, and waits for its schedule. */
    private static void chooseCamera(Activity s, String name, String channel) {
        menu(s, R.id.action_camer_list);
        // Peeks, without removing, the intent that starts the camera list. It later serves as the
        // request passed to receiveResult, while next() takes the list screen itself.
        Intent pick = shadowOf(app()).peekNextStartedActivity();
        Activity list = next();
        clickText(list, name);
        // Hands the list's result intent back to the schedule screen as if the picker returned.
        // The code then waits for the schedule GET of the chosen channel.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        settle();
        waitUntil(() -> count("GET " + API + "/cameras/", "camera_channel_id=" + channel, "action=schedule") > 0);
        settle();
    }

    /**
     * Counts requests that start with prefix and contain every part. With no parts only the prefix
     * matters, and an empty prefix matches everything, as in count("", "get_snapshot").
     */
    private static int count(String prefix, String... parts) {
        int n = 0;
        for (String r : server.requests()) {
            boolean all = r.startsWith(prefix);
            for (String p : parts) all &= r.contains(p);
            if (all) n++;
        }
        return n;
    }

    private static void clickText(Activity a, String text) {
        // Finds the first matching text, then climbs parents until one has a click listener, such
        // as a list row, and clicks that. If the text is missing, it fails with the screen's
        // texts.
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) fail("no " + text + " on screen: " + screen(a));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    private static View find(View v, String text) {
        // Depth-first through the view tree; returns the first TextView whose text equals text
        // exactly, or null.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** The cell as the schedule grid draws it (day 0 = Monday). */
    private static ScheduleModel.Cell cell(Activity a, int day, int hour) {
        GridView grid = a.findViewById(R.id.settings_schedule_table);
        // Reads the adapter's model rather than a drawn view, so any cell can be read, on screen
        // or not.
        return ((SettingsScheduleAdapter) grid.getAdapter()).getScheduleModel().getTimetable().get(day).get(hour);
    }

    /** A tap (or long tap) on a grid cell; row = hour, column 0 holds the hour labels. */
    private static void tap(Activity a, int day, int hour, boolean longTap) {
        GridView grid = a.findViewById(R.id.settings_schedule_table);
        // Eight grid columns per hour row, with column 0 for the label, so day d at hour h is at
        // h*8+d+1; Wednesday 07:00 gives 7*8+2+1=59.
        int pos = hour * 8 + day + 1;
        // getChildAt counts from the first visible position, so the cell must be on screen or cell
        // is null.
        View cell = grid.getChildAt(pos - grid.getFirstVisiblePosition());
        // A long tap calls the listener directly, passing pos as both position and id; a plain tap
        // goes through performItemClick.
        if (longTap) grid.getOnItemLongClickListener().onItemLongClick(grid, cell, pos, pos);
        else grid.performItemClick(cell, pos, pos);
        settle();
    }

    private static void longTapAll(Activity a) {
        GridView days = a.findViewById(R.id.settings_schedule_week_days);
        // Long-taps item 0 of the separate week-days grid through its listener. The tests read
        // this as an action on the whole grid.
        days.getOnItemLongClickListener().onItemLongClick(days, days.getChildAt(0), 0, 0);
        settle();
    }
}
