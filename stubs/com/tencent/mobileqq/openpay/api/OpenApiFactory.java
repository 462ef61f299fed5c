// Billing stand-in for QQ's open pay SDK (no payment can be made here): the checks look at the QQ
// app on the device; a valid request is answered unpaid through the app's callback scheme, unless a
// test's own call marks the next one paid.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.mobileqq.openpay.data.base.BaseApi;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public final class OpenApiFactory {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** The intent QQ's wallet answers; an installed QQ that resolves it supports pay. */
    private static final String QQ_WALLET_URI = "mqqapi://wallet/open";
    private static boolean nextPaidForTest;

    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new OpenApi(context, appId);
    }

    /** For tests only: the next request is paid, once. */
    public static synchronized void setNextPaidForTest() {
        nextPaidForTest = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = nextPaidForTest;
        nextPaidForTest = false;
        return paid;
    }

    private static final class OpenApi implements IOpenApi {
        private final Context context;
        private final String appId;

        OpenApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isMobileQQInstalled() {
            try {
                context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isMobileQQSupportApi(String api) {
            Intent wallet = new Intent(Intent.ACTION_VIEW, Uri.parse(QQ_WALLET_URI)).setPackage(QQ_PACKAGE);
            return "pay".equals(api) && isMobileQQInstalled()
                    && context.getPackageManager().resolveActivity(wallet, 0) != null;
        }

        @Override
        public boolean execApi(BaseApi api) {
            if (!(api instanceof PayApi) || !api.checkParams() || !isMobileQQSupportApi("pay")) {
                return false;
            }
            boolean paid = takePaid();
            Uri answer = Uri.parse(api.callbackScheme + "://pay").buildUpon()
                    .appendQueryParameter("retCode", paid ? "0" : "-1")
                    .appendQueryParameter("retMsg", paid ? "支付成功" : "支付未完成")
                    .appendQueryParameter("serialNumber", api.serialNumber)
                    .build();
            Intent callback = new Intent(Intent.ACTION_VIEW, answer)
                    .setPackage(context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // QQ is never launched here. The result intent goes straight to this app's own
            // package, so true means only that the callback was started, whereas the real SDK
            // hands the request to QQ and answers after the user acts.
            context.startActivity(callback);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IOpenApiListener listener) {
            Uri data = intent == null ? null : intent.getData();
            if (data == null || !("qwallet" + appId).equals(data.getScheme())) {
                return false;
            }
            PayResponse response = new PayResponse();
            try {
                response.retCode = Integer.parseInt(data.getQueryParameter("retCode"));
            } catch (NumberFormatException e) {
                response.retCode = -1;
            }
            response.retMsg = data.getQueryParameter("retMsg");
            response.serialNumber = data.getQueryParameter("serialNumber");
            listener.onOpenResponse(response);
            return true;
        }
    }
}
