/*
 * Declares payment callbacks for choosing a discount and paying a BigDecimal amount.
 */
package presentation.presenters;

import java.math.BigDecimal;

public interface PaymentPresenter extends BasePresenter{
    void onDiscountButtonClicked(int discount);

    void onPaymentButtonClicked(BigDecimal amount);
}
