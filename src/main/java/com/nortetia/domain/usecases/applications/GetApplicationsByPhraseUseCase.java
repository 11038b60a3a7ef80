/*
 * Searches for applications matching one or more phrases on the ThreadExecutor and reports start,
 * result or error through a Callback run on the post-execution thread. execute dismisses any
 * earlier Worker before it submits a new one, and unsubscribe dismisses the current Worker without
 * starting another. Each Worker checks its dismiss flag before it posts and again inside every
 * posted Runnable, so a replaced request stops reaching its callback from that point on.
 */
package com.nortetia.domain.usecases.applications;

import com.nortetia.domain.entities.ApplicationEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.services.ApplicationService;

import java.util.ArrayList;

public class GetApplicationsByPhraseUseCase {

    // Interfaces
    public interface Callback {
        /**
         * Posted before the service is queried, and skipped if the worker is dismissed by the time
         * the post runs.
         */
        void onStart();
        /**
         * apps is the list the service hands back, passed on unchanged.
         */
        void onComplete(ArrayList<ApplicationEntity> apps);
        void onError(Exception exception);
    }

    // Internal and constructor
    private Worker worker;
    /**
     * Runs each Worker off the caller's thread.
     */
    private ThreadExecutor threadExecutor;
    /**
     * Every Callback method is invoked from a Runnable posted here.
     */
    private PostExecutionThread postExecutionThread;
    private ApplicationService applicationService;

    public GetApplicationsByPhraseUseCase(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread, ApplicationService applicationService) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.applicationService = applicationService;
    }

    /**
     * The old Worker is flagged first so that its pending posts return early, then the new Worker
     * is submitted. Calling with no names gives appsNames an empty array, not null, and it is
     * passed to the service as given.
     */
    public void execute(Callback callback, boolean ignoreCase, String... appsNames) {
        if(worker != null) worker.dismiss();
        worker = new Worker(callback, ignoreCase, appsNames);
        threadExecutor.execute(worker);
    }

    /**
     * Keeps the reference, so a later execute dismisses the same Worker again, which changes
     * nothing.
     */
    public void unsubscribe() {
        if(worker != null) worker.dismiss();
    }

    // Worker class that works on other thread
    private class Worker implements Runnable {

        // Internal and constructor
        private Callback callback;
        /**
         * Written by dismiss() from the caller's side and read on the executor and post threads.
         */
        private boolean dismiss = false;
        private String[] appsNames;
        private boolean ignoreCase;
        Worker(Callback callback, boolean ignoreCase, String[] appsNames) {
            this.callback = callback;
            this.ignoreCase = ignoreCase;
            this.appsNames = appsNames;
        }

        @Override
        public void run() {
            // A Worker dismissed before the executor ran it skips everything, including onStart
            // and the service call.
            if(dismiss) return;
            postExecutionThread.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because dismissal can land between posting and running.
                    if(dismiss) return;
                    callback.onStart();
                }
            });
            applicationService.getAppsByPhrase(new ApplicationService.GetAppsByPhraseCallback() {
                @Override
                public void onComplete(final ArrayList<ApplicationEntity> apps) {
                    // Avoids queueing a Runnable that would only be dropped; the posted Runnable
                    // rechecks for the same reason as onStart.
                    if(dismiss) return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if(dismiss) return;
                            callback.onComplete(apps);
                        }
                    });
                }

                @Override
                public void onError(final Exception exception) {
                    if(dismiss) return;
                    postExecutionThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if(dismiss) return;
                            callback.onError(exception);
                        }
                    });
                }
            }, ignoreCase, this.appsNames);
        }

        /**
         * Only sets the flag: a service call already under way still finishes, and its result is
         * dropped by the checks.
         */
        void dismiss() {this.dismiss = true;}
    }

}
