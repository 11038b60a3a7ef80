package presentation.gui.balance;

import com.nortetia.domain.entities.PaymentEntity;
import com.nortetia.domain.exception.payments.DeferredDiscountActionException;
import com.nortetia.domain.usecases.payments.GetPaymentListUseCase;
import com.nortetia.domain.usecases.payments.GetPaymentUrlUseCase;

import java.math.BigDecimal;
import java.util.List;

import presentation.gui._root.presenter.BasePresenterImpl;
import presentation.presenters.PaymentPresenter;
import presentation.views.PaymentView;

/**
 * Drives the payment screen by running two use cases and turning their callbacks into PaymentView
 * calls. The payment list loads in onCreate and again on reload. Every request shows loading at
 * start and hides it on each outcome. A payment URL is requested either for a typed sum or for a
 * discount id, both through one shared callback. That callback opens the aggregator on success and
 * asks for confirmation on a deferred-discount exception. Any other failure shows the error and
 * restores the form. onDestroy unsubscribes both use cases and nulls them, so no method that
 * executes them may run afterwards.
 */
public class PaymentPresenterImpl extends BasePresenterImpl<PaymentView> implements PaymentPresenter {

    private GetPaymentListUseCase getPaymentListUseCase;
    private GetPaymentUrlUseCase getPaymentUrlUseCase;

    public PaymentPresenterImpl(GetPaymentListUseCase getPaymentListUseCase,
                                GetPaymentUrlUseCase getPaymentUrlUseCase,
                                PaymentView view) {
        super(view);
        this.getPaymentListUseCase = getPaymentListUseCase;
        this.getPaymentUrlUseCase = getPaymentUrlUseCase;
        this.view = view;
    }

    @Override
    public void onCreate() {
        loadPaymentListInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing happens before nulling, while the references still exist.
        this.getPaymentListUseCase.unsubscribe();
        this.getPaymentUrlUseCase.unsubscribe();
        this.getPaymentListUseCase = null;
        this.getPaymentUrlUseCase = null;
    }

    @Override
    public void onReloadClicked() {
        loadPaymentListInfo();
    }

    private void loadPaymentListInfo() {
        this.getPaymentListUseCase.execute(this.getPaymentListUseCaseCallback);
    }

    /**
     * Shared by onCreate and reload. A failure shows the reload control instead of the form, since
     * there is no list to display.
     */
    private final GetPaymentListUseCase.Callback getPaymentListUseCaseCallback = new GetPaymentListUseCase.Callback() {

        @Override
        public void onStart() {
            view.showLoading();
        }

        @Override
        public void onComplete(List<PaymentEntity> paymentEntities) {
            view.hideLoading();
            view.showPaymentInfo(paymentEntities);
        }

        @Override
        public void onError(Exception e) {
            view.hideLoading();
            view.showError(e);
            view.showReload();
        }
    };



    @Override
    public void onPaymentButtonClicked(BigDecimal sum) {

        // Only the typed-sum path hides the keyboard; the discount path goes straight to the
        // request.
        this.view.hideKeyboard();

        this.getPaymentUrlUseCase.execute(sum, getPaymentUrlUseCaseCallback);
    }

    @Override
    public void onDiscountButtonClicked(int discountId) {
        this.getPaymentUrlUseCase.execute(discountId, getPaymentUrlUseCaseCallback);
    }

    private final GetPaymentUrlUseCase.Callback getPaymentUrlUseCaseCallback = new GetPaymentUrlUseCase.Callback() {

        @Override
        public void onStart() {
            view.showLoading();
        }

        @Override
        public void onComplete(String paymentUrl) {
            view.hideLoading();
            view.openPaymentAggregator(paymentUrl);
        }

        // Carries a URL together with an exception. A DeferredDiscountActionException keeps the
        // URL for the dialog's Yes choice, while any other exception discards it.
        @Override
        public void onComplete(String paymentUrl, Exception exception) {
            view.hideLoading();

            if (exception instanceof DeferredDiscountActionException) {

                view.showConfirmDialog(paymentUrl, (DeferredDiscountActionException) exception);
            }
            else {
                view.showError(exception);
                view.showViews();
            }
        }

        // Unlike the list callback, this one restores the form instead of offering reload, so the
        // already shown offers stay usable.
        @Override
        public void onError(Exception e) {
            view.hideLoading();
            view.showError(e);
            view.showViews();
        }
    };


}
