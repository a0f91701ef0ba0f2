package com.dralalix.translate.sgxutils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Builds a TextView's text part by part. The foregroundColor and clickSpan set after an append
 * apply to that appended part; create() puts the text, with its links, into the TextView.
 */
public class SgxSpanUtils {
    private final TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int partStart;
    public Integer foregroundColor;
    public View.OnClickListener clickSpan;

    public SgxSpanUtils(TextView textView) {
        this.textView = textView;
    }

    public SgxSpanUtils append(CharSequence text) {
        applyStyles();
        builder.append(text);
        return this;
    }

    /** Makes the TextView follow taps on its links, with no highlight. */
    public void prepareClickSpan() {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public void create() {
        applyStyles();
        textView.setText(builder);
    }

    private void applyStyles() {
        int end = builder.length();
        final View.OnClickListener listener = clickSpan;
        if (listener != null) {
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setUnderlineText(false);
                }
            }, partStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (foregroundColor != null) {
            builder.setSpan(new ForegroundColorSpan(foregroundColor), partStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        foregroundColor = null;
        clickSpan = null;
        partStart = end;
    }
}
