/*
 * Builds and runs one blocking HTTP request and returns the response body as text. The request is
 * a GET, a form-encoded POST, or a multipart POST carrying a single file. Each factory picks a
 * constructor that fills either params or the file fields, so setupConnection writes at most one
 * kind of body. requestSyncCall opens the connection and lets setupConnection apply method,
 * timeouts, headers and body. It reads the body only on status 200 and turns every failure into
 * one of three exceptions. The user agent is static and applies to every request sent after it is
 * set.
 */
package com.nortetia.data.network;

import com.nortetia.data.exception.IncorrectResponseServerException;
import com.nortetia.data.exception.NetworkConnectionException;
import com.nortetia.data.exception.TimeOutConnectionServerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;

@Deprecated
public class ServiceConnection {
    public final static String REQUEST_METHOD_GET = "GET";
    public final static String REQUEST_METHOD_POST = "POST";
    /**
     * Shared by all instances; while it is null this code sets no User-Agent header.
     */
    private static String useragent = null;
    private String url;

    private String method;
    private String params;
    /**
     * Encoding for the multipart header writer; the form-encoded body is encoded as UTF-8
     * directly.
     */
    private String charset = "UTF-8";
    /**
     * Multipart lines end with CR LF, as the multipart/form-data format requires.
     */
    String CRLF = "\r\n";
    private String fileParam;
    private byte[] fileData;
    private String fileName;
    private String fileMimeType;

    private ServiceConnection(String url, String method, String params) {
        System.out.println("reguest url " + url);
        this.url = url;
        this.method = method;
        this.params = params;
    }

    private ServiceConnection(String url, String method, String fileParam, byte[] fileData, String fileName, String fileMimeType) {
        System.out.println("reguest url " + url);
        this.url = url;
        this.method = method;
        this.fileParam = fileParam;
        this.fileData = fileData;
        this.fileName = fileName;
        this.fileMimeType = fileMimeType;
    }

    public static void SetUserAgent(String useragent) {
        ServiceConnection.useragent = useragent;
    }

    public static ServiceConnection createGET(String url) {
        return new ServiceConnection(url, REQUEST_METHOD_GET, null);
    }

    public static ServiceConnection createPOST(String url, String params) {
        return new ServiceConnection(url, REQUEST_METHOD_POST, params);
    }

    public static ServiceConnection createPOST(String url, String fileParam, byte[] fileData, String fileName, String fileMimeType) {
        return new ServiceConnection(url, REQUEST_METHOD_POST, fileParam, fileData, fileName, fileMimeType);
    }

    /**
     * Blocks the caller until the response is read or a one-minute timeout hits. The throw for a
     * non-200 status also passes through the catch below, so callers see only the three mapped
     * exception types.
     */
    public String requestSyncCall() throws Exception {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) (new URL(url)).openConnection();
            setupConnection(connection);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String response = getStringFromInputStream(connection.getInputStream());
                System.out.println("response " + response);
                return response;
            } else {
                throw new IncorrectResponseServerException();
            }
        } catch (Exception e) {
            // SocketTimeoutException is itself an IOException, so it must be tested first or
            // timeouts would be reported as network errors.
            if (e instanceof SocketTimeoutException) {
                throw new TimeOutConnectionServerException();
            } else if (e instanceof IOException) {
                throw new NetworkConnectionException();
            } else {
                throw new IncorrectResponseServerException();
            }
        } finally {
            // Runs on success and on failure, and only after the body has been read into a string.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * readLine drops line terminators, so a body of "a\nb" comes back as "ab"; the reader decodes
     * with the platform default charset.
     */
    private String getStringFromInputStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        return result.toString();
    }


    private void setupConnection(HttpURLConnection connection) throws IOException {
        if (connection != null) {
            connection.setRequestMethod(method);
            // Both timeouts are in milliseconds: 1000 * 60 = 60000, one minute.
            connection.setReadTimeout(1000 * 60);
            connection.setConnectTimeout(1000 * 60);
            connection.setDoInput(true);

            // Sends only the device language code, such as "en", without the country.
            connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());

            if (useragent != null) {
                connection.setRequestProperty("User-Agent", useragent);
            }

            // Only the form POST factory fills params; the GET factory passes null, so a GET sends
            // no body.
            if (null != params) {
                connection.setDoOutput(true);

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));

                connection.getOutputStream().write(params.getBytes("UTF-8"));
            }

            if (fileData != null) {
                // Hex of the current time in milliseconds separates the parts; for example, 255 ms
                // would give "ff".
                String boundary = Long.toHexString(System.currentTimeMillis());

                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setDoOutput(true);
                OutputStream output = connection.getOutputStream();
                // Auto-flush does not fire on append, hence the explicit flush calls below.
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, charset), true);

                writer.append("--" + boundary).append(CRLF);
                writer.append("Content-Disposition: form-data; name=\"" + fileParam + "\"; filename=\"" + fileName + "\"").append(CRLF);
                writer.append("Content-Type: " + fileMimeType).append(CRLF);
                writer.append("Content-Transfer-Encoding: binary").append(CRLF);
                // The blank line ends the part headers, and flushing here puts them on the stream
                // before the raw bytes, which bypass the writer.
                writer.append(CRLF).flush();
                output.write(fileData);
                output.flush();
                // A CRLF after the data, then the boundary with a trailing "--", closes the
                // multipart body.
                writer.append(CRLF).flush();
                writer.append("--" + boundary + "--").append(CRLF).flush();
            }
        }
    }
}
