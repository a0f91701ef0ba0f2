/*
 * A LinearLayout of three white labels: the source language name, a tappable ⇄ glyph, and the
 * target language name. setSwitchType loads both codes and both names from a SgxSwitchEnum and
 * shows the names. Tapping the glyph runs swap. The codes are reachable only through getters, but
 * the names are public fields. If code writes codeFromName or codeToName directly, the labels
 * change only at the next showNames. Until setSwitchType runs, the codes and names are null.
 */
package com.dralalix.translate.sgxui.sgxswitchlanguage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two language labels with a swap control between them.
 */
public class SgxSwitchLanguageWidget extends LinearLayout {

    public interface OnLanguageSwitchListener {
        void onSwitch(SgxSwitchLanguageWidget widget);
    }

    public final TextView fromView;
    public final TextView swapView;
    public final TextView toView;
    public String codeFromName;
    public String codeToName;
    private String codeFrom;
    private String codeTo;
    private OnLanguageSwitchListener listener;

    public SgxSwitchLanguageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Children appear in the order they are added, so the row reads from-label, swap glyph,
        // to-label.
        fromView = addLabel();
        swapView = addLabel();
        swapView.setText("⇄");
        toView = addLabel();
        swapView.setOnClickListener(view -> swap());
    }

    private TextView addLabel() {
        TextView label = new TextView(getContext());
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setPadding(24, 12, 24, 12);
        addView(label);
        return label;
    }

    public void setSwitchType(SgxSwitchEnum type) {
        codeFrom = type.codeFrom;
        codeFromName = type.nameFrom;
        codeTo = type.codeTo;
        codeToName = type.nameTo;
        showNames();
    }

    public void setListener(OnLanguageSwitchListener listener) {
        this.listener = listener;
    }

    public String getCodeFrom() {
        return codeFrom;
    }

    public String getCodeTo() {
        return codeTo;
    }

    /**
     * Codes and names are exchanged as pairs so each name stays with its code. The listener runs
     * after the labels are redrawn, so getCodeFrom and getCodeTo already return the new direction.
     */
    public void swap() {
        String code = codeFrom;
        codeFrom = codeTo;
        codeTo = code;
        String name = codeFromName;
        codeFromName = codeToName;
        codeToName = name;
        showNames();
        if (listener != null) {
            listener.onSwitch(this);
        }
    }

    private void showNames() {
        fromView.setText(codeFromName);
        toView.setText(codeToName);
    }
}
