/*
 * Realm model for one conversation entry, keyed by uid, holding its last message preview, unread
 * count, ordering data, draft and expiry time. Public getters and setters route through the
 * realmGet$ and realmSet$ methods, which here read and write the fields. A RealmObjectProxy
 * subclass can override them to work on the stored row instead. sort and updated_at carry indexes
 * for queries on those columns.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.com_pelvonor_chat_db_models_LKChatMessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class LKChatMessage extends RealmObject implements com_pelvonor_chat_db_models_LKChatMessageRealmProxyInterface {
    /**
     * As the primary key, this limits the table to at most one row per uid, and Realm rejects
     * creating a second object with the same uid.
     */
    @PrimaryKey
    private long uid; // 用户ID
    private String nickname; // 用户昵称
    private String avatar; // 用户头像
    private String last_msg; // 最近消息
    private long last_time; // 最近消息时间
    /**
     * Defaults to 0 on a new object.
     */
    private int unreads; // 未读消息数量
    /**
     * The index speeds queries that filter or sort on this column. It does not make values unique,
     * so two entries can share a sort value.
     */
    @Index
    private int sort; // 排序
    private boolean can_sort; // 可排序
    private String chat_type; // 聊天类型
    /**
     * Indexed like sort, and the index likewise allows repeated values.
     */
    @Index
    private long updated_at; // 更新时间戳
    /**
     * Null until set, so a new object has no draft.
     */
    private String draft; // 草稿
    private long end_time; // cs过期时间戳
    /**
     * Kept as an int, separate from the String chat_type above.
     */
    private int conversation_type; // 会话类型
    private String data_type; // 消息类型
    private long from_uid; // 消息发送者

    /**
     * The injection runs only when the instance is a RealmObjectProxy; new LKChatMessage() creates
     * an unmanaged object that skips it.
     */
    public LKChatMessage() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Every getter delegates to its realmGet$ method rather than the field, so a proxy subclass
     * can return the stored value.
     */
    public long getUid() {
        return realmGet$uid();
    }

    public void setUid(long uid) {
        realmSet$uid(uid);
    }

    public String getNickname() {
        return realmGet$nickname();
    }

    public void setNickname(String nickname) {
        realmSet$nickname(nickname);
    }

    public String getAvatar() {
        return realmGet$avatar();
    }

    public void setAvatar(String avatar) {
        realmSet$avatar(avatar);
    }

    public String getLast_msg() {
        return realmGet$last_msg();
    }

    public void setLast_msg(String last_msg) {
        realmSet$last_msg(last_msg);
    }

    public long getLast_time() {
        return realmGet$last_time();
    }

    public void setLast_time(long last_time) {
        realmSet$last_time(last_time);
    }

    public int getUnreads() {
        return realmGet$unreads();
    }

    public void setUnreads(int unreads) {
        realmSet$unreads(unreads);
    }

    public int getSort() {
        return realmGet$sort();
    }

    public void setSort(int sort) {
        realmSet$sort(sort);
    }

    public boolean isCan_sort() {
        return realmGet$can_sort();
    }

    public void setCan_sort(boolean can_sort) {
        realmSet$can_sort(can_sort);
    }

    public String getChat_type() {
        return realmGet$chat_type();
    }

    public void setChat_type(String chat_type) {
        realmSet$chat_type(chat_type);
    }

    public long getUpdated_at() {
        return realmGet$updated_at();
    }

    public void setUpdated_at(long updated_at) {
        realmSet$updated_at(updated_at);
    }

    public String getDraft() {
        return realmGet$draft();
    }

    public void setDraft(String draft) {
        realmSet$draft(draft);
    }

    public long getEnd_time() {
        return realmGet$end_time();
    }

    public void setEnd_time(long end_time) {
        realmSet$end_time(end_time);
    }

    public int getConversation_type() {
        return realmGet$conversation_type();
    }

    public void setConversation_type(int conversation_type) {
        realmSet$conversation_type(conversation_type);
    }

    public String getData_type() {
        return realmGet$data_type();
    }

    public void setData_type(String data_type) {
        realmSet$data_type(data_type);
    }

    public long getFrom_uid() {
        return realmGet$from_uid();
    }

    public void setFrom_uid(long from_uid) {
        realmSet$from_uid(from_uid);
    }

    /**
     * These read the plain fields, so on an unmanaged object they return what the setters stored
     * or the Java defaults: null, 0 or false.
     */
    @Override
    public String realmGet$avatar() {
        return this.avatar;
    }

    @Override
    public boolean realmGet$can_sort() {
        return this.can_sort;
    }

    @Override
    public String realmGet$chat_type() {
        return this.chat_type;
    }

    @Override
    public int realmGet$conversation_type() {
        return this.conversation_type;
    }

    @Override
    public String realmGet$data_type() {
        return this.data_type;
    }

    @Override
    public String realmGet$draft() {
        return this.draft;
    }

    @Override
    public long realmGet$end_time() {
        return this.end_time;
    }

    @Override
    public long realmGet$from_uid() {
        return this.from_uid;
    }

    @Override
    public String realmGet$last_msg() {
        return this.last_msg;
    }

    @Override
    public long realmGet$last_time() {
        return this.last_time;
    }

    @Override
    public String realmGet$nickname() {
        return this.nickname;
    }

    @Override
    public int realmGet$sort() {
        return this.sort;
    }

    @Override
    public long realmGet$uid() {
        return this.uid;
    }

    @Override
    public int realmGet$unreads() {
        return this.unreads;
    }

    @Override
    public long realmGet$updated_at() {
        return this.updated_at;
    }

    /**
     * These assign the plain fields. On a managed object, Realm requires a write transaction for
     * the overriding writes.
     */
    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$can_sort(boolean can_sort) {
        this.can_sort = can_sort;
    }

    @Override
    public void realmSet$chat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    @Override
    public void realmSet$conversation_type(int conversation_type) {
        this.conversation_type = conversation_type;
    }

    @Override
    public void realmSet$data_type(String data_type) {
        this.data_type = data_type;
    }

    @Override
    public void realmSet$draft(String draft) {
        this.draft = draft;
    }

    @Override
    public void realmSet$end_time(long end_time) {
        this.end_time = end_time;
    }

    @Override
    public void realmSet$from_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    @Override
    public void realmSet$last_msg(String last_msg) {
        this.last_msg = last_msg;
    }

    @Override
    public void realmSet$last_time(long last_time) {
        this.last_time = last_time;
    }

    @Override
    public void realmSet$nickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void realmSet$sort(int sort) {
        this.sort = sort;
    }

    /**
     * A managed object's primary key cannot change once stored, so set uid only before the object
     * is added to Realm.
     */
    @Override
    public void realmSet$uid(long uid) {
        this.uid = uid;
    }

    @Override
    public void realmSet$unreads(int unreads) {
        this.unreads = unreads;
    }

    /**
     * Written independently of last_time; this class does not derive one from the other.
     */
    @Override
    public void realmSet$updated_at(long updated_at) {
        this.updated_at = updated_at;
    }
}
