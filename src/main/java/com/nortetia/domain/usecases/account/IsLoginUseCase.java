/*
 * Asks the account service whether a session is active and reports onComplete(true) or
 * onComplete(false), or onError when the check itself fails. On success, the returned user and
 * camera list are stored in UserRepository and CameraRepository before the result is posted.
 * execute stores the callback and submits this instance to the ThreadExecutor. unsubscribe raises
 * a flag that is checked before the service call and on both sides of each post to the
 * post-execution thread.
 */
package com.nortetia.domain.usecases.account;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.UserEntity;
import com.nortetia.domain.executor.PostExecutionThread;
import com.nortetia.domain.executor.ThreadExecutor;
import com.nortetia.domain.repository.CameraRepository;
import com.nortetia.domain.repository.UserRepository;
import com.nortetia.domain.services.AccountService;

import java.util.List;

public class IsLoginUseCase implements Runnable {

    private final ThreadExecutor threadExecutor;
    private final PostExecutionThread postExecutionThread;
    private final AccountService accountService;
    private final CameraRepository cameraRepository;
    private final UserRepository userRepository;
    private Callback callback;
    /**
     * Set by unsubscribe and never cleared, so a later execute on the same instance returns
     * straight away in run.
     */
    private boolean unsubscribed = false;

    public IsLoginUseCase(ThreadExecutor threadExecutor,
                          PostExecutionThread postExecutionThread,
                          AccountService accountService,
                          CameraRepository cameraRepository,
                          UserRepository userRepository) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.accountService = accountService;
        this.cameraRepository = cameraRepository;
        this.userRepository = userRepository;
    }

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
        accountService.IsLogin(new AccountService.IsLoginCallback() {
            @Override
            public void onSuccess(UserEntity userEntity, final List<CameraEntity> cameraEntityList) {
                // Both stores are written before the unsubscribed check, so a successful check
                // still fills the repositories after the caller has gone.
                cameraRepository.PutCameraList(cameraEntityList);
                userRepository.PutProfile(userEntity);
                if (unsubscribed)
                    return;
                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unsubscribed)
                            return;
                        callback.onComplete(true);
                    }
                });
            }

            // onFail is a normal negative answer and is mapped to onComplete(false); only onError
            // reports a failure of the check itself.
            @Override
            public void onFail() {
                if (unsubscribed)
                    return;
                postExecutionThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (unsubscribed)
                            return;
                        callback.onComplete(false);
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

        void onComplete(boolean success);

        void onError(Exception exception);
    }
}
