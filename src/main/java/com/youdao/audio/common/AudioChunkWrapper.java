/*
 * Base of the recorded-chunk types. Subclasses supply bytes, amplitude and the peak index used by
 * silence detection. clone returns an Object.clone copy; because the class is Cloneable,
 * CloneNotSupportedException cannot occur and is rethrown as an AssertionError.
 */
package com.youdao.audio.common;

/**
 * One chunk of recorded audio. readResult is the count that AudioRecord.read returned for it.
 */
public abstract class AudioChunkWrapper implements ISimpleSilenceSupporter, Cloneable {
    protected int readResult;

    public int getReadResult() {
        return this.readResult;
    }

    public void setReadResult(int result) {
        this.readResult = result;
    }

    public abstract byte[] toBytes();

    public abstract double maxAmplitude();

    public abstract double maxAmplitudeRatio();

    @Override
    public abstract int peakIndex();

    @Override
    public AudioChunkWrapper clone() {
        try {
            return (AudioChunkWrapper) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
