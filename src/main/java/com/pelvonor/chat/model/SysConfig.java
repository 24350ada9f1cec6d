/*
 * Holds a set of configuration values as a mutable bean, with one private field per value, a
 * matching getter and setter for each, and a toString for printing. Every field except
 * need_locate_permit is a String, so on/off values such as show_dating or show_free_vip are stored
 * as text and testing them is left to callers; unset Strings read null and need_locate_permit
 * reads 0.
 */
package com.pelvonor.chat.model;

public class SysConfig {

    private String copy_text;
    private String end_talk_cdn;
    private String first_menu;
    private String grade_chat_video;
    /**
     * need_locate_permit is the only int field; this class attaches no meaning to its values, and
     * its setter accepts any int.
     */
    private int need_locate_permit;
    private String show_chat_price;
    private String show_dating;
    private String show_dating_girl_level;
    private String show_dating_price;
    private String show_free_vip;
    private String show_girl_income;
    private String show_live_girl_level;

    public String getShow_free_vip() {
        return show_free_vip;
    }

    public void setShow_free_vip(String show_free_vip) {
        this.show_free_vip = show_free_vip;
    }

    public String getFirst_menu() {
        return first_menu;
    }

    public void setFirst_menu(String first_menu) {
        this.first_menu = first_menu;
    }

    public String getShow_live_girl_level() {
        return show_live_girl_level;
    }

    public void setShow_live_girl_level(String show_live_girl_level) {
        this.show_live_girl_level = show_live_girl_level;
    }

    public String getShow_dating_girl_level() {
        return show_dating_girl_level;
    }

    public void setShow_dating_girl_level(String show_dating_girl_level) {
        this.show_dating_girl_level = show_dating_girl_level;
    }

    public String getShow_chat_price() {
        return show_chat_price;
    }

    public void setShow_chat_price(String show_chat_price) {
        this.show_chat_price = show_chat_price;
    }


    public String getShow_dating_price() {
        return show_dating_price;
    }

    public void setShow_dating_price(String show_dating_price) {
        this.show_dating_price = show_dating_price;
    }


    public String getShow_girl_income() {
        return show_girl_income;
    }

    public void setShow_girl_income(String show_girl_income) {
        this.show_girl_income = show_girl_income;
    }


    public int getNeed_locate_permit() {
        return need_locate_permit;
    }

    public void setNeed_locate_permit(int need_locate_permit) {
        this.need_locate_permit = need_locate_permit;
    }

    public String getCopy_text() {
        return copy_text;
    }

    public void setCopy_text(String copy_text) {
        this.copy_text = copy_text;
    }

    public String getEnd_talk_cdn() {
        return end_talk_cdn;
    }

    public void setEnd_talk_cdn(String end_talk_cdn) {
        this.end_talk_cdn = end_talk_cdn;
    }

    public String getGrade_chat_video() {
        return grade_chat_video;
    }

    public void setGrade_chat_video(String grade_chat_video) {
        this.grade_chat_video = grade_chat_video;
    }

    public String getShow_dating() {
        return show_dating;
    }

    public void setShow_dating(String show_dating) {
        this.show_dating = show_dating;
    }

    /**
     * Prints eight of the twelve fields; end_talk_cdn, grade_chat_video, show_dating and
     * show_free_vip do not appear, so changes to them are not visible in the output. String values
     * are wrapped in single quotes and need_locate_permit is printed bare. For an instance with
     * only first_menu set to "a", the text starts SysConfig{first_menu='a',
     * show_live_girl_level='null', and ends need_locate_permit=0, copy_text='null'}, because
     * string concatenation turns a null reference into the text null.
     */
    @Override
    public String toString() {
        return "SysConfig{" +
                "first_menu='" + first_menu + '\'' +
                ", show_live_girl_level='" + show_live_girl_level + '\'' +
                ", show_dating_girl_level='" + show_dating_girl_level + '\'' +
                ", show_chat_price='" + show_chat_price + '\'' +
                ", show_dating_price='" + show_dating_price + '\'' +
                ", show_girl_income='" + show_girl_income + '\'' +
                ", need_locate_permit=" + need_locate_permit +
                ", copy_text='" + copy_text + '\'' +
                '}';
    }
}
