// Stand-in for QQ Wallet pay (com.tencent.mobileqq.openpay): the link to the QQ app.
package com.tencent.mobileqq.openpay.api;

public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String api);
}
