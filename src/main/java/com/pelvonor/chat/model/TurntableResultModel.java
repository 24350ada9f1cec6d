package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One spin of the wheel: the segment it stops at (0 is no prize), what was won and the diamonds
 * left.
 */
public class TurntableResultModel implements Serializable {
    public String diamond;
    public int index;
    public List<Prize> prize = new ArrayList<>();

    public static class Prize implements Serializable {
        private String name;
        private String number;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
}
