/*
 * Holds a stream's ID and user name as public fields.
 */
package com.torvalia.roomlibrary.entity;

public class ZegoStreamInfo {
    public String userName;
    public String streamID;
}
