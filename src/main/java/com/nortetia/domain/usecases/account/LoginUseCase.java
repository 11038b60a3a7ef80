/*
 * Logs in with a username and password through the account service, off the caller's thread, and
 * reports onStart, then onComplete or onError, on the post-execution thread. execute keeps the
 * credentials and callback in fields and submits this instance to the ThreadExecutor, and run
 * reads them back from those fields. A successful login saves the returned camera list and user
 * profile to their repositories before the caller is notified.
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

public class LoginUseCase implements Runnable {

    private final ThreadExecutor threadExecutor;
    private final PostExecutionThread postExecutionThread;
    private final AccountService accountService;
    private final CameraRepository cameraRepository;
    private final UserRepository userRepository;
    private Callback callback;
    /**
     * Overwritten by each execute; run uses whatever values are present when it reads them.
     */
    private String username;
    private String password;
    private boolean unsubscribed = false;

    public LoginUseCase(ThreadExecutor threadExecutor,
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

    public void execute(String username, String password, Callback callback) {
        this.username = username;
        this.password = password;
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
        // Every failure the service reports arrives through onError, since LoginCallback has no
        // separate branch for rejected credentials.
        accountService.Login(username, password, new AccountService.LoginCallback() {
            @Override
            public void onComplete(UserEntity userEntity, List<CameraEntity> cameraEntityList) {
                // Both repositories are written even if unsubscribe was called in the meantime;
                // only the notification is suppressed.
                cameraRepository.PutCameraList(cameraEntityList);
                userRepository.PutProfile(userEntity);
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
