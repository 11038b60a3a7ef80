/*
 * Obtains a payment URL from PaymentsService, either for an existing order by id or for a top-up
 * by amount. It runs the request on a ThreadExecutor and reports through PostExecutionThread. Both
 * execute overloads fill the same kind of Worker, and its id field picks the branch: a positive id
 * goes straight to the service, and anything else sends the amount through a zero check and a
 * MAX_AMOUNT check before any request is made. The shared getPaymentUrlCallback field relays each
 * service outcome, checking dismiss before posting and again when the posted Runnable runs.
 */
package com.nortetia.domain.usecases.payments;

import com.nortetia.domain.exception.payments.OutOfRangeMaxPaymentSumException;
import com.nortetia.domain.exception.payments.SumIsNotANumberZeroOrLessException;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.PaymentsService;

import java.math.BigDecimal;

/**
 * Use case создающий ссылку на оплаты или платежа.
 */
public class GetPaymentUrlUseCase {
    /**
     * This receives both values the service passes to its two-argument onComplete. The first one
     * is the payment URL.
     */
    public interface Callback {
        void onComplete(String url);
        void onComplete(String url, Exception ex);

        void onError(Exception exception);

        void onStart();
    }

    //region Constants
    private final String MAX_AMOUNT = "1000000";
    //endregion

    /**
     * Конструктор создает новый экземпляр данного класса.
     * @param threadExecutor     Поток выполнения.
     * @param postExecutionThread Поток выполнения после завершения выполнения.
     * @param paymentsService Сервис для работы с оплатами.
     */
    public GetPaymentUrlUseCase(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread,
                                                                PaymentsService paymentsService) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.paymentsService = paymentsService;
    }

    /**
     * Выполняет UseCase асинхронно для пополнения баланса на указанную сумму.
     * @param amount Сумма пополнения.
     * @param callback Обратный вызов.
     */
    public void execute(BigDecimal amount, Callback callback) {
        // The previous Worker is dismissed whichever overload started it, so an order request and
        // an amount request supersede each other.
        if (worker != null)
            worker.dismiss();
        worker = new Worker(amount, callback);
        threadExecutor.execute(worker);
    }

    /**
     * Выполняет UseCase асинхронно для оплаты заказа.
     * @param orderId ID заказа.
     * @param callback Обратный вызов.
     */
    public void execute(int orderId, Callback callback) {
        // An orderId of zero or below never reaches the service as an order. Worker stores id 0 or
        // a negative id with amount 0, so run takes the amount branch and reports
        // SumIsNotANumberZeroOrLessException.
        if (worker != null)
            worker.dismiss();
        worker = new Worker(orderId, callback);
        threadExecutor.execute(worker);
    }

    /**
     * Отменяет выполнение UseCase
     */
    public void unsubscribe() {
        if (worker != null)
            worker.dismiss();
    }

    //region Implementation
    private ThreadExecutor threadExecutor;
    private PostExecutionThread postExecutionThread;
    private PaymentsService paymentsService;
    /**
     * A single field serves both execute overloads, so at most one Worker per instance is the
     * current one.
     */
    private Worker worker;

    class Worker implements Runnable {
        private final Callback callback;
        private boolean dismiss = false;
        private final BigDecimal amount;
        /**
         * Zero for amount requests. Run uses id > 0 to choose between the order branch and the
         * amount branch.
         */
        private final int id;

        public Worker(int orderId, Callback callback) {
            this.id = orderId;
            this.callback = callback;
            // Amount is set to zero here only because the field is final. The order branch never
            // reads it while orderId is positive.
            this.amount = new BigDecimal(0);
        }

        public Worker(BigDecimal amount, Callback callback) {
            this.id = 0;
            this.amount = amount;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (dismiss)
                return;
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    if (dismiss)
                        return;
                    callback.onStart();
                }
            });
            // The order branch skips both amount checks.
            if (id > 0) {
                paymentsService.GetPaymentUrl(id, getPaymentUrlCallback);
            } else {
                // Uses compareTo rather than equals, so 0, 0.00 and any negative amount are all
                // rejected here. A null amount would make compareTo throw NullPointerException on
                // the executor thread.
                if (amount.compareTo(new BigDecimal(0)) <= 0) {
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismiss)
                                return;
                            callback.onError(new SumIsNotANumberZeroOrLessException());
                        }
                    });
                    // Returns without calling the service, so the caller receives onStart and then
                    // onError.
                    return;
                }
                // The bound is inclusive. 1000000 and 1000000.00 compare as equal and pass, while
                // 1000000.01 compares greater and is rejected.
                if (amount.compareTo(new BigDecimal(MAX_AMOUNT)) > 0) {
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismiss)
                                return;
                            callback.onError(new OutOfRangeMaxPaymentSumException(MAX_AMOUNT));
                        }
                    });
                    return;
                }
                paymentsService.GetPaymentUrl(amount, getPaymentUrlCallback);
            }
        }

        public void dismiss() {
            this.dismiss = true;
        }

        /**
         * Initialized when the Worker is constructed and used by both branches. Its Runnables read
         * this Worker's callback and dismiss fields, so they are tied to the Worker that created
         * them.
         */
        PaymentsService.GetPaymentUrlCallback getPaymentUrlCallback =
                                    new PaymentsService.GetPaymentUrlCallback() {
            @Override
            public void onError(final Exception exception) {
                if (dismiss)
                    return;
                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismiss)
                            return;
                        callback.onError(exception);
                    }
                });
            }

            @Override
            public void onComplete(final String url) {
                if (dismiss)
                    return;
                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismiss)
                            return;
                        callback.onComplete(url);
                    }
                });
            }

            // Both values are passed unchanged to the caller's two-argument onComplete, not to
            // onError, even when an exception is present.
            @Override
            public void onComplete(final String url, final Exception exception) {
                if (dismiss)
                    return;
                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dismiss)
                            return;
                        callback.onComplete(url, exception);
                    }
                });
            }
        };
    }
    //endregion
}
