/*
 * Fetches the account-level notification settings from AccountService on a ThreadExecutor and
 * passes them to the Callback through PostExecutionThread. Each execute dismisses the previous
 * Worker before storing and running a new one, and unsubscribe dismisses the current one.
 * Dismissing sends nothing to the service; it only stops results from being posted. The Worker
 * takes no input, so repeated calls differ only in which Callback receives the outcome.
 */
package com.nortetia.domain.usecases.settings;

import com.nortetia.domain.entities.settings.NoticeUserEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.AccountService;

/**
 * Use case позволяет получить параметры оповещения в профиле.
 */
public class GetNoticeProfileUseCase {
    public interface Callback {
        void onComplete(NoticeUserEntity noticeUserEntity);

        void onError(Exception exception);

        void onStart();
    }

    /**
     * Конструктор создает новый экземпляр данного класса.
     * @param threadExecutor     Поток выполнения.
     * @param postExecutionThread Поток выполнения после завершения выполнения.
     * @param accountService Сервис для работы с аккаунтом.
     */
    public GetNoticeProfileUseCase(ThreadExecutor threadExecutor,
                                   PostExecutionThread postExecutionThread,
                                   AccountService accountService) {
        this.postExecutionThread = postExecutionThread;
        this.threadExecutor = threadExecutor;
        this.accountService = accountService;
    }

    /**
     * Выполняет UseCase асинхронно.
     * @param callback Обратный вызов.
     */
    public void execute(Callback callback) {
        // Without this step, an earlier request that finishes later could deliver to a Callback
        // the caller has already replaced.
        if (worker != null)
            worker.dismiss();
        worker = new Worker(callback);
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
    private final PostExecutionThread postExecutionThread;
    private final ThreadExecutor threadExecutor;
    private final AccountService accountService;
    /**
     * Null until the first execute. After that it holds the latest Worker.
     */
    private Worker worker;

    class Worker implements Runnable {
        private final Callback callback;
        /**
         * Set by dismiss and never cleared, which is why each execute builds a fresh Worker.
         */
        private boolean dismiss = false;

        public Worker(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (dismiss)
                return;
            // Posted before the service call, so onStart reaches the caller's thread through the
            // same PostExecutionThread as the result.
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    if (dismiss)
                        return;
                    callback.onStart();
                }
            });
            // Runs on the executor thread. The callback below may be invoked on whatever thread
            // the service chooses, so all delivery goes through postExecutionThread.
            accountService.GetNotice(new AccountService.GetNoticeCallback() {
                @Override
                public void onComplete(final NoticeUserEntity noticeUserEntity) {
                    // Skips posting once the Worker is dismissed.
                    if (dismiss)
                        return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete(noticeUserEntity);
                        }
                    });
                }

                @Override
                public void onError(final Exception exception) {
                    // An error from a dismissed Worker is dropped instead of being reported.
                    if (dismiss)
                        return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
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
