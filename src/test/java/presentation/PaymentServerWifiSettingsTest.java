/*
 * Robolectric tests cover the balance and payment screens, the server choice on the start screen,
 * the auto-connect-to-Wi-Fi search and the settings screen. Each test checks views, the requests
 * logged by the test server, and the activities the app starts. Navigation goes through menu,
 * which drains already queued intents, triggers a side-menu item and returns the activity that
 * item starts. payment adds a wait until the payment layout is visible. Payment flows end in
 * assertCustomTabOpened, which expects a Custom Tabs VIEW intent and the aggregator screen
 * finishing.
 */
package presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.nortetia.R;
import com.nortetia.data.services.HttpService;
import com.nortetia.data.sharedPreferences.SharedPrefsAuthServer;
import com.nortetia.domain.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;

import presentation.controllers.ControllerCamera;
import presentation.gui.auto_connect_to_wifi.AutoConnectToWifiActivity;
import presentation.gui.balance.PaymentActivity;
import presentation.gui.balance.PaymentAggregatorActivity;
import presentation.gui.balance.PaymentFragment;
import presentation.gui.online.PlaybackActivity;
import presentation.gui.settings.SettingsActivity;
import presentation.gui.settings.SettingsFragment;

/** Issue 8: balance and payment, choice of the API server, auto-connect a camera to Wi-Fi, settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PaymentServerWifiSettingsTest extends AppHarness {

    // ---------------------------------------------------------------- jobs

    @Test
    public void balanceShowsTariffsAndTypedSumOpensPaymentPageInCustomTab() {
        login("demo", "demo1234");
        Activity archive = next();
        // The side-menu header shows the demo account's balance with its ruble sign.
        assertEquals("1250.5 ₽", ((TextView) ((NavigationView) archive.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.text_pay_balance)).getText().toString());
        Activity pay = payment(archive);
        List<String> shown = screen(pay);
        for (String s : new String[]{"3 months", "855\u00A0₽", "6 months", "1620\u00A0₽", "9 months", "2295\u00A0₽", "12 months", "2880\u00A0₽", "   900   ", "   3600   "})
            assertTrue(s + " in " + shown, shown.contains(s));
        assertTrue(shown.toString(), shown.contains("(Monthly subscription fee: 300\u00A0₽)"));
        // The amount field starts at 2880, the 12-month price listed above.
        assertEquals("2880", ((TextView) pay.findViewById(R.id.paymentAmountEditText)).getText().toString());

        type(pay, R.id.paymentAmountEditText, "150.5");
        click(pay, R.id.paymentButton);
        // The most recent get_topup_url request must end with the typed sum, so 150.5 is sent as
        // typed.
        assertTrue(server.requests().toString(), last("get_topup_url").endsWith("&amount=150.5"));
        assertCustomTabOpened(next());
    }

    @Test
    public void tariffCardAsksConfirmationWhenServerAsksThenOpensPaymentPage() {
        // For the debtor, the 3-month card asks for a top-up URL with id=11. The answer leads to a
        // confirmation dialog, and no activity starts until Yes is clicked.
        login("debtor", "debtor123");
        Activity pay = payment(next());
        click(pay, R.id.threeMonthCardView);
        assertTrue(last("get_topup_url").endsWith("&id=11"));
        List<String> shown = screen(pay);
        assertTrue(shown.toString(), shown.contains("Confirm payment"));
        assertTrue(shown.toString(), shown.toString().contains("You already have a 10 discount for "));
        assertNull(shadowOf(app()).peekNextStartedActivity());

        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        settle();
        assertCustomTabOpened(next());
    }

    @Test
    public void serverChoiceSetsSavesAndShowsTheServer() {
        // A fresh StartActivity marks the production server and nothing is saved yet. Choosing ms1
        // changes both the URL HttpService builds and the saved server, and a login then reaches
        // ArchiveActivity.
        Activity start = launch(new Intent(app(), presentation.gui.authorization.StartActivity.class));
        assertTrue(screen(start).contains("[x] Production server"));
        assertFalse(SharedPrefsAuthServer.isAuthorizationServerSaved());

        click(start, R.id.auth_radio_btn_test_server_ms1_nortetia);
        List<String> shown = screen(start);
        assertTrue(shown.toString(), shown.contains("[x] Test server (ms1)") && shown.contains("[ ] Production server"));
        assertEquals("https://ms1.vidstore.example/mobile/api_native/login/", HttpService.getApiUrl("login/"));
        assertEquals(Constants.ServerType.TEST_MS1, SharedPrefsAuthServer.loadAuthorizationServer());

        type(start, R.id.auth_login_edit_text, "demo");
        type(start, R.id.auth_password_edit_text, "demo1234");
        click(start, R.id.auth_login_btn);
        assertEquals("ArchiveActivity", next().getClass().getSimpleName());
    }

    @Test
    public void autoConnectPrefillsSsidListsConnectedCamerasFirstAndOpensLiveVideo() {
        // Puts the device on HomeNet before login, so the SSID field shows it when the screen
        // opens.
        wifi("HomeNet");
        login("demo", "demo1234");
        Activity wifi = menu(next(), R.id.nav_auto_connect_to_wifi);
        assertTrue(wifi instanceof AutoConnectToWifiActivity);
        assertTrue(screen(wifi).contains("[HomeNet]"));

        RecyclerView list = search(wifi, null);
        // Waits for at least four snapshot requests, matching the four thumbnails checked below,
        // before reading the list.
        waitUntil(() -> server.requests().stream().filter(r -> r.contains("get_snapshot")).count() >= 4);
        settle();
        List<String> shown = screen(wifi);
        // Warehouse must come after both Entrance and Parking, and Entrance must be present at
        // all.
        assertTrue(shown.toString(), shown.indexOf("Warehouse") > shown.indexOf("Entrance")
                && shown.indexOf("Warehouse") > shown.indexOf("Parking") && shown.indexOf("Entrance") >= 0);
        // The progress bar is still visible, since the search keeps running after the thumbnails
        // arrive.
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.search_for_cameras_progress_bar).getVisibility());
        assertEquals(4, thumbnails(list));                          // each connected camera's first snapshot

        // The name on the first card must match the camera ControllerCamera holds once playback
        // opens.
        View first = list.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.item_with_image_title_text_view)).getText().toString();
        first.performClick();
        settle();
        assertTrue(next() instanceof PlaybackActivity);
        assertEquals(name, ControllerCamera.getCamera().getName());
    }

    @Test
    public void settingsScreenOpensWithItsLayout() {
        Activity settings = launch(new Intent(app(), SettingsActivity.class));
        SettingsFragment fragment = (SettingsFragment) ((AppCompatActivity) settings).getSupportFragmentManager()
                .findFragmentById(R.id.base_fragment);
        assertNotNull(fragment);
        assertTrue(fragment.getView().isShown());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void zeroNonNumberOrOverLimitSumShowsErrorAndAsksNothing() {
        login("demo", "demo1234");
        Activity pay = payment(next());
        // Request count before the three attempts; it must be unchanged at the end, so none of
        // them reached the server.
        int asked = server.requests().size();

        type(pay, R.id.paymentAmountEditText, "0");
        click(pay, R.id.paymentButton);
        assertTrue(screen(pay).contains("Enter an amount greater than zero"));
        ShadowDialog.getLatestDialog().dismiss();

        type(pay, R.id.paymentAmountEditText, "12a");      // not a number: the field is emptied, pay asks nothing
        assertEquals("", ((TextView) pay.findViewById(R.id.paymentAmountEditText)).getText().toString());
        click(pay, R.id.paymentButton);

        type(pay, R.id.paymentAmountEditText, "2500000"); // the field holds at most 1 000 000
        assertEquals("1000000", ((TextView) pay.findViewById(R.id.paymentAmountEditText)).getText().toString());
        PaymentFragment fragment = (PaymentFragment) ((AppCompatActivity) pay).getSupportFragmentManager()
                .findFragmentById(R.id.base_fragment);
        // A sum just over the limit cannot be typed into the field, so it goes to the presenter
        // directly to reach its range check.
        fragment.getPresenter().onPaymentButtonClicked(new BigDecimal("1000000.01"));
        settle();
        assertTrue(screen(pay).contains("OutOfRangeMaxPaymentSumException"));
        assertEquals(asked, server.requests().size());
    }

    @Test
    public void searchStopsWhenAbortedAndWhenItsTimerCompletes() {
        login("demo", "demo1234");
        Activity wifi = menu(next(), R.id.nav_auto_connect_to_wifi);
        search(wifi, "Office");
        View progress = wifi.findViewById(R.id.search_for_cameras_progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());

        wifi.onBackPressed();
        settle();
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(screen(wifi).contains("(Search for cameras)"));

        search(wifi, "Office");
        View again = wifi.findViewById(R.id.search_for_cameras_progress_bar);
        assertEquals(View.VISIBLE, again.getVisibility());
        long end = System.currentTimeMillis() + 40000;
        while (again.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) settle();
        assertEquals(View.GONE, again.getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps a side-menu item and launches the screen it starts. */
    private static Activity menu(Activity activity, int item) {
        // Drains every queued started intent, so the intent peeked next is the one this menu item
        // starts.
        while (shadowOf(app()).getNextStartedActivity() != null) { }   // e.g. the permission request
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next();
    }

    private static Activity payment(Activity drawerActivity) {
        // Waits until the payment root view is visible before any field of the screen is read.
        Activity pay = menu(drawerActivity, R.id.nav_balance);
        assertTrue(pay instanceof PaymentActivity);
        waitUntil(() -> pay.findViewById(R.id.paymentRootView).getVisibility() == View.VISIBLE);
        return pay;
    }

    /** Types the network (if given) and a password, presses search and returns the camera list once it is shown. */
    private static RecyclerView search(Activity wifi, String ssid) {
        // A null ssid leaves the field as it is, such as the network prefilled from the device.
        if (ssid != null) type(wifi, R.id.input_wifi_connection_data_ssid, ssid);
        type(wifi, R.id.input_wifi_connection_data_password, "secret42");
        click(wifi, R.id.input_wifi_connection_data_search_btn);
        // Waits until the recycler view both exists and has at least one child; it is looked up
        // again each time because it may be absent at first.
        waitUntil(() -> wifi.findViewById(R.id.search_for_cameras_recycler_view) != null
                && ((RecyclerView) wifi.findViewById(R.id.search_for_cameras_recycler_view)).getChildCount() > 0);
        return wifi.findViewById(R.id.search_for_cameras_recycler_view);
    }

    /** The device is on the Wi-Fi network ssid. */
    private static void wifi(String ssid) {
        // Both system services are faked: ConnectivityManager reports a connected Wi-Fi network,
        // and WifiManager returns the given SSID as UTF-8 bytes.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).build());
    }

    /** PaymentAggregatorActivity opened the server's payment page as a Custom Tab and closed itself. */
    private static void assertCustomTabOpened(Activity aggregator) {
        assertTrue(aggregator instanceof PaymentAggregatorActivity);
        Intent tab = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        // The page URL must be the pay path followed only by lowercase hexadecimal characters.
        assertTrue(tab.getDataString(), tab.getDataString().matches("https://www\\.vidstore\\.example/pay/[0-9a-f]+"));
        assertTrue(aggregator.isFinishing());
    }

    /** Cards that show a decoded snapshot, not the logo resource. */
    private static int thumbnails(View v) {
        int n = 0;
        // Counts main image views holding a BitmapDrawable whose getCreatedFromResId() is -1,
        // meaning it was not loaded from a resource. The count recurses through every child.
        if (v.getId() == R.id.item_with_image_main_image_view && ((ImageView) v).getDrawable() instanceof BitmapDrawable
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == -1) n++;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += thumbnails(((ViewGroup) v).getChildAt(i));
        return n;
    }

    private static String last(String part) {
        List<String> requests = server.requests();
        // Scans from newest to oldest and returns the latest request containing part. With no
        // match it returns an empty string, so the callers' endsWith checks fail instead of
        // throwing.
        for (int i = requests.size() - 1; i >= 0; i--) if (requests.get(i).contains(part)) return requests.get(i);
        return "";
    }

    private static void clickText(View view, String text) {
        // Unlike clickText in NoticeScheduleTest, this clicks each matching TextView itself, not a
        // parent, and keeps searching after a match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
    }
}
