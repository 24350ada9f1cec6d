/*
 * Stores and reads group chat messages as GCMessage rows in Realm through one shared instance.
 * Reads run a synchronous query on the calling thread, while writes run in asynchronous
 * transactions that only log their outcome. Every operation gets its Realm through getRealm. On
 * failure, getRealm opens the per-user database file, applies Migration, runs the SQLite migration
 * and then retries.
 */
package com.pelvonor.chat.db;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.presenter.LKChatPresenter;
import com.pelvonor.chat.db.models.GCMessage;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;
import com.pelvonor.common.db.RealmManager;
import com.pelvonor.common.log.Log;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public class GroupChatRepository {
    private static final String TAG = GroupChatRepository.class.getSimpleName();
    private static GroupChatRepository instance;

    private boolean isLoadingData = false;

    private GroupChatRepository() {
    }

    /**
     * Uses double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both passed it from creating two instances. The lock is
     * taken on ChatRepository.class.
     */
    public static GroupChatRepository getInstance() {
        if (instance == null) {
            synchronized (ChatRepository.class) {
                if (instance == null) {
                    instance = new GroupChatRepository();
                }
            }
        }
        return instance;
    }

    // groupchat_id 群id， count 获取的条数，
    public List<GCMessage> getMesageList(long groupchat_id, int count) {
        if (getRealm() == null) {
            return null;
        }
        // 升序
        RealmResults<GCMessage> results = getRealm()
                .where(GCMessage.class)
                .equalTo("groupchat_id", groupchat_id)
                .sort("timestamp", Sort.ASCENDING)
                .findAll();

        return results.size() >= count ? results.subList(0, count) : results.subList(0, results.size());

    }

    /**
     * Always creates a new row keyed by getMsg_id(). If a message is already stored under that
     * key, the transaction fails and the failure is only logged; updateMessage handles existing
     * rows.
     */
    public void insertMessage(GroupChatMessage message) {
        if (message == null) {
            return;
        }
        getRealm().executeTransactionAsync(realm -> {
            GCMessage msg = realm.createObject(GCMessage.class, message.getMsg_id());
            converToDbModel(msg, message);
        }, ()->{
            Log.d(TAG, "group_chat_db insert success");
        }, e -> {
            Log.e(TAG, "group_chat_db insert failed: " + e);
        });

    }

    /**
     * Copies every field except the primary key, which createObject has already set. created_at_ms
     * must be a numeric string, and getData() and its user must be non-null; otherwise this throws
     * and the enclosing transaction fails.
     */
    private void converToDbModel(GCMessage dbMessage, GroupChatMessage message) {
        dbMessage.setGroupchat_id(message.getGroupchat_id());
        dbMessage.setGroupchat_name(message.getGroupchat_name());
        dbMessage.setGroupchat_avatar(message.getGroupchat_avatar());
        dbMessage.setChat_text_id(message.getChat_text_id());
        dbMessage.setTimestamp(Long.parseLong(message.getCreated_at_ms()));
        dbMessage.setState(LKChatPresenter.getMessageState(message.getState()));
        dbMessage.setContent_data(JSON.toJSONString(message.getData()));
        dbMessage.setFrom_uid(message.getData().getUser().getId());
        dbMessage.setType(message.getType());
    }

    /**
     * Updates the row keyed by getMsg_id(), creating it if missing, in a background transaction.
     * Errors are only logged.
     */
    public void updateMessage(GroupChatMessage message) {
        if (message == null) {
            return;
        }
        getRealm().executeTransactionAsync(realm -> {
            // server_msg_id is GCMessage's primary key, so at most one row matches.
            GCMessage msg = realm.where(GCMessage.class).equalTo("server_msg_id", message.getMsg_id()).findFirst();
            if (msg == null) {
                msg = realm.createObject(GCMessage.class, message.getMsg_id());
            }
            converToDbModel(msg, message);

        }, ()->{
            Log.d(TAG, "group_chat_db insert or update success");
        }, e -> {
            Log.e(TAG, "group_chat_db insert or update failed: " + e);
        });

    }

    /**
     * If opening the Realm throws, this initializes the database file chat_<userId>.realm in the
     * cache directory, for example chat_42.realm for user 42. It then runs the SQLite migration
     * and retries once; a second failure propagates to the caller.
     */
    public Realm getRealm() {
        try {
            return RealmManager.getRealmInstance();
        } catch (Exception e) {
            RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
            new MigrateDBFromSqlite().migrateDB();
            return RealmManager.getRealmInstance();
        }
    }
}
