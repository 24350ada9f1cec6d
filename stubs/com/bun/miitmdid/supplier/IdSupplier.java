// Stand-in for the MSA OAID SDK (com.bun.miitmdid): the device ids of a supported device.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
