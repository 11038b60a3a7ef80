/*
 * Replacement for the video-surveillance cloud service (and the push provider and the
 * www.google.com probe) used for running and testing the app; NOT the real service.
 * Media helpers: camera snapshots drawn as JPEG, the WAV check of voice uploads, the multipart
 * reader, and the small MPEG-TS body served at the stream URLs.
 */
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import javax.imageio.ImageIO;

final class Media {
    static { System.setProperty("java.awt.headless", "true"); }

    /** A 640x360 JPEG in the camera's colour with its name, channel and local time. */
    static byte[] snapshot(State.Camera c) throws IOException {
        int w = 640, h = 360;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color base = new Color(c.color);
        g.setColor(base); g.fillRect(0, 0, w, h);
        g.setColor(base.darker()); g.fillRect(0, h - 120, w, 120);           // "floor"
        long sec = System.currentTimeMillis() / 1000;
        int x = (int) (sec % 20) * (w - 60) / 19;                              // an object that moves with time
        g.setColor(base.brighter()); g.fillOval(x, h - 170, 60, 60);
        g.setColor(Color.BLACK); g.fillRect(0, 0, w, 40);
        String time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochSecond(sec).atZone(c.zone));
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
            g.drawString(c.name + "  #" + c.ch, 12, 28);
            g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 20));
            g.drawString(time, w - 230, h - 14);
        } catch (Throwable noFonts) {
            // a machine without fonts still gets the picture, just without text
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, "jpg", out)) throw new IOException("no JPEG writer");
        return out.toByteArray();
    }

    /**
     * Checks a WAV file as the camera accepts it: RIFF/WAVE header whose size is the file size,
     * a PCM "fmt " chunk (mono, 16 bit, 8000 Hz, consistent byte rate/block align) and a
     * "data" chunk whose size matches the bytes that follow. Returns null if valid, else why not.
     */
    static String checkWav(byte[] b) {
        if (b == null || b.length < 44) return "too short";
        ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        if (!tag(b, 0, "RIFF") || !tag(b, 8, "WAVE")) return "no RIFF/WAVE header";
        if (bb.getInt(4) != b.length - 8) return "RIFF size " + bb.getInt(4) + " != " + (b.length - 8);
        int pos = 12, blockAlign = 0;
        boolean fmt = false;
        while (pos + 8 <= b.length) {
            int size = bb.getInt(pos + 4);
            if (size < 0 || pos + 8L + size > b.length) return "chunk size beyond the end";
            if (tag(b, pos, "fmt ")) {
                if (size < 16) return "fmt chunk too short";
                int format = bb.getShort(pos + 8), ch = bb.getShort(pos + 10), rate = bb.getInt(pos + 12),
                        byteRate = bb.getInt(pos + 16), bits = bb.getShort(pos + 22);
                blockAlign = bb.getShort(pos + 20);
                if (format != 1) return "not PCM";
                if (ch != 1 || bits != 16 || rate != 8000) return "not mono 16 bit 8000 Hz";
                if (blockAlign != ch * bits / 8 || byteRate != rate * blockAlign) return "inconsistent fmt";
                fmt = true;
            } else if (tag(b, pos, "data")) {
                if (!fmt) return "data before fmt";
                long end = pos + 8L + size + (size & 1);
                if (end != b.length && pos + 8L + size != b.length) return "data size " + size + " does not match";
                if (size == 0 || size % blockAlign != 0) return "empty or partial samples";
                if (size > 8000 * 2 * 60) return "longer than 60 s";
                return null;
            }
            pos += 8 + size + (size & 1);
        }
        return "no data chunk";
    }

    private static boolean tag(byte[] b, int at, String t) {
        return new String(b, at, 4, StandardCharsets.ISO_8859_1).equals(t);
    }

    /** The content of the multipart/form-data part with this field name, or null. */
    static byte[] multipartPart(String contentType, byte[] body, String field) {
        if (contentType == null || body == null) return null;
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return null;
        String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int p = indexOf(body, delim, 0);
        while (p >= 0) {
            int hs = p + delim.length;
            if (hs + 2 <= body.length && body[hs] == '-' && body[hs + 1] == '-') return null;  // closing delimiter
            int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), hs);
            if (he < 0) return null;
            String headers = new String(body, hs, he - hs, StandardCharsets.ISO_8859_1);
            int end = indexOf(body, next, he + 4);
            if (end < 0) return null;
            if (headers.contains("name=\"" + field + "\"")) {
                byte[] out = new byte[end - (he + 4)];
                System.arraycopy(body, he + 4, out, 0, out.length);
                return out;
            }
            p = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A few MPEG-TS null packets: a tiny but well-formed transport stream. */
    static byte[] tsPackets(int n) {
        byte[] out = new byte[188 * n];
        for (int i = 0; i < n; i++) {
            int o = 188 * i;
            java.util.Arrays.fill(out, o, o + 188, (byte) 0xFF);
            out[o] = 0x47; out[o + 1] = 0x1F; out[o + 2] = (byte) 0xFF; out[o + 3] = (byte) (0x10 | (i & 0x0F));
        }
        return out;
    }

    static String zoneTime(long sec, ZoneId z) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(Instant.ofEpochSecond(sec).atZone(z));
    }
}
