/*
 * Hosts PaymentAggregatorFragment in a one-panel layout with a visible toolbar and a locked
 * drawer, and passes it the payment URL from the launching intent. Back and toolbar-up both go
 * through onBackPressed. That method sets RESULT_OK with a was_paid extra only when the fragment
 * reports a payment. Otherwise no result is set, and the caller gets the platform default.
 */
package presentation.gui.balance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.nortetia.R;

public class PaymentAggregatorActivity extends AppCompatActivity {

    /**
     * Result extra key, read back by PaymentFragment.onActivityResult.
     */
    public static final String WAS_PAID = "was_paid";

    private PaymentAggregatorFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_one_panel);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Locking the drawer closed keeps it from being swiped open on this screen.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // PaymentFragment, the caller, puts the URL in under this key.
        String paymentUrl = getIntent().getStringExtra(PaymentFragment.PAYMENT_URL);

        fragment = PaymentAggregatorFragment.newInstance(paymentUrl);
        // Looks up the fragment tagged PaymentFragment.TAG in this activity's own fragment manager
        // and sets it as the target under REQUEST_CODE.
        fragment.setTargetFragment(getSupportFragmentManager().findFragmentByTag(PaymentFragment.TAG), PaymentFragment.REQUEST_CODE);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.base_fragment, fragment, PaymentAggregatorFragment.TAG)
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation reuses back handling, so both paths report the paid flag the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // fragment is assigned in onCreate. wasPaid reads the web client helper, which the
        // fragment creates in onCreateView before it calls back into this method.
        if (fragment !=null && fragment.wasPaid()) {
            Intent intent = new Intent();
            intent.putExtra(WAS_PAID, true);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
