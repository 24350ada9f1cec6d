/*
 * Serializable response model holding a list of film entries, each a name, a cover and a video URL
 * string.
 */
package com.pelvonor.chat.modules.adolescent;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of help/teens: the films teen mode may show, under "data".
 */
public class Film_list implements Serializable {

    /**
     * Null until setData is called, so callers must handle null as well as an empty list.
     */
    private List<FilmDataBean> data;

    public List<FilmDataBean> getData() {
        return data;
    }

    public void setData(List<FilmDataBean> data) {
        this.data = data;
    }

    /**
     * Static nested and Serializable; the outer object can only be serialized when every element
     * of its list can be.
     */
    public static class FilmDataBean implements Serializable {
        private String name;
        private String cover;
        private String videoUrl;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}
