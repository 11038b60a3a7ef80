/*
 * Checked exception carrying a list of strings that the one-argument constructor stores as the
 * same reference, without copying, and getParams returns it; the no-argument form leaves it null.
 */
package com.nortetia.domain.exception;

import java.util.ArrayList;

public class RequiredParamsNotSetException extends Exception {
    private ArrayList<String> params;

    public RequiredParamsNotSetException() {
    }

    public RequiredParamsNotSetException(ArrayList<String> params) {
        this.params = params;
    }

    public ArrayList<String> getParams() {
        return this.params;
    }
}
