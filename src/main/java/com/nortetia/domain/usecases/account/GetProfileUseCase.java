/*
 * Loads the user profile, using the cached copy in UserRepository and falling back to the account
 * service when the repository answers through onOutdated. The use case is itself the Runnable:
 * execute stores the callback and submits this instance to the ThreadExecutor. unsubscribe sets
 * one flag that nothing resets, so once it is set, later runs stop at their first check. A profile
 * fetched from the service is written back to the repository before it is delivered, and each
 * result reaches the Callback through the post-execution thread.
 */
package com.nortetia.domain.usecases.account;

import com.nortetia.domain.entities.UserEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.repository.UserRepository;
import com.nortetia.domain.services.AccountService;

public class GetProfileUseCase implements Runnable {

    /**
     * Value 20000 (20 * 1000), passed with each repository read together with the callback that
     * has the onOutdated branch.
     */
    private static final long EXPIRATION_TIME = 20 * 1000;

    private final ThreadExecutor threadExecutor;
    private final UserRepository userRepository;
    private final AccountService accountService;
    private final PostExecutionThread postExecutionThread;
    /**
     * Shared by every run of this instance; a new execute does not clear it, unlike the
     * Worker-based use cases.
     */
    private boolean unsubscribed = false;
    private Callback callback;

    public GetProfileUseCase(ThreadExecutor threadExecutor,
                             PostExecutionThread postExecutionThread,
                             AccountService accountService,
                             UserRepository userRepository) {
        this.userRepository = userRepository;
        this.threadExecutor = threadExecutor;
        this.accountService = accountService;
        this.postExecutionThread = postExecutionThread;
    }

    public void execute(Callback callback) {
        this.callback = callback;
        threadExecutor.execute(this);
    }

    public void unsubscribe() {
        unsubscribed = true;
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
        userRepository.GetProfile(EXPIRATION_TIME, new UserRepository.GetProfileCallback() {
            @Override
            public void onComplete(final UserEntity userEntity) {
                if (unsubscribed)
                    return;
                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unsubscribed)
                            return;
                        callback.onComplete(userEntity);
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

            // The stale entity passed in is not used; the profile is fetched again from the
            // account service, and the caller gets either the fresh copy or the service error.
            @Override
            public void onOutdated(UserEntity entity) {
                accountService.GetProfile(new AccountService.GetProfileCallback() {
                    @Override
                    public void onComplete(final UserEntity profile) {
                        // The repository is updated before the unsubscribed check, so the cache is
                        // refreshed even after the caller has unsubscribed.
                        userRepository.PutProfile(profile);
                        if (unsubscribed)
                            return;
                        postExecutionThread.post(new Runnable() {
                            @Override
                            public void run() {
                                if (unsubscribed)
                                    return;
                                callback.onComplete(profile);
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
        });
    }

    public interface Callback {

        void onStart();

        void onComplete(UserEntity userEntity);

        void onError(Exception exception);
    }
}
