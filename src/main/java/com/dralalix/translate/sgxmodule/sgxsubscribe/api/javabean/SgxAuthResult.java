/*
 * Reads the three known keys from an auth result map. It then scans the result string's pairs,
 * keeping only result_code and auth_code.
 */
package com.dralalix.translate.sgxmodule.sgxsubscribe.api.javabean;

import java.util.Map;

/**
 * Alipay's auth result map: resultStatus, memo, and result, whose "&"-joined key=value pairs hold
 * result_code and auth_code. With removeBrackets, quotes around those values are dropped.
 */
public class SgxAuthResult {
    private final String resultStatus;
    private final String result;
    private final String memo;
    private String resultCode;
    private String authCode;

    public SgxAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        // With no result string, both codes stay null.
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            // The limit of 2 splits only at the first "=", so "auth_code=ab=c" gives the value
            // "ab=c".
            String[] keyValue = pair.split("=", 2);
            // Pieces with no "=" are skipped.
            if (keyValue.length < 2) {
                continue;
            }
            // The regex removes at most one quote at each end, so "\"123\"" becomes 123. Quotes
            // inside the value stay.
            String value = removeBrackets ? keyValue[1].replaceAll("^\"|\"$", "") : keyValue[1];
            // Other keys are ignored. If a key repeats, the last value wins.
            switch (keyValue[0]) {
                case "result_code":
                    resultCode = value;
                    break;
                case "auth_code":
                    authCode = value;
                    break;
                default:
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
