/*
 * Holds the connection settings for a chat server: address, client id, username, password and a
 * list of topics, each set through a plain setter and read back unchanged.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

public class ChatServerData implements Serializable {
    private String server;
    private String client_id;
    private String username;
    private String password;
    private List<String> topic;

    /**
     * Builds a one-line summary of every field except password, so logging the object leaves the
     * password out; a null topic list prints as null.
     */
    @Override
    public String toString() {
        return "ChatServerData{server='" + server + "', client_id='" + client_id + "', username='" + username + "', topic=" + topic + "}";
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<String> getTopic() {
        return topic;
    }

    public void setTopic(List<String> topic) {
        this.topic = topic;
    }
}
