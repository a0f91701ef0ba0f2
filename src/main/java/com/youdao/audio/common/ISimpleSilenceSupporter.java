package com.youdao.audio.common;

/**
 * What SimpleSilenceDetector reads of a chunk: the index of its first loud sample, or -1.
 */
public interface ISimpleSilenceSupporter {
    int peakIndex();
}
