/*
 * Builds and runs one blocking HTTP request over HttpURLConnection and returns the whole response
 * body as bytes or as a string. A caller creates an instance with createGET or createPOST, chains
 * setters for params, a JSON body, a file or credentials, then calls one of the requestSync
 * methods, which go through request(). request() encodes the query, places the params in the URL
 * or a form body, opens the connection and lets setupConnection write headers and body. On a 401
 * with credentials, getAuthorizationHeadValue builds a Basic or Digest header and the request is
 * repeated once. That header is cached per host in a static map that later requests from any
 * instance reuse, and the User-Agent is static too.
 */
package com.nortetia.data.network;

import android.util.Base64;

import com.nortetia.data.exception.ForbiddenException;
import com.nortetia.data.exception.IncorrectResponseServerException;
import com.nortetia.data.exception.NetworkConnectionException;
import com.nortetia.data.exception.NotAuthorizedAccessException;
import com.nortetia.data.exception.TimeOutConnectionServerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple HTTP client with Basic and Digest authentication support.
 */
public class HttpClient {

    public static final String REQUEST_METHOD_POST = "POST";
    public static final String REQUEST_METHOD_GET = "GET";

    public static final int OUTPUT_STRING = 1;
    public static final int OUTPUT_BYTEARRAY = 2;

    /**
     * Static, so a value set through setUserAgent or userAgent() applies to every instance and
     * every later request; while it is null no User-Agent header is set.
     */
    private static String useragent;
    private String url;
    private String method;
    /**
     * Both timeouts are in milliseconds and go straight to HttpURLConnection: 15 s to read and 5 s
     * to connect unless changed.
     */
    private int readTimeout = 15000;
    private int connectTimeout = 5000;
    /**
     * An Authorization header is only sent or computed when both username and password are
     * non-null.
     */
    private String username;
    private String password;
    /**
     * Entries end up in the query string or, for a plain POST, in the form body; values are
     * URL-encoded at request time, keys are not.
     */
    private Map<String, String> params;
    /**
     * When fileData is non-null the body is one multipart part built from these four fields, and
     * POST params go to the URL instead of a form body.
     */
    private String fileParam;
    private byte[] fileData;
    private String fileName;
    private String fileMimeType;
    private String json;
    /**
     * No builder sets this; request() fills it with the encoded params of a POST that has neither
     * JSON nor a file, and setupConnection writes it as the body.
     */
    private String form;

    public static void setUserAgent(String useragent) {
        HttpClient.useragent = useragent;
    }

    public static HttpClient createGET(String url) {
        return new HttpClient(url, REQUEST_METHOD_GET);
    }

    public static HttpClient createPOST(String url) {
        return new HttpClient(url, REQUEST_METHOD_POST);
    }

    public HttpClient(String url, String method) {
        this.url = url;
        this.method = method;
        this.params = new HashMap<String, String>();
    }

    public HttpClient auth(String username, String password) {
        this.username = username;
        this.password = password;
        return this;
    }

    public HttpClient connectTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public HttpClient readTimeout(int timeout) {
        this.readTimeout = timeout;
        return this;
    }

    public HttpClient param(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Replaces the whole map and drops earlier entries; later param(key, value) calls write into
     * the caller's map.
     */
    public HttpClient param(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpClient file(String param, byte[] data, String fileName, String fileMimeType) {
        this.fileParam = param;
        this.fileData = data;
        this.fileName = fileName;
        this.fileMimeType = fileMimeType;
        return this;
    }

    public HttpClient json(String json) {
        this.json = json;
        return this;
    }

    public HttpClient userAgent(String useragent) {
        // Writes the static field, so the value also applies to every other instance.
        HttpClient.useragent = useragent;
        return this;
    }

    /**
     * Both sync calls go through request() and block the calling thread until the body has been
     * fully read.
     */
    public byte[] requestSyncByteArrayCall() throws Exception {
        return request().toByteArray();
    }

    public String requestSyncStringCall() throws Exception {
        return request().toString();
    }

    /**
     * Rewrites this.url and sets form in place, so call it at most once per instance; a second
     * call would append the params to the URL again.
     */
    private ByteArrayOutputStream request() throws Exception {

        URL url;
        HttpURLConnection client = null;
        InputStream inputStream = null;

        try {

            // Re-encodes each value already in the URL's query, so "/x?q=a b" becomes "/x?q=a+b";
            // pairs without a value are left alone.
            String[] urlParts = this.url.split("\\?");
            if (urlParts.length > 1) {

                String query = urlParts[1];
                String[] paramsUrl = query.split("&");
                for (String param : paramsUrl) {
                    String[] keyValue = param.split("=");
                    if (keyValue.length > 1) {
                        String key = keyValue[0];
                        String val = keyValue[1];
                        String from = key + "=" + val;
                        String to = key + "=" + URLEncoder.encode(val, "UTF-8");
                        this.url = this.url.replace(from, to);
                    }
                }

            }

            // i counts params only while the URL has no "?": with "/cams" and params a=1, b=2 the
            // query is "?a=1&b=2", and with "/cams?x=1" it is "&a=1&b=2" (order follows HashMap
            // iteration).
            int i = 0;
            boolean isQuery = this.url.contains("?");
            // A POST with neither JSON nor a file sends its params as a form body, not in the URL.
            boolean isForm = method.equals(REQUEST_METHOD_POST) && json == null && fileData == null;
            String query = "";
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String separator = !isQuery ? (i++ > 0 ? "&" : "?") : "&";
                query += separator;
                query += entry.getKey();
                query += "=";
                query += URLEncoder.encode(entry.getValue(), "UTF-8");
            }
            // substring(1) drops the leading separator, so "?a=1&b=2" becomes the body "a=1&b=2";
            // in every other case the query, possibly empty, is appended to the URL.
            if (isForm && !query.isEmpty()) form = query.substring(1); else this.url += query;

            System.out.println(this.url);

            url = new URL(this.url);
            client = (HttpURLConnection) url.openConnection();

            // The body is written inside setupConnection, so it must run before getResponseCode,
            // which sends the request and waits for the status.
            setupConnection(client);

            int status = client.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                inputStream = client.getInputStream();
            } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // A 401 is retried once, and only with credentials and a challenge this client can
                // answer; a second 401 gives NotAuthorizedAccessException, and any other non-200
                // status gives IncorrectResponseServerException.
                if (username != null && password != null) {
                    String authorizationHeadValue = getAuthorizationHeadValue(client);
                    if (authorizationHeadValue != null) {
                        client.disconnect();
                        // A fresh connection is needed because the first one has already sent its
                        // request; setupConnection writes the same headers and body again.
                        client = (HttpURLConnection) url.openConnection();
                        client.setRequestProperty("Authorization", authorizationHeadValue);
                        setupConnection(client);
                        status = client.getResponseCode();
                        if (status == HttpURLConnection.HTTP_OK) {
                            inputStream = client.getInputStream();
                        } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            throw new NotAuthorizedAccessException();
                        } else {
                            throw new IncorrectResponseServerException();
                        }
                    } else {
                        throw new NotAuthorizedAccessException();
                    }
                } else {
                    throw new NotAuthorizedAccessException();
                }
            } else if (status == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new ForbiddenException();
            } else {
                throw new IncorrectResponseServerException();
            }

        } catch (Exception e) {
            // SocketTimeoutException extends IOException, so it must be tested first or a timeout
            // would be reported as a network error; any exception that is not an IOException is
            // rethrown unchanged.
            if (e instanceof SocketTimeoutException) {
                throw new TimeOutConnectionServerException(e.getMessage());
            } else if (e instanceof IOException) {
                throw new NetworkConnectionException(e.getMessage());
            } else {
                throw e;
            }
        } finally {
            // On success the connection stays open so the stream can be read below; it is
            // disconnected here only when no stream was obtained.
            if (client != null && inputStream == null) {
                client.disconnect();
            }
        }

        if (inputStream == null) {
            throw new IncorrectResponseServerException();
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the body in 1024-byte chunks until read returns -1; the finally block closes the
        // stream and disconnects even when a read fails.
        byte[] buf = new byte[1024];
        int count = 0;
        try {
            while ((count = inputStream.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
        } finally {
            inputStream.close();
            client.disconnect();
        }

        return out;
    }

    /**
     * Keyed by getHost(), which has no port, so two ports on one host share an entry; every
     * instance reads and writes this map.
     */
    private static Map<String, String> authHeads = new HashMap<String, String>();

    /**
     * Sets method, timeouts and headers before writing any body, because headers cannot be set
     * once the output stream is open. A null connection is ignored.
     */
    private void setupConnection(HttpURLConnection client) throws Exception {

        if (client == null) {
            return;
        }

        client.setRequestMethod(method);
        client.setReadTimeout(readTimeout);
        client.setConnectTimeout(connectTimeout);
        client.setDoInput(true);

        // Only the language code is sent, such as "en", without a region.
        String deviceLanguage = Locale.getDefault().getLanguage();
        client.setRequestProperty("Accept-Language", deviceLanguage);

        if (useragent != null) {
            client.setRequestProperty("User-Agent", useragent);
        }

        if (username != null && password != null) {
            // A header cached from an earlier challenge for this host is sent up front, so the
            // request may pass without a 401; it is exactly the header built for that earlier
            // request.
            String authorization = authHeads.get(client.getURL().getHost());
            if (authorization != null) {
                client.setRequestProperty("Authorization", authorization);
            }
        }

        if (json != null) {
            client.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            client.setRequestProperty("Accept", "application/json");
            client.setDoOutput(true);
            OutputStream output = client.getOutputStream();
            output.write(json.getBytes("UTF-8"));
            output.close();
        }

        // form is set only when json and fileData are both null, so it never shares the body with
        // those.
        if (form != null) {
            client.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            client.setDoOutput(true);
            OutputStream output = client.getOutputStream();
            output.write(form.getBytes("UTF-8"));
            output.close();
        }

        // Multipart
        String CRLF = "\r\n";
        if (fileData != null) {
            String boundary = Long.toHexString(System.currentTimeMillis());
            String charset = "UTF-8";
            client.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            client.setDoOutput(true);
            OutputStream output = client.getOutputStream();
            // Autoflush acts only on println, printf and format, so each append chain is flushed
            // by hand to keep the text and the raw bytes in order on the shared stream.
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, charset), true);
            // Send binary fileData.
            writer.append("--" + boundary).append(CRLF);
            writer.append("Content-Disposition: form-data; name=\"" + fileParam + "\"; filename=\"" + fileName + "\"").append(CRLF);
            writer.append("Content-Type: " + fileMimeType).append(CRLF);
            writer.append("Content-Transfer-Encoding: binary").append(CRLF);
            writer.append(CRLF).flush();
            // The part headers and the blank line were flushed just above, so the file bytes
            // follow them directly on the raw stream.
            output.write(fileData);
            output.flush(); // Important before continuing with writer!
            writer.append(CRLF).flush();
            writer.append("--" + boundary + "--").append(CRLF).flush();
        }

    }

    /**
     * Answers the challenge in the response's WWW-Authenticate header and stores the result in
     * authHeads for the host. Returns null for a scheme other than Basic or Digest, and throws
     * IncorrectResponseServerException when the headers or that header are missing.
     */
    private String getAuthorizationHeadValue(HttpURLConnection client) throws Exception {
        Map<String, List<String>> headers = client.getHeaderFields();
        if (headers.isEmpty()) {
            throw new IncorrectResponseServerException();
        }
        List<String> authenticateValues = headers.get("WWW-Authenticate");
        if (authenticateValues == null) {
            throw new IncorrectResponseServerException();
        }
        // List.toString wraps the values in brackets, so each pattern must match the whole text:
        // [Digest realm="r", nonce="n"] gives group 1 as ' realm="r", nonce="n"', while [Basic
        // realm="a", Digest realm="b"] fails the Digest pattern and is answered with Basic.
        String WWWAuthenticate = authenticateValues.toString();

        String type;
        String authorizationHead;

        Pattern Basic = Pattern.compile("\\[Basic(.*)\\]");
        Pattern Digest = Pattern.compile("\\[Digest(.*)\\]");

        Matcher matcherDigest = Digest.matcher(WWWAuthenticate);
        if (matcherDigest.matches()) {
            type = "Digest";

            String rawtoken = matcherDigest.group(1);
            HashMap<String, String> auth = splitAuthFields(rawtoken);

            String realm = auth.get("realm");
            String nonce = auth.get("nonce");
            String algorithm = auth.get("algorithm");

            // Of a qop list such as "auth,auth-int" this client answers with "auth" alone.
            String qop = auth.get("qop") != null && auth.get("qop").matches("(.*,)?\\s*auth\\s*(,.*)?") ? "auth" : null;
            String opaque = auth.get("opaque");

            String nc = "";

            if (qop != null) {
                // The count is taken from the challenge when present; otherwise it is the
                // first-use value 00000001.
                nc = auth.get("nc");
                if (nc == null) {
                    nc = "00000001";
                }
            }

            try {
                MessageDigest md = MessageDigest.getInstance("MD5");

                // 32 hex digits from a random UUID; it reaches the hash and the header only when
                // qop is set.
                String cnonce = UUID.randomUUID().toString().replace("-", "");

                String h1 = null;
                try {
                    md.reset();
                    // HA1 = MD5(username:realm:password) over ISO-8859-1 bytes, as lowercase hex.
                    md.update(String.format("%s:%s:%s", username, realm, password).getBytes("ISO-8859-1"));
                    h1 = bytesToHexString(md.digest());
                } catch (UnsupportedEncodingException e) {
                    throw e;
                }

                String h2 = null;
                try {
                    md.reset();
                    // HA2 = MD5(method:uri), where getFile() is the path with its query, e.g.
                    // "/cameras/?constraint_check=connect"; the same text is sent as uri below.
                    md.update(String.format("%s:%s", client.getRequestMethod(), client.getURL().getFile()).getBytes("ISO-8859-1"));
                    h2 = bytesToHexString(md.digest());
                } catch (UnsupportedEncodingException e) {
                    throw e;
                }

                // Without qop the response is MD5(h1:nonce:h2), as in RFC 2069.
                String h3part1 = qop != null ? String.format("%s:%s:%s:%s", nonce, nc, cnonce, qop) : nonce;

                String h3 = null;
                try {
                    md.reset();
                    md.update(String.format("%s:%s:%s", h1, h3part1, h2).getBytes("ISO-8859-1"));
                    h3 = bytesToHexString(md.digest());
                } catch (UnsupportedEncodingException e) {
                    throw e;
                }

                StringBuilder buffer = new StringBuilder(128);
                buffer
                        .append(type).append(" ")
                        .append("username").append("=\"").append(username).append("\",")
                        .append("realm").append("=\"").append(realm).append("\",")
                        .append("nonce").append("=\"").append(nonce).append("\",")
                        .append("uri").append("=\"").append(client.getURL().getFile()).append("\",");
                if (qop != null) buffer
                        .append("cnonce").append("=\"").append(cnonce).append("\",")
                        .append("nc").append("=\"").append(nc).append("\",");
                // algorithm is echoed back unquoted; the hashes above are MD5 whatever its value.
                if (algorithm != null) buffer
                        .append("algorithm").append("=").append(algorithm).append(",");
                buffer
                        .append("response").append("=\"").append(h3).append("\"");
                if (qop != null) buffer
                        .append(",").append("qop").append("=\"").append(qop).append("\"");
                if (opaque != null) buffer
                        .append(",").append("opaque").append("=\"").append(opaque).append("\"");

                authorizationHead = buffer.toString();
                authHeads.put(client.getURL().getHost(), authorizationHead);

                return authorizationHead;

            } catch (NoSuchAlgorithmException e) {
                throw e;
            }

        } else {

            Matcher matcherBasic = Basic.matcher(WWWAuthenticate);
            if (matcherBasic.matches()) {
                type = "Basic";

                // NO_WRAP keeps the Base64 text on one line: user "a" with password "b" gives
                // "Basic YTpi". getBytes() uses the platform default charset.
                authorizationHead = type + " " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
                authHeads.put(client.getURL().getHost(), authorizationHead);

                return authorizationHead;

            } else {
                return null;
            }
        }
    }

    /**
     * Splits on commas outside quotes and on CR or LF and keeps only key="value" pairs, trimmed; '
     * realm="r", qop="auth,auth-int", algorithm=MD5' yields realm=r and qop=auth,auth-int, and the
     * unquoted algorithm is dropped.
     */
    private static HashMap<String, String> splitAuthFields(String fields) {
        HashMap<String, String> values = new HashMap<String, String>();
        Pattern pattern = Pattern.compile("(.*)=\"(.*)\"");
        Matcher matcher = null;

        // Commas inside quoted values, as in qop="auth,auth-int", do not split a field.
        for (String pair : fields.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)|\r|\n")) {
            matcher = pattern.matcher(pair);
            if (matcher.matches()) {
                values.put(matcher.group(1).trim(), matcher.group(2).trim());
            }
        }
        return values;
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first; the masks stop sign
     * extension, so 0x3A gives "3a" and -1 gives "ff".
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder s = new StringBuilder(bytes.length * 2);
        String hexChars = "0123456789abcdef";
        for (int i = 0; i < bytes.length; i++) {
            s.append(hexChars.charAt((bytes[i] & 0xf0) >> 4));
            s.append(hexChars.charAt((bytes[i] & 0x0f) >> 0));
        }
        return s.toString();
    }

}
