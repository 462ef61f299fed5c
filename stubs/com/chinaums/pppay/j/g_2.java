// Billing stand-in for the chinaums pay SDK (no payment can be made here): a pay request.
package com.chinaums.pppay.j;

public class g_2 {
    /** The order's prepay data. */
    public String a;
    /** The pay channel: "01" WeChat, "02" Alipay. */
    public String b;
}
