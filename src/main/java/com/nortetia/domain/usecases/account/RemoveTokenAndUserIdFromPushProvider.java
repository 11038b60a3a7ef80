/*
 * Removes a push token for the given push system from the push provider in the background, and
 * reports onComplete or onError through the post-execution thread, with no onStart. execute
 * dismisses the previous Worker and submits a new one to the ThreadExecutor. unsubscribe dismisses
 * the current Worker. The service is called with the token and push system only; no user id is
 * passed.
 */
package com.nortetia.domain.usecases.account;

import com.nortetia.domain.Constants;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.PushProviderService;

public class RemoveTokenAndUserIdFromPushProvider {

    private ThreadExecutor threadExecutor;
    private PostExecutionThread postExecutionThread;
    private PushProviderService pushProviderService;

    /**
     * Most recent request; each execute replaces it.
     */
    private Worker worker;

    public RemoveTokenAndUserIdFromPushProvider(ThreadExecutor threadExecutor,
                                                PostExecutionThread postExecutionThread,
                                                PushProviderService pushProviderService) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.pushProviderService = pushProviderService;
    }

    public void execute(String token, Constants.PushSystem pushSystem, Callback callback) {
        if (worker != null)
            worker.dismiss();
        worker = new Worker(token, pushSystem, callback);
        threadExecutor.execute(worker);
    }

    public void unsubscribe() {
        if (worker != null)
            worker.dismiss();
    }


    private class Worker implements Runnable {

        private String token;
        private Constants.PushSystem pushSystem;
        private Callback callback;
        private boolean dismiss = false;

        Worker(String token, Constants.PushSystem pushSystem, Callback callback) {
            this.token = token;
            this.pushSystem = pushSystem;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (dismiss)
                return;
            // The dismiss check above only keeps the call from starting; once the call is made it
            // runs to its end, and only the reporting is skipped.
            pushProviderService.removeTokenAndUserId(token, pushSystem, new PushProviderService.RemoveTokenAndUserIdCallback() {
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
         * Takes effect at the Worker's next check; a posted Runnable that has already passed its
         * check still calls the callback.
         */
        public void dismiss() {
            this.dismiss = true;
        }
    }

    public interface Callback {

        void onComplete();

        void onError(Exception exception);
    }
}
