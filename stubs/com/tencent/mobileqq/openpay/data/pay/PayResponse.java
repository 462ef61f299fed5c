// Billing stand-in for QQ's open pay SDK (no payment can be made here): a pay answer.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String serialNumber;
}
