// Stand-in for QQ Wallet pay (com.tencent.mobileqq.openpay): no QQ app here, so nothing can be paid through it.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;

public final class OpenApiFactory {
    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return false;
            }

            @Override
            public boolean isMobileQQSupportApi(String api) {
                return false;
            }
        };
    }
}
