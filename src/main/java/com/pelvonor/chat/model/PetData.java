/*
 * Serializable holder of a single effect_pic String, set and returned unchanged.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class PetData implements Serializable {
    private String effect_pic;

    public String getEffect_pic() {
        return effect_pic;
    }

    public void setEffect_pic(String effect_pic) {
        this.effect_pic = effect_pic;
    }
}
