/*
 * Serializable holder pairing a film's name with a picture string through a constructor, getters
 * and setters. Being Serializable lets it be stored in Intent extras or Bundles.
 */
package com.pelvonor.chat.modules.adolescent;

import java.io.Serializable;

public class FilmInfo implements Serializable {
    private String mFilmName;
    private String mFilmPicture;

    public FilmInfo(String filmName, String filmPicture) {
        mFilmName = filmName;
        mFilmPicture = filmPicture;
    }

    public String getFilmName() {
        return mFilmName;
    }

    public void setFilmName(String filmName) {
        mFilmName = filmName;
    }

    public String getFilmPicture() {
        return mFilmPicture;
    }

    public void setFilmPicture(String filmPicture) {
        mFilmPicture = filmPicture;
    }
}
