// Stand-in for Baidu face liveness (com.baidu.idl.face.platform): one captured image, Base64-encoded.
package com.baidu.idl.face.platform.model;

public class ImageInfo {
    private String base64;

    public String getBase64() {
        return base64;
    }
}
