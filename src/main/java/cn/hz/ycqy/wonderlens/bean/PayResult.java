package cn.hz.ycqy.wonderlens.bean;

import android.text.TextUtils;

/**
 * The result string that Alipay's PayTask.pay returns, e.g.
 * "resultStatus={9000};result={...};memo={...}". resultStatus "9000" means paid and "8000" that
 * the payment is still being confirmed; anything else, or a null or empty result string, is not paid.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    /**
     * No result string, as for an order that needs no payment (already paid): paid ("9000").
     */
    public PayResult() {
        resultStatus = "9000";
    }

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Split only where "};" is followed by the next key, because the result part may itself
        // hold ';' and braces.
        String[] parts = rawResult.split(";(?=(resultStatus|result|memo)=\\{)");
        for (String part : parts) {
            if (part.startsWith("resultStatus={")) {
                resultStatus = valueOf(part, "resultStatus");
            } else if (part.startsWith("result={")) {
                result = valueOf(part, "result");
            }
        }
    }

    /**
     * The text between "key={" and the last "}" of the part.
     */
    private static String valueOf(String part, String key) {
        int start = key.length() + 2;
        int end = part.lastIndexOf('}');
        return end < start ? "" : part.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
