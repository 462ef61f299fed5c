// Billing stand-in for QQ's open pay SDK (no payment can be made here): a request's common fields.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;

    public boolean checkParams() {
        return notEmpty(appId) && notEmpty(serialNumber) && notEmpty(callbackScheme);
    }

    protected static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
