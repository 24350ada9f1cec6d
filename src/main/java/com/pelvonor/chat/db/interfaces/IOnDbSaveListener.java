package com.pelvonor.chat.db.interfaces;

/**
 * Outcome of an asynchronous database write.
 */
public interface IOnDbSaveListener {
    void saveSuccess();

    default void savFail() {
    }
}
