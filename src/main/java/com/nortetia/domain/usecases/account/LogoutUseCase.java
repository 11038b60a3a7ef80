/*
 * Logs the user out through the account service in the background and, once the service confirms,
 * clears the SnapshotRepository before telling the caller. Callback events go through the
 * post-execution thread: onStart first, then onComplete or onError. The unsubscribed flag, set by
 * unsubscribe and never reset, suppresses delivery at the start of run and on both sides of each
 * completion or error post.
 */
package com.nortetia.domain.usecases.account;

import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.repository.SnapshotRepository;
import com.nortetia.domain.services.AccountService;

public class LogoutUseCase implements Runnable {

    private final ThreadExecutor threadExecutor;
    private final PostExecutionThread postExecutionThread;
    private final AccountService accountService;
    private final SnapshotRepository snapshotRepository;
    private Callback callback;
    private boolean unsubscribed = false;

    public LogoutUseCase(ThreadExecutor threadExecutor,
                         PostExecutionThread postExecutionThread,
                         AccountService accountService,
                         SnapshotRepository snapshotRepository) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.accountService = accountService;
        this.snapshotRepository = snapshotRepository;
    }

    /**
     * Stores the callback that run will use; each execute on the same instance replaces it.
     */
    public void execute(Callback callback) {
        this.callback = callback;
        threadExecutor.execute(this);
    }

    public void unsubscribe() {
        this.unsubscribed = true;
    }

    @Override
    public void run() {
        if (unsubscribed)
            return;
        postExecutionThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        accountService.Logout(new AccountService.LogoutCallback() {
            @Override
            public void onComplete() {
                // Snapshots are cleared only after a confirmed logout, and they stay in place on
                // error. The clear still runs after unsubscribe, because it comes before the flag
                // check.
                snapshotRepository.Clear();
                if (unsubscribed)
                    return;
                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unsubscribed)
                            return;
                        callback.onComplete();
                    }
                });
            }

            @Override
            public void onError(final Exception exception) {
                if (unsubscribed)
                    return;
                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unsubscribed)
                            return;
                        callback.onError(exception);
                    }
                });
            }
        });
    }

    public interface Callback {

        void onStart();

        void onComplete();

        void onError(Exception exception);
    }
}
