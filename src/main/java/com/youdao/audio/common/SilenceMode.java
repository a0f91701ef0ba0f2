package com.youdao.audio.common;

/**
 * WITHOUT_SILENCE_FRAME drops quiet frames while silence is detected; WITH_ALL_FRAME keeps them.
 */
public enum SilenceMode {
    SILENCE_MODE_WITHOUT_SILENCE_FRAME,
    SILENCE_MODE_WITH_ALL_FRAME
}
