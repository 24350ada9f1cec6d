/*
 * Pairs two strings, topic and at_ms, in one serializable object. at_ms is text, so any numeric
 * use needs parsing.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class TopicAtMs implements Serializable {
    private String topic;
    private String at_ms;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAt_ms() {
        return at_ms;
    }

    public void setAt_ms(String at_ms) {
        this.at_ms = at_ms;
    }
}
