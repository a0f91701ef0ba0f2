/*
 * Carries a text and its translation between screens as a Parcelable. writeToParcel writes the
 * type and then six strings in a fixed order. The private Parcel constructor reads them back in
 * that same order, and CREATOR uses that constructor when a bundle or intent unparcels the bean.
 */
package com.dralalix.translate.sgxtranslation.sgxlanguage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text and its translation, with the codes and names of both languages.
 */
public class SgxSpeechTranslationBean implements Parcelable {
    public final int type;
    public final String sourceCode;
    public final String sourceName;
    public final String sourceText;
    public final String targetCode;
    public final String targetName;
    public final String targetText;

    public SgxSpeechTranslationBean(int type, String sourceCode, String sourceName, String sourceText,
                                    String targetCode, String targetName, String targetText) {
        this.type = type;
        this.sourceCode = sourceCode;
        this.sourceName = sourceName;
        this.sourceText = sourceText;
        this.targetCode = targetCode;
        this.targetName = targetName;
        this.targetText = targetText;
    }

    private SgxSpeechTranslationBean(Parcel in) {
        // The reads must follow the write order exactly; reordering either side would silently
        // swap fields. A null string written is read back as null.
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeString(sourceCode);
        out.writeString(sourceName);
        out.writeString(sourceText);
        out.writeString(targetCode);
        out.writeString(targetName);
        out.writeString(targetText);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; getParcelable uses it to rebuild the bean and
     * newArray to make typed arrays.
     */
    public static final Creator<SgxSpeechTranslationBean> CREATOR = new Creator<SgxSpeechTranslationBean>() {
        @Override
        public SgxSpeechTranslationBean createFromParcel(Parcel in) {
            return new SgxSpeechTranslationBean(in);
        }

        @Override
        public SgxSpeechTranslationBean[] newArray(int size) {
            return new SgxSpeechTranslationBean[size];
        }
    };
}
