/*
 * Wraps the list of poke gifts; each entry is a plain holder of an id, name, filename and price,
 * all kept as text.
 */
package com.pelvonor.chat.modules.room.model;

import java.util.ArrayList;

/**
 * Gifts a user can poke the anchor back with.
 */
public class PokeList {
    /**
     * The element type is the nested PokeList.List, not java.util.List, which is why only
     * ArrayList is imported here.
     */
    private ArrayList<List> poke_list;

    public ArrayList<List> getPoke_list() {
        return poke_list;
    }

    public void setPoke_list(ArrayList<List> poke_list) {
        this.poke_list = poke_list;
    }

    /**
     * Because this class is named List, code elsewhere that also imports java.util.List must write
     * PokeList.List.
     */
    public static class List {
        private String id;
        private String name;
        private String filename;
        private String price;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

    }
}
