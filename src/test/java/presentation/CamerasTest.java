/*
 * Drives the camera features end to end under Robolectric: each test logs in through the harness,
 * starts the screens the app asks for by taking their intents from the shadow application, and
 * checks the views and the request log of the harness's server. Every screen starts through
 * startedController, which records its controller in screens, so closeOwnScreens can take all of
 * them down after each test. Video counts as shown only after surfaceCreated hands the fake
 * surface to the SurfaceView's callbacks, so tests call showVideo before they look for stream
 * requests. Voice tests feed the microphone through Recording, a ShadowAudioRecord source, and
 * compare its bytes with the WAV the server received.
 */
package presentation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.nortetia.R;
import com.nortetia.data.storage.FileManager;
import com.nortetia.devsupport.tools.audio.RawPcmRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.fragment.app.FragmentActivity;

import presentation.gui._root.fragment.BaseFragmentImpl;
import presentation.gui.authorization.StartActivity;
import presentation.gui.cameras.CameraListActivity;
import presentation.gui.online.PlaybackPresenterImpl;

/** Issue 5: camera list, live video, snapshots and voice to the camera, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest extends AppHarness {
    // The colours the replacement server paints the snapshots of these cameras in (data.json).
    private static final int ENTRANCE = 0xff2e6fb7, PARKING = 0xff3d8b3d;

    @Test
    public void cameraListShowsEveryCameraAndTheChosenOneBecomesTheDefault() {
        login("observer", "observe123");
        Activity playback = screenStarted();
        showVideo(playback);
        // With no camera chosen yet, the screen opens on Entrance.
        assertEquals("Entrance", subtitle(playback));
        Activity list = openCameraList(playback);
        // Two decoded thumbnails mean both cards show real pictures, not the logo; only then are
        // both names checked on screen.
        waitUntil(() -> thumbnails(list).size() == 2);
        assertTrue(screen(list).containsAll(Arrays.asList("Entrance", "Parking")));

        // choose passes the list's result back to the playback screen; the later request for the
        // 784513 stream shows that the switch reached the player and not just the subtitle.
        choose(playback, list, "Parking");
        showVideo(playback);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /stream/784513/live.ts")));

        launch(new Intent(app(), StartActivity.class));         // the app again: it opens on the remembered camera
        Activity again = screenStarted();
        // The subtitle can be set after the screen starts, so the test waits for it instead of
        // asserting at once.
        waitUntil(() -> "Parking".equals(subtitle(again)));
        showVideo(again);
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
    public void tabletLeftPanelListsTheCamerasAndSwitchesTheScreen() {
        login("observer", "observe123");
        Activity playback = screenStarted();
        showVideo(playback);
        waitUntil(() -> thumbnails(playback).size() == 2);
        clickText(playback, "Parking");
        waitUntil(() -> "Parking".equals(subtitle(playback)));
        showVideo(playback);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /stream/784513/live.ts")));
    }

    /**
     * NATIVE graphics mode decodes the server's JPEG into a real bitmap, so the preview's drawable
     * holds actual pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void liveVideoShowsSnapshotsUntilTheServersStreamPlays() {
        login("observer", "observe123");
        Activity playback = screenStarted();
        ImageView preview = playback.findViewById(R.id.online_playback_snapshot_image_view);
        // The snapshot image fills before any surface exists, so the preview rests on snapshot
        // polling alone.
        waitUntil(() -> preview.getDrawable() != null);
        assertEquals(View.VISIBLE, playback.findViewById(R.id.online_playback_snapshot).getVisibility());

        showVideo(playback);
        List<String> requests = server.requests();
        // indexOf gives the first match, so the assertion requires the first connect-check lookup
        // to come before the first request for the 784512 stream; a missing stream returns -1 and
        // fails the comparison, because lookup is at least 0.
        int lookup = indexOf(requests, "GET /mobile/api_native//cameras/?constraint_check=connect");
        assertTrue(lookup >= 0 && indexOf(requests, "GET /stream/784512/live.ts?token=") > lookup);
        assertEquals(View.INVISIBLE, playback.findViewById(R.id.online_playback_snapshot).getVisibility());
        assertEquals(View.VISIBLE, playback.findViewById(R.id.online_playback_controlbar).getVisibility());
        // polled is the count taken once the first frame is shown; an equal count after settle
        // proves that no further get_snapshot request went out.
        long polled = snapshotRequests("784512");
        settle();
        assertEquals(polled, snapshotRequests("784512"));          // polling ended with the first frame
    }

    @Test
    public void liveScreenLeftAndOpenedAgainPollsSnapshotsOnce() throws InterruptedException {
        login("observer", "observe123");
        // The controller is kept so that the test can cycle the screen's lifecycle itself.
        ActivityController<? extends Activity> controller = startedController();
        ImageView preview = controller.get().findViewById(R.id.online_playback_snapshot_image_view);
        waitUntil(() -> preview.getDrawable() != null);            // no video yet: the snapshots poll on
        // Three stop and start cycles a second apart; a poller left running by each start would
        // show up as extra requests per round below.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(1000);
            controller.pause().stop().start().resume();            // each start polls anew; the stopped stream stays stopped
        }
        long[] polled = new long[3];
        // The difference between the last two samples is the number of snapshot requests in one
        // round, so a difference of exactly 1 means a single poller survived the restarts.
        for (int round = 0; round < 3; round++) {                  // a round: each stream asks once, then waits for the looper
            Thread.sleep(2000);
            polled[round] = snapshotRequests("784512");
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, polled[2] - polled[1]);
        // The screen can still show video after all the restarts.
        showVideo(controller.get());
    }

    @Test
    public void snapshotsAreTheJpegTheServerDrawsForEachCamera() {
        login("observer", "observe123");
        Activity playback = screenStarted();
        ImageView preview = playback.findViewById(R.id.online_playback_snapshot_image_view);
        // the first picture can be gone before it is decoded: a parallel stream of the camera stores the next one
        waitUntil(() -> preview.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) preview.getDrawable()).getBitmap() != null);
        // Comparing cross products avoids integer division: a 320x180 fit gives 640*180 = 360*320
        // = 115200, while any other aspect ratio breaks the equality.
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(640 * shown.getHeight(), 360 * shown.getWidth());     // the server's 640x360 picture, fitted
        showVideo(playback);
        // The pattern matches the channel's timed snapshot files, whose second number may be
        // negative; stored also requires exactly one such file.
        waitUntil(() -> stored("784512_\\d+_-?\\d+\\.jpg", ENTRANCE));

        Activity list = openCameraList(playback);
        waitUntil(() -> thumbnails(list).size() == 2);
        // The list stores a thumbnail file for each channel, and Parking's own timed snapshot
        // appears as well; each file is checked against its camera's colour.
        waitUntil(() -> stored("784512_thumbnail\\.jpg", ENTRANCE) && stored("784513_thumbnail\\.jpg", PARKING)
                && stored("784513_\\d+_-?\\d+\\.jpg", PARKING));
    }

    @Test
    public void voiceRecordedOnTheDeviceReachesTheCameraAsWav() {
        Recording mic = new Recording();
        // recordVoice starts recording, stops it after four microphone reads and returns once the
        // reader thread has ended; the dialog's OK then sends the recording.
        recordVoice(mic, 4);
        clickDialog(R.id.dialog_ok);
        waitUntil(() -> server.lastAudio("784512") != null);

        // The standard 44-byte RIFF/WAVE header is little-endian: offset 22 holds the channel
        // count, 24 the sample rate and 34 the bits per sample.
        ByteBuffer wav = ByteBuffer.wrap(server.lastAudio("784512")).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        assertEquals(1, wav.getShort(22));                        // mono
        assertEquals(8000, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        byte[] played = mic.bytes();                               // the recorder drops its first read
        // The data after the header must equal every microphone byte except the first read: if
        // that read returned 640 bytes, the comparison starts at played[640].
        assertArrayEquals(Arrays.copyOfRange(played, mic.first, played.length), Arrays.copyOfRange(wav.array(), 44, wav.capacity()));
    }

    @Test
    public void failingStreamOfACameraGoneOfflineShowsTheErrorAndReload() {
        login("observer", "observe123");
        ActivityController<? extends Activity> controller = startedController();
        Activity playback = controller.get();
        showVideo(playback);
        // The screen is stopped before the camera goes offline, so the failure only shows when the
        // player reopens the stream on start.
        controller.pause().stop();
        server.setCameraConnected("784512", false);
        // before marks where the log stood, so the checks below see only the requests made by the
        // restart.
        int before = server.requests().size();
        controller.start().resume();                               // the player opens the stream again: 503, error 101
        waitUntil(() -> screen(playback).contains("DeviceNotConnectedToServerException"));
        assertTrue(screen(playback).contains("(" + playback.getString(R.string.reload) + ")"));
        List<String> after = server.requests().subList(before, server.requests().size());
        int reopened = indexOf(after, "GET /stream/784512/live.ts");
        // A connect-check lookup must come after the reopened stream request; index > 0 in the
        // sublist puts it strictly later.
        assertTrue(reopened >= 0 && indexOf(after.subList(reopened, after.size()), "GET /mobile/api_native//cameras/?constraint_check=connect") > 0);
    }

    @Test
    public void errorsOfLiveVideoAndVoiceShowWhatTheServerAnswered() {
        // A camera the server reports offline: the stream lookup's error, no player.
        server.setCameraConnected("784512", false);
        // Both cameras are offline, so whichever one the screen opens on has no stream.
        server.setCameraConnected("784513", false);
        login("observer", "observe123");
        Activity offline = screenStarted();
        // Only the surface is created, with no wait for the zoom layout, because no video is
        // expected.
        surfaceCreated(offline);
        waitUntil(() -> screen(offline).contains("DeviceNotConnectedToServerException"));
        // No /stream/ request at all shows that the error came from the lookup, before any player
        // opened.
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("GET /stream/")));
        // The error dialog is dismissed so that clickDialog later finds the voice dialogs, not
        // this one.
        ShadowDialog.getLatestDialog().dismiss();

        // Voice that the camera cannot take now: the server's refusal, then a resend that goes through.
        server.reset();
        Activity playback = recordVoice(new Recording(), 2);
        long lookups = lookups();                                  // right after a stream re-check (every 10 s) ...
        waitUntil(() -> lookups() > lookups);
        server.setCameraConnected("784512", false);                // ... the camera is off line for a moment
        // The OK confirms the send while the camera is offline, so the send meets the refusal.
        clickDialog(R.id.dialog_ok);
        waitUntil(() -> screen(playback).contains("DeviceNotConnectedToServerException"));
        assertTrue(screen(playback).contains(playback.getString(R.string.resend_audio_dialog_message)));
        server.setCameraConnected("784512", true);
        // This OK answers the resend dialog; with the camera back online, the audio arrives.
        clickDialog(R.id.dialog_ok);
        waitUntil(() -> server.lastAudio("784512") != null);
    }

    @Test
    public void recordButtonNeedsThePermissionAndACameraWithASpeaker() {
        // observer may not send voice: the camera's functions are not even asked for.
        login("observer", "observe123");
        Activity observer = screenStarted();
        showVideo(observer);
        settle();
        assertEquals(View.INVISIBLE, observer.findViewById(R.id.online_playback_record_audio_container).getVisibility());
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("support_functions")));

        // demo may, but Parking has no speaker.
        server.reset();
        login("demo", "demo1234");
        // online switches the screen that the login opened to the live view through the drawer.
        Activity playback = online(next());
        showVideo(playback);
        choose(playback, openCameraList(playback), "Parking");
        showVideo(playback);
        // Waiting for Parking's support_functions request makes the visibility check below reflect
        // Parking's answer and not the state before the query.
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.contains("camera_channel_id=784513&action=support_functions")));
        settle();
        assertEquals(View.INVISIBLE, playback.findViewById(R.id.online_playback_record_audio_container).getVisibility());
    }

    @Test
    public void stopWhileTheRecorderWaitsForItsNextReadLeavesTheMicrophoneOff() throws Exception {
        Recording mic = new Recording();
        Activity playback = startVoice(mic, 2);
        // Reflection reaches the presenter's RawPcmRecorder through the fragment held in
        // base_fragment.
        Field presenter = BaseFragmentImpl.class.getDeclaredField("presenter"), recorder = PlaybackPresenterImpl.class.getDeclaredField("rawPcmRecorder");
        presenter.setAccessible(true);
        recorder.setAccessible(true);
        RawPcmRecorder pcm = (RawPcmRecorder) recorder.get(presenter.get(((FragmentActivity) playback).getSupportFragmentManager().findFragmentById(R.id.base_fragment)));
        // Only this thread holds pcm's lock, so a BLOCKED reader is waiting for that lock when the
        // stop click runs.
        synchronized (pcm) {                                       // the worker has checked its flag and waits to read
            waitUntil(() -> mic.reader.getState() == Thread.State.BLOCKED);
            playback.findViewById(R.id.online_playback_record_audio_button).performClick();
        }
        // Once the lock is released, the reader must run out and recording must stay off.
        waitUntil(() -> !mic.reader.isAlive());
        assertFalse(pcm.isRecord());
    }

    @Test
    public void recordAsksForTheMicrophoneAgainAfterThePromptWentAwayUnanswered() {
        login("demo", "demo1234");
        Activity playback = online(next());
        showVideo(playback);
        waitUntil(() -> playback.findViewById(R.id.online_playback_record_audio_container).getVisibility() == View.VISIBLE);
        View record = playback.findViewById(R.id.online_playback_record_audio_button);
        record.performClick();
        Intent prompt = shadowOf(app()).getNextStartedActivity();
        // Robolectric records the permission prompt as a started activity with this action.
        assertEquals(REQUEST_PERMISSIONS, prompt.getAction());
        // A cancelled result with no data stands for a prompt that went away unanswered.
        shadowOf(playback).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        settle();
        record.performClick();
        Intent again = shadowOf(app()).getNextStartedActivity();
        // The null guard makes a missing second prompt fail as an assertion rather than a
        // NullPointerException.
        assertEquals(REQUEST_PERMISSIONS, again == null ? null : again.getAction());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void rowReusedForAnotherCameraKeepsItsPictureWhenTheFormerThumbnailIsDecoded() {
        server.setCameraConnected("784513", false);               // Parking: no snapshot, the logo
        login("observer", "observe123");
        Activity playback = screenStarted();
        showVideo(playback);
        Activity list = openCameraList(playback);
        // Only Entrance has a decoded thumbnail; Parking's card holds the logo resource, which
        // thumbnails leaves out.
        waitUntil(() -> thumbnails(list).size() == 1);
        RecyclerView rows = find(list.getWindow().getDecorView(), RecyclerView.class);
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        RecyclerView.Adapter adapter = rows.getAdapter();
        adapter.bindViewHolder(row, 0);                            // Entrance's thumbnail is decoded again ...
        adapter.bindViewHolder(row, 1);                            // ... while the row is reused for Parking
        settle();
        assertEquals("Parking", ((TextView) row.itemView.findViewById(R.id.item_with_image_title_text_view)).getText().toString());
        List<Bitmap> onTheRow = new ArrayList<>();                 // other rows may be bound anew by the polling meanwhile
        collectThumbnails(row.itemView, onTheRow);
        // Parking's row must not show Entrance's late bitmap, only the logo, which
        // collectThumbnails skips.
        assertTrue(onTheRow.isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Every controller started by startedController, in the order the screens were started.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** The screens leave as on a device, so that their polling ends with the test. */
    @After
    public void closeOwnScreens() {
        // Reverse order closes the most recent screen first, as a back stack would.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
    }

    /** The device's microphone: a 440 Hz tone, delivered at the pace of 8000 Hz 16-bit mono. */
    private static final class Recording implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Every byte handed out, in order, for comparison with the uploaded audio.
         */
        private final ByteArrayOutputStream played = new ByteArrayOutputStream();
        /**
         * n is the running sample index, so the tone continues across reads; reads counts the
         * calls and first holds the length of the first read.
         */
        private int n, reads, first;
        /**
         * Set on every read; volatile so that the test thread sees the current reader thread.
         */
        volatile Thread reader;

        @Override
        public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            reader = Thread.currentThread();
            // Only whole 16-bit samples are written: size & ~1 drops an odd trailing byte, so a
            // size of 641 yields 640.
            for (int i = 0; i + 1 < size; i += 2, n++) {
                // Amplitude 8000 out of the 32767 range; n / 8000.0 is the time in seconds at 8000
                // samples per second.
                short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000.0));
                // Low byte first, then high byte: little-endian PCM.
                data[offset + i] = (byte) s;
                data[offset + i + 1] = (byte) (s >> 8);
            }
            played.write(data, offset, size & ~1);
            // Only the first call sets first, because reads++ returns 0 just once.
            if (reads++ == 0) first = size & ~1;
            try {
                // 8000 samples of 2 bytes each make 16000 bytes per second, so 16 bytes take 1 ms:
                // a 640-byte read sleeps 40 ms.
                Thread.sleep(size / 16);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return size & ~1;
        }

        synchronized int reads() { return reads; }

        synchronized byte[] bytes() { return played.toByteArray(); }
    }

    /** After the login: the drawer's "online" item of the screen the login opened. */
    /** demo, with the microphone allowed, records on the live screen until the mic was read that often. */
    private Activity recordVoice(Recording mic, int reads) {
        Activity playback = startVoice(mic, reads);
        // This second click stops the recording that startVoice began.
        playback.findViewById(R.id.online_playback_record_audio_button).performClick();
        waitUntil(() -> !mic.reader.isAlive());
        return playback;
    }

    /**
     * Installs the source and grants RECORD_AUDIO before the login, so the first click records
     * without a prompt; it returns once the microphone has been read the given number of times.
     */
    private Activity startVoice(Recording mic, int reads) {
        ShadowAudioRecord.setSource(mic);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        login("demo", "demo1234");
        Activity playback = online(next());
        showVideo(playback);
        // The record button is only clicked once its container is visible.
        waitUntil(() -> playback.findViewById(R.id.online_playback_record_audio_container).getVisibility() == View.VISIBLE);
        playback.findViewById(R.id.online_playback_record_audio_button).performClick();
        waitUntil(() -> mic.reads() >= reads);
        return playback;
    }

    /**
     * Uses the nav_online item of the given screen's drawer, then starts the activity it asks for.
     */
    private Activity online(Activity first) {
        ((NavigationView) first.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_online, 0);
        return screenStarted();
    }

    private Activity screenStarted() {
        return startedController().get();
    }

    /** Starts the next screen the app asked for (skipping the system's permission dialogs). */
    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> startedController() {
        // peek leaves the queue as it is; an intent with no component is discarded on each pass
        // until one naming an activity class heads the queue.
        waitUntil(() -> {
            Intent i = shadowOf(app()).peekNextStartedActivity();
            if (i != null && i.getComponent() == null) shadowOf(app()).getNextStartedActivity();
            return i != null && i.getComponent() != null;
        });
        Intent intent = shadowOf(app()).getNextStartedActivity();
        try {
            // setup runs create, start, postCreate, resume and visible; the class comes from the
            // intent's component name.
            ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            // Registered so that closeOwnScreens ends the screen after the test.
            screens.add(c);
            return c;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The window gives the video SurfaceView its surface (the device's part), then the first frame shows. */
    private static void showVideo(Activity playback) {
        surfaceCreated(playback);
        // The zoom layout turning visible is taken as the first frame being shown.
        waitUntil(() -> playback.findViewById(R.id.online_playback_layout_zoom).getVisibility() == View.VISIBLE);
    }

    private static void surfaceCreated(Activity activity) {
        SurfaceView view = find(activity.findViewById(R.id.base_fragment), SurfaceView.class);
        // The callbacks are copied first, so a callback that adds or removes others cannot disturb
        // the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks()))
            c.surfaceCreated(view.getHolder());
    }

    /** The toolbar's "camera list" action; the list screen it opens for a result. */
    private Activity openCameraList(Activity host) {
        host.findViewById(R.id.action_camer_list).performClick();
        return startedController().get();
    }

    /** Taps the camera in the list screen and hands its result back to the screen that asked. */
    private static void choose(Activity host, Activity list, String camera) {
        // The camera's row may not be drawn yet, so the test waits for it before clicking.
        waitUntil(() -> find(list.getWindow().getDecorView(), camera) != null);
        clickText(list, camera);
        ShadowActivity shadowList = shadowOf(list);
        assertTrue(list.isFinishing());
        // The result code and intent that the list set are passed to host as the answer to a
        // CameraListActivity request.
        shadowOf(host).receiveResult(new Intent(host, CameraListActivity.class), shadowList.getResultCode(), shadowList.getResultIntent());
        waitUntil(() -> camera.equals(subtitle(host)));
    }

    private static String subtitle(Activity a) {
        CharSequence s = ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getSubtitle();
        return s == null ? null : s.toString();
    }

    private static void clickText(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static void clickDialog(int id) {
        // The latest dialog may be an earlier one that was dismissed, so the test waits for one
        // that is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Thumbnails the cards show: decoded bitmaps, not the logo resource. */
    private static List<Bitmap> thumbnails(Activity a) {
        List<Bitmap> out = new ArrayList<>();
        collectThumbnails(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectThumbnails(View v, List<Bitmap> out) {
        if (v.getId() == R.id.item_with_image_main_image_view) {
            Drawable d = ((ImageView) v).getDrawable();
            // getCreatedFromResId is -1 for a drawable not made from a resource, which leaves the
            // logo out.
            if (d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1) out.add(((BitmapDrawable) d).getBitmap());
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectThumbnails(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Whether the snapshot file the app keeps under this name (snapshots/last of the app's internal
     * storage; the list's polling rewrites it now and then) is a picture whose wall, a third down in
     * the middle, has the camera's colour, give or take JPEG.
     */
    private static boolean stored(String name, int colour) {
        List<File> files = new ArrayList<>();
        try {
            // The storage the app's use cases were built with (once per process, so it may be an earlier test's).
            Field storage = UCFactory.class.getDeclaredField("fileManager");
            storage.setAccessible(true);
            // The file name must match the whole pattern; any failure, such as a missing
            // directory, counts as not stored yet, so the caller's wait tries again.
            for (File f : ((FileManager) storage.get(null)).internal().readDir("snapshots/last")) if (f.getName().matches(name)) files.add(f);
        } catch (Exception e) {
            return false;
        }
        // None or several matching files count as not stored yet.
        Bitmap image = files.size() != 1 ? null : BitmapFactory.decodeFile(files.get(0).getPath());
        if (image == null) return false;
        // The pixel sits at half the width and 3/10 of the height: (320, 108) in a 640x360 image.
        int c = image.getPixel(image.getWidth() / 2, image.getHeight() * 3 / 10);
        // Each colour channel must lie within 15 levels of the camera's colour.
        return Math.abs(Color.red(c) - Color.red(colour)) < 16 && Math.abs(Color.green(c) - Color.green(colour)) < 16
                && Math.abs(Color.blue(c) - Color.blue(colour)) < 16;
    }

    private static long snapshotRequests(String channel) {
        // endsWith counts only requests for this exact channel, not ones whose id merely begins
        // with it.
        return server.requests().stream().filter(r -> r.endsWith("get_snapshot/?camera_channel_id=" + channel)).count();
    }

    private static long lookups() {
        // Counts every connect-check lookup, for any camera.
        return server.requests().stream().filter(r -> r.contains("constraint_check=connect")).count();
    }

    /**
     * Returns the first index whose request starts with prefix, or -1; matching by prefix ignores
     * query strings such as the token.
     */
    private static int indexOf(List<String> requests, String prefix) {
        for (int i = 0; i < requests.size(); i++) if (requests.get(i).startsWith(prefix)) return i;
        return -1;
    }

    private static View find(View v, String text) {
        // isShown skips text in hidden views, so an invisible copy of the name is never returned.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that returns the first match in pre-order, beginning with v itself.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }
}
