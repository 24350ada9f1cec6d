// Stand-in for Realm's generated proxy interface of GCMessage (realmGet$/realmSet$ accessors).
package io.realm;

public interface com_pelvonor_chat_db_models_GCMessageRealmProxyInterface {
    String realmGet$chat_text_id();
    String realmGet$content_data();
    long realmGet$from_uid();
    String realmGet$groupchat_avatar();
    long realmGet$groupchat_id();
    String realmGet$groupchat_name();
    boolean realmGet$is_delete();
    String realmGet$server_msg_id();
    int realmGet$state();
    long realmGet$timestamp();
    String realmGet$type();
    void realmSet$chat_text_id(String chat_text_id);
    void realmSet$content_data(String content_data);
    void realmSet$from_uid(long from_uid);
    void realmSet$groupchat_avatar(String groupchat_avatar);
    void realmSet$groupchat_id(long groupchat_id);
    void realmSet$groupchat_name(String groupchat_name);
    void realmSet$is_delete(boolean is_delete);
    void realmSet$server_msg_id(String server_msg_id);
    void realmSet$state(int state);
    void realmSet$timestamp(long timestamp);
    void realmSet$type(String type);
}
