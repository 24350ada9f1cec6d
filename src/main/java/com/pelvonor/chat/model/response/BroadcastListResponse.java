/*
 * Response wrapper whose data list holds DefaultBroadcast lines; the list is null until set, not
 * empty.
 */
package com.pelvonor.chat.model.response;

import com.pelvonor.chat.model.live.DefaultBroadcast;
import java.util.List;

public class BroadcastListResponse {
    private List<DefaultBroadcast> data;

    public List<DefaultBroadcast> getData() {
        return data;
    }

    public void setData(List<DefaultBroadcast> data) {
        this.data = data;
    }

}
