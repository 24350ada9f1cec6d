/*
 * Nests the home-screen texts in three Serializable levels, DisplayConfig to IndexBean to
 * DatingBean, the last holding a label and an intro string; reading them means walking getIndex
 * and then getDating.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The display_config of user/info: texts the home screens show.
 */
public class DisplayConfig implements Serializable {
    /**
     * Stays null until setIndex runs, so callers must check it before calling getDating.
     */
    private IndexBean index;

    public IndexBean getIndex() {
        return index;
    }

    public void setIndex(IndexBean index) {
        this.index = index;
    }

    public static class IndexBean implements Serializable {
        /**
         * Likewise null until set; no accessor here supplies a default.
         */
        private DatingBean dating;

        public DatingBean getDating() {
            return dating;
        }

        public void setDating(DatingBean dating) {
            this.dating = dating;
        }

        public static class DatingBean implements Serializable {
            private String label;
            private String intro;

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getIntro() {
                return intro;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }
        }
    }
}
