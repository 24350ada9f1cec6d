/*
 * Serializable voice clip record whose path, duration and status are open public fields.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class VoiceSign implements Serializable {
    public String path;
    public int duration;
    public int status;
}
