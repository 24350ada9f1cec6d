// Stand-in for Realm's generated proxy interface of LKChatMessage (realmGet$/realmSet$ accessors).
package io.realm;

public interface com_pelvonor_chat_db_models_LKChatMessageRealmProxyInterface {
    String realmGet$avatar();
    boolean realmGet$can_sort();
    String realmGet$chat_type();
    int realmGet$conversation_type();
    String realmGet$data_type();
    String realmGet$draft();
    long realmGet$end_time();
    long realmGet$from_uid();
    String realmGet$last_msg();
    long realmGet$last_time();
    String realmGet$nickname();
    int realmGet$sort();
    long realmGet$uid();
    int realmGet$unreads();
    long realmGet$updated_at();
    void realmSet$avatar(String avatar);
    void realmSet$can_sort(boolean can_sort);
    void realmSet$chat_type(String chat_type);
    void realmSet$conversation_type(int conversation_type);
    void realmSet$data_type(String data_type);
    void realmSet$draft(String draft);
    void realmSet$end_time(long end_time);
    void realmSet$from_uid(long from_uid);
    void realmSet$last_msg(String last_msg);
    void realmSet$last_time(long last_time);
    void realmSet$nickname(String nickname);
    void realmSet$sort(int sort);
    void realmSet$uid(long uid);
    void realmSet$unreads(int unreads);
    void realmSet$updated_at(long updated_at);
}
