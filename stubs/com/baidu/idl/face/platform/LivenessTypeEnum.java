// Stand-in for Baidu face liveness (com.baidu.idl.face.platform): the actions a liveness run asks for.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth
}
