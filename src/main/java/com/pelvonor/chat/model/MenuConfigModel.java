/*
 * Holds the menu configuration as six lists built from four nested shapes. Index, used by index,
 * dynamic and same_city, carries a type and a children list of Children. near holds Children
 * directly, one level only. Rank, used by rank and near_rank, has children but no type. Children
 * is the richest shape, with a picture, style, mass, text colours and a last_week ChildrenData,
 * which ends the nesting. Every member is a private field with plain accessors, and all lists stay
 * null until set.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The site/menu config: the server-defined tabs of the home (index), nearby (near), moments
 * (dynamic) and same-city (same_city) screens, and the rank lists (rank, near_rank). Each tab has a
 * name or type the screen switches on, a label to show, pick "1" for the tab that opens first, and
 * its second-level tabs (children).
 */
public class MenuConfigModel implements Serializable {
    /**
     * index, dynamic and same_city share the Index type, so code that reads one tab list can read
     * the other two the same way.
     */
    private List<Index> index;
    /**
     * near skips the Index level: its entries are Children, so near tabs have a picture, style and
     * colours but no nested children list.
     */
    private List<Children> near;
    private List<Index> dynamic;
    private List<Index> same_city;
    /**
     * rank and near_rank use Rank, which has no type field, so a rank screen can only tell its
     * tabs apart by name.
     */
    private List<Rank> rank;
    private List<Rank> near_rank;

    public List<Index> getIndex() {
        return index;
    }

    public void setIndex(List<Index> index) {
        this.index = index;
    }

    public List<Children> getNear() {
        return near;
    }

    public void setNear(List<Children> near) {
        this.near = near;
    }

    public List<Index> getDynamic() {
        return dynamic;
    }

    public void setDynamic(List<Index> dynamic) {
        this.dynamic = dynamic;
    }

    public List<Index> getSame_city() {
        return same_city;
    }

    public void setSame_city(List<Index> same_city) {
        this.same_city = same_city;
    }

    public List<Rank> getRank() {
        return rank;
    }

    public void setRank(List<Rank> rank) {
        this.rank = rank;
    }

    public List<Rank> getNear_rank() {
        return near_rank;
    }

    public void setNear_rank(List<Rank> near_rank) {
        this.near_rank = near_rank;
    }

    /**
     * A top-level tab. Its children list holds the second-level tabs as Children.
     */
    public static class Index implements Serializable {
        private String name;
        private String type;
        private String label;
        /**
         * pick is a string, so test it with "1".equals(pick), which is also false when pick is
         * null. Nothing here requires exactly one tab in a list to be picked, or any at all.
         */
        private String pick;
        /**
         * Null when the tab has no second level, so callers must check before iterating.
         */
        private List<Children> children;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPick() {
            return pick;
        }

        public void setPick(String pick) {
            this.pick = pick;
        }

        public List<Children> getChildren() {
            return children;
        }

        public void setChildren(List<Children> children) {
            this.children = children;
        }
    }

    /**
     * The tab shape used for second-level tabs and for near. It adds a picture, style, mass, two
     * text colours and an optional last_week entry to the common name, type, label and pick.
     */
    public static class Children implements Serializable {
        private String name;
        private String type;
        private String label;
        private String pic;
        private String pick;
        private String style;
        private String mass;
        /**
         * The colours are kept as raw strings. Turning them into colour values is left to the
         * caller, and that step can fail on malformed text.
         */
        private String text_normal_color;
        private String text_selected_color;
        /**
         * Read and written through getLastWeek and setLastWeek, while the field keeps the name
         * last_week. Anything that maps by field name sees last_week, and anything that maps by
         * bean property sees lastWeek.
         */
        private ChildrenData last_week;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getPick() {
            return pick;
        }

        public void setPick(String pick) {
            this.pick = pick;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getMass() {
            return mass;
        }

        public void setMass(String mass) {
            this.mass = mass;
        }

        public String getText_normal_color() {
            return text_normal_color;
        }

        public void setText_normal_color(String text_normal_color) {
            this.text_normal_color = text_normal_color;
        }

        public String getText_selected_color() {
            return text_selected_color;
        }

        public void setText_selected_color(String text_selected_color) {
            this.text_selected_color = text_selected_color;
        }

        public ChildrenData getLastWeek() {
            return last_week;
        }

        public void setLastWeek(ChildrenData last_week) {
            this.last_week = last_week;
        }
    }

    /**
     * A shorter tab shape with only name, label, pic and pick. It has no children, so the nesting
     * stops here.
     */
    public static class ChildrenData implements Serializable {
        private String name;
        private String label;
        private String pic;
        private String pick;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getPick() {
            return pick;
        }

        public void setPick(String pick) {
            this.pick = pick;
        }
    }

    /**
     * A rank tab with name, label, pick and second-level Children, but no type.
     */
    public static class Rank implements Serializable {
        private String name;
        private String label;
        private String pick;
        /**
         * Null when the rank has no second level.
         */
        private List<Children> children;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getPick() {
            return pick;
        }

        public void setPick(String pick) {
            this.pick = pick;
        }

        public List<Children> getChildren() {
            return children;
        }

        public void setChildren(List<Children> children) {
            this.children = children;
        }
    }
}
