// Billing stand-in for Alipay's SDK (no payment can be made here): every order answers unpaid,
// unless a test's own call sets the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResultForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer of the next payV2 call, once. */
    public static synchronized void setNextResultForTest(Map<String, String> result) {
        nextResultForTest = result;
    }

    /** Blocks while the payment runs; answers resultStatus, memo and result. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            if (nextResultForTest != null) {
                Map<String, String> result = nextResultForTest;
                nextResultForTest = null;
                return result;
            }
        }
        // Unlike Alipay's SDK, no payment starts here; the answer is fixed.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "");
        result.put("result", "");
        return result;
    }
}
