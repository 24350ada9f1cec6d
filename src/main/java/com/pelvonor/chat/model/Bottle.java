/*
 * Wraps the answer in a single data field. Its bean holds two int counters and six webp strings,
 * paired by time of day for three scenes.
 */
package com.pelvonor.chat.model;

/**
 * The answer of bottle/index: today's remaining throws (send) and pick-ups (fishing) and the
 * day and night artwork of the sea, the pick-up and the throw animations.
 */
public class Bottle {
    /**
     * Null when the answer lacks data, so callers check it before reading the counters.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Primitive ints read as 0 when absent, the same as a real zero, so a missing value and a
         * zero cannot be told apart.
         */
        private int send;
        private int fishing;
        /**
         * The strings pair up as white_webp with night_webp, fishing_white_webp with
         * fishing_night_webp, and white_send_webp with night_send_webp. The send pair puts the
         * time word before send, while the fishing pair puts it after fishing.
         */
        private String white_webp;
        private String night_webp;
        private String fishing_white_webp;
        private String fishing_night_webp;
        private String white_send_webp;
        private String night_send_webp;

        public int getSend() {
            return send;
        }

        public void setSend(int send) {
            this.send = send;
        }

        public int getFishing() {
            return fishing;
        }

        public void setFishing(int fishing) {
            this.fishing = fishing;
        }

        public String getWhite_webp() {
            return white_webp;
        }

        public void setWhite_webp(String white_webp) {
            this.white_webp = white_webp;
        }

        public String getNight_webp() {
            return night_webp;
        }

        public void setNight_webp(String night_webp) {
            this.night_webp = night_webp;
        }

        public String getFishing_white_webp() {
            return fishing_white_webp;
        }

        public void setFishing_white_webp(String fishing_white_webp) {
            this.fishing_white_webp = fishing_white_webp;
        }

        public String getFishing_night_webp() {
            return fishing_night_webp;
        }

        public void setFishing_night_webp(String fishing_night_webp) {
            this.fishing_night_webp = fishing_night_webp;
        }

        public String getWhite_send_webp() {
            return white_send_webp;
        }

        public void setWhite_send_webp(String white_send_webp) {
            this.white_send_webp = white_send_webp;
        }

        public String getNight_send_webp() {
            return night_send_webp;
        }

        public void setNight_send_webp(String night_send_webp) {
            this.night_send_webp = night_send_webp;
        }
    }
}
