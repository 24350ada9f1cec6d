package com.pelvonor.chat.modules.near.model;

import java.util.List;

/**
 * user/info answer of the nearby lists: "near" for nearby users, "dating_list" for the hot list.
 */
public class NearbyListResponse {
    private List<NearbyModel> near;
    private List<NearbyModel> dating_list;

    public List<NearbyModel> getNear() {
        return near;
    }

    public void setNear(List<NearbyModel> near) {
        this.near = near;
    }

    public List<NearbyModel> getDating_list() {
        return dating_list;
    }

    public void setDating_list(List<NearbyModel> dating_list) {
        this.dating_list = dating_list;
    }
}
