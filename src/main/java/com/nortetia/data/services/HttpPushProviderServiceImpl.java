/*
 * Registers and unregisters a device push token with a separate push server instead of the main
 * API. Both calls post the same event parameter with a JSON body holding the token, a user id, a
 * numeric service code derived from the push system, and the application name given when the
 * singleton was first created. Removal differs only in sending user id 0. The base address is
 * chosen by whether the app runs in debug mode.
 */
package com.nortetia.data.services;

import com.nortetia.data.exception.InternetAccessException;
import com.nortetia.data.network.HttpClient;
import com.nortetia.devsupport.tools.ToolsApp;
import com.nortetia.domain.Constants;
import com.nortetia.domain.services.PushProviderService;

import org.json.JSONObject;

public class HttpPushProviderServiceImpl extends HttpService implements PushProviderService {

    private static HttpPushProviderServiceImpl instance;

    /**
     * Fixed by the first getInstance call; later calls with a different application value return
     * the existing instance unchanged.
     */
    private String application;

    private HttpPushProviderServiceImpl(String application) {
        this.application=application;
    }

    public static HttpPushProviderServiceImpl getInstance(String application) {
        if (instance == null){ instance = new HttpPushProviderServiceImpl(application); }
        return instance;
    }

    @Override
    public void addTokenAndUserId(String token, String userId, Constants.PushSystem pushSystem,
                                  AddTokenAndUserIdCallback callback) {
        // This connectivity check sits outside the try, unlike the other services; on failure the
        // callback still receives an InternetAccessException and the method returns.
        if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
        try {
            // JSONObject.put declares a checked JSONException, which the catch below reports
            // through onError.
            JSONObject data = new JSONObject()
                    .put("token", token)
                    .put("userId", userId)
                    .put("serviceCode", getServiceCode(pushSystem))
                    .put("application", application);
            String pushUrl = getPushUrl();
            String url = pushUrl+"/intercom/";
            // The response text is ignored; completion is reported as soon as the request returns
            // without throwing.
            HttpClient.createPOST(url).param("event", "103").json(data.toString()).requestSyncStringCall();
            callback.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
        }
    }

    @Override
    public void removeTokenAndUserId(String token, Constants.PushSystem pushSystem,
                                     RemoveTokenAndUserIdCallback callback) {
        if (!isInternetConnection()) { callback.onError(new InternetAccessException()); return; }
        try {
            // Same payload as registration, except that userId is 0 instead of a real id.
            JSONObject data = new JSONObject()
                    .put("token", token)
                    .put("userId", 0)
                    .put("serviceCode", getServiceCode(pushSystem))
                    .put("application", application);
            String pushUrl = getPushUrl();
            String url = pushUrl+"/intercom/";
            HttpClient.createPOST(url).param("event", "103").json(data.toString()).requestSyncStringCall();
            callback.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
        }
    }

    /**
     * Maps FCM to 3 and JPUSH to 5; any other value, including null, throws
     * IllegalArgumentException, which the callers' try blocks deliver to onError.
     */
    private int getServiceCode(Constants.PushSystem pushSystem){
        if (pushSystem == Constants.PushSystem.FCM){
            return 3;
        }else if (pushSystem == Constants.PushSystem.JPUSH){
            return 5;
        }else {
            throw new IllegalArgumentException("Не задано значение \"pushSystem\" pushSystem: "+pushSystem);
        }
    }

    /**
     * Chooses between two fixed base addresses by the debug flag; callers append "/intercom/" to
     * the result.
     */
    private String getPushUrl(){
        String pushUrl;
        if (ToolsApp.isDebug()){
            pushUrl = "https://push-primary.example";
        }else{
            pushUrl = "https://push-secondary.example";
        }
        return pushUrl;
    }

}
