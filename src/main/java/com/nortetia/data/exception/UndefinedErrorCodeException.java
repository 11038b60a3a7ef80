/*
 * Carries a server error code together with an untyped payload, which callers read back as either
 * a JSON object or a JSON array.
 */
package com.nortetia.data.exception;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Исключение о том , что код ошибки полученный с сервера не опознан
 */
public class UndefinedErrorCodeException extends Exception {

    private final String errorcode;
    private Object errordata;

    public UndefinedErrorCodeException(String code) {
        super("Нет соответствующего класса исключения для кода ошибки " + code);
        this.errorcode = code;
        // Without data, the payload defaults to an empty JSONObject, so getErrordata returns that
        // object rather than null.
        this.errordata = new JSONObject();
    }

    public UndefinedErrorCodeException(String code, Object data) {
        super("Нет соответствующего класса исключения для кода ошибки " + code);
        this.errorcode = code;
        this.errordata = data;


    }

    public String getErrorcode() {
        return this.errorcode;
    }

    /**
     * Returns null unless the payload is a JSONObject, so a JSONArray payload must be read through
     * getErrordataArray instead.
     */
    public JSONObject getErrordata() {
        return (this.errordata instanceof JSONObject) ? (JSONObject) this.errordata : null;
    }

    public JSONArray getErrordataArray() {
        return (this.errordata instanceof JSONArray) ? (JSONArray) this.errordata : null;
    }
}
