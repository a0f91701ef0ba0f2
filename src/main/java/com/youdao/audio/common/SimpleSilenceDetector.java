/*
 * Decides, chunk by chunk, whether audio has been silent long enough. checkSilence uses each
 * chunk's peakIndex: a peak counts as noise and closes the silence run, while no peak opens or
 * continues it. Elapsed silence leaves out the time Helper sums between audioChunkStart and
 * audioChunkEnd, so callers bracket each chunk's processing with those two calls.
 */
package com.youdao.audio.common;

import android.util.Log;

public class SimpleSilenceDetector {
    public static final long MIN_SILENCE_TIME_THRESHOLD = 1000L;
    public static final long MAX_ROM_SILENCE_TIME_THRESHOLD = 10000L;
    public static final long MAX_RAM_SILENCE_TIME_THRESHOLD = 3000L;
    public static final long SILENCE_NO_FIRST_FOUND = -1L;
    public static final long NOISE_AFTER_SILENCE_EVENT_FOUND = -2L;
    public static final long NO_SILENCE_FOUND = -3L;
    private final SilenceMode silenceMode;
    private long silenceTimeThreshold;
    private final SimpleSilenceDetector.Helper helper;
    private long firstSilenceMoment;
    private int noiseRecordedAfterFirstSilenceThreshold;
    private boolean noiseAfterSilence;
    private boolean maxSilenceTimeThresholdEnable;

    /**
     * The threshold is clamped to 1000..10000 ms: 500 becomes 1000, and 20000 becomes 10000.
     */
    public SimpleSilenceDetector(long silenceTimeThreshold, SilenceMode silenceMode) {
        if (silenceTimeThreshold < MIN_SILENCE_TIME_THRESHOLD) {
            this.silenceTimeThreshold = MIN_SILENCE_TIME_THRESHOLD;
        } else if (silenceTimeThreshold > MAX_ROM_SILENCE_TIME_THRESHOLD) {
            this.silenceTimeThreshold = MAX_ROM_SILENCE_TIME_THRESHOLD;
        } else {
            this.silenceTimeThreshold = silenceTimeThreshold;
        }

        this.silenceMode = silenceMode;
        this.helper = new SimpleSilenceDetector.Helper();
    }

    public void audioChunkEnd() {
        this.helper.setAudioChunkTimeEnd();
    }

    public void audioChunkStart() {
        this.helper.setAudioChunkTimeStart();
    }

    public long checkSilence(ISimpleSilenceSupporter supporter) {
        if (supporter.peakIndex() > -1) {
            // Noise during an open silence run, when no noise has been counted since the last
            // report, raises noiseAfterSilence; it stays raised until three noisy chunks are
            // counted.
            if (this.firstSilenceMoment != 0L && this.noiseRecordedAfterFirstSilenceThreshold == 0) {
                this.noiseAfterSilence = true;
            }

            this.firstSilenceMoment = 0L;
            if (++this.noiseRecordedAfterFirstSilenceThreshold >= 3) {
                this.noiseAfterSilence = false;
            }

            return this.noiseAfterSilence && this.silenceMode != SilenceMode.SILENCE_MODE_WITH_ALL_FRAME ? NOISE_AFTER_SILENCE_EVENT_FOUND : NO_SILENCE_FOUND;
        } else {
            if (this.firstSilenceMoment == 0L) {
                this.firstSilenceMoment = System.currentTimeMillis();
                this.helper.reset();
            }

            // Wall time since the run began, minus chunk processing time; Helper was reset when
            // the run began, so only this run's chunks are subtracted.
            long moment = System.currentTimeMillis() - this.helper.getTotalChunkConsumeTime() - this.firstSilenceMoment;
            if (this.firstSilenceMoment != 0L && moment > this.silenceTimeThreshold) {
                // Reporting needs at least three noisy chunks first and then zeroes the count.
                // Trace: after a report, the next silent chunk returns -1; the next noisy chunk
                // returns -2 outside SILENCE_MODE_WITH_ALL_FRAME; the third noisy chunk returns
                // -3.
                if (this.noiseRecordedAfterFirstSilenceThreshold >= 3) {
                    this.noiseRecordedAfterFirstSilenceThreshold = 0;
                    return moment;
                } else {
                    return SILENCE_NO_FIRST_FOUND;
                }
            } else {
                return this.noiseAfterSilence && this.silenceMode != SilenceMode.SILENCE_MODE_WITH_ALL_FRAME ? NOISE_AFTER_SILENCE_EVENT_FOUND : NO_SILENCE_FOUND;
            }
        }
    }

    public boolean isMaxSilenceTimeThresholdEnable() {
        return this.maxSilenceTimeThresholdEnable;
    }

    /**
     * Enabling lowers a threshold above 3000 ms to 3000; disabling does not restore the old value.
     */
    public void setMaxSilenceTimeThresholdEnable(boolean enable) {
        this.maxSilenceTimeThresholdEnable = enable;
        if (enable && this.silenceTimeThreshold > MAX_RAM_SILENCE_TIME_THRESHOLD) {
            this.silenceTimeThreshold = MAX_RAM_SILENCE_TIME_THRESHOLD;
        }
    }

    public void setMaxSilenceTimeThresholdEnableOnly(boolean enable, SilenceMode mode) {
        if (mode == SilenceMode.SILENCE_MODE_WITH_ALL_FRAME) {
            this.maxSilenceTimeThresholdEnable = enable;
        }
    }

    public SilenceMode getSilenceMode() {
        return this.silenceMode;
    }

    /**
     * Leaves Helper's total untouched; the next silent chunk resets it when it opens a new run.
     */
    public void reset() {
        this.firstSilenceMoment = 0L;
        this.noiseRecordedAfterFirstSilenceThreshold = 0;
        this.noiseAfterSilence = false;
    }

    public static class Helper {
        private static final String TAG = "Helper";
        public long audioChunkTimeStart;
        public long audioChunkTimeEnd;
        public long totalChunkConsumeTime;

        public Helper() {
        }

        public void setAudioChunkTimeStart() {
            this.audioChunkTimeEnd = this.audioChunkTimeStart = System.currentTimeMillis();
        }

        /**
         * Adds the chunk's duration only when at least one millisecond has passed, so a chunk
         * timed within one millisecond adds nothing.
         */
        public void setAudioChunkTimeEnd() {
            long end = System.currentTimeMillis();
            if (end > this.audioChunkTimeStart) {
                this.audioChunkTimeEnd = end;
                this.totalChunkConsumeTime = this.totalChunkConsumeTime + (end - this.audioChunkTimeStart);
            }

            Log.d(TAG, "totalChunkConsumeTime = " + this.totalChunkConsumeTime);
        }

        public long getTotalChunkConsumeTime() {
            return this.totalChunkConsumeTime;
        }

        public void reset() {
            this.totalChunkConsumeTime = 0L;
        }
    }
}
