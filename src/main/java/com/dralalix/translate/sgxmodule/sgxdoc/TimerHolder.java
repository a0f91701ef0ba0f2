package com.dralalix.translate.sgxmodule.sgxdoc;

/**
 * The document screen's one running progress timer.
 */
public class TimerHolder {
    public DocumentCountDownTimer timer;
}
