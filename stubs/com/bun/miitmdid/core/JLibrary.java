// Stand-in for the MSA OAID SDK (com.bun.miitmdid): there is no native library to load.
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {
    private JLibrary() {
    }

    public static void InitEntry(Context context) {
    }
}
