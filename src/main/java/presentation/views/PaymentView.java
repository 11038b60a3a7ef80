/*
 * Declares the payment screen, which lists payments, opens a payment aggregator URL, and asks for
 * confirmation when a deferred discount action is raised.
 */
package presentation.views;

import com.nortetia.domain.entities.PaymentEntity;
import com.nortetia.domain.exception.payments.DeferredDiscountActionException;

import java.util.List;

public interface PaymentView extends BaseViewNew {

    void showPaymentInfo(List<PaymentEntity> payments);

    void openPaymentAggregator(String url);

    /**
     * The exception is handed to the dialog together with its message.
     */
    void showConfirmDialog(String message, DeferredDiscountActionException exception);

    void hideKeyboard();

    void showViews();
}
