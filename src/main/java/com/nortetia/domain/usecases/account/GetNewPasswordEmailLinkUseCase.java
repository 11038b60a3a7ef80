/*
 * Asks the account service to send a new-password email link for a username in the background, and
 * delivers onStart, then onComplete or onError, on the post-execution thread. execute dismisses
 * the previous Worker and submits a new one to the ThreadExecutor, so one use-case instance tracks
 * a single live request. unsubscribe dismisses that request without starting another. Each Worker
 * has its own dismiss flag, checked before the service call and on both sides of every post.
 */
package com.nortetia.domain.usecases.account;

import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.AccountService;

public class GetNewPasswordEmailLinkUseCase {

    private final ThreadExecutor threadExecutor;
    private final PostExecutionThread postExecutionThread;
    private final AccountService accountService;
    /**
     * Latest Worker only; earlier ones are just flagged, and their service calls still run to
     * their end.
     */
    private Worker worker;

    public GetNewPasswordEmailLinkUseCase(AccountService accountService,
                                          ThreadExecutor threadExecutor,
                                          PostExecutionThread postExecutionThread) {
        this.accountService = accountService;
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
    }

    public void execute(String username, Callback callback) {
        if (worker != null)
            worker.dismiss();
        worker = new Worker(username, callback);
        threadExecutor.execute(worker);
    }

    public void unsubscribe() {
        if (worker != null)
            worker.dismiss();
    }


    private class Worker implements Runnable {

        private String username;
        private boolean dismiss = false;
        private Callback callback;

        Worker(String username, Callback callback) {
            this.username = username;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (dismiss)
                return;
            // onStart is queued before the service call is made, so it is posted ahead of any
            // result posted from the service callbacks.
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    if (dismiss)
                        return;
                    callback.onStart();
                }
            });
            accountService.getNewPasswordEmailLink(username, new AccountService.GetNewPasswordEmailLinkCallback() {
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

        /**
         * Only sets the flag; a Runnable that has already passed its check on the post-execution
         * thread still delivers.
         */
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
