/*
 * Pairs Base64-encoded image data with text, decodes the bytes again on every getImage call, and
 * returns null when no data was given.
 */
package com.nortetia.data.entities;

import android.util.Base64;

public class Snapshot {
    private String base64;
    private String text;


    public Snapshot(String base64, String text) {
        this.base64 = base64;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public byte[] getImage() {
        if (this.base64 != null) {
            return Base64.decode(this.base64, Base64.DEFAULT);
        }
        return null;
    }
}
