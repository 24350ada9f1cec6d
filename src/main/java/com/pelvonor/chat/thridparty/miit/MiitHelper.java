/*
 * Requests the device's advertising identifiers from MdidSdk and passes them to a registered
 * AppIdsUpdater. getDeviceIds starts the SDK with this object as its listener, maps five known
 * return codes to messages for onError, and logs every code. The identifiers themselves arrive
 * later in OnSupport, which reads OAID, VAID and AAID, shuts the supplier down and then calls
 * onIdsAvalid. Set the updater before calling getDeviceIds: with a null listener, both the error
 * codes and the identifiers are only logged.
 */
package com.pelvonor.chat.thridparty.miit;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.pelvonor.common.log.Log;

public class MiitHelper implements IIdentifierListener {

    private AppIdsUpdater _listener;

    public interface AppIdsUpdater {
        void onIdsAvalid(boolean supported, String oaid, String vaid, String aaid);

        void onError(int errcode, String errDesc);
    }

    public void setOnAppIdsUpdater(AppIdsUpdater _listener) {
        this._listener = _listener;
    }

    public void getDeviceIds(Context cxt) {

        String error_msg = "";
        // InitSdk is called with true as its second argument, and its int result alone decides the
        // error path below.
        int errorCode = CallFromReflect(cxt);

        // 只有以下返回码会回调 onError
        boolean isError = true;
        switch (errorCode) {
            case 1008612:
                error_msg = "不支持的设备";
                break;
            case 1008613:
                error_msg = "加载配置文件出错";
                break;
            case 1008611:
                error_msg = "不支持的设备厂商";
                break;
            // This code is one of the listed errors, so it reaches onError even though its message
            // says the result is delivered asynchronously through the callback.
            case 1008614:
                error_msg = "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程";
                break;
            case 1008615:
                error_msg = "反射调用出错";
                break;
            default:
                isError = false;
                break;
        }

        // A null listener skips the callback, but the return code is still logged below.
        if (isError && _listener != null) {
            _listener.onError(errorCode, error_msg);
        }
        Log.d(this.getClass().getSimpleName(), "return value: " + errorCode);

    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @SuppressWarnings("unused")
    private int DirectCall(Context cxt) {
        //call directly
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier returns before any logging or listener call, so the updater hears
        // nothing about this result.
        if (_supplier == null) {
            return;
        }
        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();
        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(isSupport ? "true" : "false").append("\n");
        builder.append("OAID: ").append(oaid).append("\n");
        builder.append("VAID: ").append(vaid).append("\n");
        builder.append("AAID: ").append(aaid).append("\n");
        // The supplier is shut down only after all three IDs have been copied into locals, and
        // before the listener runs.
        _supplier.shutDown();
        Log.d(this.getClass().getSimpleName(), builder.toString());
        if (_listener != null) {
            _listener.onIdsAvalid(isSupport, oaid, vaid, aaid);
        }
    }
}
