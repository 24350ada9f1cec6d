// Stand-in for Baidu face liveness (com.baidu.idl.face.platform): outcome of a liveness run.
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK, DetectRemindCodeTimeout
}
