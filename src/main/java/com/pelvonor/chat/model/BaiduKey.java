/*
 * Holds four strings: an API key, a secret key, a license id and the license file name, each null
 * until set. It adds no logic.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Because the class is Serializable, all four values, the secret key included, are written out
 * with the object.
 */
public class BaiduKey implements Serializable {
    private String apiKey;
    private String secretKey;
    private String licenseID;
    private String licenseFileName;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getLicenseID() {
        return licenseID;
    }

    public void setLicenseID(String licenseID) {
        this.licenseID = licenseID;
    }

    public String getLicenseFileName() {
        return licenseFileName;
    }

    public void setLicenseFileName(String licenseFileName) {
        this.licenseFileName = licenseFileName;
    }
}
