/*
 * Realm model for one stored group chat message, keyed by server_msg_id and indexed on
 * groupchat_id, chat_text_id and timestamp. Each public getter and setter goes through the
 * matching realmGet$ or realmSet$ method, which in this class reads or writes the field directly.
 * A RealmObjectProxy subclass can override those methods to read and write the stored row instead.
 * GroupChatRepository fills rows through the setters inside write transactions.
 */
package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.com_pelvonor_chat_db_models_GCMessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class GCMessage extends RealmObject implements com_pelvonor_chat_db_models_GCMessageRealmProxyInterface {
    /**
     * Must be unique per row. GroupChatRepository sets it through createObject with the message's
     * msg_id and looks rows up by it.
     */
    @PrimaryKey
    private String server_msg_id;
    /**
     * Indexed because getMesageList filters every query on it.
     */
    @Index
    private long groupchat_id;
    @Index
    private String chat_text_id;
    /**
     * Parsed from the message's created_at_ms and used as the ascending sort key when messages are
     * read.
     */
    @Index
    private long timestamp;
    /**
     * Holds the value that LKChatPresenter.getMessageState returns for the message state.
     */
    private int state;

    /**
     * GroupChatRepository never writes this field, so rows it creates keep the default false.
     */
    private boolean is_delete;
    /**
     * Stores the message's data object serialized to JSON text with fastjson.
     */
    private String content_data;
    /**
     * Sender id copied from the data's user id.
     */
    private long from_uid;

    private String groupchat_name;
    private String groupchat_avatar;
    private String type;

    /**
     * The injection runs only for proxy instances; a plain new GCMessage() skips it and stays an
     * unmanaged object.
     */
    public GCMessage() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Going through realmGet$ rather than the field lets a proxy subclass supply the stored value.
     */
    public String getServer_msg_id() {
        return realmGet$server_msg_id();
    }

    public void setServer_msg_id(String server_msg_id) {
        realmSet$server_msg_id(server_msg_id);
    }

    public long getGroupchat_id() {
        return realmGet$groupchat_id();
    }

    public void setGroupchat_id(long groupchat_id) {
        realmSet$groupchat_id(groupchat_id);
    }

    public String getChat_text_id() {
        return realmGet$chat_text_id();
    }

    public void setChat_text_id(String chat_text_id) {
        realmSet$chat_text_id(chat_text_id);
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public int getState() {
        return realmGet$state();
    }

    public void setState(int state) {
        realmSet$state(state);
    }

    public boolean isIs_delete() {
        return realmGet$is_delete();
    }

    public void setIs_delete(boolean is_delete) {
        realmSet$is_delete(is_delete);
    }

    public String getContent_data() {
        return realmGet$content_data();
    }

    public void setContent_data(String content_data) {
        realmSet$content_data(content_data);
    }

    public long getFrom_uid() {
        return realmGet$from_uid();
    }

    public void setFrom_uid(long from_uid) {
        realmSet$from_uid(from_uid);
    }

    public String getGroupchat_name() {
        return realmGet$groupchat_name();
    }

    public void setGroupchat_name(String groupchat_name) {
        realmSet$groupchat_name(groupchat_name);
    }

    public String getGroupchat_avatar() {
        return realmGet$groupchat_avatar();
    }

    public void setGroupchat_avatar(String groupchat_avatar) {
        realmSet$groupchat_avatar(groupchat_avatar);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    /**
     * These return the fields directly, so on an unmanaged object the values are whatever the
     * setters last stored.
     */
    @Override
    public String realmGet$chat_text_id() {
        return this.chat_text_id;
    }

    @Override
    public String realmGet$content_data() {
        return this.content_data;
    }

    @Override
    public long realmGet$from_uid() {
        return this.from_uid;
    }

    @Override
    public String realmGet$groupchat_avatar() {
        return this.groupchat_avatar;
    }

    @Override
    public long realmGet$groupchat_id() {
        return this.groupchat_id;
    }

    @Override
    public String realmGet$groupchat_name() {
        return this.groupchat_name;
    }

    @Override
    public boolean realmGet$is_delete() {
        return this.is_delete;
    }

    @Override
    public String realmGet$server_msg_id() {
        return this.server_msg_id;
    }

    @Override
    public int realmGet$state() {
        return this.state;
    }

    @Override
    public long realmGet$timestamp() {
        return this.timestamp;
    }

    @Override
    public String realmGet$type() {
        return this.type;
    }

    /**
     * On a managed object, Realm accepts writes only inside a write transaction, which is why
     * converToDbModel runs inside executeTransactionAsync.
     */
    @Override
    public void realmSet$chat_text_id(String chat_text_id) {
        this.chat_text_id = chat_text_id;
    }

    @Override
    public void realmSet$content_data(String content_data) {
        this.content_data = content_data;
    }

    @Override
    public void realmSet$from_uid(long from_uid) {
        this.from_uid = from_uid;
    }

    @Override
    public void realmSet$groupchat_avatar(String groupchat_avatar) {
        this.groupchat_avatar = groupchat_avatar;
    }

    @Override
    public void realmSet$groupchat_id(long groupchat_id) {
        this.groupchat_id = groupchat_id;
    }

    @Override
    public void realmSet$groupchat_name(String groupchat_name) {
        this.groupchat_name = groupchat_name;
    }

    @Override
    public void realmSet$is_delete(boolean is_delete) {
        this.is_delete = is_delete;
    }

    /**
     * Realm does not allow a managed object's primary key to change once it is created, so set
     * this only before the object is stored.
     */
    @Override
    public void realmSet$server_msg_id(String server_msg_id) {
        this.server_msg_id = server_msg_id;
    }

    @Override
    public void realmSet$state(int state) {
        this.state = state;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
