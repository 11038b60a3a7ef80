/*
 * Turns account-related server replies into checked results. Each public method passes the raw
 * JSON through the inherited CheckJsonResponseString. When that check reports an error code, the
 * generic UndefinedErrorCodeException is replaced by a specific account exception, so callers can
 * react to each case.
 */
package com.nortetia.data.mapper;

import com.nortetia.data.exception.UndefinedErrorCodeException;
import com.nortetia.domain.exception.IncorrectDbInsertException;
import com.nortetia.domain.exception.account.ChangePasswordUnsuccessfullException;
import com.nortetia.domain.exception.account.ErrorAuthorizationException;
import com.nortetia.domain.exception.account.UserForThisForgottenPasswordCodeNotFoundException;
import com.nortetia.domain.exception.account.UserForThisUsernameNotFoundException;
import com.nortetia.domain.exception.account.UserInfoEmptyException;

import org.json.JSONObject;

/**
 * Class for Deserializer Json string to domain object
 */
public class AccountJsonMapper extends JsonMapper {

    /**
     * Only validates the reply and discards the parsed object, so success is signalled by
     * returning without an exception; checkJsonStringPasswordChange works the same way.
     */
    public static void checkJsonStringGetNewPasswordLink(String json_string) throws Exception {
        mapperCheckJsonResponseString(json_string);
    }
    public static void checkJsonStringPasswordChange(String json_string) throws Exception {
        mapperCheckJsonResponseString(json_string);
    }

    /**
     * Codes are matched by exact, case-sensitive string comparison. Every code is distinct, so the
     * order of the checks does not change the outcome.
     */
    public static JSONObject mapperCheckJsonResponseString(String json_string) throws Exception {
        try {
            return CheckJsonResponseString(json_string);
        }catch (UndefinedErrorCodeException e){
            if (e.getErrorcode().equals("UserForThisUsernameNotFound")) {
                throw new UserForThisUsernameNotFoundException();
            }
            if (e.getErrorcode().equals("UserInfoEmpty")) {
                throw new UserInfoEmptyException();
            }
            if (e.getErrorcode().equals("IncorrectDbInsert")) {
                throw new IncorrectDbInsertException();
            }
            if (e.getErrorcode().equals("UserForThisForgottenPasswordCodeNotFound")) {
                throw new UserForThisForgottenPasswordCodeNotFoundException();
            }
            if (e.getErrorcode().equals("ChangePasswordUnsuccessfull")) {
                throw new ChangePasswordUnsuccessfullException();
            }
            if (e.getErrorcode().equals("ErrorAuthorization")) {
                throw new ErrorAuthorizationException();
            }
            // An unrecognised code rethrows the original exception, so the caller can still read
            // its error code.
            throw e;
        }
    }

}
