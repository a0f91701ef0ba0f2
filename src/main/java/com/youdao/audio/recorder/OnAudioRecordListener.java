/*
 * Callbacks from the recorder: lifecycle, each kept frame, silence length and error codes.
 */
package com.youdao.audio.recorder;

import com.youdao.audio.common.AudioChunkWrapper;

public interface OnAudioRecordListener {
    void onAudioFrameRecorded(AudioChunkWrapper wrapper);

    void onStart();

    void onStop();

    void onSilence(long idle);

    void onReady();

    void onError(int code);

    void onRelease();
}
