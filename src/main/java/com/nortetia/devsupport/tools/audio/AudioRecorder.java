/*
 * Contract for audio capture either by pulled reads or by a take delivered through a callback,
 * with cancel and release.
 */
package com.nortetia.devsupport.tools.audio;

import com.nortetia.devsupport.callbacks.Callback1;

public interface AudioRecorder {
    int record(Object buffer, int size);
    void record(Class<?> outputFormat, Callback1<Object> recordedAudioCallback);
    boolean isRecord();
    void cancelRecording();

    void release();
}
