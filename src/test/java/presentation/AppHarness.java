package presentation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.nortetia.data.services.HttpService;

import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.CloudServer;

/** What the tests and the start share: the replacement server, a device with Play services, the looper. */
public abstract class AppHarness {
    protected static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CloudServer.start(443, new File(System.getProperty("stub.keystore")), "changeit".toCharArray(),
                new File(System.getProperty("stub.data")));
    }

    @Before
    public void device() {
        server.reset();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionName = "24.0.0";
        gms.setLongVersionCode(240000000);
        shadowOf(app().getPackageManager()).installPackage(gms);
        // The native-graphics test runs in a second Robolectric sandbox of this JVM, and java.net's cookie
        // handler is one per JVM: a service made here points it back at this sandbox's app, as the app's own did.
        new HttpService() { };
    }

    /** Screens left open would stay on the app's event bus and answer the next test's events. */
    @After
    public void closeScreens() {
        List<Activity> open = new ArrayList<>();
        for (Stage stage : EnumSet.range(Stage.CREATED, Stage.STOPPED))
            open.addAll(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage));
        for (Activity activity : open) {
            try {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            } catch (RuntimeException e) {
                // a screen torn down before it was fully shown; the next test starts anew anyway
            }
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and its clock) until the condition holds, while the app's worker threads answer. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            step();
        }
    }

    /** Runs the main looper until nothing new has happened for a while. */
    protected static void settle() {
        long quiet = System.currentTimeMillis() + 700, end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < quiet && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) quiet = System.currentTimeMillis() + 700;
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts an activity as the system would, from an intent the app sent. */
    @SuppressWarnings("unchecked")
    protected static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next activity the app started, launched (the system's permission prompts are passed over). */
    protected static Activity next() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
            if (intent == null) fail("no activity was started");
        } while (intent.getComponent() == null);
        return launch(intent);
    }

    /** No activity of the app was started. */
    protected static boolean noneStarted() {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) return false;
        }
        return true;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected static Activity login(String login, String password) {
        Activity start = launch(new Intent(app(), presentation.gui.authorization.StartActivity.class));
        type(start, com.nortetia.R.id.auth_login_edit_text, login);
        type(start, com.nortetia.R.id.auth_password_edit_text, password);
        click(start, com.nortetia.R.id.auth_login_btn);
        return start;
    }

    /** Visible texts and controls, top to bottom, of the activity and the dialog in front of it. */
    protected static List<String> screen(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof CompoundButton) {
            out.add("[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText());
        } else if (view instanceof EditText) {
            EditText edit = (EditText) view;
            out.add("[" + (edit.getText().length() > 0 ? edit.getText() : edit.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add((view.isClickable() ? "(" + ((TextView) view).getText() + ")" : ((TextView) view).getText().toString()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
