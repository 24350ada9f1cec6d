/*
 * Exposes the app's custom RECEIVE_MSG permission name as a string constant.
 */
package com.quavovia.huadeng;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_MSG = "com.quavovia.huadeng.permission.RECEIVE_MSG";
    }
}
