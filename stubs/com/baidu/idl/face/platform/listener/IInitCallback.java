// Stand-in for Baidu face liveness (com.baidu.idl.face.platform): result of initialize.
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
