/*
 * Every read and write first gets the Realm through getRealm(). On first use that opens the
 * current user's database, then raises the loaded flag and sends its broadcast. Reads copy rows
 * out with copyFromRealm or map them into the im model objects, so callers get detached data,
 * except getSearchHistory's live results. Writes go through write(), which runs the transaction on
 * Realm's background thread; save() and copyChat() translate the im models into the flat stored
 * rows. Conversation pages use updated_at as the cursor and message pages use timestamp, both with
 * a strict less-than.
 */
package com.pelvonor.chat.db;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.BroadCastAction;
import com.pelvonor.chat.common.im.model.LKChatMessage;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.presenter.LKChatPresenter;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.db.models.Message;
import com.pelvonor.chat.db.models.SearchHistory;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.ShareDatingMsgModel;
import com.pelvonor.chat.model.Video;
import com.pelvonor.common.db.RealmManager;
import com.pelvonor.common.log.Log;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton access to the private chat data in the user's Realm: the conversation list
 * (db.models.LKChatMessage rows, one per other user, uid 0 being the system conversation), the
 * messages of each conversation (db.models.Message rows) and the search history.
 * Writes run as Realm transactions; listeners hear of the outcome on the calling thread.
 */
public class ChatRepository {
    private static final String TAG = ChatRepository.class.getSimpleName();
    /**
     * Number of search words kept; addSearchHistory trims the history to this many.
     */
    private static final int MAX_SEARCH_HISTORY = 10;
    private static ChatRepository instance;

    /** True once the current user's conversation data is open for reading. */
    private boolean isLoadingData = false;
    /** Time of the latest message that reached the server. */
    private String lastChatTime;

    private ChatRepository() {
    }

    public static ChatRepository getInstance() {
        if (instance == null) {
            synchronized (ChatRepository.class) {
                if (instance == null) {
                    instance = new ChatRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the user's database when needed ("chat_<userId>.realm"), like GroupChatRepository.
     * The first successful open marks the conversation data as loaded.
     */
    public Realm getRealm() {
        Realm realm;
        try {
            // Throws while no Realm is set up. The catch configures the current user's file, runs
            // MigrateDBFromSqlite on it and opens it again; a failure on that second attempt
            // reaches the caller.
            realm = RealmManager.getRealmInstance();
        } catch (Exception e) {
            RealmManager.init(MyApplication.applicationContext, "chat_" + PreferenceManager.getInstance().getUserId() + ".realm", AppHelper.getDatabaseCachePathDir(), new Migration());
            new MigrateDBFromSqlite().migrateDB();
            realm = RealmManager.getRealmInstance();
        }
        // Every successful open passes here, so the first open after setLoadingData(false) raises
        // the flag and sends the broadcast once.
        if (!isLoadingData) {
            setLoadingData(true);
        }
        return realm;
    }

    /**
     * Whether the conversation data is ready; for a signed-in user it is opened here when not yet.
     */
    public boolean isLoadingData() {
        // Only for a signed-in user (id above 0). A failed open is logged and the flag stays
        // false.
        if (!isLoadingData && PreferenceManager.getInstance().getUserId() > 0) {
            try {
                getRealm();
            } catch (Exception e) {
                Log.e(TAG, "open chat database failed: " + e);
            }
        }
        return isLoadingData;
    }

    /**
     * Set to false on logout so the next user's data is opened afresh; true tells the screens
     * (BaseActivity.loadFinish) that the data is ready.
     */
    public void setLoadingData(boolean loadingData) {
        isLoadingData = loadingData;
        if (loadingData) {
            // Posted to the main looper so receivers run on the main thread even when the data was
            // opened from a worker.
            new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(MyApplication.applicationContext)
                    .sendBroadcast(new Intent(BroadCastAction.ACTION_LOAD_FINISH)));
        }
    }

    public void updateChatMessageLastTime(String lastTime) {
        lastChatTime = lastTime;
    }

    // ------------------------------------------------------------------ conversations

    public com.pelvonor.chat.db.models.LKChatMessage queryChatMessage(long uid) {
        com.pelvonor.chat.db.models.LKChatMessage row = getRealm().where(com.pelvonor.chat.db.models.LKChatMessage.class)
                .equalTo("uid", uid).findFirst();
        // Looked up by uid; copyFromRealm detaches the row so the result stays readable outside
        // the Realm's thread and later transactions.
        return row == null ? null : getRealm().copyFromRealm(row);
    }

    public boolean queryChatMessageHasUnread(long uid) {
        com.pelvonor.chat.db.models.LKChatMessage row = queryChatMessage(uid);
        // False both when there is no conversation and when its unread count is 0 or less.
        return row != null && row.getUnreads() > 0;
    }

    public String getChatMessageLastMessage(long uid) {
        com.pelvonor.chat.db.models.LKChatMessage row = queryChatMessage(uid);
        // Returns "" when the conversation doesn't exist.
        return row == null ? "" : row.getLast_msg();
    }

    /**
     * Conversations in list order: pinned (sort) first, then newest first.
     */
    public List<LKChatMessage> getChatMesageListByOrder(int count) {
        // limit(count) applies after sorting, so the first count rows by pinned-then-newest are
        // mapped into the im model.
        return toChatList(ordered(conversations()).limit(count).findAll());
    }

    /**
     * The next page: conversations last updated before updatedAt.
     */
    public List<LKChatMessage> getChatListByTimeOrder(long updatedAt, int count) {
        // The cursor is strict: passing the updated_at of one page's last row starts the next page
        // after that row.
        return toChatList(ordered(conversations().lessThan("updated_at", updatedAt)).limit(count).findAll());
    }

    /**
     * Like getChatMesageListByOrder, without the conversation with uid (shown apart).
     */
    public List<LKChatMessage> getChatMesageListByOrderFromUid(long uid, int count) {
        return toChatList(ordered(conversations().notEqualTo("uid", uid)).limit(count).findAll());
    }

    public List<LKChatMessage> getChatMesageListByTimeFromUid(long updatedAt, long uid, int count) {
        return toChatList(ordered(conversations().notEqualTo("uid", uid).lessThan("updated_at", updatedAt)).limit(count).findAll());
    }

    public List<com.pelvonor.chat.db.models.LKChatMessage> getChatMesageListByUnread() {
        // Unordered detached rows that have at least one unread message.
        return getRealm().copyFromRealm(conversations().greaterThan("unreads", 0).findAll());
    }

    /**
     * Conversations with unread messages, except the system one.
     */
    public List<com.pelvonor.chat.db.models.LKChatMessage> getListByUnreadNoSystem() {
        // The 0L excludes uid 0, the system conversation.
        return getRealm().copyFromRealm(conversations().greaterThan("unreads", 0).notEqualTo("uid", 0L).findAll());
    }

    public void insertOrUpdateChatMessage(LKChatMessage chatMessage, IOnDbSaveListener listener) {
        if (chatMessage == null) {
            return;
        }
        write(realm -> {
            // A fresh unmanaged row, so copyToRealmOrUpdate replaces every field of a stored row
            // with the same uid. Fields this call leaves unset, such as the last-message columns
            // when chatMessage has no last_msg, take the model's defaults; updateChatMessageById
            // keeps them instead.
            com.pelvonor.chat.db.models.LKChatMessage row = new com.pelvonor.chat.db.models.LKChatMessage();
            copyChat(chatMessage, row);
            realm.copyToRealmOrUpdate(row);
        }, listener);
    }

    /**
     * Writes the conversation's current values onto its stored row; sort -1 keeps the stored
     * order.
     */
    public void updateChatMessageById(LKChatMessage chatMessage, int sort, IOnDbSaveListener listener) {
        write(realm -> {
            com.pelvonor.chat.db.models.LKChatMessage row = realm.where(com.pelvonor.chat.db.models.LKChatMessage.class)
                    .equalTo("uid", chatMessage.getUid()).findFirst();
            if (row == null) {
                // Created with uid as its primary key when absent, so the rest of the method
                // always works on a managed row.
                row = realm.createObject(com.pelvonor.chat.db.models.LKChatMessage.class, chatMessage.getUid());
            }
            // Read before copyChat overwrites sort: a stored sort of 2 stays 2 when sort is -1,
            // and becomes 0 when sort is 0.
            int keepSort = row.getSort();
            copyChat(chatMessage, row);
            row.setSort(sort == -1 ? keepSort : sort);
        }, listener);
    }

    /**
     * Marks the conversation read.
     */
    public void updateChatMessageUnreadsById(long uid, IOnDbSaveListener listener) {
        write(realm -> {
            com.pelvonor.chat.db.models.LKChatMessage row = realm.where(com.pelvonor.chat.db.models.LKChatMessage.class)
                    .equalTo("uid", uid).findFirst();
            if (row != null) {
                // Only the count is reset. A missing conversation is a no-op that still reports
                // success.
                row.setUnreads(0);
            }
        }, listener);
    }

    public void delChatMessageById(long uid, IOnDbSaveListener listener) {
        // Removes the conversation row only; its messages stay until delMessage.
        write(realm -> realm.where(com.pelvonor.chat.db.models.LKChatMessage.class).equalTo("uid", uid).findAll().deleteAllFromRealm(), listener);
    }

    public void delAllChatMessage(IOnDbSaveListener listener) {
        write(realm -> realm.delete(com.pelvonor.chat.db.models.LKChatMessage.class), listener);
    }

    // ------------------------------------------------------------------ messages

    /**
     * The latest count messages with the user, oldest first.
     */
    public List<Message> getMesageList(long uid, int count) {
        // Takes the newest count rows and returns them oldest first: timestamps 1..10 with count 3
        // give 8, 9, 10.
        return latestFirstReversed(messages(uid), count);
    }

    /**
     * The count messages with the user sent before timestamp, oldest first.
     */
    public List<Message> getMesageList(long uid, long timestamp, int count) {
        // With timestamp 8 and count 3, rows 5, 6, 7 come back oldest first; the cursor row itself
        // is excluded.
        return latestFirstReversed(messages(uid).lessThan("timestamp", timestamp), count);
    }

    public Message getLastMesage(long uid) {
        // Returns the detached row with the highest timestamp for the user, or null when there are
        // none.
        Message row = messages(uid).sort("timestamp", Sort.DESCENDING).findFirst();
        return row == null ? null : getRealm().copyFromRealm(row);
    }

    public void insertMessages(LKMessage message) {
        if (message == null) {
            return;
        }
        // No listener, so a failure is only logged.
        write(realm -> save(realm, message), null);
    }

    public void insertMessageList(List<LKMessage> messages, IOnDbSaveListener listener) {
        // All messages go in one transaction: one failure rolls back the whole list, and the
        // listener hears savFail once.
        write(realm -> {
            for (LKMessage message : messages) {
                save(realm, message);
            }
        }, listener);
    }

    /**
     * Stores what a coin log of the message (found by chat_text_id) says was paid and earned.
     */
    public void updateMessageById(String chatTextId, long money, long coins) {
        write(realm -> {
            // Every row with that chat_text_id is updated.
            for (Message row : realm.where(Message.class).equalTo("chat_text_id", chatTextId).findAll()) {
                row.setMoney(money);
                row.setCoin(coins);
            }
        }, null);
    }

    /**
     * Deletes the messages of the conversation with the user.
     */
    public void delMessage(long uid, IOnDbSaveListener listener) {
        write(realm -> realm.where(Message.class).equalTo("msg_uid", uid).findAll().deleteAllFromRealm(), listener);
    }

    public void delAllMessage(IOnDbSaveListener listener) {
        write(realm -> realm.delete(Message.class), listener);
    }

    // ------------------------------------------------------------------ search history

    /**
     * Search words, oldest first.
     */
    public RealmResults<SearchHistory> getSearchHistory() {
        // Live managed results, unlike the other reads: they follow later writes and belong to the
        // calling thread's Realm.
        return getRealm().where(SearchHistory.class).findAll();
    }

    /**
     * Adds a word at the end (moving it there if already stored), keeping the last ten.
     */
    public void addSearchHistory(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        write(realm -> {
            // Any stored copy of the word is removed first, so the word appears once, as the
            // newest entry.
            realm.where(SearchHistory.class).equalTo("name", name).findAll().deleteAllFromRealm();
            SearchHistory history = realm.createObject(SearchHistory.class);
            history.setName(name);
            RealmResults<SearchHistory> all = realm.where(SearchHistory.class).findAll();
            // Counts down over the oldest extra entries so lower indices still point at the same
            // rows after each delete. With 12 entries, i runs 1 then 0 and leaves 10; with 10 or
            // fewer the loop doesn't run.
            for (int i = all.size() - MAX_SEARCH_HISTORY - 1; i >= 0; i--) {
                all.get(i).deleteFromRealm();
            }
        }, null);
    }

    public void delAllSearchHistory() {
        write(realm -> realm.delete(SearchHistory.class), null);
    }

    // ------------------------------------------------------------------ helpers

    private RealmQuery<com.pelvonor.chat.db.models.LKChatMessage> conversations() {
        return getRealm().where(com.pelvonor.chat.db.models.LKChatMessage.class);
    }

    private static RealmQuery<com.pelvonor.chat.db.models.LKChatMessage> ordered(RealmQuery<com.pelvonor.chat.db.models.LKChatMessage> query) {
        // Pinned rows (larger sort) come first, then newer updated_at. For example, (sort 1, 100),
        // (0, 300), (0, 200) come out in that order.
        return query.sort("sort", Sort.DESCENDING, "updated_at", Sort.DESCENDING);
    }

    private RealmQuery<Message> messages(long uid) {
        return getRealm().where(Message.class).equalTo("msg_uid", uid);
    }

    private List<Message> latestFirstReversed(RealmQuery<Message> query, int count) {
        // Sorted newest first so limit keeps the latest rows, then copied and reversed into
        // display order.
        List<Message> list = getRealm().copyFromRealm(query.sort("timestamp", Sort.DESCENDING).limit(count).findAll());
        Collections.reverse(list);
        return list;
    }

    private void write(Realm.Transaction transaction, IOnDbSaveListener listener) {
        // The transaction runs off the calling thread. Both callbacks come back through Realm to
        // the calling thread, which needs a Looper.
        getRealm().executeTransactionAsync(transaction, () -> {
            if (listener != null) {
                listener.saveSuccess();
            }
        }, e -> {
            Log.e(TAG, "chat_db write failed: " + e);
            if (listener != null) {
                listener.savFail();
            }
        });
    }

    /**
     * Reads straight from the managed rows into new im model objects, so no copyFromRealm is
     * needed. The last-message columns become a LastMsgBean.
     */
    private static List<LKChatMessage> toChatList(List<com.pelvonor.chat.db.models.LKChatMessage> rows) {
        List<LKChatMessage> list = new ArrayList<>();
        for (com.pelvonor.chat.db.models.LKChatMessage row : rows) {
            LKChatMessage chat = new LKChatMessage();
            chat.setUid(row.getUid());
            chat.setNickname(row.getNickname());
            chat.setAvatar(row.getAvatar());
            LKChatMessage.LastMsgBean last = new LKChatMessage.LastMsgBean();
            last.setContent(row.getLast_msg());
            last.setDraft(row.getDraft());
            last.setData_type(row.getData_type());
            last.setFrom_uid(row.getFrom_uid());
            last.setEnd_time(row.getEnd_time());
            chat.setLast_msg(last);
            chat.setLast_time(row.getLast_time());
            chat.setUnreads(row.getUnreads());
            chat.setSort(row.getSort());
            chat.setCan_sort(row.isCan_sort());
            chat.setChat_type(row.getChat_type());
            chat.setUpdated_at(row.getUpdated_at());
            chat.setConversation_type(row.getConversation_type());
            list.add(chat);
        }
        return list;
    }

    private static void copyChat(LKChatMessage chat, com.pelvonor.chat.db.models.LKChatMessage row) {
        // uid is the primary key, and a managed row's key cannot be changed, so it is set only on
        // a new unmanaged row.
        if (!row.isManaged()) {
            row.setUid(chat.getUid());
        }
        row.setNickname(chat.getNickname());
        row.setAvatar(chat.getAvatar());
        LKChatMessage.LastMsgBean last = chat.getLast_msg();
        // Without last_msg, the row's last-message fields are left as they are.
        if (last != null) {
            row.setLast_msg(last.getContent());
            row.setDraft(last.getDraft());
            row.setData_type(last.getData_type());
            row.setFrom_uid(last.getFrom_uid());
            row.setEnd_time(last.getEnd_time());
        }
        row.setLast_time(chat.getLast_time());
        row.setUnreads(chat.getUnreads());
        row.setSort(chat.getSort());
        row.setCan_sort(chat.isCan_sort());
        row.setChat_type(chat.getChat_type());
        row.setUpdated_at(chat.getUpdated_at());
        row.setConversation_type(chat.getConversation_type());
    }

    /**
     * Stores the message, or updates the stored one with the same chat_text_id (a sent message
     * whose server id arrived later). The flat row holds what LKChatPresenter reads back.
     */
    private static void save(Realm realm, LKMessage message) {
        Message row = null;
        // First looks for a row with the same chat_text_id. Failing that, it looks up by
        // server_msg_id, the primary key, using the server id or, when there is none, the
        // chat_text_id.
        if (!TextUtils.isEmpty(message.getChat_text_id())) {
            row = realm.where(Message.class).equalTo("chat_text_id", message.getChat_text_id()).findFirst();
        }
        if (row == null) {
            String key = !TextUtils.isEmpty(message.getServer_msg_id()) ? message.getServer_msg_id() : message.getChat_text_id();
            row = realm.where(Message.class).equalTo("server_msg_id", key).findFirst();
            if (row == null) {
                // A new row takes that key. A message first stored with only a chat_text_id keeps
                // it as its key when its server id arrives later, because the chat_text_id lookup
                // finds the row first.
                row = realm.createObject(Message.class, key);
            }
        }
        row.setChat_text_id(message.getChat_text_id());
        row.setNickname(message.getNickname());
        row.setAvatar(message.getAvatar());
        row.setMsg_type(message.getMsg_type());
        // LKChatPresenter.getMessageState converts the im state before it is stored.
        row.setState(LKChatPresenter.getMessageState(message.getState()));
        row.setTimestamp(message.getTimestamp());
        row.setFrom_uid(message.getFrom_uid());
        row.setTo_uid(message.getTo_uid());
        row.setMsg_uid(message.getMsg_uid());
        row.setAge(message.getAge());
        row.setSign(message.getSign());
        row.setCity(message.getCity());
        row.setDistance_text(message.getDistance_text());
        row.setMsg_content(message.getMsg_content());
        row.setAv_chat_type(message.getAv_chat_type());
        row.setVoice_path(message.getVoice_path());
        row.setVoice_Duration(message.getVoice_duration());
        row.setGif_file_name(message.getGif_file_name());
        row.setCustom_content(message.getCustom_content());
        row.setEnd_time(message.getEnd_time());
        Coin_log coinLog = message.getCoin_log();
        // Optional parts overwrite their columns only when present, so an update without them
        // keeps the stored coin, gift, photo, video and dating values.
        if (coinLog != null) {
            row.setCoin(coinLog.getCoins());
            row.setMoney(coinLog.getMoney());
        }
        GiftList.GiftItem gift = message.getGift_log();
        if (gift != null) {
            row.setGift_file_name(gift.getFilename());
            row.setGift_name(gift.getName());
            row.setGift_number(gift.getNumber());
        }
        Photo photo = message.getPhoto();
        if (photo != null) {
            row.setPhoto_file_name(photo.getFilename());
            row.setPhoto_cover(photo.getCover());
            row.setPhoto_id(photo.getId());
            row.setPhoto_uid(photo.getUid());
            row.setIs_seen(photo.getIs_seen());
        }
        Video video = message.getVideo();
        if (video != null) {
            row.setVideo_id(video.getId());
            row.setVideo_uid(video.getUid());
            row.setVideo_length(video.getLength());
            row.setVideo_cover_filename(video.getCover_filename());
            row.setVideo_cover(video.getCover());
            row.setVideo_filename(video.getFilename());
            // When a message has both a photo and a video, the video's is_seen wins because it is
            // written last.
            row.setIs_seen(video.getIs_seen());
        }
        ShareDatingMsgModel dating = message.getShareDatingMsg();
        if (dating != null) {
            row.setShare_dating_room_cover(dating.getRoom_cover());
            row.setShare_dating_dating_id(dating.getDating_id());
            row.setShare_dating_bottom_text_left(dating.getBottom_text_left());
            row.setShare_dating_bottom_text_right(dating.getBottom_text_right());
        }
    }
}
