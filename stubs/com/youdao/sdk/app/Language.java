package com.youdao.sdk.app;

/**
 * Stand-in for the Youdao SDK's language enum (the SDK is not served): the languages and members
 * that the app calls, with Youdao's language codes.
 */
public enum Language {
    CHINESE("zh-CHS", "中文"),
    ENGLISH("en", "英文");

    private final String code;
    private final String name;

    Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
