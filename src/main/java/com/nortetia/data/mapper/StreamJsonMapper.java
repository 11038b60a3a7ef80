/*
 * Parses stream, archive and snapshot responses into data-layer Source and Snapshot objects. Each
 * method first runs the inherited CheckJsonResponseString, then reads the "data" object. A missing
 * or malformed "data" becomes IncorrectResponseServerException.
 */
package com.nortetia.data.mapper;

import com.nortetia.data.entities.Snapshot;
import com.nortetia.data.entities.Source;
import com.nortetia.data.exception.IncorrectResponseServerException;
import com.nortetia.data.exception.NotAuthorizedAccessException;
import com.nortetia.data.exception.TimeOutConnectionServerException;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class StreamJsonMapper extends JsonMapper {

    /**
     * Both fields are optional: an absent field, the text "null" or an empty string all end up as
     * null in the Source, so callers need to test only for null.
     */
    public Source transformSource(String jsonString) throws Exception {
        // This call sits outside the try, so its exceptions propagate as thrown.
        JSONObject jsonObject = CheckJsonResponseString(jsonString);
        try {
            Source source = new Source();
            JSONObject data = jsonObject.getJSONObject("data");

            String error = null;

            try {
                // getString throws when the key is absent, and the empty catch turns that into a
                // null error.
                error = data.getString("stream_error_type");
            } catch (JSONException je) {
            }

            String link = null;

            try {
                link = data.getString("stream_url_mediaserver");
            } catch (JSONException je) {
            }

            if (error == null || error.equals("null") || error.isEmpty()) {
                error = null;
            }

            if (link == null || link.equals("null") || link.isEmpty()) {
                link = null;
            }

            source.setError(error);
            source.setUrl(link);
            return source;


        } catch (JSONException e) {
            throw  new IncorrectResponseServerException();
        }
    }

    /**
     * Same as transformSource, but reads the archive_ fields.
     */
    public Source transformArchiveSource(String jsonString) throws Exception {
        JSONObject jsonObject = CheckJsonResponseString(jsonString);
        try {

            Source source = new Source();
            JSONObject data = jsonObject.getJSONObject("data");

            String error = null;

            try {
                error = data.getString("archive_error_type");
            } catch (JSONException je) {
            }

            String link = null;

            try {
                link = data.getString("archive_url_mediaserver");
            } catch (JSONException je) {
            }

            if (error == null || error.equals("null") || error.isEmpty()) {
                error = null;
            }

            if (link == null || link.equals("null") || link.isEmpty()) {
                link = null;
            }

            source.setError(error);
            source.setUrl(link);
            return source;


        } catch (JSONException e) {
            throw  new IncorrectResponseServerException();
        }
    }

    /**
     * Both "image" and "error" must be present. Three error codes become their own exceptions,
     * which pass through the JSONException catch untouched. Any other error text, including an
     * empty one, is returned in the Snapshot along with the image.
     */
    public Snapshot transformSnapshot(String jsonString) throws Exception {
        JSONObject jsonObject = CheckJsonResponseString(jsonString);
        try {

            JSONObject data = jsonObject.getJSONObject("data");
            String image = data.getString("image");
            String error = data.getString("error");
            if (error.equals("unauthorizedAccessToContent")) {
                throw new NotAuthorizedAccessException();
            } else if (error.equals("timeOutConnectionToServer")) {
                throw new TimeOutConnectionServerException();
            } else if (error.equals("incorrectResponseFromServer")) {
                throw new IncorrectResponseServerException();
            }

            return new Snapshot(image, error);


        } catch (JSONException e) {
            throw  new IncorrectResponseServerException();
        }
    }
}
