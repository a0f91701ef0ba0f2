package com.youdao.audio.recorder;

/**
 * Whether the recorder runs a SimpleSilenceDetector, and its silence threshold in ms.
 */
public class SilenceDetectorConfig {
    public static final SilenceDetectorConfig NO_SILENCE_CONFIG = new SilenceDetectorConfig(false, 0L);

    public final boolean enabled;
    public final long silenceTime;

    public SilenceDetectorConfig(boolean enabled, long silenceTime) {
        this.enabled = enabled;
        this.silenceTime = silenceTime;
    }
}
