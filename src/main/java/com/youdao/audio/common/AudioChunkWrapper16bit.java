/*
 * Wraps one chunk of 16-bit PCM audio, held either as little-endian bytes or as shorts, and
 * converts between the two forms. peakIndex returns the first sample whose magnitude reaches 2700,
 * or -1 when none does. maxAmplitude turns the largest positive sample into 20·log10(max / 0.6),
 * truncated, and maxAmplitudeRatio divides that by 95.
 */
package com.youdao.audio.common;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public abstract class AudioChunkWrapper16bit extends AudioChunkWrapper {

    private static double MAX_AMPLITUDE = 95.0D;
    private static final short SILENCE_THRESHOLD = 2700;

    public int peakIndex(short[] shorts) {
        int i = 0;

        for(int length = shorts.length; i < length; ++i) {
            short amplitude = shorts[i];
            if (amplitude >= SILENCE_THRESHOLD || amplitude <= -SILENCE_THRESHOLD) {
                return i;
            }
        }

        return -1;
    }

    public abstract short[] toShorts();

    public static final class Bytes extends AudioChunkWrapper16bit {
        private final byte[] bytes;

        public Bytes(byte[] bytes) {
            this.bytes = bytes;
        }

        public Bytes getBytes() {
            return clone();
        }

        @Override
        public double maxAmplitude() {
            short[] shorts = this.toShorts();
            // max starts at 1 and only rises, so negative samples are ignored. A chunk with no
            // positive sample gives 20·log10(1/0.6) ≈ 4.4, truncated to 4. A sample of 32767 gives
            // 94.7, truncated to 94, for a ratio of 94/95 ≈ 0.99.
            short max = 1;

            for(short v : shorts) {
                if (v >= max) {
                    max = v;
                }
            }

            return (int)(Math.log10(max / 0.6) * 20.0);
        }

        @Override
        public double maxAmplitudeRatio() {
            return this.maxAmplitude() / AudioChunkWrapper16bit.MAX_AMPLITUDE;
        }

        @Override
        public int peakIndex() {
            return this.peakIndex(this.toShorts());
        }

        @Override
        public byte[] toBytes() {
            // Returns the held array itself; getBytes and clone return a copy.
            return this.bytes;
        }

        @Override
        public short[] toShorts() {
            // Halving the length drops an odd trailing byte. Each call decodes a new array, so
            // maxAmplitude and peakIndex each decode the bytes again.
            short[] shorts = new short[this.bytes.length / 2];
            ByteBuffer.wrap(this.bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
            return shorts;
        }

        @Override
        public Bytes clone() {
            return new Bytes(Arrays.copyOf(this.bytes, this.bytes.length));
        }
    }

    public static final class Shorts extends AudioChunkWrapper16bit {
        private final short[] shorts;

        public Shorts(short[] shorts) {
            this.shorts = shorts;
        }

        @Override
        public int getReadResult() {
            return this.readResult;
        }

        @Override
        public double maxAmplitude() {
            int amplitude = 1;

            for(short s : this.shorts) {
                if (s >= amplitude) {
                    amplitude = s;
                }
            }

            return (int)(Math.log10(amplitude / 0.6) * 20.0);
        }

        @Override
        public double maxAmplitudeRatio() {
            return this.maxAmplitude() / AudioChunkWrapper16bit.MAX_AMPLITUDE;
        }

        @Override
        public int peakIndex() {
            return this.peakIndex(this.shorts);
        }

        @Override
        public void setReadResult(int result) {
            this.readResult = result;
        }

        @Override
        public byte[] toBytes() {
            // Encodes only the first readResult samples, which must not exceed shorts.length; a
            // readResult of 0 gives an empty array. For example, -2 (0xFFFE) becomes the bytes
            // 0xFE, 0xFF.
            byte[] bytes = new byte[this.readResult * 2];
            int i = 0;
            int j = 0;

            // little-endian: low byte first
            while(j != this.readResult) {
                short sample = this.shorts[j];
                bytes[i] = (byte)(sample & 255);
                bytes[i + 1] = (byte)((sample & 0xff00) >> 8);
                ++j;
                i += 2;
            }

            return bytes;
        }

        @Override
        public short[] toShorts() {
            // Returns the whole backing array, so maxAmplitude and peakIndex scan every sample,
            // not just the first readResult.
            return this.shorts;
        }
    }
}
