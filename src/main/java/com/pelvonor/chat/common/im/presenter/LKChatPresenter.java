/*
 * Loads, converts and shows the messages of one private chat, and sends voice messages in it.
 * History reaches the view by three routes. The local database pages through addLKMessage. The
 * server's msg_list endpoint pages through addOfflineMessage, which converts each page and also
 * writes it to the database. getNewMessage follows server pages forward after a save while the
 * reply's over flag is "1", and getMoreMessage pages backward through local rows before falling
 * back to server history. A voice send uploads the file, posts the audio content to the coin-text
 * endpoint and hands the outcome to LkHandler, which saves it and publishes it through the
 * observer and EventBus channels. The presenter registers itself with LKMessageEvent in its
 * constructor and stays registered until stop is called.
 */
package com.pelvonor.chat.common.im.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.IInterface.LKCallBack;
import com.pelvonor.chat.common.im.IInterface.LKChatView;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.im.model.LKMessage;
import com.pelvonor.chat.common.im.model.LKServerMessage;
import com.pelvonor.chat.common.im.model.LKVoiceMessage;
import com.pelvonor.chat.common.im.model.ReceiveChatUpedGift;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.common.im.other.LkMessageUtil;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.interfaces.IOnDbSaveListener;
import com.pelvonor.chat.db.models.Message;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.ShareDatingMsgModel;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.model.event.ChatUpGiftShowEvent;
import com.pelvonor.chat.task.AliOSS;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.quavovia.huadeng.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Because LKMessageEvent is a java.util.Observable, it keeps this presenter, and through it the
 * view and activity, reachable until stop removes it.
 */
public class LKChatPresenter implements Observer {

    /**
     * Handler code for a finished voice send, success or failure: it saves the LKVoiceMessage and
     * publishes it to both message events.
     */
    private final static int _HANDLER_UPDATE_AUDIO_ALI_ = 0;
    /**
     * Handler code that carries the send response, from which any gift_list is shown as a chat-up
     * gift event.
     */
    private final static int _HANDLER_UPDATE_AUDIO_SUCCESS_ = 1;

    private final static String TAG = LKChatPresenter.class.getSimpleName();
    /**
     * Receives every result; no call here checks it for null.
     */
    private LKChatView view;
    /**
     * Activity used for toasts, string resources and the load-more flag; it also feeds the
     * handler's weak reference.
     */
    private ChatActivity context;
    /**
     * Peer id used as to_uid in both voice-send requests, independent of the uid argument they
     * receive.
     */
    private String identify;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the presenter.
     */
    private LkHandler mHandler;


    /**
     * Registration happens here, so each new presenter starts receiving LKMessageEvent
     * notifications at once; pair every construction with stop.
     */
    public LKChatPresenter(ChatActivity context, LKChatView charView, String identify) {
        this.context = context;
        this.view = charView;
        this.identify = identify;
        this.mHandler = new LkHandler(context);
        LKMessageEvent.getInstance().addObserver(this);

    }

    @Override
    public void update(Observable o, Object arg) {
        // Notifications from any other Observable are ignored. An LKMessage argument is shown as
        // is, and a null argument is also passed on to showMessage as null. The voice paths
        // publish null after saving a message, and this is how that signal reaches the view.
        if (o instanceof LKMessageEvent) {
            if (arg instanceof LKMessage) {
                view.showMessage((LKMessage) arg);
            } else if (arg == null) {
                view.showMessage((LKMessage) arg);
            }

        }


    }

    /**
     * Unregisters from LKMessageEvent; after this, update is no longer called by that event
     * source.
     */
    public void stop() {
        LKMessageEvent.getInstance().deleteObserver(this);
    }

    /**
     * Removes and then re-adds the registration, so the presenter ends up with exactly one entry
     * in the observer list.
     */
    public void reObser() {
        stop();
        LKMessageEvent.getInstance().addObserver(this);
    }

    /**
     * Maps a status to the integer stored in the database: SendSucc 1, SendFail 2, Sending 0, and
     * -1 for any other value including null.
     */
    public static int getMessageState(LKMessageStatus state) {
        if (state == LKMessageStatus.SendSucc) {
            return 1;
        } else if (state == LKMessageStatus.SendFail) {
            return 2;
        } else if (state == LKMessageStatus.Sending) {
            return 0;
        }
        return -1;
    }


    /**
     * Inverse of the public overload, used when reading rows. Unknown codes such as -1 fall back
     * to SendSucc, so a -1 stored by the other overload reads back as a successful message.
     */
    private LKMessageStatus getMessageState(int state) {
        if (state == 1) {
            return LKMessageStatus.SendSucc;
        } else if (state == 2) {
            return LKMessageStatus.SendFail;
        } else if (state == 0) {
            return LKMessageStatus.Sending;
        }
        return LKMessageStatus.SendSucc;
    }

    /**
     * Asks the server to delete the whole conversation with uid; the view is cleared only after
     * the server confirms.
     */
    public void deleteMessage(long uid) {
        LkMessageUtil.sendLKMessage(ApiUtils.getApiChatDelAllText("&to_uid=" + uid), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, " deleteMessage onError  var1:" + code);
                // Every error code produces the same no-network toast; the code itself is only
                // logged.
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.no_network_tips));
            }

            @Override
            public void onSuccess(JSONObject response) {
                view.deleteMessage();
            }
        });
    }

    /**
     * 加载本地消息
     *
     * @param user_id
     */
    public void getLocalMessage(long user_id) {
        LogUtil.log("getLocalMessage --> ");
        // The view is cleared first so the reloaded page replaces what was shown rather than
        // adding to it.
        view.clearAllMessage();
        List<LKMessage> messageList = new ArrayList<>();
        // Reads local rows for this user, passing 10 as the count; getMoreMessage pages further
        // back from the oldest shown timestamp.
        List<Message> messageListFromDb = ChatRepository.getInstance().getMesageList(user_id, 10);
        LogUtil.log("messageListFromDb --> " + messageListFromDb.size());
        for (Message message : messageListFromDb) {
            LKMessage lkMessage = addLKMessage(message);
            messageList.add(lkMessage);
        }
        // The false flag matches the local paging path in getMoreMessage; server history pages
        // shown by getOldMoreMessage pass true.
        view.showMessage(messageList, false);
    }

    /**
     * 从服务器加载本地数据库最后一条消息之后的消息
     *
     * @param user_id
     */
    public void getOfflineMessage(long user_id) {
        LogUtil.log("getOfflineMessage");
        // When the database already holds messages, fetching resumes after the newest stored
        // chat_text_id, and the true flag tells an empty reply not to load old history.
        if (ChatRepository.getInstance().getLastMesage(user_id) != null) {
            getNewMessage(user_id, ChatRepository.getInstance().getLastMesage(user_id).getChat_text_id(), true);
        } else {
            getNewMessage(user_id, null, false);
        }
    }

    /**
     * 获取最新消息并保存到数据库，有需要在判断是否需要加载旧消息
     *
     * @param user_id
     */

    private void getNewMessage(long user_id, String chat_text_id, boolean isDbhasData) {
        LogUtil.log("getNewMessage");

        // For user_id 42 and chat_text_id "abc" this becomes
        // "msg_list&all=0&uid=42&chat_text_id=abc"; all=0 selects new messages, while the history
        // calls use all=1.
        String url = "msg_list&all=0&uid=" + user_id;
        if (chat_text_id != null) {
            url = url + "&chat_text_id=" + chat_text_id;
        }

        LkMessageUtil.sendLKMessage(ApiUtils.getApiUserInfo(url), new LKCallBack<JSONObject>() {


            @Override
            public void onError(int code, String msg) {
                // Failures are only logged; the view gets no callback and no read request.
                Log.e(TAG, "getNewMessage onError :" + code);

            }

            @Override
            public void onSuccess(JSONObject response) {

                List<LKMessage> tempMessageList = new ArrayList<>();
                // fastjson maps the reply onto LKServerMessage; the raw JSONObject is also passed
                // on because addOfflineMessage reads coin_log and custom data from it by index.
                final LKServerMessage serverMessage = JSON.parseObject(response.toString(), LKServerMessage.class);
                List<LKServerMessage.MsgListBean.PrivateChatBean> plist = serverMessage.getMsg_list().getList();
                if (plist != null && plist.size() != 0) {
                    // The converted page is returned at once and saved through the repository; the
                    // follow-up logic waits for the save callback, so the next page is anchored on
                    // the row just stored.
                    List<LKMessage> messageList = addOfflineMessage(serverMessage.getMsg_list().getList(), response, new IOnDbSaveListener() {
                        @Override
                        public void saveSuccess() {

                            // An over value of "1" means the server has more new messages.
                            // Fetching continues from the newest stored row and repeats until a
                            // page arrives without this flag or an empty page ends the chain.
                            if ("1".equals(serverMessage.getMsg_list().getOver())) {

                                Message message = ChatRepository.getInstance().getLastMesage(user_id);
                                if (message != null) {
                                    getNewMessage(user_id, message.getChat_text_id(), true);
                                } else {
                                    // If no row exists even after the save, fetching restarts
                                    // without an anchor but keeps isDbhasData true, so an empty
                                    // reply will not fall through to getOldMessage.
                                    getNewMessage(user_id, null, true);
                                }

                            } else {

                                // Once the last page is saved, the view is asked to mark the
                                // conversation as read.
                                view.questMessageRead();

                            }

                        }

                        @Override
                        public void savFail() {

                        }
                    });
                    tempMessageList.addAll(messageList);
                    // The page is shown right after conversion, independent of the save result.
                    view.showFirstMessage(tempMessageList);
                } else if (plist != null && plist.size() == 0) {//本地没有数据时加载旧的历史数据
                    if (!isDbhasData) {

                        getOldMessage(user_id);
                        // The read request in this branch depends on the repository reporting
                        // unread messages for this user.
                        if (ChatRepository.getInstance().queryChatMessageHasUnread(user_id)) {
                            view.questMessageRead();
                        }

                    } else {
                        view.questMessageRead();
                    }
                }

            }
        });
    }

    /**
     * 拉取历史记录
     *
     * @param user_id
     */
    public void getOldMessage(long user_id) {
        LogUtil.log("getOldMessage");

        // Asks for history (all=1) with no anchor, which is the first history page; pages are
        // saved and shown, and the save callbacks do nothing.
        LkMessageUtil.sendLKMessage(ApiUtils.getApiUserInfo("msg_list&all=1&uid=" + user_id), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {

                Log.e(TAG, "getOldMessage onError :" + code);

            }

            @Override
            public void onSuccess(JSONObject response) {

                List<LKMessage> tempMessageList = new ArrayList<>();
                final LKServerMessage serverMessage = JSON.parseObject(response.toString(), LKServerMessage.class);
                List<LKServerMessage.MsgListBean.PrivateChatBean> plist = serverMessage.getMsg_list().getList();
                if (plist != null && plist.size() != 0) {

                    List<LKMessage> messageList = addOfflineMessage(serverMessage.getMsg_list().getList(), response, new IOnDbSaveListener() {
                        @Override
                        public void saveSuccess() {

                        }

                        @Override
                        public void savFail() {

                        }
                    });

                    tempMessageList.addAll(messageList);
                    view.showFirstMessage(tempMessageList);

                }

            }
        });
    }


    /**
     * 向上拉动拉取历史记录
     *
     * @param user_id
     * @param chat_text_id
     */
    private void getOldMoreMessage(long user_id, String chat_text_id) {
        LogUtil.log("getOldMoreMessage");
        // Same history query as getOldMessage, but anchored on chat_text_id when given, so each
        // pull-up loads the page before the oldest known server message.
        String url = "msg_list&all=1&uid=" + user_id;
        if (chat_text_id != null) {
            url = url + "&chat_text_id=" + chat_text_id;
        }
        LkMessageUtil.sendLKMessage(ApiUtils.getApiUserInfo(url), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {

                Log.e(TAG, "getOldMessage onError :" + code);

                // On failure the activity's load-more flag is set back to true so the user can
                // pull again; the success path does not touch it.
                if (null != context && context instanceof ChatActivity) {
                    context.setIsLoadMore(true);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {

                List<LKMessage> tempMessageList = new ArrayList<>();
                final LKServerMessage serverMessage = JSON.parseObject(response.toString(), LKServerMessage.class);
                List<LKServerMessage.MsgListBean.PrivateChatBean> plist = serverMessage.getMsg_list().getList();
                if (plist != null && plist.size() != 0) {

                    List<LKMessage> messageList = addOfflineMessage(serverMessage.getMsg_list().getList(), response, new IOnDbSaveListener() {
                        @Override
                        public void saveSuccess() {

                        }

                        @Override
                        public void savFail() {

                        }
                    });

                    tempMessageList.addAll(messageList);
                    // The true flag distinguishes server history pages from the local pages shown
                    // with false.
                    view.showMessage(tempMessageList, true);

                }
            }
        });
    }

    /**
     * 数据转换
     *
     * @param message
     * @return
     */
    private LKMessage addLKMessage(Message message) {
        // Turns a stored row back into the view model. Common fields are copied first, then
        // type-specific objects are rebuilt from the flattened columns by msg_type. If anything
        // throws, the partly filled message is still returned, so one bad row does not stop a page
        // from loading.
        LKMessage lkMessage = new LKMessage();
        try {
            lkMessage.setServer_msg_id(message.getServer_msg_id());
            lkMessage.setChat_text_id(message.getChat_text_id());
            lkMessage.setNickname(message.getNickname());
            lkMessage.setAvatar(message.getAvatar());
            lkMessage.setMsg_type(message.getMsg_type());
            // Uses the private int-to-status overload, so unknown stored codes read back as
            // SendSucc.
            lkMessage.setState(getMessageState(message.getState()));
            lkMessage.setTimestamp(message.getTimestamp());
            lkMessage.setFrom_uid(message.getFrom_uid());
            lkMessage.setTo_uid(message.getTo_uid());
            lkMessage.setMsg_uid(message.getMsg_uid());
            lkMessage.setAge(message.getAge());
            lkMessage.setSign(message.getSign());
            lkMessage.setCity(message.getCity());
            lkMessage.setDistance_text(message.getDistance_text());


            // Types not listed here, such as 0, keep only the common fields.
            switch (message.getMsg_type()) {
                case 1:
                    lkMessage.setMsg_content(message.getMsg_content());
                    // For text, photo, voice and gif rows a Coin_log is attached only when coin or
                    // money is non-zero. For example, a type 1 row with coin 0 and money 0 gets
                    // none, while gift (2) and private video (5) rows always get one.
                    if (message.getCoin() != 0 || message.getMoney() != 0) {
                        Coin_log coin_log = new Coin_log();
                        coin_log.setCoins(message.getCoin());
                        coin_log.setMoney(message.getMoney());
                        lkMessage.setCoin_log(coin_log);
                    }
                    break;
                case 2:
                    GiftList.GiftItem giftItem = new GiftList.GiftItem();
                    giftItem.setFilename(message.getGift_file_name());
                    giftItem.setName(message.getGift_name());
                    giftItem.setNumber(message.getGift_number());

                    lkMessage.setGift_log(giftItem);
                    Coin_log coin_log2 = new Coin_log();
                    coin_log2.setCoins(message.getCoin());
                    coin_log2.setMoney(message.getMoney());
                    lkMessage.setCoin_log(coin_log2);
                    break;
                case 3:
                    lkMessage.setAv_chat_type(message.getAv_chat_type());
                    lkMessage.setMsg_content(message.getMsg_content());
                    break;
                case 4:
                // Types 4 and 22 share the private-photo layout and are rebuilt the same way.
                case 22:
                    Photo photo = new Photo();
                    photo.setFilename(message.getPhoto_file_name());
                    photo.setCover(message.getPhoto_cover());
                    photo.setId(message.getPhoto_id());
                    photo.setUid(message.getPhoto_uid());
                    photo.setIs_seen(message.getIs_seen());
                    lkMessage.setPhoto(photo);
                    if (message.getCoin() != 0 || message.getMoney() != 0) {
                        Coin_log coin_log3 = new Coin_log();
                        coin_log3.setCoins(message.getCoin());
                        coin_log3.setMoney(message.getMoney());
                        lkMessage.setCoin_log(coin_log3);
                    }
                    break;
                case 5:
                    Video video = new Video();
                    video.setId(message.getVideo_id());
                    video.setUid(message.getVideo_uid());
                    video.setLength(message.getVideo_length());
                    video.setCover_filename(message.getVideo_cover_filename());
                    video.setCover(message.getVideo_cover());
                    video.setFilename(message.getVideo_filename());
                    video.setIs_seen(message.getIs_seen());
                    lkMessage.setVideo(video);
                    Coin_log coin_log4 = new Coin_log();
                    coin_log4.setCoins(message.getCoin());
                    coin_log4.setMoney(message.getMoney());
                    lkMessage.setCoin_log(coin_log4);
                    break;
                case 15:
                    lkMessage.setVoice_path(message.getVoice_path());
                    lkMessage.setVoice_duration(message.getVoice_Duration());
                    if (message.getCoin() != 0 || message.getMoney() != 0) {
                        Coin_log coin_log5 = new Coin_log();
                        coin_log5.setCoins(message.getCoin());
                        coin_log5.setMoney(message.getMoney());
                        lkMessage.setCoin_log(coin_log5);
                    }
                    break;
                case 16:
                    lkMessage.setGif_file_name(message.getGif_file_name());
                    if (message.getCoin() != 0 || message.getMoney() != 0) {
                        Coin_log coin_log6 = new Coin_log();
                        coin_log6.setCoins(message.getCoin());
                        coin_log6.setMoney(message.getMoney());
                        lkMessage.setCoin_log(coin_log6);
                    }
                    break;
                case 17:
                    lkMessage.setCustom_content(message.getCustom_content());
                    break;
                case 18:
                    Photo photo2 = new Photo();
                    photo2.setFilename(message.getPhoto_file_name());
                    lkMessage.setPhoto(photo2);
                    break;
                case 19:
                    Video video2 = new Video();
                    video2.setFilename(message.getVideo_filename());
                    video2.setCover(message.getVideo_cover());
                    video2.setCover_filename(message.getVideo_cover_filename());
                    video2.setLength(message.getVideo_length());
                    lkMessage.setVideo(video2);
                    break;
                case 20:
                    lkMessage.setMsg_content(message.getMsg_content());
                    break;
                case 21:
                    ShareDatingMsgModel shareDatingMsgModel = new ShareDatingMsgModel();
                    shareDatingMsgModel.setRoom_cover(message.getShare_dating_room_cover());
                    shareDatingMsgModel.setDating_id(message.getShare_dating_dating_id());
                    shareDatingMsgModel.setBottom_text_left(message.getShare_dating_bottom_text_left());
                    shareDatingMsgModel.setBottom_text_right(message.getShare_dating_bottom_text_right());
                    lkMessage.setShareDatingMsg(shareDatingMsgModel);
                    break;
                case 23:
                    lkMessage.setMsg_content(message.getMsg_content());
                    lkMessage.setEnd_time(message.getEnd_time());
                    break;
                case 24:
                    lkMessage.setCustom_content(message.getCustom_content());
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "addLKMessage Exception");
        }
        return lkMessage;
    }

    /**
     * 处理从服务器拉取的离线消息
     *
     * @param list
     * @param msg
     * @param onDbSaveListener
     */
    private List<LKMessage> addOfflineMessage(List<LKServerMessage.MsgListBean.PrivateChatBean> list, JSONObject msg, IOnDbSaveListener onDbSaveListener) {
        // Converts one server page into LKMessage objects and, when a listener is given, inserts
        // the whole list into the database. The bean list and the raw JSON array are read at the
        // same index i, so both must hold the same entries in the same order. Any exception stops
        // the loop before the insert, so nothing is saved and the messages built so far are
        // returned.
        List<LKMessage> tempmessageList = new ArrayList<>();
        try {
            for (int i = 0; i < list.size(); i++) {
                LKMessage message = new LKMessage();
                boolean isOut = false;
                // A message is outgoing when its sender uid equals the logged-in user id. A uid
                // that does not parse as an int throws and ends the whole batch through the outer
                // catch.
                if (Integer.parseInt(list.get(i).getUid()) == PreferenceManager.getInstance().getUserId()) {
                    isOut = true;
                } else {
                    isOut = false;
                }
                message.setServer_msg_id(list.get(i).getChat_text_id());
                message.setChat_text_id(list.get(i).getChat_text_id());
                message.setNickname(list.get(i).getNickname());
                message.setAvatar(list.get(i).getAvatar());
                message.setState(LKMessageStatus.SendSucc);
                message.setTimestamp(list.get(i).getCreated_at_ms());
                message.setFrom_uid(Long.parseLong(list.get(i).getUid()));
                message.setTo_uid(Long.parseLong(list.get(i).getTo_uid()));
                // msg_uid is the other party. For example, with the current user 7, uid "7" and
                // to_uid "9", isOut is true and msg_uid becomes 9.
                message.setMsg_uid(isOut ? message.getTo_uid() : message.getFrom_uid());
                JSONObject object = msg.getJSONObject("msg_list").getJSONArray("list").getJSONObject(i);
                if (object.getJSONObject("data").has("coin_log")) {
                    Coin_log coin_log = new Coin_log();
                    // coin_log is keyed by user id, and the key chosen here is the current user's
                    // side: from_uid when outgoing, to_uid when incoming. If that key is missing,
                    // an empty Coin_log is still attached; missing money or coins fields become 0.
                    String key = String.valueOf(isOut ? message.getFrom_uid() : message.getTo_uid());
                    if (object.getJSONObject("data").getJSONObject("coin_log").has(key)) {
                        JSONObject coinLog = object.getJSONObject("data").getJSONObject("coin_log").getJSONObject(key);
                        coin_log.setMoney(coinLog.has("money") ? Long.parseLong(coinLog.getString("money")) : 0);
                        coin_log.setCoins(coinLog.has("coins") ? Long.parseLong(coinLog.getString("coins")) : 0);
                    }
                    message.setCoin_log(coin_log);
                }
                // Maps the server data_type to the numeric msg_type that addLKMessage switches on
                // when the row is read back. An unrecognized data_type leaves the type unset.
                switch (list.get(i).getData().getData_type()) {
                    case "chat":
                        message.setMsg_type(3);
                        // A chat_type of "voice" gives av_chat_type 0, and any other value gives
                        // 1.
                        message.setAv_chat_type(list.get(i).getData().getChat_type().equals("voice") ? 0 : 1);
                        message.setMsg_content(list.get(i).getData().getContent());
                        if (!list.get(i).getData().isAnswer()) {
                            message.setFrom_uid(Long.parseLong(list.get(i).getUid()));
                            message.setTo_uid(Long.parseLong(list.get(i).getTo_uid()));
                            message.setMsg_uid(isOut ? message.getTo_uid() : message.getFrom_uid());
                        } else {
                            message.setFrom_uid(Long.parseLong(list.get(i).getTo_uid()));
                            message.setTo_uid(Long.parseLong(list.get(i).getUid()));
                            message.setMsg_uid(message.getFrom_uid());
                        }
                        break;
                    case "gift":
                        message.setMsg_type(2);
                        GiftList.GiftItem giftItem = new GiftList.GiftItem();
                        giftItem.setFilename(list.get(i).getData().getFilename());
                        giftItem.setName(list.get(i).getData().getName());
                        // Gift number, photo id and private video id and length use parseInt, so a
                        // non-numeric value aborts the whole batch.
                        giftItem.setNumber(Integer.parseInt(list.get(i).getData().getNumber()));
                        message.setGift_log(giftItem);
                        break;
                    case "text":
                        message.setMsg_type(1);
                        message.setMsg_content(list.get(i).getData().getContent());
                        break;
                    case "custom":
                        if (object.has("data")) {
                            message.setMsg_type(17);
                            // The whole raw data object is stored as a JSON string in
                            // custom_content, so custom payloads keep every field the server sent.
                            message.setCustom_content(object.getJSONObject("data").toString());
                        }
                        break;
                    case "private_photo":
                        message.setMsg_type(4);
                        Photo photo = new Photo();
                        photo.setFilename(list.get(i).getData().getFilename());
                        photo.setCover(list.get(i).getData().getCover());
                        photo.setId(Integer.parseInt(list.get(i).getData().getId()));
                        photo.setIs_seen(list.get(i).getData().getIs_seen());
                        message.setPhoto(photo);
                        break;
                    case "gif_face":
                        message.setMsg_type(16);
                        message.setGif_file_name(list.get(i).getData().getFile_name());
                        break;
                    case "private_video":
                        message.setMsg_type(5);
                        Video video = new Video();
                        video.setId(Integer.parseInt(list.get(i).getData().getId()));
                        video.setLength(Integer.parseInt(list.get(i).getData().getLength()));
                        video.setCover_filename(list.get(i).getData().getCover_filename());
                        video.setCover(list.get(i).getData().getCover());
                        video.setFilename(list.get(i).getData().getFilename());
                        video.setIs_seen(list.get(i).getData().getIs_seen());
                        message.setVideo(video);
                        break;
                    case "video":
                        message.setMsg_type(19);
                        Video video2 = new Video();//小视频--短视频
                        // Unlike private_video, short-video length is parsed leniently: an empty
                        // or non-numeric value leaves the length unset and the message is kept.
                        if (!TextUtils.isEmpty(list.get(i).getData().getLength())) {
                            try {
                                video2.setLength(Integer.valueOf(list.get(i).getData().getLength()));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        video2.setCover_filename(list.get(i).getData().getCover_filename());
                        video2.setCover(list.get(i).getData().getCover());
                        video2.setFilename(list.get(i).getData().getFilename());
                        message.setVideo(video2);
                        break;
                    case "picture":
                        message.setMsg_type(18);
                        Photo photo2 = new Photo();
                        photo2.setFilename(list.get(i).getData().getFilename());
                        message.setPhoto(photo2);
                        break;
                    case "audio":
                        message.setMsg_type(15);
                        message.setVoice_path(list.get(i).getData().getUrl());
                        message.setVoice_duration(list.get(i).getData().getDuration());
                        break;
                    case "share_dating":
                        message.setMsg_type(21);
                        ShareDatingMsgModel shareDatingMsgModel = new ShareDatingMsgModel();
                        shareDatingMsgModel.setRoom_cover(list.get(i).getData().getRoom_cover());
                        shareDatingMsgModel.setDating_id(list.get(i).getData().getDating_id());
                        shareDatingMsgModel.setBottom_text_left(list.get(i).getData().getBottom_text_left());
                        shareDatingMsgModel.setBottom_text_right(list.get(i).getData().getBottom_text_right());
                        message.setShareDatingMsg(shareDatingMsgModel);
                        break;
                    case "strike_up_text":
                        message.setMsg_type(23);
                        message.setMsg_content(list.get(i).getData().getContent());
                        message.setEnd_time(list.get(i).getData().getEnd_time());
                        break;
                    case "video_chat_tips":
                        message.setMsg_type(20);
                        message.setMsg_content(list.get(i).getData().getContent());
                        break;
                }
                // Only messages whose msg_type is non-zero after the switch are kept and saved.
                if (message.getMsg_type() != 0)
                    tempmessageList.add(message);
            }
            // All three callers in this class pass a listener, so every converted page is
            // inserted; the list returned is the same one handed to the repository.
            if (onDbSaveListener != null) {
                ChatRepository.getInstance().insertMessageList(tempmessageList, onDbSaveListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempmessageList;
    }


    /**
     * Loads older messages above the ones on screen. mMsgList must not be empty, because its first
     * entry's timestamp is the anchor for the local query. Older local rows are shown when they
     * exist; otherwise the request goes to the server.
     */
    public void getMoreMessage(long user_id, List<com.pelvonor.chat.common.im.model.Message> mMsgList) {
        List<LKMessage> tempMessageList = new ArrayList<>();
        List<Message> messageListFromDb = ChatRepository.getInstance().getMesageList(user_id, mMsgList.get(0).getMessage().getTimestamp(), 10);

        if (messageListFromDb.size() != 0) {

            for (Message message : messageListFromDb) {
                LKMessage lkMessage = addLKMessage(message);

                tempMessageList.add(lkMessage);
            }
            view.showMessage(tempMessageList, false);
        } else {

            // Server history is anchored by chat_text_id. If the first entry is not SendSucc, the
            // first SendSucc entry in list order is used instead; with none, the request is sent
            // unanchored and loads the first history page.
            if (mMsgList.get(0).getMessage().getState() != LKMessageStatus.SendSucc) {
                for (com.pelvonor.chat.common.im.model.Message message : mMsgList) {
                    if (message.getMessage().getState() == LKMessageStatus.SendSucc) {

                        getOldMoreMessage(user_id, message.getMessage().getChat_text_id());
                        return;
                    }
                }
                getOldMoreMessage(user_id, null);
            } else {
                String chat_text_id = mMsgList.get(0).getMessage().getChat_text_id();
                getOldMoreMessage(user_id, chat_text_id);
            }

        }
    }


    /**
     * Sends a voice message in two steps: the file at filePath is uploaded, then the returned
     * server path is posted by payChat4Sound. The LKVoiceMessage built here is used only if the
     * upload fails; the success path builds its own.
     */
    public void sendMessage(final String nickname, final String avatar, final long duration, final String filePath, final int uid) {
        final LKVoiceMessage customVoiceMessage = new LKVoiceMessage(nickname, avatar, duration, uid);
        final LKMessage voiceMessage = customVoiceMessage.getMessage();
        voiceMessage.setState(LKMessageStatus.Sending);
        uploadFile(filePath, new UploadFileCallBack() {
            @Override
            public void succeed(String str) {
                payChat4Sound(nickname, avatar, duration, str, uid);
            }

            @Override
            public void onError() {
                // A failed upload is marked failed and saved. A null notification then refreshes
                // observers, and the chat-list event receives the saved form.
                customVoiceMessage.setLKVoiceMessageFail();
                customVoiceMessage.save();
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave lkMessageSave = new LKMessageSave(voiceMessage);
                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
            }
        });
    }


    /**
     * Marks all messages from uid as read on the server; the view updates its read state only
     * after success.
     */
    public void readMessageByUid(Context context, final long uid) {
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiChatRead("&to_uid=" + uid), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "readMessageByUid onError :" + code);
            }

            @Override
            public void onSuccess(JSONObject response) {
                view.readMessage(uid);
            }

        });
    }


    /**
     * Marks one message, textId, from uid as read; the outcome is only logged.
     */
    public void setMessageReaded(Context context, final long uid, final String textId) {
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiChatText("&to_uid=" + uid + "&text_id=" + textId), new LKCallBack<JSONObject>() {
            @Override
            public void onError(int i, String s) {
                Log.e(TAG, " setMessageReaded onError " + i);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(TAG, " setMessageReaded onSuccess ");
            }
        });
    }

    /**
     * Same read call against the staff endpoint; results are only logged.
     */
    public void setStaffMessageReaded(Context context, final long uid) {
        LkMessageUtil.sendLKMessage(context, ApiUtils.getApiStaffRead("&to_uid=" + uid), new LKCallBack<JSONObject>() {

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, " setStaffMessageReaded onError " + i);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(TAG, " setStaffMessageReaded onSuccess ");
            }
        });
    }

    /**
     * url is a local file path. It is posted as the multipart field "upload_file" with the fixed
     * name "1.amr" and upload_type=audio. With a null callback, nothing is uploaded.
     */
    private void uploadFile(String url, final UploadFileCallBack callBack) {

        if (callBack == null) {
            return;
        }
        try {
            String audiourl = ApiUtils.getApiUploadFile("&upload_type=audio");
            OkHttpUtils.post().url(audiourl).addFile("upload_file", "1.amr", new File(url)).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    callBack.onError();
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Success requires showErrorCode to report no error and file_list to have
                        // a non-empty first entry, which is passed to succeed. An error code, an
                        // empty list, a blank path or a parse exception each report onError.
                        if (!MySingleton.showErrorCode(MyApplication.getInstance().getTopAct(), jsonObject)) {
                            List<String> list = JSON.parseArray(jsonObject.getString("file_list"), String.class);
                            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0))) {
                                callBack.succeed(list.get(0));
                            } else {
                                callBack.onError();
                            }
                        } else {
                            callBack.onError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onError();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onError();
        }

    }


    /**
     * Applies voice-send results on the handler's thread. A weak reference lets the activity be
     * collected while messages are queued; once it is gone, messages are dropped without saving or
     * publishing.
     */
    private class LkHandler extends Handler {
        WeakReference<ChatActivity> chatActivity;

        LkHandler(ChatActivity chatActivity) {
            this.chatActivity = new WeakReference<ChatActivity>(chatActivity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ChatActivity activity = chatActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case _HANDLER_UPDATE_AUDIO_ALI_:
                    // Saves the message in its final success or failure state. It then publishes
                    // null to refresh LKMessageEvent observers and sends the chat-list form
                    // through LKChatMessageEvent.
                    if (msg.obj instanceof LKVoiceMessage) {
                        ((LKVoiceMessage) msg.obj).save();
                        LKMessageEvent.getInstance().onNewMessage(null);
                        LKMessageSave lkMessageSave = new LKMessageSave(((LKVoiceMessage) msg.obj).getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());
                    }


                    break;
                case _HANDLER_UPDATE_AUDIO_SUCCESS_:
                    if (msg.obj instanceof JSONObject) {
                        // optString returns an empty string when gift_list is absent, so replies
                        // without gifts post no event.
                        String gifit_list = ((JSONObject) msg.obj).optString("gift_list");
                        if (!TextUtils.isEmpty(gifit_list)) {
                            List<ReceiveChatUpedGift> upedGifts = JSON.parseArray(gifit_list, ReceiveChatUpedGift.class);

                            ChatUpGiftShowEvent upGiftShowEvent = new ChatUpGiftShowEvent(upedGifts);
                            EventBus.getDefault().post(upGiftShowEvent);
                        }

                    }


                    break;
            }
        }
    }


    /**
     * Posts an already uploaded audio file as a chat message whose content JSON has type, url and
     * duration. The coin-text request goes to identify, while uid only fills the local message.
     */
    private void payChat4Sound(final String nickname, final String avatar, final long duration, String url, final int uid) {


        final JSONObject content = new JSONObject();
        try {
            content.put("type", "audio");
            content.put("url", url);
            content.put("duration", duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Map<String, String> params = new HashMap<>();
        params.put("content", content + "");

        final LKVoiceMessage customVoiceMessage = new LKVoiceMessage(nickname, avatar, duration, uid);
        final LKMessage voiceMessage = customVoiceMessage.getMessage();
        voiceMessage.setState(LKMessageStatus.Sending);
        String coinTextUrl = ApiUtils.getApiCoinText("&to_uid=" + identify);

        LkMessageUtil.sendLKMessage(context, coinTextUrl, params, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int i, String s) {
                // Error code 4 adds a network toast; every error still marks the message failed,
                // saves it and publishes it.
                if (i == 4) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                }
                customVoiceMessage.setLKVoiceMessageFail();
                customVoiceMessage.save();
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave lkMessageSave = new LKMessageSave(voiceMessage);
                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The result of setLKVoiceMessageSuccess is sent first as the save message, and
                // the gift message follows. The handler runs them in that order, so the message is
                // stored before any gift event is posted.
                if (mHandler != null) {
                    customVoiceMessage.setLKVoiceMessageSuccess(jsonObject);
                    android.os.Message message = android.os.Message.obtain();
                    message.obj = customVoiceMessage;
                    message.what = _HANDLER_UPDATE_AUDIO_ALI_;
                    mHandler.sendMessage(message);
                    android.os.Message messageR = mHandler.obtainMessage(_HANDLER_UPDATE_AUDIO_SUCCESS_);
                    messageR.obj = jsonObject;
                    mHandler.sendMessage(messageR);
                }
            }
        });
        // The Sending message is published once the request has been handed off, so the view shows
        // it while the send is in flight; the handler later publishes its final state.
        LKMessageEvent.getInstance().onNewMessage(voiceMessage);

    }

    //发送语音
    private void payChat4Sound(final String nickname, final String avatar, final long duration, final String filePath, final String filename, final int uid) {
        // A uid of 0 ends the send with a no-network toast, before any request or local message is
        // created.
        if (uid == 0) {
            ToastUtils.getInstance().showToast(context, context.getString(R.string.no_network_tips));
            return;
        }
        final JSONObject content = new JSONObject();
        try {
            content.put("type", "audio");
            // The same object key, built from the current user id and filename, is used here in
            // the content and later as the OSS upload target, so the posted url points to where
            // the file will be stored.
            content.put("url", "temp/chat/audio/" + PreferenceManager.getInstance().getUserId() + "/" + filename);
            content.put("duration", duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Map<String, String> params = new HashMap<>();
        params.put("content", content + "");

        final LKVoiceMessage customVoiceMessage = new LKVoiceMessage(nickname, avatar, duration, uid);
        final LKMessage voiceMessage = customVoiceMessage.getMessage();
        voiceMessage.setState(LKMessageStatus.Sending);
        String coinTextUrl = ApiUtils.getApiCoinText("&to_uid=" + identify);

        LkMessageUtil.sendLKMessage(context, coinTextUrl, params, new LKCallBack<JSONObject>() {
            @Override
            public void onError(int i, String s) {
                if (i == 4) {
                    ToastUtils.getInstance().showToast(context, context.getString(R.string.network_is_not_available));
                }
                customVoiceMessage.setLKVoiceMessageFail();
                customVoiceMessage.save();
                LKMessageEvent.getInstance().onNewMessage(null);
                LKMessageSave lkMessageSave = new LKMessageSave(voiceMessage);
                LKChatMessageEvent.getInstance().onNewMessage(lkMessageSave.getLKChatMessage());

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                // The file is uploaded to OSS only after the server accepts the message. Success
                // goes through the same two handler messages as the other overload; failure marks
                // the message failed and sends only the save message.
                AliOSS.getInstance(context).asyncPutObjectFromFile("temp/chat/audio/" + PreferenceManager.getInstance().getUserId() + "/" + filename, filePath, new OSSCompletedCallback() {
                    @Override
                    public void onSuccess(OSSRequest request, OSSResult result) {
                        if (mHandler != null) {
                            customVoiceMessage.setLKVoiceMessageSuccess(jsonObject);
                            android.os.Message message = android.os.Message.obtain();
                            message.obj = customVoiceMessage;
                            message.what = _HANDLER_UPDATE_AUDIO_ALI_;
                            mHandler.sendMessage(message);
                            android.os.Message messageR = mHandler.obtainMessage(_HANDLER_UPDATE_AUDIO_SUCCESS_);
                            messageR.obj = jsonObject;
                            mHandler.sendMessage(messageR);

                        }
                    }

                    @Override
                    public void onFailure(OSSRequest request, ClientException
                            clientExcepion, ServiceException serviceException) {
                        if (mHandler != null) {
                            customVoiceMessage.setLKVoiceMessageFail();
                            android.os.Message message = android.os.Message.obtain();
                            message.obj = customVoiceMessage;
                            message.what = _HANDLER_UPDATE_AUDIO_ALI_;
                            mHandler.sendMessage(message);
                        }
                    }
                });

            }
        });
        // Shows the Sending message right after the request is handed off, as in the other
        // overload.
        LKMessageEvent.getInstance().onNewMessage(voiceMessage);


    }

    /**
     * Decodes base64Code with Base64.DEFAULT flags and writes the bytes to audioPath, replacing
     * any existing file; the stream is closed in finally. Decode and I/O errors reach the caller.
     */
    public static void decoderBase64File(String base64Code, String audioPath) throws Exception {
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(audioPath);
        try {
            out.write(buffer);
        } finally {
            out.close();
        }
    }

    //发送正在输入状态
    public void sendOnlineMessage(LKMessage lkMessage) {
        // Sends the typing state to the message's other party, with type=typing and an empty
        // content parameter.
        String url = ApiUtils.getApiUserSend("&to_uid=" + lkMessage.getMsg_uid() + "&type=typing&content=");
        // With a null body, Volley's JsonObjectRequest sends a GET. Both the response and errors
        // are ignored.
        JsonObjectRequest sendRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });
        // Each attempt times out after 5 seconds, with up to 3 retries. A backoff multiplier of
        // 1.0 keeps every timeout at 5 seconds, so the worst case is 4 attempts of 5 seconds each.
        sendRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(sendRequest);
    }

    /**
     * Result of uploadFile: succeed receives the first server path from file_list, and onError
     * covers every failure route.
     */
    interface UploadFileCallBack {
        void succeed(String str);

        void onError();
    }

}
