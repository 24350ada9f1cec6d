package com.pelvonor.chat.db.models;

import io.realm.RealmObject;

/**
 * One word the user searched for, kept in Realm for the search history list.
 */
public class SearchHistory extends RealmObject {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
