/*
 * Wraps 16000 bytes of PCM in a WAV header declared as 8000 Hz, 16-bit, mono PCM, then parses the
 * result with javax.sound and checks that the format, frame count, payload and RIFF size field
 * agree with what was built.
 */
package com.nortetia.devsupport.tools.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Issue 2: the recorded PCM wrapped as the live screen does it is a WAV file that a reader accepts. */
public class WavFileBuilderTest {

    @Test
    public void headerDescribesThePcmThatFollows() throws Exception {
        byte[] pcm = new byte[16000];
        // The byte pattern repeats every 256 bytes, so a payload that is shifted or cut short
        // fails at index 12345.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) i;
        byte[] wav = new WavFileBuilder().setSampleRate(8000).setAudioFormat(1).setBitsPerSample(16)
                .setNumChannels(1).setSubChunk1Size(16).build(pcm);

        AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(wav));
        AudioFormat format = in.getFormat();
        assertEquals(AudioFormat.Encoding.PCM_SIGNED, format.getEncoding());
        assertEquals(8000f, format.getSampleRate(), 0f);
        assertEquals(16, format.getSampleSizeInBits());
        assertEquals(1, format.getChannels());
        assertEquals(false, format.isBigEndian());
        // 16000 bytes at 2 bytes per 16-bit mono frame gives 8000 frames.
        assertEquals(8000, in.getFrameLength());
        byte[] data = in.readAllBytes();
        assertEquals(pcm.length, data.length);
        assertEquals(pcm[12345], data[12345]);
        // Bytes 4 to 7 hold the little-endian RIFF size, which counts everything after the 8 bytes
        // of tag and size field.
        assertEquals(wav.length - 8, (wav[4] & 0xff) | (wav[5] & 0xff) << 8 | (wav[6] & 0xff) << 16 | (wav[7] & 0xff) << 24);
    }
}
