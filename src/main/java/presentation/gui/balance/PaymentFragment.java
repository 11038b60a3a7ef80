/*
 * Shows the balance top-up screen: a monthly-fee link, four discount cards and a free amount
 * field. It forwards the user's choice to PaymentPresenter, which answers with a payment URL. Data
 * arrives through showPaymentInfo, which expects at least four PaymentEntity items in fixed order.
 * Index 0 to 3 feed the three-, six-, nine- and twelve-month cards. The first list received is
 * cached so the views can be refilled after the view is recreated or on resume.
 * openPaymentAggregator starts PaymentAggregatorActivity for a result, and a RESULT_OK carrying
 * the paid flag finishes the host activity. The root scroll view is hidden during loading and
 * shown again by showViews.
 */
package presentation.gui.balance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.nortetia.R;
import com.nortetia.devsupport.tools.ToolsThreads;
import com.nortetia.devsupport.tools.ToolsView;
import com.nortetia.devsupport.watchers.SumTextWatcher;
import com.nortetia.domain.entities.PaymentEntity;
import com.nortetia.domain.exception.payments.DeferredDiscountActionException;

import java.math.BigDecimal;
import java.util.List;

import presentation.UCFactory;
import presentation.gui._root.fragment.BaseFragmentImpl;
import presentation.gui.custom_views.dialogs.MaterialDialog;
import presentation.presenters.PaymentPresenter;
import presentation.views.PaymentView;

public class PaymentFragment extends BaseFragmentImpl<PaymentPresenter> implements PaymentView {

    public static final String TAG = "PaymentFragment";

    /**
     * Request code also passed to setTargetFragment by the aggregator activity. onActivityResult
     * acts only on this code.
     */
    public static final int REQUEST_CODE = 100;

    /**
     * Intent extra key. PaymentAggregatorActivity reads the URL back under this same constant.
     */
    public static final String PAYMENT_URL = "paymentUrl";

    /**
     * Cap passed as a string to SumTextWatcher on the amount field.
     */
    private final String MAX_AMOUNT = "1000000";

    /**
     * A no-break space followed by the ruble sign, two characters long. The monthly link strips
     * exactly two characters to get the bare number.
     */
    private final String RUB = "\u00A0\u20BD";
    /**
     * Padding put on both sides of every undiscounted price; those texts get no currency sign.
     */
    private final String SPACE = "   ";

    /**
     * Cached from the first showPaymentInfo call that has four or more items, and never replaced
     * afterwards. The card listener indexes 0 to 3 into it directly.
     */
    private List<PaymentEntity> paymentEntityList;

    private ScrollView paymentRootView;

    private TextView monthlyPaymentTextView;

    private EditText paymentAmountEditText;

    private TextView threeMonthDiscountSumTextView;
    private TextView sixMonthDiscountSumTextView;
    private TextView nineMonthDiscountSumTextView;
    private TextView twelveMonthDiscountSumTextView;

    private TextView threeMonthOriginalSumTextView;
    private TextView sixMonthOriginalSumTextView;
    private TextView nineMonthOriginalSumTextView;
    private TextView twelveMonthOriginalSumTextView;

    /**
     * Set from the result extra and checked right away in onActivityResult.
     */
    private boolean isPayButtonClicked;

    @Override
    protected PaymentPresenter instancePresenter() {
        // The presenter gets both payment use cases from UCFactory, with this fragment as its
        // view.
        return new PaymentPresenterImpl(
                UCFactory.getPaymentListUseCase(),
                UCFactory.getPaymentUrlUseCase(),
                this);
    }

    @Override
    protected int getViewRes() {
        return R.layout.fragment_payment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarVisibility(true);
        setVisibilityBackToolbar(true);
        setEnableNavigationView(false);

        paymentRootView = view.findViewById(R.id.paymentRootView);

        // The font is loaded once and applied to the labels and discounted prices. The
        // original-price texts keep their default font.
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");

        monthlyPaymentTextView = view.findViewById(R.id.monthlyPaymentTextView);
        monthlyPaymentTextView.setTypeface(typeface);

        TextView enterPaymentAmountTextView = view.findViewById(R.id.enterPaymentAmountTextView);
        enterPaymentAmountTextView.setTypeface(typeface);

        threeMonthDiscountSumTextView = view.findViewById(R.id.threeMonthDiscountSumTextView);
        threeMonthDiscountSumTextView.setTypeface(typeface);

        threeMonthOriginalSumTextView = view.findViewById(R.id.threeMonthOriginalSumTextView);

        sixMonthDiscountSumTextView = view.findViewById(R.id.sixMonthDiscountSumTextView);
        sixMonthDiscountSumTextView.setTypeface(typeface);

        sixMonthOriginalSumTextView = view.findViewById(R.id.sixMonthOriginalSumTextView);

        nineMonthDiscountSumTextView = view.findViewById(R.id.nineMonthDiscountSumTextView);
        nineMonthDiscountSumTextView.setTypeface(typeface);

        nineMonthOriginalSumTextView = view.findViewById(R.id.nineMonthOriginalSumTextView);

        twelveMonthDiscountSumTextView = view.findViewById(R.id.twelveMonthDiscountSumTextView);
        twelveMonthDiscountSumTextView.setTypeface(typeface);

        twelveMonthOriginalSumTextView = view.findViewById(R.id.twelveMonthOriginalSumTextView);

        paymentAmountEditText = view.findViewById(R.id.paymentAmountEditText);
        // The watcher gets 7, 2 and MAX_AMOUNT and constrains what can be typed into the amount
        // field.
        paymentAmountEditText.addTextChangedListener(new SumTextWatcher(7, 2, MAX_AMOUNT, paymentAmountEditText));

        Button paymentButton = view.findViewById(R.id.paymentButton);
        paymentButton.setOnClickListener(paymentButtonOnClickListener);

        // On KitKat and older, a drawable background replaces the default button background.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            paymentButton.setBackgroundResource(R.drawable.fake_material_button);
        }

        // All four cards share one listener, which tells them apart by view id.
        CardView threeMonthCardView = view.findViewById(R.id.threeMonthCardView);
        threeMonthCardView.setOnClickListener(cardViewOnClickListener);

        CardView sixMonthCardView = view.findViewById(R.id.sixMonthCardView);
        sixMonthCardView.setOnClickListener(cardViewOnClickListener);

        CardView nineMonthCardView = view.findViewById(R.id.nineMonthCardView);
        nineMonthCardView.setOnClickListener(cardViewOnClickListener);

        CardView twelveMonthCardView = view.findViewById(R.id.twelveMonthCardView);
        twelveMonthCardView.setOnClickListener(cardViewOnClickListener);


        // After the view is recreated, the cached list refills the new views. size()>3 is the same
        // condition as the size()>=4 used elsewhere.
        if (paymentEntityList!=null && paymentEntityList.size()>3) {
            showPaymentInfo(paymentEntityList);
        }

    }

    @Override
    public void hideKeyboard() {
        ToolsView.hideKeyboard(paymentAmountEditText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the aggregator request with RESULT_OK is handled. The aggregator sets RESULT_OK
        // only together with an intent, so data is present on this path.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            isPayButtonClicked = data.getBooleanExtra(PaymentAggregatorActivity.WAS_PAID, false);

            if (isPayButtonClicked) {
                // A confirmed payment closes the whole host activity instead of returning to this
                // form.
                getActivity().finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.paymentEntityList!=null && this.paymentEntityList.size()>=4) { //показываем вью только если до этого уже успешно загружали инфу о платежах
            showViews();
        }

        // hideKeyboard is scheduled through ToolsThreads.main with a 100 ms delay, not run inline.
        ToolsThreads.main(100L, PaymentFragment.this::hideKeyboard);
    }

    @Override
    public void showPaymentInfo(List<PaymentEntity> paymentEntityList) {

        // A null list or one with fewer than four items hides the form and shows the reload
        // control instead.
        if (paymentEntityList != null && paymentEntityList.size()>=4) {

            //запоминаем информацию о платежке только если ранее ее не получали
            if (this.paymentEntityList == null)
                this.paymentEntityList = paymentEntityList;

            // For an amount of 500, amount becomes "500" plus no-break space plus ruble sign. It
            // is passed separately from the full label so only that part is made a clickable link.
            final String amount = paymentEntityList.get(0).getAmountOnce()+RUB;
            final String text = getString(R.string.monthly_abonent_payment) + " " + amount;
            ToolsView.toClickableLink(monthlyPaymentTextView, text, amount, R.color.color_blue_1, () -> {

                // Dropping the last two characters removes RUB, so "500" plus RUB puts "500" in
                // the field. The cursor then goes to the end.
                paymentAmountEditText.setText(amount.substring(0, amount.length() - 2));
                paymentAmountEditText.requestFocus();
                paymentAmountEditText.setSelection(paymentAmountEditText.getText().length());
            });

            // Index 0 fills the three-month card. The discounted price gets RUB, and the original
            // price gets SPACE on both sides.
            final String threeDiscountPrice = paymentEntityList.get(0).getAmountWithDiscount() + RUB;
            final String threeOriginalPrice = SPACE + paymentEntityList.get(0).getAmountWithotDiscount() +SPACE;

            threeMonthDiscountSumTextView.setText(threeDiscountPrice);
            threeMonthOriginalSumTextView.setText(threeOriginalPrice);

            final String sixDiscountPrice = paymentEntityList.get(1).getAmountWithDiscount() + RUB;
            final String sixOriginalPrice = SPACE + paymentEntityList.get(1).getAmountWithotDiscount() + SPACE;

            sixMonthDiscountSumTextView.setText(sixDiscountPrice);
            sixMonthOriginalSumTextView.setText(sixOriginalPrice);

            final String nineDiscountPrice = paymentEntityList.get(2).getAmountWithDiscount() + RUB;
            final String nineOriginalPrice = SPACE + paymentEntityList.get(2).getAmountWithotDiscount() + SPACE;

            nineMonthDiscountSumTextView.setText(nineDiscountPrice);
            nineMonthOriginalSumTextView.setText(nineOriginalPrice);

            final String twelveDiscountPrice = paymentEntityList.get(3).getAmountWithDiscount() + RUB;
            final String twelveOriginalPrice = SPACE + paymentEntityList.get(3).getAmountWithotDiscount() + SPACE;

            twelveMonthDiscountSumTextView.setText(twelveDiscountPrice);
            twelveMonthOriginalSumTextView.setText(twelveOriginalPrice);

            // The field starts prefilled with the twelve-month discounted amount, with the cursor
            // at its end.
            paymentAmountEditText.setText(String.valueOf(paymentEntityList.get(3).getAmountWithDiscount()));
            paymentAmountEditText.setSelection(paymentAmountEditText.getText().length());

            showViews();
        }
        else {
            paymentRootView.setVisibility(View.GONE);
            showReload();
        }
    }

    @Override
    public void showViews() {
        paymentRootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showConfirmDialog(String url, DeferredDiscountActionException e) {

        // The exception supplies five format arguments, in this order, for the
        // error_deferred_discount_action string.
        String text = getString(R.string.error_deferred_discount_action,
                e.getCurrentDiscount(),
                e.getCurrentPeriod(),
                e.getAmount(),
                e.getPayDiscount(),
                e.getStartNextDate()
        );

        // The dialog cannot be dismissed by back or an outside touch. Yes proceeds to the
        // aggregator with the URL already obtained. No only shows the form again, which
        // showLoading had hidden.
        new MaterialDialog(getActivity())
                .setTitle(R.string.payment_confirm_title)
                .setText(text)
                .setCancelableOnTouchOutside(false)
                .setCancelable(false)
                .setOnOk(R.string.app_yes, (dialog) -> openPaymentAggregator(url))
                .setOnCancel(R.string.app_no, (dialog) -> showViews())
                .show();
    }

    @Override
    public void showLoading() {
        super.showLoading();

        // Hides the form during any load. showViews brings it back; a failed list load shows
        // reload instead.
        paymentRootView.setVisibility(View.GONE);

    }

    @Override
    public void openPaymentAggregator(String paymentUrl) {
        Intent intent = new Intent(getActivity(), PaymentAggregatorActivity.class);
        intent.putExtra(PAYMENT_URL, paymentUrl);
        // Started for a result so that onActivityResult receives the paid flag under REQUEST_CODE.
        startActivityForResult(intent, REQUEST_CODE);
    }

    private final View.OnClickListener paymentButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Empty or whitespace-only input is ignored without any message.
            if (paymentAmountEditText.getText().toString().trim().length() == 0) {
                return;
            }

            try {
                // BigDecimal throws NumberFormatException for text such as "12,5" or ".". That
                // exception is shown as an error on the field.
                BigDecimal amount = new BigDecimal(paymentAmountEditText.getText().toString().trim());
                PaymentFragment.this.presenter.onPaymentButtonClicked(amount);
            } catch (NumberFormatException e) {
                paymentAmountEditText.setError(getString(R.string.error_sum_is_not_a_number_zero_or_less));
            }
        }
    };

    private final View.OnClickListener cardViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Each card id maps to a fixed index in the cached list, and that entity's id is sent
            // to the presenter.
            switch (view.getId()) {

                case R.id.threeMonthCardView: PaymentFragment.this.presenter.onDiscountButtonClicked(paymentEntityList.get(0).getId());
                    break;

                case R.id.sixMonthCardView: PaymentFragment.this.presenter.onDiscountButtonClicked(paymentEntityList.get(1).getId());
                    break;

                case R.id.nineMonthCardView: PaymentFragment.this.presenter.onDiscountButtonClicked(paymentEntityList.get(2).getId());
                    break;

                case R.id.twelveMonthCardView: PaymentFragment.this.presenter.onDiscountButtonClicked(paymentEntityList.get(3).getId());
                    break;

            }
        }
    };

}
