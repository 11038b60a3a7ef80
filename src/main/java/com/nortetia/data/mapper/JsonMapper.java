/*
 * Parses a server response string and either returns it as a JSONObject or throws an exception
 * describing the failure. CheckJsonResponseString reads the status with getStatus. For an error
 * response it reads errordata and errorcode and maps known codes to specific exceptions, while
 * unknown codes go out as UndefinedErrorCodeException for subclasses to handle. getStringOrNull is
 * a lenient reader that treats a missing key and the text "null" alike.
 */
package com.nortetia.data.mapper;

import com.nortetia.data.exception.ForbiddenException;
import com.nortetia.data.exception.IncorrectRequestException;
import com.nortetia.data.exception.IncorrectResponseServerException;
import com.nortetia.data.exception.InternalServerErrorException;
import com.nortetia.data.exception.NotAuthorizedAccessException;
import com.nortetia.data.exception.ResponseServerException;
import com.nortetia.data.exception.UndefinedErrorCodeException;
import com.nortetia.domain.exception.RequiredParamsNotSetException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for response mappers. CheckJsonResponseString turns the server status and error codes into
 * exceptions and returns the parsed object only on success.
 */
public abstract class JsonMapper {

    /**
     * Any JSONException, including text that is not a JSON object, surfaces as
     * IncorrectResponseServerException carrying the raw response; exceptions of other types pass
     * through unchanged.
     */
    public static JSONObject CheckJsonResponseString(String response) throws Exception {
        try {
            System.out.println(response);

            JSONObject jsonObject = new JSONObject(response);
            // Status 0 counts as success only when a "data" object is present; 1 is a success with
            // no further check, 2 means unauthorized, and any other value is rejected. For example
            // {"status":1} is returned as is, while {"status":0,"errorcode":"Forbidden"} throws
            // ForbiddenException.
            switch (getStatus(jsonObject)) {
                case 0:
                    //found data in the "data" or the "errordata"
                    try {
                        jsonObject.getJSONObject("data");
                        break;
                    } catch (JSONException e) {
                        // no "data" object, so the response carries an error
                    }
                    // errordata may be an object or an array, so it is tried as an object first
                    // and then as an array; it stays null when neither is present.
                    Object errorData = null;
                    try {
                        errorData = jsonObject.getJSONObject("errordata");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (errorData == null) {
                        try {
                            errorData = jsonObject.getJSONArray("errordata");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String errorCode;
                    // Without an errorcode, the server message (or an empty string when there is
                    // none) becomes a ResponseServerException.
                    try {
                        errorCode = jsonObject.getString("errorcode");
                    } catch (JSONException e) {
                        throw new ResponseServerException(jsonObject.optString("message"));
                    }
                    if (errorCode.equals("Unauthorized")) {
                        throw new NotAuthorizedAccessException();
                    }
                    if (errorCode.equals("BadRequest")) {
                        throw new IncorrectRequestException();
                    }
                    if (errorCode.equals("InternalServerError")) {
                        throw new InternalServerErrorException();
                    }
                    if (errorCode.equals("Forbidden")) {
                        throw new ForbiddenException();
                    }
                    if (errorCode.equals("RequiredParamsNotSet")) {
                        // Parameter names come from the values of an errordata object or the
                        // entries of an errordata array; for example ["login","","pass"] yields
                        // [login, pass], and when nothing is collected the exception gets null
                        // rather than an empty list.
                        List<String> requiredParams = new ArrayList<>();
                        if ((errorData instanceof JSONObject) && (((JSONObject) errorData).keys() != null)) {
                            Iterator<String> keys = ((JSONObject) errorData).keys();
                            while (keys.hasNext()) {
                                String name = keys.next();
                                String namesParam = getStringOrNull(((JSONObject) errorData), name);
                                if (namesParam != null) {
                                    requiredParams.add(namesParam);
                                }

                            }
                        } else if ((errorData instanceof JSONArray) && (((JSONArray) errorData).length() > 0)) {
                            for (int i = 0; i < ((JSONArray) errorData).length(); i++) {
                                String param = ((JSONArray) errorData).optString(i);
                                if (param != null) {
                                    if (param.length() > 0) {
                                        requiredParams.add(param);
                                    }
                                }
                            }
                        }

                        if (requiredParams.size() > 0) {
                            throw new RequiredParamsNotSetException((ArrayList) requiredParams);
                        } else {
                            throw new RequiredParamsNotSetException(null);
                        }
                    }
                    // Any other code is passed on with its errordata so that a subclass such as
                    // PaymentMapper can map it to its own exceptions.
                    throw new UndefinedErrorCodeException(errorCode, errorData);
                case 1:
                    break;
                case 2:
                    throw new NotAuthorizedAccessException();
                default:
                    throw new IncorrectResponseServerException(response);
            }
            return jsonObject;
        } catch (JSONException e) {
            throw new IncorrectResponseServerException(response);
        }
    }

    /**
     * Reads the integer "status" field and falls back to "success"; if neither reads as an int,
     * the JSONException reaches the outer catch of CheckJsonResponseString.
     */
    private static int getStatus(JSONObject jsonObject) throws JSONException {
        try {
            return jsonObject.getInt("status");
        } catch (JSONException e) {
            return jsonObject.getInt("success");
        }
    }

    /**
     * Returns the string under name, or null when getString fails for that key or the value is the
     * text "null", so callers need only one null check.
     */
    public static String getStringOrNull(JSONObject jsonObject, String name) {
        String result = null;
        try {
            String value = jsonObject.getString(name);
            if ((value != null) && (!value.equals("null"))) {
                result = value;
            }

        } catch (JSONException e) {

        }
        return result;

    }

}
