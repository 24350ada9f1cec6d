/*
 * Wraps one list of SimpleUserInfo entries, reachable both through the public field near and
 * through its getter and setter.
 */
package com.pelvonor.chat.modules.family.model;

import com.pelvonor.chat.model.SimpleUserInfo;

import java.util.List;

public class ChatUpUserModel {

    public List<SimpleUserInfo> near;

    public List<SimpleUserInfo> getNear() {
        return near;
    }

    public void setNear(List<SimpleUserInfo> near) {
        this.near = near;
    }
}
