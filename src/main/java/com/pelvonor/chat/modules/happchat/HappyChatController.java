/*
 * Lazily created singleton, built by the holder class on the first getInstance call, that keeps
 * one chat id stored by init and returned by getChatId.
 */
package com.pelvonor.chat.modules.happchat;

public class HappyChatController {
    private String mChatId;

    public static HappyChatController getInstance() {
        return ChatProviderHolder.sInstance;
    }

    private HappyChatController() {

    }

    private static class ChatProviderHolder {
        private static final HappyChatController sInstance = new HappyChatController();
    }

    public void init(String chatId) {
        mChatId = chatId;
    }

    public String getChatId() {
        return mChatId;
    }
}
