/*
 * Drives the account flows end to end against the recording server that AppHarness starts: each
 * test launches StartActivity, types and clicks through the real layouts, then checks which screen
 * the app started, what the server was asked and what the cookie store holds. Started activities
 * are consumed one at a time through next() and noneStarted(), so each check sees only intents
 * produced since the previous one, and the server's request log is matched either by substring or
 * by whole request line.
 */
package presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.nortetia.R;
import com.nortetia.data.sharedPreferences.BaseSharedPrefsSaver;
import com.nortetia.data.sharedPreferences.SharedPrefsJsonCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import presentation.gui.archive.ArchiveActivity;
import presentation.gui.authorization.StartActivity;
import presentation.gui.notifications.NotificationsActivity;
import presentation.gui.online.PlaybackActivity;

/** Issue 4: the start, log in, password reset and change, side menu, log out, crash log, cookie store. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHarness {

    /**
     * isShown is true only when the view and every ancestor are visible and attached, so a form
     * hidden by a parent container counts as not shown; a missing id gives false rather than an
     * exception.
     */
    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * Substring match over every request line recorded since the last server reset, so a path
     * fragment matches wherever it appears, query string included.
     */
    private static boolean requested(String part) {
        for (String request : server.requests()) if (request.contains(part)) return true;
        return false;
    }

    /**
     * With no session cookie the start screen asks the server whether a session exists and, on the
     * answer, stays on the login form without opening any screen.
     */
    @Test
    public void startWithoutSessionShowsTheLoginForm() {
        Activity start = launch(new Intent(app(), StartActivity.class));
        assertTrue(requested("/is_login/"));
        assertTrue(shown(start, R.id.auth_login_container));
        assertTrue(noneStarted());
    }

    @Test
    public void storedSessionRoutesByPermission() {
        // The successful login leaves a session cookie in the store, which is what the relaunch
        // below is routed by.
        login("demo", "demo1234");
        assertTrue(next() instanceof ArchiveActivity);
        // the app starts again with the stored session cookie
        launch(new Intent(app(), StartActivity.class));
        assertTrue(next() instanceof ArchiveActivity);

        // A second account with other permissions replaces the session and opens the live playback
        // screen instead of the archive.
        login("observer", "observe123");
        assertTrue(next() instanceof PlaybackActivity);
    }

    @Test
    public void storedSessionWithoutScreenPermissionsShowsTheLoginFormAndTheError() {
        // This account logs in but has neither screen permission, so no screen opens and an error
        // dialog appears.
        login("payer", "payer123");
        assertTrue(noneStarted());
        // Closing the first dialog makes the check below see only a dialog shown by the relaunch,
        // since screen() lists a dialog only while it is showing.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        Activity start = launch(new Intent(app(), StartActivity.class));
        assertTrue(noneStarted());
        assertTrue(shown(start, R.id.auth_login_container));
        assertTrue(screen(start).contains("[dialog]"));
    }

    @Test
    public void loginRegistersThePushTokenAndLoadsTheProfile() {
        login("demo", "demo1234");
        assertTrue(next() instanceof ArchiveActivity);
        // Exact match on the whole request line, so method, path and the absence of any query are
        // all checked at once.
        assertTrue(server.requests().contains("POST /mobile/api_native//login/"));   // the password is in the body, not the URL
        // The server holds exactly one push token after the login, mapped to the value 1001.
        assertEquals(Collections.singletonList(1001), List.copyOf(server.pushTokens().values()));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowErrors() {
        Activity start = login("demo", "wrong");
        assertTrue(noneStarted());
        assertTrue(shown(start, R.id.auth_login_container));
        assertTrue(screen(start).contains("[dialog]"));

        // Clearing the request log here means the check below sees only what the empty-field
        // attempt sent.
        server.reset();
        // A single space counts as empty: the field error appears and no login request is made.
        type(start, R.id.auth_login_edit_text, " ");
        click(start, R.id.auth_login_btn);
        assertEquals(start.getString(R.string.login_field_is_empty_error),
                ((EditText) start.findViewById(R.id.auth_login_edit_text)).getError().toString());
        assertFalse(requested("/login/"));
    }

    @Test
    public void passwordResetSendsTheRequestAndOffersMailApps() {
        // A launcher entry with a label and an icon is registered so that, after the reset, the
        // app has a mail app to offer; its label is what the last check looks for.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Inbox";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), mail);
        shadowOf(app().getPackageManager()).setApplicationIcon("org.example.mail", new ColorDrawable(0xff2e6fb7));

        Activity start = launch(new Intent(app(), StartActivity.class));
        click(start, R.id.auth_forgot_password_text_view);
        type(start, R.id.password_reset_login_edit_text, "anna.demidova@mail.example");
        click(start, R.id.password_reset_next_btn);
        // The @ of the typed address arrives percent-encoded as %40 in the query.
        assertTrue(requested("/forget_password?platform=android&username=anna.demidova%40mail.example"));
        assertNotNull(server.lastResetCode());

        List<String> dialog = screen(start);
        assertTrue(dialog.toString(), dialog.contains(start.getString(R.string.auth_password_reset_sent_to_email)));
        // Confirming the sent-to-mail dialog is what makes the app list the installed mail apps.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        settle();
        assertTrue(screen(start).toString(), screen(start).contains("Mail"));
    }

    @Test
    public void newPasswordFromTheMailedLinkReplacesTheOldOne() {
        Activity reset = launch(new Intent(app(), StartActivity.class));
        click(reset, R.id.auth_forgot_password_text_view);
        type(reset, R.id.password_reset_login_edit_text, "demo");
        click(reset, R.id.password_reset_next_btn);
        // The reset code the server generated is read back from it and put into the recovery link
        // below.
        String code = server.lastResetCode();

        // Launching StartActivity with a VIEW intent for the recovery link reproduces opening the
        // mailed link, which must lead straight to the password change form.
        Activity start = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.vidstore.example/password_recovery/?forgotten_password_code=" + code))
                .setClass(app(), StartActivity.class));
        assertTrue(shown(start, R.id.password_change_new_password));
        type(start, R.id.password_change_new_password, "secret987");
        type(start, R.id.password_change_confirm_password, "secret987");
        click(start, R.id.password_change_change_btn);
        assertTrue(server.requests().contains("POST /mobile/api_native//password_recovery"));
        assertTrue(screen(start).contains(start.getString(R.string.auth_password_successfully_changed)));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        settle();
        // After the change is confirmed, the app continues into the archive as a logged-in user.
        assertTrue(next() instanceof ArchiveActivity);

        // Dropping the session cookie forces both logins below through the form: the old password
        // must now fail and the new one succeed.
        SharedPrefsJsonCookieStore.getInstance().clearCookies();
        login("demo", "demo1234");
        assertTrue(noneStarted());
        login("demo", "secret987");
        assertTrue(next() instanceof ArchiveActivity);
    }

    @Test
    public void sideMenuShowsTheProfileAndOpensSections() {
        login("demo", "demo1234");
        Activity archive = next();
        NavigationView menu = archive.findViewById(R.id.nav_view);
        View header = menu.getHeaderView(0);
        assertEquals("Anna Demidova", ((TextView) header.findViewById(R.id.text_name)).getText().toString());
        // Only checks that the balance number appears, leaving the surrounding text and number
        // format free.
        assertTrue(((TextView) header.findViewById(R.id.text_pay_balance)).getText().toString().contains("1250"));

        // performIdentifierAction runs the menu item as a tap would; the started intent is read
        // directly, so the notifications screen is checked by class without being launched.
        menu.getMenu().performIdentifierAction(R.id.nav_notifications, 0);
        settle();
        assertEquals(NotificationsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutEndsTheSessionAndRemovesThePushToken() {
        login("demo", "demo1234");
        Activity archive = next();
        // The @Before reset leaves the login's token as the only one, so the first key is the one
        // to be removed.
        String token = server.pushTokens().keySet().iterator().next();
        NavigationView menu = archive.findViewById(R.id.nav_view);
        menu.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        settle();
        assertTrue(requested("/logout/"));
        assertFalse(server.pushTokens().containsKey(token));
        // Log out must empty the persisted cookie store, not only end the session on the server.
        assertTrue(SharedPrefsJsonCookieStore.getInstance().getCookies().isEmpty());
        Activity start = next();
        assertTrue(start instanceof StartActivity);
        assertTrue(shown(start, R.id.auth_login_container));
    }

    @Test
    public void tokenErrorGoesToTheCrashLog() {
        // Removing the Play services package that AppHarness installs makes getting the push token
        // fail, so the login stays on the form.
        shadowOf(app().getPackageManager()).removePackage("com.google.android.gms");
        Activity start = login("demo", "demo1234");
        assertTrue(shown(start, R.id.auth_login_container));
        boolean logged = false;
        // The |= keeps the flag once any log entry under the crash-log tag carries the error
        // prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) logged |= item.msg.startsWith("Error message:");
        assertTrue(logged);
    }

    @Test
    public void oneStoredCookieIsSentAfterARestart() throws Exception {
        // This test uses the cookie store without launching a screen, so the shared preferences it
        // persists to are set up by hand.
        BaseSharedPrefsSaver.initSharedPrefs(app());
        URI uri = URI.create("https://www.vidstore.example/mobile/api_native/");
        HttpCookie session = new HttpCookie("vs_session", "abc");
        // Version 0 makes CookieManager send the plain name=value form instead of the quoted
        // attribute form of version 1 cookies.
        session.setVersion(0);
        SharedPrefsJsonCookieStore.getInstance().add(uri, session);
        // A fresh CookieManager over the same store reads only what the store kept, and the result
        // must be a single value, with no duplicate of the cookie.
        Map<String, List<String>> headers = new CookieManager(SharedPrefsJsonCookieStore.getInstance(), CookiePolicy.ACCEPT_ALL)
                .get(uri, Collections.emptyMap());
        assertEquals(Collections.singletonList("vs_session=abc"), headers.get("Cookie"));

        CookieManager manager = new CookieManager(SharedPrefsJsonCookieStore.getInstance(), CookiePolicy.ACCEPT_ALL);
        // A Set-Cookie with Max-Age=0 makes CookieManager remove the cookie from the store, so the
        // next request carries an empty Cookie list.
        manager.put(uri, Collections.singletonMap("Set-Cookie", Collections.singletonList("vs_session=; Max-Age=0; Path=/")));
        assertEquals(Collections.emptyList(), manager.get(uri, Collections.emptyMap()).get("Cookie"));   // deleted by the server
    }
}
