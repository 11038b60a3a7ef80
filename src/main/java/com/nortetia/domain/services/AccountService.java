/*
 * Contract for account operations, each answered asynchronously through its own callback
 * interface: login, session check, profile, logout, password change, an email link request, and
 * user notice settings. Login and the session check both deliver the user together with its camera
 * list. The session check splits a negative answer into onFail, which has no exception, and
 * onError.
 */
package com.nortetia.domain.services;

import com.nortetia.domain.entities.CameraEntity;
import com.nortetia.domain.entities.UserEntity;
import com.nortetia.domain.entities.settings.NoticeUserEntity;

import java.util.List;

public interface AccountService {
    // === интерфейсы ================================================================================================ //
    public interface LoginCallback {
        void onComplete(UserEntity _user, List<CameraEntity> _cameras);
        void onError(Exception exception);
    }

    public interface IsLoginCallback {
        void onSuccess(UserEntity _user, List<CameraEntity> _cameras);
        /**
         * onFail carries no exception, which keeps a negative answer apart from a failed request
         * reported through onError.
         */
        void onFail();
        void onError(Exception exception);
    }

    /**
     * Shares its name with UserRepository.GetProfileCallback but has no onOutdated outcome; the
     * two are distinct types, so imports must pick the right one.
     */
    public interface GetProfileCallback {
        void onComplete(UserEntity user);
        void onError(Exception exception);
    }

    public interface LogoutCallback {
        void onComplete();
        void onError(Exception exception);
    }

    /**
     * Omitting public changes nothing here, because members of an interface are implicitly public.
     */
    interface PasswordChangeCallback {
        void onComplete();
        void onError(Exception exception);
    }

    interface GetNewPasswordEmailLinkCallback {
        void onComplete();
        void onError(Exception exception);
    }

    interface SetNoticeCallback {
        void onComplete();
        void onError(Exception exception);
    }

    interface GetNoticeCallback {
        void onComplete(NoticeUserEntity notice);
        void onError(Exception exception);
    }

    // === публичные методы ========================================================================================== //
    void Login(String login, String password, LoginCallback callback);

    void IsLogin(IsLoginCallback callback);

    void GetProfile(GetProfileCallback callback);

    void Logout(LogoutCallback callback);

    void passwordChange(String forgottenPasswordCode, String newPassword, PasswordChangeCallback passwordChangeCallback);

    void getNewPasswordEmailLink(String email, GetNewPasswordEmailLinkCallback getNewPasswordEmailLinkCallback);

    /**
     * SetNotice and GetNotice exchange the same NoticeUserEntity type; the set callback completes
     * with no value.
     */
    void SetNotice(NoticeUserEntity notice, SetNoticeCallback setNoticeCallback);

    void GetNotice(GetNoticeCallback getNoticeCallback);

}
