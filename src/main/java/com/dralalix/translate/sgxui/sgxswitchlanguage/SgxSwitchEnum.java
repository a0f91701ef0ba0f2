package com.dralalix.translate.sgxui.sgxswitchlanguage;

/**
 * Where a language switch is used, and the language pair it starts with (Microsoft codes).
 */
public enum SgxSwitchEnum {
    PHOTO("en", "英文", "zh-Hans", "中文");

    public final String codeFrom;
    public final String nameFrom;
    public final String codeTo;
    public final String nameTo;

    SgxSwitchEnum(String codeFrom, String nameFrom, String codeTo, String nameTo) {
        this.codeFrom = codeFrom;
        this.nameFrom = nameFrom;
        this.codeTo = codeTo;
        this.nameTo = nameTo;
    }
}
