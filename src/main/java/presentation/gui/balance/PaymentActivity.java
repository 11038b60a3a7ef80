/*
 * Shows the payment screen by placing a PaymentFragment into the base_fragment container through
 * the base activity's helper.
 */
package presentation.gui.balance;

import android.os.Bundle;

import com.nortetia.R;

import presentation.gui._root.activity.BaseActivity;

public class PaymentActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment(PaymentFragment.class, R.id.base_fragment);
    }
}
