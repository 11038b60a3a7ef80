/*
 * Sends one set of notice settings to AccountService away from the caller's thread and reports
 * onStart, then onComplete or onError, through the Callback on the post-execution thread. execute
 * builds a Worker, dismisses the one before it and hands the new one to the ThreadExecutor. The
 * Worker posts onStart, calls SetNotice and posts whichever outcome the service reports. Only the
 * newest Worker is held, and dismissing it drops each callback whose dismiss check has not yet
 * run.
 */
package com.nortetia.domain.usecases.settings;

import com.nortetia.domain.entities.settings.NoticeUserEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.AccountService;

/**
 * Use case позволяет установить параметры оповещения в профиле.
 */
public class SetNoticeForProfileUseCase {
    public interface Callback {
        void onComplete();

        void onError(Exception exception);

        void onStart();
    }

    /**
     * Конструктор создает новый экземпляр данного класса.
     * @param threadExecutor     Поток выполнения.
     * @param postExecutionThread Поток выполнения после завершения выполнения.
     * @param accountService Сервис для работы с аккаунтом.
     */
    public SetNoticeForProfileUseCase(ThreadExecutor threadExecutor,
                                      PostExecutionThread postExecutionThread,
                                      AccountService accountService) {
        this.postExecutionThread = postExecutionThread;
        this.threadExecutor = threadExecutor;
        this.accountService = accountService;
    }

    /**
     * Выполняет UseCase асинхронно.
     * @param noticeUserEntity Параметры оповещения.
     * @param callback Обратный вызов.
     */
    public void execute(NoticeUserEntity noticeUserEntity, Callback callback) {
        // Dismissing the previous Worker only silences its callbacks; if it has already called
        // SetNotice, that request still goes through.
        if (worker != null)
            worker.dismiss();
        worker = new Worker(noticeUserEntity, callback);
        threadExecutor.execute(worker);
    }

    /**
     * Отменяет выполнение UseCase
     */
    public void unsubscribe() {
        // Has no effect on a request the service has already received; it only drops the callbacks
        // that follow.
        if (worker != null)
            worker.dismiss();
    }

    //region Implementation
    private final PostExecutionThread postExecutionThread;
    private final ThreadExecutor threadExecutor;
    private final AccountService accountService;
    private Worker worker;

    class Worker implements Runnable {
        private final NoticeUserEntity noticeUserEntity;
        private final Callback callback;
        /**
         * Set once by dismiss() and never reset; it is read both on the executor thread and on the
         * post-execution thread.
         */
        private boolean dismiss = false;

        public Worker(NoticeUserEntity noticeUserEntity, Callback callback) {
            this.noticeUserEntity = noticeUserEntity;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (dismiss)
                return;
            // Checked again inside the posted Runnable, because unsubscribe or a new execute can
            // run between posting and running.
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    if (dismiss)
                        return;
                    callback.onStart();
                }
            });
            accountService.SetNotice(noticeUserEntity, new AccountService.SetNoticeCallback() {
                @Override
                public void onComplete() {
                    // Checked here, before posting, but not inside the Runnable, so a dismissal
                    // after this check still delivers onComplete; onError behaves the same way.
                    if (dismiss)
                        return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete();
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
