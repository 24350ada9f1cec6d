package com.pelvonor.chat.common.emoji;

/**
 * Receives what is picked in an EmoticonPickerView: an emoji tag ("/DEL" for the delete key) or a
 * sticker.
 */
public interface IEmoticonSelectedListener {
    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName);
}
