/*
 * Holds a single channel id and converts it to and from a JSON object with one channel_id key.
 * JSON errors are only printed, so callers never see them.
 */
package com.nortetia.data.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class Personal {
    private String channelId = null;
    private final static String CHANNEL_ID = "channel_id";

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return this.channelId;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();

        try {
            json.put(Personal.CHANNEL_ID, channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    static public Personal createFromString(String response) {
        Personal pers = new Personal();
        // Blank or whitespace-only input skips parsing and leaves the channel id null, as does a
        // missing key. The response must be non-null because trim is called on it.
        if (response.trim().length() > 0) {
            JSONObject json = null;
            try {
                json = new JSONObject(response);
                pers.setChannelId(json.getString(Personal.CHANNEL_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pers;
    }
}
