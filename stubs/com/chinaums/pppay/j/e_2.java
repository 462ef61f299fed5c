// Billing stand-in for the chinaums pay SDK (no payment can be made here): the result listener.
package com.chinaums.pppay.j;

public interface e_2 {
    void a(String code, String msg);
}
