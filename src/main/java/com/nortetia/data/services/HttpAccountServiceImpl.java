/*
 * Performs account operations against the server API: login, session check, logout, password
 * recovery and change, user notification settings and profile reads. Each method first checks
 * connectivity through the inherited isInternetConnection, then sends a blocking HttpClient
 * request to a path resolved by getApiUrl. The response text goes to a mapper that either parses
 * it into domain entities or only validates it. Results are reported through the callback rather
 * than a return value, and any exception raised inside a method's try block is delivered to the
 * callback's onError.
 */
package com.nortetia.data.services;

import com.nortetia.data.exception.IncorrectRequestException;
import com.nortetia.data.exception.InternetAccessException;
import com.nortetia.data.exception.ResponseServerException;
import com.nortetia.data.mapper.AccountJsonMapper;
import com.nortetia.data.mapper.CameraMapper;
import com.nortetia.data.mapper.JsonMapper;
import com.nortetia.data.mapper.SettingsMapper;
import com.nortetia.data.mapper.UserMapper;
import com.nortetia.data.network.HttpClient;
import com.nortetia.domain.entities.settings.NoticeUserEntity;
import com.nortetia.domain.services.AccountService;

import java.io.UnsupportedEncodingException;

public class HttpAccountServiceImpl extends HttpService implements AccountService{

    /**
     * Created lazily by getInstance and shared by every caller afterwards.
     */
    private static HttpAccountServiceImpl INSTANCE;

    private HttpAccountServiceImpl() {
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static HttpAccountServiceImpl getInstance(){
        if (INSTANCE==null){ INSTANCE=new HttpAccountServiceImpl(); }
        return INSTANCE;
    }

    @Override
    public void Login(String username, String password, LoginCallback callback) {
        try {
            // Without connectivity no request is sent; the callback receives an
            // InternetAccessException and the method returns at once.
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String jsonString = HttpClient.createPOST(getApiUrl("/login/"))
                    .param("username", username)
                    .param("password", password)
                    .requestSyncStringCall();
            // One login response carries both the user and that user's camera list, so the same
            // text is parsed by two separate mappers.
            callback.onComplete(UserMapper.jsonStringUserToUserEntity(jsonString),
                    CameraMapper.jsonStringToCameraEntityList(jsonString));
        } catch (Exception e) {
            // An UnsupportedEncodingException is reported as an IncorrectRequestException carrying
            // the same message; every other failure is passed to onError unchanged.
            if (e instanceof UnsupportedEncodingException){
                callback.onError(new IncorrectRequestException(e.getMessage()));
            }else {
                callback.onError(e);
            }
        }
    }

    @Override
    public void IsLogin(IsLoginCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String jsonString = HttpClient.createGET(getApiUrl("/is_login/")).requestSyncStringCall();
            // As in Login, the user and the camera list are both read from the one response.
            callback.onSuccess(UserMapper.jsonStringUserToUserEntity(jsonString),
                    CameraMapper.jsonStringToCameraEntityList(jsonString));
        } catch (ResponseServerException e) {
            callback.onFail();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void Logout(LogoutCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String jsonString = HttpClient.createGET(getApiUrl("/logout/")).requestSyncStringCall();
            // The logout response carries no data and is only checked; a failed check throws, so
            // onComplete is skipped and onError is called instead.
            JsonMapper.CheckJsonResponseString(jsonString);
            callback.onComplete();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void getNewPasswordEmailLink(String email, GetNewPasswordEmailLinkCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String url = getApiUrl("/forget_password");
            // The email goes out under the username parameter, together with a fixed platform
            // value.
            String jsonString = HttpClient.createGET(url)
                    .param("username", email)
                    .param("platform", "android")
                    .requestSyncStringCall();
            // Only validates the response; a rejection surfaces as an exception that the catch
            // routes to onError.
            AccountJsonMapper.checkJsonStringGetNewPasswordLink(jsonString);
            callback.onComplete();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void passwordChange(String link, String password, PasswordChangeCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String url = getApiUrl("/password_recovery");
            // The link argument is sent as the forgotten_password_code parameter, alongside the
            // new password.
            String jsonString = HttpClient.createPOST(url)
                    .param("forgotten_password_code", link)
                    .param("new_password", password)
                    .requestSyncStringCall();
            AccountJsonMapper.checkJsonStringPasswordChange(jsonString);
            callback.onComplete();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Профиль
     */

    /** Получить настройки уведомлений */
    @Override
    public void GetNotice(GetNoticeCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String url = getApiUrl("profile/?action=notification");
            String jsonString = HttpClient.createGET(url).requestSyncStringCall();
            // The notification settings are parsed from the response into a NoticeUserEntity
            // before onComplete is called.
            NoticeUserEntity res = SettingsMapper.jsonStringToNoticeUserEntity(jsonString);
            callback.onComplete(res);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /** Изменить настройки уведомлений */
    @Override
    public void SetNotice(NoticeUserEntity noticeEntity, SetNoticeCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            // The settings are serialized into a JSON body, while the action travels as a separate
            // request parameter on the same POST.
            String inputJson = SettingsMapper.noticeUserEntityTojsonString(noticeEntity);
            String url = getApiUrl("/profile/");
            String jsonString = HttpClient.createPOST(url).param("action","notification").json(inputJson).requestSyncStringCall();
            // The reply is only validated; onComplete runs only when the check does not throw.
            SettingsMapper.mapperCheckJsonResponseString(jsonString);
            callback.onComplete();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /** Получить информацию о пользователе */
    @Override
    public void GetProfile(GetProfileCallback callback) {
        try {
            if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
            String url = getApiUrl("/profile/");
            String jsonString = HttpClient.createGET(url).requestSyncStringCall();
            callback.onComplete(UserMapper.jsonStringUserToUserEntity(jsonString));
        } catch (Exception e) {
            // Same encoding-failure handling as Login: an UnsupportedEncodingException becomes an
            // IncorrectRequestException, and anything else is passed through.
            if (e instanceof UnsupportedEncodingException){
                callback.onError(new IncorrectRequestException(e.getMessage()));
            }else {
                callback.onError(e);
            }
        }
    }

}
