package com.nortetia.devsupport.tools.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Собирает WAV-файл: 44-байтный заголовок RIFF/WAVE и PCM-данные.
 */
public class WavFileBuilder {
    private static final int HEADER_SIZE = 44;

    private int sampleRate = 8000;
    private int audioFormat = 1;    //1 - PCM
    private int bitsPerSample = 16;
    private int numChannels = 1;
    private int subChunk1Size = 16; //размер блока fmt, для PCM 16

    public WavFileBuilder setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public WavFileBuilder setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
        return this;
    }

    public WavFileBuilder setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
        return this;
    }

    public WavFileBuilder setNumChannels(int numChannels) {
        this.numChannels = numChannels;
        return this;
    }

    public WavFileBuilder setSubChunk1Size(int subChunk1Size) {
        this.subChunk1Size = subChunk1Size;
        return this;
    }

    /**
     * Header fields are little endian. For 8000 Hz, mono, 16 bit the byte rate is 16000 and the
     * block align 2. Null PCM (nothing recorded) gives null.
     */
    public byte[] build(byte[] pcm) {
        if (pcm == null) return null;
        int blockAlign = numChannels * bitsPerSample / 8;
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_SIZE + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(new byte[]{'R', 'I', 'F', 'F'});
        buffer.putInt(HEADER_SIZE - 8 + pcm.length);    //размер файла без "RIFF" и этого поля
        buffer.put(new byte[]{'W', 'A', 'V', 'E'});
        buffer.put(new byte[]{'f', 'm', 't', ' '});
        buffer.putInt(subChunk1Size);
        buffer.putShort((short) audioFormat);
        buffer.putShort((short) numChannels);
        buffer.putInt(sampleRate);
        buffer.putInt(sampleRate * blockAlign);          //byte rate
        buffer.putShort((short) blockAlign);
        buffer.putShort((short) bitsPerSample);
        buffer.put(new byte[]{'d', 'a', 't', 'a'});
        buffer.putInt(pcm.length);
        buffer.put(pcm);
        return buffer.array();
    }
}
