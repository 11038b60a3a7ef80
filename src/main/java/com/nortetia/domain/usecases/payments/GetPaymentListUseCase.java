/*
 * Fetches the list of payments from PaymentsService on a ThreadExecutor and reports onStart, then
 * onComplete or onError, to the caller's Callback through PostExecutionThread. Each execute call
 * first dismisses the Worker held in the worker field, if there is one, and then stores and runs a
 * new Worker, so only the latest request is meant to reach its callback. A Worker reads its
 * dismiss flag before starting, before posting a service result, and again inside each posted
 * Runnable.
 */
package com.nortetia.domain.usecases.payments;

import com.nortetia.domain.entities.PaymentEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.PaymentsService;

import java.util.List;

/**
 * Use case позволяющий получть список платежей.
 */
public class GetPaymentListUseCase {
    public interface Callback {
        void onComplete(List<PaymentEntity> paymentEntityList);

        void onError(Exception exception);

        void onStart();
    }

    /**
     * @param threadExecutor     Поток выполнения.
     * @param postExecutionThread Поток выполнения после завершения выполнения.
     * @param paymentsService Сервис для работы с оплатами.
     */
    public GetPaymentListUseCase(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread,
                                                                    PaymentsService paymentsService) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.paymentsService = paymentsService;
    }

    /**
     * Выполняет UseCase асинхронно.
     * @param callback Обратный вызов.
     */
    public void execute(Callback callback) {
        // Dismissing only sets a flag on the old Worker. Its service request keeps going, but its
        // results are dropped at the next dismiss check.
        if (worker != null)
            worker.dismiss();
        worker = new Worker(callback);
        threadExecutor.execute(worker);
    }

    /**
     * Отменяет выполнение UseCase
     */
    public void unsubscribe() {
        // Leaves the worker field pointing at the dismissed Worker. A later execute dismisses it
        // again, which does no harm because dismiss only sets the flag.
        if (worker != null)
            worker.dismiss();
    }

    //region Implementation
    private final ThreadExecutor threadExecutor;
    private final PostExecutionThread postExecutionThread;
    private final PaymentsService paymentsService;
    /**
     * Null until the first execute. After that it holds the most recently started Worker, whether
     * or not that Worker has been dismissed.
     */
    private Worker worker;

    class Worker implements Runnable {
        private final Callback callback;
        /**
         * Never reset, so a dismissed Worker stays silent. Execute creates a new Worker rather
         * than reusing one.
         */
        private boolean dismiss = false;

        public Worker(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (dismiss)
                return;
            // onStart is posted before the service request begins, and the Worker does not wait
            // for it to run.
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    if (dismiss)
                        return;
                    callback.onStart();
                }
            });
            paymentsService.GetPaymentList(new PaymentsService.GetPaymentListCallback() {
                @Override
                public void onComplete(final List<PaymentEntity> paymentEntityList) {
                    // This check runs on the thread that delivers the service result, so a
                    // dismissed Worker posts nothing. The posted Runnable checks again because
                    // dismiss may be called while it waits in the queue.
                    if (dismiss)
                        return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismiss)
                                return;
                            callback.onComplete(paymentEntityList);
                        }
                    });
                }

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
            });

        }

        public void dismiss() {
            this.dismiss = true;
        }
    }
    //endregion

}
