// Billing stand-in for the chinaums pay SDK (no payment can be made here): every request answers
// unpaid (a code other than "0000"), unless a test's own call marks the next one paid.
package com.chinaums.pppay.j;

import android.content.Context;

public class f_2 {
    private static boolean nextPaidForTest;
    private e_2 listener;

    public static f_2 a(Context context) {
        return new f_2();
    }

    /** For tests only: the next request is paid, once. */
    public static synchronized void setNextPaidForTest() {
        nextPaidForTest = true;
    }

    public void a(e_2 listener) {
        this.listener = listener;
    }

    public void a(g_2 request) {
        boolean paid;
        synchronized (f_2.class) {
            paid = nextPaidForTest;
            nextPaidForTest = false;
        }
        if (listener == null) {
            return;
        }
        if (request.a == null || request.a.isEmpty()) {
            listener.a("1001", "订单信息无效");
        } else if (paid) {
            listener.a("0000", "支付成功");
        } else {
            listener.a("1000", "支付未完成");
        }
    }
}
