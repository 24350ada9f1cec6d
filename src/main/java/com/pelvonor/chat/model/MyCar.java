/*
 * Holds a user's list of cars, each a LimoBean with display fields, an expiry, a default flag and
 * entrance effect assets. A LimoBean can build a RoomDriveCar that carries only its effect-related
 * fields. Two LimoBeans count as equal when their non-null ids match, so cars can be looked up or
 * deduplicated by id in collections.
 */
package com.pelvonor.chat.model;

import java.util.List;

/**
 * user/info limo: the cars I own; is_default "1" is the one I ride into rooms.
 */
public class MyCar {
    /**
     * No default list is assigned, so this is null until set.
     */
    private List<LimoBean> limo;

    public List<LimoBean> getLimo() {
        return limo;
    }

    public void setLimo(List<LimoBean> limo) {
        this.limo = limo;
    }

    public static class LimoBean {
        private String id;
        private String name;
        private String image;
        private String end_at;
        private String is_default;
        private String effect_pic;
        private String effect_mp4;
        private String animation_android;
        /**
         * A long, unlike sound_time, which stays a String. toRoomDriveCar passes both through
         * unchanged.
         */
        private long animation_android_time;
        private String sound;
        private String sound_time;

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

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getEnd_at() {
            return end_at;
        }

        public void setEnd_at(String end_at) {
            this.end_at = end_at;
        }

        public String getIs_default() {
            // Null is reported as "0", so a missing flag reads as not default and callers
            // comparing with "1" need no null check.
            return is_default == null ? "0" : is_default;
        }

        public void setIs_default(String is_default) {
            this.is_default = is_default;
        }

        public String getEffect_pic() {
            return effect_pic;
        }

        public void setEffect_pic(String effect_pic) {
            this.effect_pic = effect_pic;
        }

        public String getEffect_mp4() {
            return effect_mp4;
        }

        public void setEffect_mp4(String effect_mp4) {
            this.effect_mp4 = effect_mp4;
        }

        public String getAnimation_android() {
            return animation_android;
        }

        public void setAnimation_android(String animation_android) {
            this.animation_android = animation_android;
        }

        public long getAnimation_android_time() {
            return animation_android_time;
        }

        public void setAnimation_android_time(long animation_android_time) {
            this.animation_android_time = animation_android_time;
        }

        public String getSound() {
            return sound;
        }

        public void setSound(String sound) {
            this.sound = sound;
        }

        public String getSound_time() {
            return sound_time;
        }

        public void setSound_time(String sound_time) {
            this.sound_time = sound_time;
        }

        /** The entrance effect of this car, as a room shows it. */
        public RoomDriveCar toRoomDriveCar() {
            // Copies only name and the effect fields. Id, image, end_at and is_default are not
            // carried over, so the result cannot be mapped back to this car.
            RoomDriveCar car = new RoomDriveCar();
            car.setName(name);
            car.setEffect_pic(effect_pic);
            car.setEffect_mp4(effect_mp4);
            car.setAnimation_android(animation_android);
            car.setAnimation_android_time(animation_android_time);
            car.setSound(sound);
            car.setSound_time(sound_time);
            return car;
        }

        @Override
        public boolean equals(Object o) {
            // Equality rests on id alone. Two beans with id "5" are equal even if their names
            // differ, and a bean whose id is null never compares equal.
            return o instanceof LimoBean && id != null && id.equals(((LimoBean) o).id);
        }

        @Override
        public int hashCode() {
            // Matches equals by hashing only id. A null id hashes to 0, so all such beans land in
            // one bucket in hash collections.
            return id == null ? 0 : id.hashCode();
        }
    }
}
