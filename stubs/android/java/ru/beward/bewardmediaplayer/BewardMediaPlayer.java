/*
 * Stand-in for the BewardMediaPlayer video-player library (ru.beward.bewardmediaplayer), which no
 * registry serves: only the members that PlaybackPresenterImpl and ArchivePlaybackPresenterImpl
 * call, written from those callers. It decodes and draws nothing (the surface is only kept), but
 * it does open the URL it is given, so a wrong or unreachable URL fails:
 *  - http/https: a GET with the connect and receive timeouts; a status below 400 counts as opened;
 *  - any other scheme (rtsp, rtmp, ...): a TCP connect to host:port with the connect timeout.
 * After opening it reports, on the main looper, the info codes the presenters wait for:
 * 3 (prepared), 1 (video rendering start), 7 (position changed); on failure the error code 101
 * (connect), and 103 (system) for a URL it cannot parse. Video size is a fixed 1280x720 once opened;
 * duration and position are in microseconds and follow the time played since play() (seek moves
 * the position).
 */
package ru.beward.bewardmediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

public class BewardMediaPlayer {

    public interface OnInfoListener {
        void onInfo(BewardMediaPlayer mp, int what);
    }

    public interface OnErrorListener {
        void onError(BewardMediaPlayer mp, int what);
    }

    // Codes as the presenters read them (they compare with these numbers).
    private static final int INFO_VIDEO_RENDERING_START = 1;
    private static final int INFO_PREPARED = 3;
    private static final int INFO_POSITION_CHANGED = 7;
    private static final int ERROR_CONNECT = 101;
    private static final int ERROR_SYSTEM = 103;

    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    private final Handler main = new Handler(Looper.getMainLooper());

    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private String url;
    private String userAgent;
    private Surface surface;
    private int primaryProtocol;
    private int bufferLength;
    private int connectTimeout = 10000;
    private int receiveTimeout = 10000;
    private boolean mute;

    /**
     * Raised by every stop, new URL and release, so results of an older open are dropped.
     */
    private int session;
    private boolean connecting;
    private boolean opened;
    private boolean playing;
    private boolean released;

    /**
     * Position in microseconds at playStartMs; while playing the wall time since then is added.
     */
    private long positionUs;
    private long playedUs;
    private long playStartMs;

    public BewardMediaPlayer() {
    }

    // region settings

    public void setPrimaryProtocol(int protocol) {
        this.primaryProtocol = protocol;
    }

    public void setBufferLength(int bufferLength) {
        this.bufferLength = bufferLength;
    }

    public void setConnectTimeout(int millis) {
        this.connectTimeout = millis;
    }

    public void setReciveTimeout(int millis) {
        this.receiveTimeout = millis;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Kept only; nothing is drawn on it.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    /**
     * A new URL closes the current one; it is opened on the next play().
     */
    public synchronized void setUrl(String url) {
        close();
        this.url = url;
    }

    // endregion

    // region playback

    /**
     * Opens the URL if it is not open (reporting 3, 1, 7 or an error), or resumes a paused stream
     * (reporting 1 and 7). Does nothing without a URL, while opening, or when already playing.
     */
    public synchronized void play() {
        if (released || url == null || connecting) return;
        if (opened) {
            if (!playing) {
                startClock();
                final int s = session;
                post(s, INFO_VIDEO_RENDERING_START, false);
                post(s, INFO_POSITION_CHANGED, false);
            }
            return;
        }
        connecting = true;
        final int s = session;
        final String target = url;
        Thread thread = new Thread(() -> open(s, target), "BewardMediaPlayer-open");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void pause() {
        stopClock();
    }

    public synchronized void stop() {
        close();
    }

    public synchronized void release() {
        close();
        released = true;
        onInfoListener = null;
        onErrorListener = null;
        surface = null;
    }

    /**
     * Moves the position (microseconds) and reports rendering start and the new position.
     */
    public synchronized void seek(long positionUs) {
        boolean wasPlaying = playing;
        stopClock();
        this.positionUs = Math.max(0, positionUs);
        if (wasPlaying) startClock();
        if (opened) {
            post(session, INFO_VIDEO_RENDERING_START, false);
            post(session, INFO_POSITION_CHANGED, false);
        }
    }

    // endregion

    // region state

    public synchronized int getVideoWidth() {
        return opened ? VIDEO_WIDTH : 0;
    }

    public synchronized int getVideoHeight() {
        return opened ? VIDEO_HEIGHT : 0;
    }

    /**
     * Microseconds played so far (the stream's length is not known to a player that decodes
     * nothing), never less than the position.
     */
    public synchronized long getDuration() {
        long running = playing ? (System.currentTimeMillis() - playStartMs) * 1000 : 0;
        return Math.max(playedUs + running, getCurrentPosition());
    }

    public synchronized long getCurrentPosition() {
        long running = playing ? (System.currentTimeMillis() - playStartMs) * 1000 : 0;
        return positionUs + running;
    }

    // endregion

    // region internals

    private void open(int s, String target) {
        int error = 0;
        try {
            URI uri = new URI(target.trim());
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            if (scheme.equals("http") || scheme.equals("https")) {
                openHttp(uri.toURL());
            } else {
                if (uri.getHost() == null) throw new IllegalArgumentException("no host in " + target);
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(uri.getHost(), port(uri, scheme)), connectTimeout);
                } finally {
                    socket.close();
                }
            }
        } catch (java.net.URISyntaxException | IllegalArgumentException e) {
            error = ERROR_SYSTEM;
        } catch (Exception e) {
            error = ERROR_CONNECT;
        }
        synchronized (this) {
            if (s != session) return;
            connecting = false;
            if (error != 0) {
                post(s, error, true);
                return;
            }
            opened = true;
            positionUs = 0;
            playedUs = 0;
            startClock();
            post(s, INFO_PREPARED, false);
            post(s, INFO_VIDEO_RENDERING_START, false);
            post(s, INFO_POSITION_CHANGED, false);
        }
    }

    private void openHttp(URL target) throws Exception {
        URLConnection connection = target.openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(receiveTimeout);
        if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code >= 400) throw new java.io.IOException("HTTP " + code);
            } else {
                connection.connect();
            }
        } finally {
            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        }
    }

    private static int port(URI uri, String scheme) {
        if (uri.getPort() > 0) return uri.getPort();
        switch (scheme) {
            case "rtsp":
                return 554;
            case "rtmp":
                return 1935;
            default:
                throw new IllegalArgumentException("no port in " + uri);
        }
    }

    private void close() {
        session++;
        stopClock();
        connecting = false;
        opened = false;
        positionUs = 0;
        playedUs = 0;
    }

    private void startClock() {
        if (playing) return;
        playing = true;
        playStartMs = System.currentTimeMillis();
    }

    private void stopClock() {
        if (!playing) return;
        long runUs = (System.currentTimeMillis() - playStartMs) * 1000;
        positionUs += runUs;
        playedUs += runUs;
        playing = false;
    }

    /**
     * Delivers on the main looper, and only if no stop, new URL or release came in between.
     */
    private void post(final int s, final int what, final boolean isError) {
        main.post(() -> {
            OnInfoListener info;
            OnErrorListener err;
            synchronized (BewardMediaPlayer.this) {
                if (s != session) return;
                info = onInfoListener;
                err = onErrorListener;
            }
            if (isError) {
                if (err != null) err.onError(BewardMediaPlayer.this, what);
            } else if (info != null) {
                info.onInfo(BewardMediaPlayer.this, what);
            }
        });
    }

    // endregion
}
