/*
 * Captures microphone audio as raw PCM through an AudioRecord, either by pulled reads into a
 * caller's array or by a capture loop that gathers reads until cancelled and hands the whole take
 * to a callback. The loop runs inside ToolsThreads.thread and calls the synchronized read method,
 * which starts the device lazily. The volatile isStopped flag links them: starting a capture
 * clears it, cancelRecording sets it, and the loop checks it between reads.
 */
package com.nortetia.devsupport.tools.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.nortetia.devsupport.callbacks.Callback1;
import com.nortetia.devsupport.tools.ToolsThreads;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * Запись в PCM формате.
 */
public class RawPcmRecorder implements AudioRecorder {
    private AudioRecord recorder;
    /**
     * While set, reads no longer restart the device and capture loops exit at their next check.
     */
    private volatile boolean isStopped;
    /**
     * Minimum device buffer in bytes; the device gets five times this, and the capture loops use
     * it as their chunk length in elements.
     */
    private int bufferSize;

    public static final int AUDIO_FORMAT_16 = AudioFormat.ENCODING_PCM_16BIT;
    public static final int SAMPLE_RATE_8000 = 8000;
    public static final int CHANNEL_MONO = AudioFormat.CHANNEL_IN_MONO;

    public RawPcmRecorder(int sampleRate, int channels, int audioFormat) {
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channels, audioFormat);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                channels, audioFormat, bufferSize * 5);
    }

    @Override
    public int record(Object buffer, int size) {
        synchronized (this) {
            // Returned when buffer is neither byte[] nor short[], since no read happens then.
            int result = -123;
            // The recorder starts lazily on the first read after a stop, unless cancelRecording has
            // stopped it, and that first read goes into a scratch array and is discarded.
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED && !isStopped) {
                recorder.startRecording();
                //допущение, если вдруг запись оказалось не в том состояние. Сделаем прогон
                if (buffer instanceof byte[]) {
                    byte[] scratch = new byte[bufferSize];
                    recorder.read(scratch, 0, size);
                }
                if (buffer instanceof short[]) {
                    short[] scratch = new short[bufferSize];
                    recorder.read(scratch, 0, size);
                }
            }
            // AudioRecord reports errors as negative counts, hence the callers' recCount > 0
            // checks.
            if (buffer instanceof byte[]) {
                result = recorder.read((byte[]) buffer, 0, size);
            } else if (buffer instanceof short[]) {
                result = recorder.read((short[]) buffer, 0, size);
            }
            return result;
        }
    }

    @Override
    public void record(Class<?> outputFormat, Callback1<Object> recordedAudioCallback) {
        // Cleared before the hand-off, so a cancel issued before the loop starts is still seen at
        // the first check, which reports null.
        isStopped = false;
        ToolsThreads.thread(()->{
            if (isStopped) { recordedAudioCallback.callback(null); return; }
            // A non-primitive class, such as boxed Byte, yields a null result rather than an
            // error.
            if (!outputFormat.isPrimitive()) {
                recordedAudioCallback.callback(null);
                return;
            }

            if (outputFormat == Byte.TYPE) {
                int BUFSIZE = bufferSize;
                byte[] buffer = new byte[BUFSIZE];

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                if (isStopped) { recordedAudioCallback.callback(null); return; }
                // A cancel is noticed only after the current read returns.
                while (!isStopped) {
                    int recCount = record(buffer, BUFSIZE);
                    Log.d("mylogss", "recCount = "+recCount);
                    if (recCount > 0) {
                        bos.write(buffer, 0, recCount);
                    }
                }
                Log.d("mylogss", "recorded bytes count = "+bos.toByteArray().length);
                recordedAudioCallback.callback(bos.toByteArray());
            }else if (outputFormat == Short.TYPE) {
                int BUFSIZE = bufferSize;
                short[] buffer = new short[BUFSIZE];

                // Room for fifteen chunks: with bufferSize 640 that is 9600 shorts.
                int capacityFactor = 15;
                ShortBuffer shortBuffer = ShortBuffer.allocate(BUFSIZE*capacityFactor);
                int totalSize = 0;
                if (isStopped) { recordedAudioCallback.callback(null); return; }
                while (!isStopped) {
                    int recCount = record(buffer, BUFSIZE);
                    Log.d("mylogss", "recCount = "+recCount);
                    if (recCount > 0) {
                        totalSize += recCount;
                        Log.d("mylogss", "totalSize = "+totalSize);
                        if (shortBuffer.remaining() >= recCount) {
                            shortBuffer.put(buffer, 0, recCount);
                        }else {//необходимо увеличить буфер
                            int growthDivisor = 3;
                            short[] array = shortBuffer.array();
                            // Grows by a third, or by 100 times when capacity is under three, so
                            // 9600 becomes 12800; only the filled part up to position is copied
                            // over.
                            int addSize = array.length/growthDivisor>0?array.length/growthDivisor:array.length*100;
                            ShortBuffer biggerBuffer = ShortBuffer.allocate(array.length+addSize);
                            biggerBuffer.put(array, 0, shortBuffer.position());
                            shortBuffer = biggerBuffer;
                            shortBuffer.put(buffer, 0, recCount);
                        }
                    }
                }

                // totalSize equals the buffer position, so the spare capacity is dropped.
                short[] out = new short[totalSize];
                System.arraycopy(shortBuffer.array(), 0, out, 0, out.length);
                ((Buffer) shortBuffer).clear();
                Log.d("mylogss", "recorded shorts count = "+out.length);
                recordedAudioCallback.callback(out);
            }else {
                // Thrown inside the handed-off work for primitive types other than byte and short,
                // so the callback is never called.
                throw new IllegalArgumentException("Не поддерживаемый выходной формат : "+outputFormat.toString());
            }
        });
    }

    @Override
    public boolean isRecord() {
        // Stays false after construction until the first read starts the device.
        return recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    @Override
    public void cancelRecording() {
        Log.d("mylogee", "record cancelled");
        isStopped = true;
        // The flag is set first so capture loops end even when the device never initialized.
        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            recorder.stop();
        }
    }

    @Override
    public void release() {
        cancelRecording();
        recorder.release();
    }

    /**
     * Packs samples little-endian, low byte first: 0x1234 gives 0x34, 0x12, and -2 gives 0xFE,
     * 0xFF since the shift keeps the sign.
     */
    public byte[] shortsToBytes(short[] data) {
        byte[] bytes = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            bytes[(i * 2) + 0] = (byte)(data[i] & 0x00FF);
            bytes[(i * 2) + 1] = (byte)(data[i] >> 8);
        }
        return bytes;
    }
}
