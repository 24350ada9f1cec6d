/*
 * Holder for one start-dating answer. Besides flat strings, it nests a HomeUserListBean, so the
 * visitor list and the day's totals arrive together. Every field is null until it is set.
 */
package com.pelvonor.chat.modules.speeddating.model;

import java.util.ArrayList;

/**
 * A woman's speed dating as room/start-dating answers it.
 */
public class StartDating {
    private String stream_id;
    private String mic;
    private String dating_ann;
    /**
     * Same ArrayList<String> type as JoinDating's topic list, so either list can be passed to code
     * written for the other.
     */
    private ArrayList<String> dating_server_topic;
    /**
     * Null unless set; check it before reading its figures or its data list.
     */
    private HomeUserListBean home_user_list;

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getMic() {
        return mic;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }

    public String getDating_ann() {
        return dating_ann;
    }

    public void setDating_ann(String dating_ann) {
        this.dating_ann = dating_ann;
    }

    public ArrayList<String> getDating_server_topic() {
        return dating_server_topic;
    }

    public void setDating_server_topic(ArrayList<String> dating_server_topic) {
        this.dating_server_topic = dating_server_topic;
    }

    public HomeUserListBean getHome_user_list() {
        return home_user_list;
    }

    public void setHome_user_list(HomeUserListBean home_user_list) {
        this.home_user_list = home_user_list;
    }

}
