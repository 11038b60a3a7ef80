/*
 * Opens a payment URL in a Custom Tab with a fixed toolbar color, then immediately runs the host
 * activity's back handling. When its view is created, it builds a CustomWebViewClients helper tied
 * to the layout's progress bar. The helper's loading callback sets the toolbar elevation to 0
 * while loading and to 4dp otherwise, on Lollipop and later only. The URL arrives through the
 * arguments bundle written by newInstance. wasPaid exposes the helper's paid flag to the activity.
 */
package presentation.gui.balance;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.nortetia.R;
import com.nortetia.devsupport.tools.ToolsDpPx;

import java.util.Objects;

import presentation.helpers.CustomWebViewClients;

public class PaymentAggregatorFragment extends Fragment  {

    public static final String TAG = "PaymentAggregatorFragment";

    /**
     * Argument key, private, so only newInstance writes it and onCreateView reads it.
     */
    private static final String PAYMENT_URL = "paymentUrl";

    /**
     * Created in onCreateView. wasPaid dereferences it, so wasPaid must not be called before the
     * view exists.
     */
    private CustomWebViewClients customWebViewClients;


    public static PaymentAggregatorFragment newInstance(String paymentUrl) {

        Bundle args = new Bundle();
        args.putString(PAYMENT_URL, paymentUrl);
        PaymentAggregatorFragment fragment = new PaymentAggregatorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_payment_aggregator, container, false);

        final Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

        final ProgressBar progressBar = view.findViewById(R.id.payment_aggregator_progress_bar);

        // Must be created before the back call below, because that call reaches wasPaid through
        // the host activity.
        customWebViewClients = new CustomWebViewClients();
        customWebViewClients.setProgressBar(progressBar, isLoading -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(ToolsDpPx.dpToPx(isLoading ? 0.0F : 4.0F));
            }
        });

        // The URL is read from arguments, so building the fragment through newInstance is
        // required. Otherwise getArguments returns null.
        openWebPage(getArguments().getString(PAYMENT_URL));

        // Triggers the activity's onBackPressed right after launching the tab. That checks wasPaid
        // and then reaches the default back handling while the Custom Tab is in front.
        getActivity().onBackPressed();

        return view;
    }

    public void openWebPage(String url) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        //set toolbar colors
        final String color = "#35B3ED";
        builder.setDefaultColorSchemeParams(
                new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(Color.parseColor(color))
                        .build());

        //build custom tabs intent
        CustomTabsIntent customTabsIntent = builder.build();

        //launch url
        customTabsIntent.launchUrl(Objects.requireNonNull(getContext()), Uri.parse(url));
    }

    /**
     * Delegates to the helper's flag. At the back call in onCreateView, this is the helper's state
     * just after construction.
     */
    public boolean wasPaid() {
        return this.customWebViewClients.getWasPaid();
    }
}
