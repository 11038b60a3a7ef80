/*
 * Registers a push token together with a user id at the push provider off the caller's thread, and
 * reports the outcome to a Callback through the post-execution thread. execute flags any earlier
 * Worker as dismissed, then hands a fresh Worker to the ThreadExecutor. unsubscribe only flags the
 * current Worker. The Worker checks its dismiss flag before calling the service, when the service
 * answers, and again inside the posted Runnable, so a Worker that sees the flag drops its result.
 * No onStart is reported for this request.
 */
package com.nortetia.domain.usecases.account;

import com.nortetia.domain.Constants;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.PushProviderService;

public class AddTokenAndUserIdToPushProvider {

    private ThreadExecutor threadExecutor;
    private PostExecutionThread postExecutionThread;
    private PushProviderService pushProviderService;
    /**
     * Most recent request; each execute replaces it, so unsubscribe can only reach the latest one.
     */
    private Worker worker;

    public AddTokenAndUserIdToPushProvider(ThreadExecutor threadExecutor,
                                           PostExecutionThread postExecutionThread,
                                           PushProviderService pushProviderService) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;

        this.pushProviderService = pushProviderService;
    }

    public void execute(String token, String userId, Constants.PushSystem pushSystem,
                        Callback callback) {
        // Dismissing the previous Worker stops its late reply from reaching its callback after a
        // newer request has begun; the earlier service call itself still runs.
        if (worker != null)
            worker.dismiss();
        worker = new Worker(token,userId,pushSystem,callback);
        threadExecutor.execute(worker);
    }

    public void unsubscribe() {
        if (worker != null)
            worker.dismiss();
    }


    private class Worker implements Runnable {

        private String token;
        private String userId;
        private Constants.PushSystem pushSystem;
        private Callback callback;
        /**
         * Set by dismiss and checked at each hand-off, so a result that arrives after cancellation
         * is dropped at the next check.
         */
        private boolean dismiss = false;

        Worker(String token, String userId, Constants.PushSystem pushSystem, Callback callback) {
            this.token = token;
            this.userId = userId;
            this.pushSystem = pushSystem;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (dismiss)
                return;
            pushProviderService.addTokenAndUserId(token, userId, pushSystem, new PushProviderService.AddTokenAndUserIdCallback() {
                @Override
                public void onComplete() {
                    // The flag is checked here to avoid posting at all, and again on the
                    // post-execution thread, because dismiss may be called between the post and
                    // its execution.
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

        void onComplete();

        void onError(Exception exception);
    }
}
