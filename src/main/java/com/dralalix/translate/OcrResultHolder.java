package com.dralalix.translate;

/**
 * The outcome of a text read: success, and the result when it succeeded.
 */
public class OcrResultHolder<T> {
    public final boolean success;
    public final T data;

    public OcrResultHolder(boolean success, T data) {
        this.success = success;
        this.data = data;
    }
}
