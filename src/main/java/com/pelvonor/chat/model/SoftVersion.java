/*
 * Wraps one SoftVersionBean describing a release: the int fields number and support_number plus
 * name, intro and filename text. The outer object holds only that bean, which is null until set,
 * and both levels are serializable together.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

public class SoftVersion implements Serializable {
    private SoftVersionBean soft_version;

    public SoftVersionBean getSoft_version() {
        return soft_version;
    }

    public void setSoft_version(SoftVersionBean soft_version) {
        this.soft_version = soft_version;
    }

    public static class SoftVersionBean implements Serializable {
        /**
         * Stored as an int, so number and support_number compare numerically, unlike the string
         * fields below. Both default to 0 when not given.
         */
        private int number;
        private int support_number;
        private String name;
        private String intro;
        private String filename;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getSupport_number() {
            return support_number;
        }

        public void setSupport_number(int support_number) {
            this.support_number = support_number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }
}
