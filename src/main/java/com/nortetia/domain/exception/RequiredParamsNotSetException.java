package com.nortetia.domain.exception;

import java.util.ArrayList;

public class RequiredParamsNotSetException extends Exception {
    private ArrayList<String> err;

    /**
     * With this constructor getParams() returns null.
     */
    public RequiredParamsNotSetException() {
    }

    public RequiredParamsNotSetException(ArrayList<String> err) {
        // The list is stored by reference, not copied.
        this.err = err;
    }

    public ArrayList<String> getParams() {
        return this.err;
    }
}
