/*
 * Wrapper whose info array maps to Moment items; info stays null until set.
 */
package com.pelvonor.chat.modules.moment.model;

import java.util.List;

public class MomentResponse {
    private List<Moment> info;

    public List<Moment> getInfo() {
        return info;
    }

    public void setInfo(List<Moment> info) {
        this.info = info;
    }

}
