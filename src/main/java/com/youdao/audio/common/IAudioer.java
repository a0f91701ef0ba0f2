/*
 * Base for audio components with an init/start/stop/release lifecycle; the constructor starts a
 * HandlerThread named "Audio_" plus the class's simple name, and workHandler queues work onto that
 * thread.
 */
package com.youdao.audio.common;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class IAudioer {
    public Handler workHandler;

    public IAudioer() {
        HandlerThread workThread = new HandlerThread("Audio_" + this.getClass().getSimpleName());
        workThread.start();
        this.workHandler = new Handler(workThread.getLooper());
    }

    public abstract void init();

    public abstract void start();

    public abstract void stop();

    public abstract void stop(IAudioer.OnStopListener listener);

    public abstract boolean isStarted();

    public abstract void release();

    public abstract boolean isReleased();

    public interface OnStopListener {
        void onStop();

        void onStopFail(int errorCode);
    }
}
