/*
 * Sets a new password from a forgotten-password code through the account service, reporting
 * onStart and then onComplete or onError on the post-execution thread. Each execute dismisses the
 * previous Worker and submits a new one that carries the code, the password and the callback, so
 * the arguments belong to each request and not to the use case. unsubscribe dismisses the current
 * Worker. A dismissed Worker drops its result at whichever check it reaches next.
 */
package com.nortetia.domain.usecases.account;

import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.AccountService;

public class PasswordChangeUseCase {

    private final ThreadExecutor threadExecutor;
    private final PostExecutionThread postExecutionThread;
    private final AccountService accountService;

    /**
     * Only the most recent request; dismissed Workers are not cancelled at the service, and their
     * replies are just discarded.
     */
    private Worker worker;

    public PasswordChangeUseCase(AccountService accountService,
                                 ThreadExecutor threadExecutor,
                                 PostExecutionThread postExecutionThread) {
        this.accountService = accountService;
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
    }

    public void execute(String forgottenPasswordCode, String newPassword, Callback callback) {
        if (worker != null)
            worker.dismiss();
        worker = new Worker(forgottenPasswordCode, newPassword, callback);
        threadExecutor.execute(worker);
    }

    public void unsubscribe() {
        if (worker != null)
            worker.dismiss();
    }


    private class Worker implements Runnable {

        private String forgottenPasswordCode;
        private String newPassword;
        private boolean dismiss = false;
        private Callback callback;

        Worker(String forgottenPasswordCode, String newPassword, Callback callback) {
            this.forgottenPasswordCode = forgottenPasswordCode;
            this.newPassword = newPassword;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (dismiss)
                return;
            // onStart is also guarded here, so a request dismissed right after it is submitted
            // shows no start.
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    if (dismiss)
                        return;
                    callback.onStart();
                }
            });
            // Both outcomes are checked twice: on the service callback to avoid posting, and on
            // the post-execution thread because dismiss can arrive between the post and its
            // execution.
            accountService.passwordChange(forgottenPasswordCode, newPassword, new AccountService.PasswordChangeCallback() {
                @Override
                public void onComplete() {
                    if (dismiss)
                        return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dismiss)
                                return;
                            callback.onComplete();
                        }
                    });
                }

                @Override
                public void onError(Exception exception) {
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

    public interface Callback {

        void onStart();

        void onComplete();

        void onError(Exception exception);
    }
}
