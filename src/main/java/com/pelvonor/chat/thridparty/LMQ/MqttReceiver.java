/*
 * Keeps one MQTT connection to the chat broker, subscribes to room, user, dating, group-chat and
 * order topics, and routes each incoming JSON payload to the room, private-chat, group-chat, video
 * and matching helpers. Connection data (broker, client id, credentials and a fixed topic list) is
 * fetched over HTTP by getChatServer, which first resets the old client and then runs mqttConnect,
 * subscribe and startConnect. Arriving messages are timestamped, deduplicated and filtered on the
 * MQTT callback, then posted to a main-looper Handler that checks the topic is still wanted and
 * dispatches on the JSON "type" field. Most failures end in reTry, which after a delay runs
 * getChatServer again and rebuilds the client from scratch. The subscription sets, flags and dedup
 * lists are fields of the single instance.
 */
package com.pelvonor.chat.thridparty.LMQ;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.common.im.model.LKCustomAccostMessage;
import com.pelvonor.chat.common.im.model.LKCustomGifFaceMessage;
import com.pelvonor.chat.common.im.model.LKCustomGiftMessage;
import com.pelvonor.chat.common.im.model.LKCustomMessage;
import com.pelvonor.chat.common.im.model.LKCustomNoticeMessage;
import com.pelvonor.chat.common.im.model.LKCustomOnLineUserMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivatePhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomPrivateVideoMessage;
import com.pelvonor.chat.common.im.model.LKCustomShareDatingMessage;
import com.pelvonor.chat.common.im.model.LKCustomStaffPhotoMessage;
import com.pelvonor.chat.common.im.model.LKCustomStaffVideoMessage;
import com.pelvonor.chat.common.im.model.LKCustomSystemMessage;
import com.pelvonor.chat.common.im.model.LKCustomTextMessage;
import com.pelvonor.chat.common.im.model.LKCustomTipMessage;
import com.pelvonor.chat.common.im.model.LKCustomVideoChatTipsMessage;
import com.pelvonor.chat.common.im.model.LKNoticeMessage;
import com.pelvonor.chat.common.im.model.LKVoiceMessage;
import com.pelvonor.chat.common.im.observer.LKChatMessageEvent;
import com.pelvonor.chat.common.im.observer.LKMessageEvent;
import com.pelvonor.chat.common.im.observer.LKNoticeMessageEvent;
import com.pelvonor.chat.common.im.other.LKMessageSave;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ChatServerData;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TopicAtMs;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.avchat.resembleliveroom.module.AVChatMsgHelper;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomEndTalkEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomOperaEntity;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.happchat.ChatMsgTypeEnum;
import com.pelvonor.chat.modules.happchat.im.GCMessageEvent;
import com.pelvonor.chat.modules.happchat.im.GCMessageSave;
import com.pelvonor.chat.modules.happchat.model.GroupChatMessage;
import com.pelvonor.chat.modules.room.Helper.MsgHelper;
import com.pelvonor.chat.modules.room.floating.FloatingLayer;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.model.Msg;
import com.pelvonor.chat.modules.speeddating.Helper.RobToChatDialogHelper;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingMsgHelper;
import com.pelvonor.chat.modules.videodating.helper.VideoDatingMsgHelper;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.LogUtil;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.umeng.analytics.MobclickAgent;
import com.quavovia.huadeng.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MqttReceiver {
    private static final String TAG = MqttReceiver.class.getSimpleName();
    /**
     * The current client, replaced on every mqttConnect and never set back to null, so it is null
     * only before the first successful server lookup; each method that uses it checks for null and
     * schedules a rebuild instead.
     */
    private MqttAndroidClient mqttAndroidClient;
    /**
     * Topics assigned by the server in the latest lookup. unSubscribe filters these out, so they
     * can only be dropped by mqttConnect, reset or close clearing the list.
     */
    private ArrayList<String> needTopicFilters = new ArrayList<>();
    /**
     * Every topic the app wants. subscribe() re-subscribes this whole set after each connect, and
     * the handler unsubscribes room, dating and group-chat topics that do not match an entry here.
     * reset keeps it across a rebuild; close empties it.
     */
    private HashSet<String> topicFilters = new HashSet<>(); //监听的topic
    /**
     * Built in mqttConnect and reused by every startConnect, including the reconnect from
     * connectionLost.
     */
    private MqttConnectOptions connOpts;
    /**
     * Main-looper handler: it holds the single pending retry and moves arriving payloads off the
     * MQTT callback so all message handling runs on the main thread.
     */
    private MqttHandler mqttHandler;
    /**
     * Message codes: 100 triggers a full getChatServer rebuild; 101 to 105 carry a Bundle with
     * "data" (and "topic" for all but user messages) for room, user, dating, group-chat and order
     * topics.
     */
    private static final int MESSAGE_WHAT_RETRY = 100;
    private static final int MESSAGE_WHAT_ROOM_MSG = 101;
    private static final int MESSAGE_WHAT_USER_MSG = 102;
    private static final int MESSAGE_WHAT_DATING_MSG = 103;
    private static final int MESSAGE_WHAT_GROUPCHAT_MSG = 104;
    private static final int MESSAGE_WHAT_ORDER_MATCH_MSG = 105;

    /**
     * Recent msg_id values, at most 100 each. The room list serves room topics only; the user list
     * is shared by user, dating, group-chat and order topics, so an id seen on one of those four
     * hides the same id arriving on another.
     */
    private LinkedList<String> mTempRoomHasMsgIdList = new LinkedList();
    private LinkedList<String> mTempUserHasMsgIdList = new LinkedList();

    /**
     * Topic to latest created_at_ms string, filled from arriving messages and from server values
     * in topicAtMs; topicAtMs compares against it to spot topics that stopped delivering.
     */
    private HashMap<String, String> topicAtMsList = new HashMap<>();

    private MqttReceiver() {
        // The handler is bound to the main looper, so handleMessage and every handle* method below
        // run on the main thread regardless of which thread posts to it.
        mqttHandler = new MqttHandler(Looper.getMainLooper());
    }

    public static MqttReceiver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final MqttReceiver INSTANCE = new MqttReceiver();
    }

    class MqttHandler extends Handler {
        MqttHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every case reads its payload from the Bundle with "" as default, so a missing key
            // yields an empty string rather than null.
            switch (msg.what) {
                case MESSAGE_WHAT_RETRY:
                    // A retry is a full rebuild: getChatServer disconnects the old client and
                    // fetches fresh connection data.
                    getChatServer();
                    break;
                case MESSAGE_WHAT_ROOM_MSG:
                    Bundle roomMsgBundle = msg.getData();
                    String roomTopic = roomMsgBundle.getString("topic", "");
                    String roomMsgData = roomMsgBundle.getString("data", "");
                    // Room topics must equal a wanted topic exactly; a late message from a room
                    // the user has left fails this and its topic is unsubscribed instead of
                    // handled.
                    boolean isCurrentTopic = false;
                    if (topicFilters != null) {
                        for (String item : topicFilters) {
                            if (item != null) {
                                if (item.equals(roomTopic)) {
                                    isCurrentTopic = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isCurrentTopic) {
                        handleCustomMsg(roomTopic, roomMsgData);
                    } else {
                        //取消订阅非自己聊天室的topic
                        try {
                            Log.d(TAG, "unsubscribe topic: " + roomTopic);
                            if (!roomTopic.isEmpty()) {
                                // This return leaves handleMessage entirely, which has the same
                                // effect as break because nothing follows the switch.
                                if (mqttAndroidClient == null) {
                                    return;
                                }
                                // Dropping the timestamp keeps topicAtMs from comparing this topic
                                // unless the server reports it again.
                                topicAtMsList.remove(roomTopic);
                                mqttAndroidClient.unsubscribe(roomTopic);
                                Log.d(TAG, "unsubscribe topic: end");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An unsubscribe that throws is treated as a broken connection and
                            // leads to a full rebuild one second later.
                            MqttReceiver.this.reTry();
                        }
                    }
                    break;
                case MESSAGE_WHAT_GROUPCHAT_MSG:
                    Bundle groupMsgBundle = msg.getData();
                    String groupChatTopic = groupMsgBundle.getString("topic", "");
                    String groupMsgData = groupMsgBundle.getString("data", "");
                    // Group-chat topics match when either string contains the other: with only
                    // "g/groupchat/7" wanted, incoming "g/groupchat/7" and "g/groupchat" both
                    // pass, while "g/groupchat/8" fails and gets unsubscribed.
                    boolean isCurrentTopic2 = false;
                    if (topicFilters != null) {
                        for (String item : topicFilters) {
                            if (item != null) {
                                if (item.contains(groupChatTopic) || groupChatTopic.contains(item)) {
                                    isCurrentTopic2 = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isCurrentTopic2) {
                        handleGroupChatMsg(groupChatTopic, groupMsgData);
                    } else {
                        //取消订阅非自己聊天室的topic
                        try {
                            Log.d(TAG, "groupchat unsubscribe topic: " + groupChatTopic);
                            if (!groupChatTopic.isEmpty()) {
                                if (mqttAndroidClient == null) {
                                    return;
                                }
                                topicAtMsList.remove(groupChatTopic);
                                mqttAndroidClient.unsubscribe(groupChatTopic);
                                Log.d(TAG, "groupchat unsubscribe topic: end");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MqttReceiver.this.reTry();
                        }
                    }
                    break;
                case MESSAGE_WHAT_USER_MSG:
                    // User messages are not checked against topicFilters; every one that survived
                    // dedup is handled.
                    String chatData = msg.getData().getString("data", "");
                    handleChatMsg(chatData);
                    break;
                case MESSAGE_WHAT_DATING_MSG:
                    Bundle videoMsgBundle = msg.getData();
                    String videoMsgTopic = videoMsgBundle.getString("topic", "");
                    String videoMsgData = videoMsgBundle.getString("data", "");
                    // Same two-way containment match as group chat; matching payloads go unparsed
                    // to AVChatMsgHelper.
                    boolean isCurrentTopic1 = false;
                    if (topicFilters != null) {
                        for (String item : topicFilters) {
                            if (item != null) {
                                if (item.contains(videoMsgTopic) || videoMsgTopic.contains(item)) {
                                    isCurrentTopic1 = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isCurrentTopic1) {
                        AVChatMsgHelper.getInstance().onNewMsg(videoMsgData);
                    } else {
                        //取消订阅非自己聊天室的topic
                        try {
                            Log.d(TAG, "unsubscribe topic: " + videoMsgTopic);
                            if (!videoMsgTopic.isEmpty()) {
                                if (mqttAndroidClient == null) {
                                    return;
                                }
                                topicAtMsList.remove(videoMsgTopic);
                                mqttAndroidClient.unsubscribe(videoMsgTopic);
                                Log.d(TAG, "unsubscribe topic: end");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MqttReceiver.this.reTry();
                        }
                    }
                    break;
                case MESSAGE_WHAT_ORDER_MATCH_MSG:
                    Bundle orderMsgBundle = msg.getData();
                    // Order payloads are also handled without a topic check.
                    String orderMsgData = orderMsgBundle.getString("data", "");
                    handleOrderMsg(orderMsgData);
                    break;
            }
        }
    }

    private void reTry() {
        // Default delay of one second.
        reTry(1000);
    }

    private void reTry(int timeout) {
        // Removing the pending retry first keeps at most one queued: reTry(5000) followed a second
        // later by reTry() gives a single rebuild 1000 ms after the second call, not two rebuilds.
        mqttHandler.removeMessages(MESSAGE_WHAT_RETRY);
        mqttHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_RETRY, timeout);
    }

    /**
     * True while the server-data request is in flight; further getChatServer calls return at once
     * until the response, error or parse failure clears it.
     */
    private boolean isGetChatServer = false;

    public void getChatServer() {
        if (isGetChatServer) {
            return;
        }
        // The flag is set before reset so a rebuild started from inside reset's callbacks cannot
        // start a second request.
        isGetChatServer = true;
        reset();
        // Public entry point, also reached through every MESSAGE_WHAT_RETRY; mqttConnect runs from
        // the success response.
        String url = ApiUtils.getApiUserInfo("chat_server_data");
        showLogMsg("getChatServer start:");
        JsonObjectRequest request = new JsonObjectRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // A status other than "ok" that carries err_code counts toward reTryCount:
                    // failures 1 to 10 schedule a one-second retry, the eleventh and later
                    // schedule nothing themselves. A non-ok status without err_code falls through
                    // and is parsed like a success.
                    if (jsonObject.has("status") && !jsonObject.getString("status").equals("ok")) {
                        if (jsonObject.has("err_code")) {
                            isGetChatServer = false;
                            reTryCount++;
                            if (reTryCount <= 10) {
                                reTry();
                            }
                            return;
                        }
                    }

                    // A missing chat_server_data field, bad JSON or a failure in mqttConnect
                    // throws into the catch below, which retries after five seconds without
                    // touching reTryCount.
                    String chatServerData = jsonObject.getString("chat_server_data");
                    ChatServerData result = JSON.parseObject(chatServerData, ChatServerData.class);
                    showLogMsg("getChatServer : " + result.toString());

                    isGetChatServer = false;
                    // Success clears the counter, so a later run of server errors again gets ten
                    // retries.
                    reTryCount = 0;
                    mqttConnect(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    isGetChatServer = false;
                    MqttReceiver.this.reTry(5 * 1000);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                isGetChatServer = false;
                MqttReceiver.this.reTry(5 * 1000);
            }
        });

        // Five-second timeout and zero Volley retries; retrying is left to reTry and its own
        // delays.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1));
        MySingleton.getInstance().addToRequestQueue(request);
    }

    private void mqttConnect(ChatServerData result) {
        // Builds options and a new client from the server data, then hands the server topic list
        // to subscribe(List); if that list is non-empty the new, unconnected client goes through
        // startConnect, whose success subscribes all of topicFilters.
        String server = "tcp://" + result.getServer();
        String client_id = result.getClient_id();
        connOpts = new MqttConnectOptions();
        connOpts.setUserName(result.getUsername());
        connOpts.setServerURIs(new String[]{server});
        connOpts.setPassword(result.getPassword().toCharArray());
        // With a clean session the broker keeps no subscriptions between connections, which is why
        // subscribe() re-subscribes the whole topicFilters set after each connect. Keep-alive is
        // 20 seconds and the connect timeout 2 seconds.
        connOpts.setCleanSession(true);                 //清除消息
        connOpts.setKeepAliveInterval(20);              //保持连接
        connOpts.setConnectionTimeout(2);               //连接超时
        // Paho's own reconnect is off; connectionLost calls startConnect, and connect failures
        // fall back to a full rebuild.
        connOpts.setAutomaticReconnect(false);
        mqttAndroidClient = new MqttAndroidClient(MyApplication.applicationContext, server, client_id, new MemoryPersistence());
        Log.d(TAG, "mqttConnect to broker=" + server + " client_id=" + client_id);

        // Only the newest client gets this callback; reset removes it from the old one.
        mqttAndroidClient.setCallback(mqttCallback);
        // Timestamps and the server topic list start over for each new client, while topicFilters
        // carries user topics across.
        topicAtMsList.clear();
        needTopicFilters.clear();
        needTopicFilters.addAll(result.getTopic());
        subscribe(needTopicFilters);
    }

    private void topicAtMsListPut(String topic, String msgData) {
        // Payloads without created_at_ms leave the topic's previous value; payloads that fail to
        // parse as JSON are ignored here and still go on to routing.
        JSONTokener jsonTokener = new JSONTokener(msgData);
        try {
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            if (jsonObject.has("created_at_ms")) {
                topicAtMsList.put(topic, jsonObject.optString("created_at_ms"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 超时监控
     */
    public void topicAtMs(String at) {
        // Each entry names a topic and the server's latest message time in ms; empty or "0" times
        // are skipped and unknown topics are stored with the server time as a baseline. For a
        // known topic, a server time more than 10000 ms ahead means delivery stalled: local 1000
        // and server 12500 differ by 11500, so all timestamps are cleared and every wanted topic
        // is re-subscribed, while local 5000 and server 12500 (7500) passes.
        List<TopicAtMs> topicAtMs = JSON.parseArray(at, TopicAtMs.class);
        for (TopicAtMs obj_topicAtMs : topicAtMs) {
            String at_ms = obj_topicAtMs.getAt_ms();
            if (TextUtils.isEmpty(at_ms) || TextUtils.equals("0", at_ms)) {
                continue;
            }
            String topic = obj_topicAtMs.getTopic();
            if (topicAtMsList.containsKey(topic)) {
                // A stored empty value counts as 0, so any server time above 10000 then triggers
                // the resubscribe.
                String local_created_at_s = "0";
                if (!TextUtils.isEmpty(topicAtMsList.get(topic))) {
                    local_created_at_s = topicAtMsList.get(topic);
                }
                if (local_created_at_s != null) {
                    long local = Long.valueOf(local_created_at_s);
                    long server = Long.valueOf(at_ms);
                    long limitTime = 10000;
                    if ((server - local) > limitTime) {
                        Log.w(TAG, "topicAt: 超时"
                                + " topic: " + topic
                                + " topicAt: " + server
                                + " local_created_at_s: " + local);
                        // After this clear, the remaining entries of the same call are all
                        // re-recorded as baselines, so one call triggers at most one subscribe().
                        topicAtMsList.clear();

                        subscribe();
                    }
                }
            } else {
                topicAtMsList.put(topic, at_ms);
            }
        }
    }

    /**
     * 屏蔽消息
     */
    private boolean isValidMsg(final String data) {
        // Decides from hide, show_uid and hide_uid whether the current user sees the message. With
        // hide 1 only listed users do: show_uid {"42"} passes user 42 and blocks user 7. Otherwise
        // everyone but hide_uid does: hide_uid {"7"} blocks user 7 only. A null bean passes, and
        // an exception passes unless it came after hide 1 was read, which flips validOnError to
        // false.
        boolean validOnError = true;
        try {
            ValidMsgBean bean = JSON.parseObject(data, ValidMsgBean.class);
            if (bean != null) {
                if (bean.getHide() == 1) { //hide==1 屏蔽某些用户收到此消息，show_uid除外
                    validOnError = false;
                    HashSet<String> show_uid = bean.getShow_uid();
                    if (show_uid != null && !show_uid.isEmpty() &&
                            show_uid.contains(String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                        return true;
                    }
                } else {                  //hide==0 允许某些用户收到此消息，hide_uid除外
                    HashSet<String> hide_uid = bean.getHide_uid();
                    if (hide_uid == null || hide_uid.isEmpty() ||
                            !hide_uid.contains(String.valueOf(PreferenceManager.getInstance().getUserId()))) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return validOnError;
        }
        return true;
    }


    private boolean isRepeatMsg(LinkedList<String> tempList, final String data) {
        // Returns true only when msg_id was seen before in the given list; otherwise records it.
        // Messages with no msg_id, an empty one or type "typing" are never counted as repeats and
        // never recorded. A msg_id without a "type" field makes getString throw; the catch returns
        // false without recording the id.
        boolean repeat = false;
        JSONTokener jsonTokener = new JSONTokener(data);
        try {
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            if (jsonObject.has("msg_id")) {
                if ("typing".equals(jsonObject.getString("type"))) {
                    return false;
                }
                String msgId = jsonObject.getString("msg_id");
                if (TextUtils.isEmpty(msgId)) {
                    return false;
                }
                // The contains check is a linear scan over at most 100 ids.
                if (tempList.contains(msgId)) {
                    repeat = true;
                } else {
                    // First in, first out: the 101st id evicts the oldest, so a duplicate arriving
                    // after 100 newer ids passes again.
                    tempList.offer(msgId);
                    int max = 100;
                    if (tempList.size() > max) {
                        tempList.poll();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return repeat;
    }

    public void subscribe(List<String> topic) {
        // Adds the topics to topicFilters and, when connected, re-subscribes the entire set
        // through subscribe(), not just these topics; when not connected it starts a connection
        // whose success does the same. Null or empty input does nothing; with no client yet the
        // topics stay in topicFilters for the rebuild that reTry schedules.
        if (topic == null) {
            return;
        }
        Log.d(TAG, "subscribe: " + topic.toString());
        //请求订阅的集合先保存
        if (topic.isEmpty()) {
            return;
        }

        for (String item : topic) {
            if (!topicFilters.contains(item)) {
                topicFilters.add(item);
            }
        }

        if (mqttAndroidClient == null) {
            MqttReceiver.this.reTry();
            return;
        }
        try {
            if (mqttAndroidClient.isConnected()) {
                subscribe(); //进行订阅
            } else {
                Log.d(TAG, "subscribe mqttAndroidClient.isConnected() = false");
                startConnect();
            }
        } catch (IllegalArgumentException e) {
            startConnect();
        }
    }

    public void subscribe2(List<String> topic) {
        // Subscribes only the given topics at QoS 0, skipping the unsubscribe-first round of
        // subscribe(); they also join topicFilters so later full re-subscriptions include them.
        // Exceptions other than in the calls below are only logged and no retry is scheduled.
        if (topic == null) {
            return;
        }
        Log.d(TAG, "subscribe2: " + topic.toString());
        //请求订阅的集合先保存
        if (topic.isEmpty()) {
            return;
        }

        topicFilters.addAll(topic);

        if (mqttAndroidClient == null) {
            MqttReceiver.this.reTry();
            return;
        }
        try {
            if (mqttAndroidClient.isConnected()) {
                int[] int_array = new int[topic.size()];
                for (int i = 0; i < topic.size(); i++) {
                    int_array[i] = 0;
                }
                String[] strr = topic.toArray(new String[topic.size()]);

                Log.d(TAG, "subscribe2: " + topic.toString());
                if (mqttAndroidClient == null) {
                    MqttReceiver.this.reTry();
                    return;
                }
                subscribe(strr, int_array);
            } else {
                Log.d(TAG, "subscribe2 mqttAndroidClient.isConnected() = false");
                startConnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True from a connect call until its success, failure or a thrown exception; blocks
     * overlapping connect attempts. connectionLost and reset also clear it so a lost callback
     * cannot block connecting for good.
     */
    private boolean isStartConnect = false;

    /**
     * mqtt建立连接
     */
    private void startConnect() {
        // With no client there is nothing to connect, so a full rebuild is scheduled instead.
        if (mqttAndroidClient == null) {
            MqttReceiver.this.reTry();
            return;
        }
        try {
            Log.d(TAG, "startConnect start");
            if (isStartConnect) {
                Log.d(TAG, "startConnect 已经正在StartConnect中 return");
                return;
            }
            isStartConnect = true;
            // Connects with the options from the latest mqttConnect. Success subscribes every
            // wanted topic; failure schedules a one-second full rebuild rather than another
            // connect.
            mqttAndroidClient.connect(connOpts, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.i(TAG, "startConnect success");
                    isStartConnect = false;
                    subscribe();
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable exception) {
                    Log.w(TAG, "startConnect fail");
                    if (exception != null) {
                        exception.printStackTrace();
                    }
                    isStartConnect = false;
                    MqttReceiver.this.reTry();
                }
            });
            Log.d(TAG, "startConnect connecting...");
        } catch (Exception e) {
            Log.e(TAG, "startConnect: Exception" + e.toString());
            e.printStackTrace();
            isStartConnect = false;
            MqttReceiver.this.reTry();
        }
    }

    private boolean isAlreadyConnected() {
        // Null-safe connection check that maps a thrown exception to false.
        if (mqttAndroidClient != null) {
            try {
                return mqttAndroidClient.isConnected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 开放直接订阅的接口进行订阅
     */
    private void subscribe() {
        try {
            // Re-subscribes every topic in topicFilters at QoS 0. It first unsubscribes the same
            // topics and subscribes only in that callback, so a topic already held is dropped and
            // taken again; an unsubscribe failure schedules a rebuild instead of subscribing. An
            // empty set does nothing.
            if (topicFilters.isEmpty()) {
                return;
            }
            // The arrays are built now and captured by the callback, so topics added before the
            // callback runs are left for the next round.
            final int[] Qos_topic = new int[topicFilters.size()];
            for (int i = 0; i < topicFilters.size(); i++) {
                Qos_topic[i] = 0;
            }
            final String[] str_topic = topicFilters.toArray(new String[topicFilters.size()]);
            Log.d(TAG, "subscribe: " + topicFilters.toString());
            if (mqttAndroidClient == null) {
                MqttReceiver.this.reTry();
                return;
            }
            //订阅前先unsubscribe(topic)一下
            mqttAndroidClient.unsubscribe(str_topic, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, "subscribe before unsubscribe: onSuccess");
                    //unsubscribe 成功之后进行订阅
                    subscribe(str_topic, Qos_topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    String str = "null";
                    if (exception != null) {
                        str = exception.toString();
                    }
                    Log.w(TAG, "subscribe before unsubscribe: onFailure" + ": " + asyncActionToken + " exception: " + str);
                    MqttReceiver.this.reTry();
                }
            });
            Log.d(TAG, "subscribe before unsubscribe: " + Arrays.toString(str_topic));
        } catch (Exception e) {
            Log.e(TAG, "subscribe: " + e.toString());
            e.printStackTrace();
            MqttReceiver.this.reTry();
        }
    }

    /**
     * Topics go into topicFilters before the connection check, so when not connected they are
     * subscribed later as part of the full set after startConnect succeeds. The QoS array holds
     * one entry per topic in the same order. A subscribe failure is logged and schedules a
     * rebuild.
     */
    private void subscribe(String[] strr, int[] int_array) {
        try {
            //先把订阅的topic保存起来
            topicFilters.addAll(Arrays.asList(strr));
            if (mqttAndroidClient == null) {
                MqttReceiver.this.reTry();
                return;
            }
            if (mqttAndroidClient.isConnected()) {
                mqttAndroidClient.subscribe(strr, int_array, null, new IMqttActionListener() {

                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.i(TAG, "subscribe onSuccess");
                        StringBuilder succStr = new StringBuilder();
                        succStr.append("subscribe succ topics:");
                        for (String item : strr) {
                            succStr.append("\n[ ");
                            succStr.append(item);
                            succStr.append(" ]");
                        }
                        showLogMsg(succStr.toString());
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        String str = "null";
                        if (exception != null) {
                            str = exception.toString();
                        }
                        Log.w(TAG, "subscribe onFailure: " + asyncActionToken + " exception: " + str);

                        StringBuilder failStr = new StringBuilder();
                        failStr.append("subscribe fail topics:");
                        for (String item : strr) {
                            failStr.append("\n[ ");
                            failStr.append(item);
                            failStr.append(" ]");
                        }
                        showLogMsg(failStr.toString());

                        MqttReceiver.this.reTry();
                    }
                });
                Log.d(TAG, "subscribe: subscribing...");
            } else {
                Log.d(TAG, "subscribe mqttAndroidClient.isConnected() = false");
                startConnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "subscribe: " + e.toString());
            e.printStackTrace();
            MqttReceiver.this.reTry();
        }
    }

    public void unSubscribe(List<String> topic) {
        unSubscribe(topic, null);
    }

    public void unSubscribe(List<String> topic, IMqttActionListener mqttActionListener) {
        // Removes topics from the wanted set and unsubscribes them at the broker, skipping any in
        // needTopicFilters: ["s/1","r/9"] with server topic "s/1" unsubscribes only "r/9". If
        // every topic is server-assigned it returns before any change and the listener is never
        // called. Null input does nothing.
        if (topic == null) {
            return;
        }
        try {
            ArrayList<String> unSubTopic = new ArrayList<>();
            for (String item : topic) {
                if (!needTopicFilters.contains(item)) {
                    unSubTopic.add(item);
                }
            }
            Log.e(TAG, "unSubscribe: " + unSubTopic.toString());
            if (unSubTopic.isEmpty()) {
                return;
            }
            for (String item : unSubTopic) {
                topicAtMsList.remove(item);
            }
            // topicFilters and timestamps are updated before the client check, so local state
            // changes even when no client exists yet.
            if (topicFilters != null && !topicFilters.isEmpty()) {
                ArrayList<String> topicTemp = new ArrayList();
                for (String item : topicFilters) {
                    if (!unSubTopic.contains(item)) {
                        topicTemp.add(item);
                    }
                }
                topicFilters.clear();
                topicFilters.addAll(topicTemp);
            }
            String[] unSubStr = unSubTopic.toArray(new String[unSubTopic.size()]);

            if (mqttAndroidClient == null) {
                MqttReceiver.this.reTry();
                return;
            }
            // A caller listener receives the result; without one the outcome is only logged.
            if (mqttActionListener != null) {
                mqttAndroidClient.unsubscribe(unSubStr, null, mqttActionListener);
            } else {
                mqttAndroidClient.unsubscribe(unSubStr, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.e(TAG, "unSubscribe onSuccess:");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        Log.e(TAG, "unSubscribe onFailure:");
                    }
                });
            }
            Log.e(TAG, "unSubscribe: end");
        } catch (Exception e) {
            e.printStackTrace();
            MqttReceiver.this.reTry();
        }
    }

    public void unsubcribeOtherRoom() {
        // Unsubscribes topics of the form prefix/room/digits whose number differs from the current
        // room id. With room 456, "a/room/123" is removed, "a/room/456" kept, and "a/room/123/x"
        // or "a/room/abc" untouched. Matches are collected first because unSubscribe rewrites
        // topicFilters, and it still keeps server-assigned topics. Any exception, including one
        // from the room lookup, is swallowed and nothing is removed.
        try {
            if (topicFilters != null && !topicFilters.isEmpty()) {
                ArrayList<String> topicTemp = new ArrayList();
                for (String item : topicFilters) {
                    String[] itemArrs = item.split("/");
                    if (itemArrs.length == 3 && TextUtils.equals(itemArrs[1], "room")
                            && OtherUtils.isDigital(itemArrs[2])) {
                        if (!TextUtils.equals(itemArrs[2], RoomController.getInstance().getRoomManager().getRoomId())) {
                            topicTemp.add(item);
                        }
                    }
                }
                if (!topicTemp.isEmpty()) {
                    Log.e(TAG, "unsubcribeOtherRoom unSubscribe:" + topicTemp.toString());
                    unSubscribe(topicTemp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unSubscribe() {
        // Unsubscribes every wanted topic except server-assigned ones; the copy is needed because
        // unSubscribe rewrites topicFilters while reading the list.
        List<String> topic = new ArrayList<>(topicFilters);
        unSubscribe(topic);
    }

    private void reset() {
        // Prepares for a new client: clears the connect flag, timestamps and server topics but
        // keeps topicFilters, so user topics are subscribed again after the next connect. The old
        // client is disconnected asynchronously and released on either outcome or on a thrown
        // exception; the field keeps pointing at it until mqttConnect replaces it.
        isStartConnect = false;
        topicAtMsList.clear();
        needTopicFilters.clear();
        HashSet<String> userTopicSet = new HashSet<>(topicFilters);
        topicFilters.clear();
        topicFilters.addAll(userTopicSet);
        if (mqttAndroidClient != null) {
            final MqttAndroidClient oldClient = mqttAndroidClient;
            // The finished disconnect reports connectionLost to the client's callback, which
            // would reconnect the old client in place of the new one.
            oldClient.setCallback(null);
            try {
                oldClient.disconnect(null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        releaseClient(oldClient);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        releaseClient(oldClient);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                releaseClient(oldClient);
            }
        }

        // Stops Paho's background MqttService once the old client is being let go.
        MyApplication.applicationContext.stopService(new Intent(MyApplication.applicationContext, MqttService.class));
        Log.d(TAG, "reset");
    }

    private void releaseClient(MqttAndroidClient client) {
        // Separate try blocks, so a failing close still lets unregisterResources run.
        try {
            client.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            client.unregisterResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // Full shutdown: unlike reset it also empties topicFilters and schedules no retry. Each
        // client call has its own try so one failure does not skip the rest, and the field still
        // holds the closed client afterwards.
        topicAtMsList.clear();
        needTopicFilters.clear();
        topicFilters.clear();
        if (mqttAndroidClient != null) {
            try {
                mqttAndroidClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mqttAndroidClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mqttAndroidClient.unregisterResources();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.applicationContext.stopService(new Intent(MyApplication.applicationContext, MqttService.class));
        Log.d(TAG, "close");
    }

    /**
     * Installed on each new client in mqttConnect and removed from old clients in reset.
     */
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable throwable) {
            Log.w(TAG, "connectionLost: begin");
            showLogMsg("mqtt connectionLost");
            // Cleared first, because a connection lost during a connect attempt would otherwise
            // leave startConnect refusing to run. The same client reconnects with the same
            // options; if that fails, the failure path rebuilds everything.
            isStartConnect = false;

            MqttReceiver.this.startConnect();
            Log.w(TAG, "connectionLost: end");
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
            try {
                // Payload bytes are decoded as UTF-8.
                String data = new String(mqttMessage.getPayload(), "UTF-8");
                Log.v("Mqtt消息接收", "messageArrived: [ " + topic + " ] -- " + data);
                //记录topic最新消息时间
                topicAtMsListPut(topic, data);

                // Routing is by substring in this order, so a topic containing "room" takes the
                // room branch even if it also contains "groupchat" or "user". Only room and
                // group-chat payloads also pass isValidMsg; user, dating and order payloads are
                // only deduplicated. Topics matching no keyword are dropped.
                if (topic.contains("room")) {
                    //房间过滤掉重复及屏蔽的消息
                    if (isRepeatMsg(mTempRoomHasMsgIdList, data)) {
                        return;
                    }
                    if (!isValidMsg(data)) {
                        return;
                    }

                    // The topic travels with the payload because the handler checks it against
                    // topicFilters on the main thread.
                    Message roomMsg = new Message();
                    roomMsg.what = MESSAGE_WHAT_ROOM_MSG;
                    Bundle roomMsgBundle = new Bundle();
                    roomMsgBundle.putString("topic", topic);
                    roomMsgBundle.putString("data", data);
                    roomMsg.setData(roomMsgBundle);
                    mqttHandler.sendMessage(roomMsg);

                } else if (topic.contains("user")) {
                    //聊天过滤掉重复消息
                    if (isRepeatMsg(mTempUserHasMsgIdList, data)) {
                        return;
                    }

                    // User messages carry no topic, since the handler does not check them.
                    Message userMsg = Message.obtain();
                    userMsg.what = MESSAGE_WHAT_USER_MSG;
                    Bundle userMsgBundle = new Bundle();
                    userMsgBundle.putString("data", data);
                    userMsg.setData(userMsgBundle);
                    mqttHandler.sendMessage(userMsg);
                } else if (topic.contains("dating")) {
                    //过滤掉重复消息
                    if (isRepeatMsg(mTempUserHasMsgIdList, data)) {
                        return;
                    }

                    Message userMsg = Message.obtain();
                    userMsg.what = MESSAGE_WHAT_DATING_MSG;
                    Bundle userMsgBundle = new Bundle();
                    userMsgBundle.putString("topic", topic);
                    userMsgBundle.putString("data", data);
                    userMsg.setData(userMsgBundle);
                    mqttHandler.sendMessage(userMsg);
                } else if (topic.contains("groupchat")) {
                    //群聊天过滤掉重复及屏蔽的消息
                    if (isRepeatMsg(mTempUserHasMsgIdList, data)) {
                        return;
                    }
                    if (!isValidMsg(data)) {
                        return;
                    }

                    Message roomMsg = new Message();
                    roomMsg.what = MESSAGE_WHAT_GROUPCHAT_MSG;
                    Bundle roomMsgBundle = new Bundle();
                    roomMsgBundle.putString("topic", topic);
                    roomMsgBundle.putString("data", data);
                    roomMsg.setData(roomMsgBundle);
                    mqttHandler.sendMessage(roomMsg);
                } else if (topic.contains("order")) {
                    //订单匹配排重
                    if (isRepeatMsg(mTempUserHasMsgIdList, data)) {
                        return;
                    }

                    Message orderMsg = new Message();
                    orderMsg.what = MESSAGE_WHAT_ORDER_MATCH_MSG;
                    Bundle orderMsgBundle = new Bundle();
                    orderMsgBundle.putString("topic", topic);
                    orderMsgBundle.putString("data", data);
                    orderMsg.setData(orderMsgBundle);
                    mqttHandler.sendMessage(orderMsg);
                }
            } catch (Exception e) {
                // Any exception drops only this message; nothing is thrown back to the client.
                e.printStackTrace();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            Log.d(TAG, "deliveryComplete: " + iMqttDeliveryToken.getMessageId());
        }
    };

    /**
     * Counts consecutive server replies with a non-ok status and err_code; reset by a successful
     * lookup.
     */
    private int reTryCount = 0;

    private void handleGroupChatMsg(String topic, String data) {
        // Parses a group-chat payload and sets a numeric type: text 1, system 17, audio 15.
        // CHAT_IN and CHAT_REDPACKET are only posted on EventBus and not stored. GIFT_LOG is
        // posted, then typed 2 and stored. Any other type is stored with whatever typeInt
        // fromJsonStr gave it. Stored messages go through GCMessageSave to the chat-list event and
        // to GCMessageEvent for the UI.
        try {
            JSONTokener jsonTokener = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            String messageType = jsonObject.optString("type");
            LogUtil.log("处理群聊消息 type --> " + messageType);
            if (messageType == null) {
                return;
            }

            GroupChatMessage gcMessage = GroupChatMessage.fromJsonStr(data);
            boolean save = false;
            if (messageType.equalsIgnoreCase(ChatMsgTypeEnum.TEXT_TYPE.getKey())) {
                gcMessage.setTypeInt(1);
                save = true;
            } else if (messageType.equalsIgnoreCase(ChatMsgTypeEnum.SYSTEM_TYPE.getKey())) {
                gcMessage.setTypeInt(17);
                save = true;
            } else if (messageType.equalsIgnoreCase(ChatMsgTypeEnum.AUDIO_TYPE.getKey())) {
                gcMessage.setTypeInt(15);
                save = true;
            } else if (messageType.equalsIgnoreCase(ChatMsgTypeEnum.CHAT_IN.getKey())) {
                EventBus.getDefault().post(gcMessage);
            } else if (messageType.equalsIgnoreCase(ChatMsgTypeEnum.CHAT_REDPACKET.getKey())) {
                EventBus.getDefault().post(gcMessage);
            } else {
                if (messageType.equalsIgnoreCase(ChatMsgTypeEnum.GIFT_LOG.getKey())) {
                    EventBus.getDefault().post(gcMessage);
                    gcMessage.setTypeInt(2);
                }
                save = true;
            }

            if (save) {
                GCMessageSave gcMessageSave = new GCMessageSave(gcMessage);
                LKChatMessageEvent.getInstance().onNewMessage(gcMessageSave.getLKChatMessage());
                LogUtil.log("更新界面");
                GCMessageEvent.getInstance().onNewMessage(gcMessage); //更新界面
            }
        } catch (Exception e) {
            LogUtil.log("异常了");
            e.printStackTrace();
        }
    }

    private void handleCustomMsg(String topic, String data) {
        // Dispatches a room payload by its string "type"; a missing or non-string type does
        // nothing. end_dating, rank-top and group-gift are acted on first, and the same message
        // then continues through the chain below if it has a data field; without data it stops
        // there. Types not matched below go to handleRoomCustomMsg.
        try {
            JSONTokener jsonTokener = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            if (jsonObject.has("type") && jsonObject.get("type") instanceof String) {
                String messageType = jsonObject.getString("type");
                String roomId = "";
                if (jsonObject.has("room_id")) {
                    roomId = jsonObject.getString("room_id");
                }
                //type = end_dating
                if (messageType.equalsIgnoreCase(MsgTypeEnum.END_DATING.getKey())) {
                    handleEndDating(data);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_RANK_TOP.getKey())) {
                    handleRoomRankTop(jsonObject.toString());
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_GROUP_GIFT_MSG.getKey())) {
                    handleRoomGiftGroupMsg(messageType, roomId, jsonObject.toString());
                }

                //data数据
                String messageData = null;
                if (jsonObject.has("data")) {
                    // getString returns the JSON text of a nested object or array, so the helpers
                    // receive data as a string.
                    messageData = jsonObject.getString("data");
                }
                if (messageData == null) {
                    return;
                }
                if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_USERLIST.getKey())) { //刷新人数，更新房间人数
                    // count is read from the top level, and the whole raw payload is passed on
                    // instead of messageData; a missing count throws and drops the message.
                    int userCount = jsonObject.getInt("count");
                    handleRoomUserList(userCount, data);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_EGG_PERCENT.getKey())) { //刷新进度
                    handleRoomEggProgress(messageData);
                } else if (RoomController.getInstance().getRoomManager() != null &&
                        roomId.equals(RoomController.getInstance().getRoomManager().getRoomId()) &&
                        messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_LIST.getKey())) {        //Roomid一致时刷新麦位信息
                    handleRoomMicList(messageData);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_PRAISE.getKey())) {   //刷新下赞的人数
                    handleRoomPraise(jsonObject);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_INVITE_MIC.getKey())) {//刷新房间麦位邀请情况
                    // uid and seat are both required here; a missing key throws and the outer
                    // catch drops the message. The mic-agree case below instead defaults seat to
                    // 0.
                    long uid = jsonObject.getJSONObject("data").getLong("uid");
                    int seat = jsonObject.getJSONObject("data").getInt("seat");
                    handleRoomInviteMic(uid, seat);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_AGREE.getKey())) {//刷新房间麦位坐标补发
                    long uid = jsonObject.getJSONObject("data").getLong("uid");
                    int seat = jsonObject.getJSONObject("data").has("seat") ? jsonObject.getJSONObject("data").getInt("seat") : 0;  //是麦位号
                    handleRoomMicAgree(uid, seat);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_OPEN_QUEUE.getKey())) {
                    handleRoomOpenQueue(topic);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_CLOSE_QUEUE.getKey())) {
                    handleRoomCloseQueue(topic);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_INFO.getKey())) {      //房间信息改变
                    handleRoomInfo(messageData);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.WISH_CHANGED.getKey())) {  //愿想更新
                    handleWishChangedMsg(roomId, messageData);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.WISH_PROGRESS_CHANGED.getKey())) {  //愿想更新进度
                    handleWishProgressChangedMsg(roomId, messageData);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.USER_WEALTH_LEVEL_UP.getKey())) {  //升级
                    handleUserWealthLevelUpMessage(messageData);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_UPDATE.getKey())) {  //房间更新
                    handleRoomUpdateMessage(messageData);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.GRADE.getKey())) {  //评级卡新增或更新
                    handleGradeMessage(messageData);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.REVIEW_CLUB_STATUS.getKey())) {  //审核状态变化
                    handleRoomReviewStatus(jsonObject);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.JOIN_CLUB.getKey())) {  //加入俱乐部
                    handleRoomJoinClub(jsonObject);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.PK_APPLY.getKey())) {  //加入PK用户管理
                    handlePKMsg(messageType, roomId, messageData);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.PK_REFUSE.getKey())) {  //拒绝PK
                    handlePKMsg(messageType, roomId, messageData);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.PK_CONN.getKey())) {  //邀请pk
                    handleInvitePk(messageData);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_ANCHOR_INVITE_WHEAT.getKey())) {   //主播邀请上麦
                    handleAnchorInviteWheat(roomId, messageData);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_USER_WHEAT.getKey())) {  //想要上麦
                    handleUserWheat(messageData);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_ANCHOR_POKE.getKey())) {  //戳主播
                    handleAnchorPoke(messageData);
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.PK_INFO.getKey())) {  //刷新PK顶部信息
                    // PK info is kept in order app-wide: only a created_at_ms above the last
                    // handled one passes, e.g. last 5000 drops 4800 and accepts 5200, which
                    // becomes the new mark. PK info without created_at_ms is ignored.
                    if (jsonObject.has("created_at_ms")) {
                        long created_at_ms = jsonObject.getLong("created_at_ms");
                        if (created_at_ms > MyApplication.getInstance().mPkCreatAtTime) {
                            handlePKInfoMsg(roomId, messageData, created_at_ms);
                            MyApplication.getInstance().mPkCreatAtTime = created_at_ms;
                        }
                    }
                } else {
                    handleRoomCustomMsg(messageType, roomId, messageData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleChatMsg(String data) {
        // Handles a private user-topic payload: first the payment report, then dispatch on "type",
        // saving and publishing chat messages or forwarding call and notice types to their
        // controllers.
        try {
            JSONTokener jsonTokener = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

            // Any payload with is_pay, of any type, is reported to Umeng analytics as a finished
            // payment with amount and pay_no (missing values become 0 and "") before normal
            // handling continues.
            if (jsonObject.has("is_pay")) {
                int amount = jsonObject.optInt("amount");
                String pay_no = jsonObject.optString("pay_no");
                JSONObject revenue = new JSONObject();
                revenue.put("value", amount);
                revenue.put("outer_action_id", pay_no);

                Map param = new HashMap<>();
                param.put("userid", PreferenceManager.getInstance().getUserId());
                param.put("orderid", pay_no);
                param.put("item", "充值");
                param.put("amount", amount);

                MobclickAgent.onEvent(MyApplication.applicationContext, "__finish_payment", param);
            }

            // get throws when "type" is missing, which the outer catch swallows; a non-string type
            // returns quietly.
            if (jsonObject.get("type") == null || !(jsonObject.get("type") instanceof String)) {
                return;
            }

            String messageType = jsonObject.getString("type");

            // "text" is a container whose data.data_type picks the model. Each model is saved
            // through LKMessageSave and published twice, the saved form to LKChatMessageEvent and
            // the message to LKMessageEvent. Unknown data_type values are ignored, and errors in
            // this block are logged.
            if (messageType.equalsIgnoreCase("text")) {
                try {
                    JSONObject content = jsonObject.getJSONObject("data");
                    if (content.getString("data_type").equalsIgnoreCase("text")) {
                        LKCustomTextMessage message = new LKCustomTextMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(message.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(message.getMessage());
                    } else if (content.getString("data_type").equalsIgnoreCase("audio")) {
                        LKVoiceMessage message = new LKVoiceMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(message.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(message.getMessage());
                    } else if (content.getString("data_type").equalsIgnoreCase("gif_face")) {
                        LKCustomGifFaceMessage message = new LKCustomGifFaceMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(message.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(message.getMessage());
                    } else if (content.getString("data_type").equalsIgnoreCase("gift")) {
                        // Gift chat messages are shown only while no audio or video call is
                        // active; during a call they are dropped, not queued.
                        if (AVChatController.getInstance().mAvChatStatus == AVChatController.AVChatStatus.eAVChatIdle) {
                            LKCustomGiftMessage message = new LKCustomGiftMessage(jsonObject);
                            LKMessageSave messageSave = new LKMessageSave(message.getMessage());
                            LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                            LKMessageEvent.getInstance().onNewMessage(message.getMessage());
                        }
                    } else if (content.getString("data_type").equalsIgnoreCase("picture")) {
                        LKCustomStaffPhotoMessage message = new LKCustomStaffPhotoMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(message.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(message.getMessage());
                    } else if (content.getString("data_type").equalsIgnoreCase("video")) {
                        LKCustomStaffVideoMessage message = new LKCustomStaffVideoMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(message.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(message.getMessage());
                    } else if (content.getString("data_type").equalsIgnoreCase("private_photo")) {
                        LKCustomPrivatePhotoMessage message = new LKCustomPrivatePhotoMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(message.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(message.getMessage());
                    } else if (content.getString("data_type").equalsIgnoreCase("private_video")) {
                        LKCustomPrivateVideoMessage message = new LKCustomPrivateVideoMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(message.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(message.getMessage());
                    } else if (content.getString("data_type").equalsIgnoreCase("custom")) {
                        LKCustomSystemMessage message = new LKCustomSystemMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(message.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(message.getMessage());
                    } else if (content.getString("data_type").equalsIgnoreCase("video_chat_tips")) {
                        LKCustomVideoChatTipsMessage message = new LKCustomVideoChatTipsMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(message.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(message.getMessage());
                    } else if (content.getString("data_type").equalsIgnoreCase("share_dating")) {
                        LKCustomShareDatingMessage message = new LKCustomShareDatingMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(message.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(message.getMessage());
                    } else if (content.getString("data_type").equalsIgnoreCase("strike_up_text")) {
                        LKCustomAccostMessage message = new LKCustomAccostMessage(jsonObject);
                        LKMessageSave messageSave = new LKMessageSave(message.getMessage());
                        LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                        LKMessageEvent.getInstance().onNewMessage(message.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "handleChatMsg Exception error");
                }
            } else if (messageType.equalsIgnoreCase("tip")) {
                // Tip and typing messages are only published, not saved.
                LKCustomTipMessage message = new LKCustomTipMessage(jsonObject);
                LKMessageEvent.getInstance().onNewMessage(message.getMessage());
            } else if (messageType.equalsIgnoreCase("typing")) {
                LKCustomMessage message = new LKCustomMessage(jsonObject);
                LKMessageEvent.getInstance().onNewMessage(message.getMessage());
            } else if (messageType.equalsIgnoreCase("like") || messageType.equalsIgnoreCase("comment") || messageType.equalsIgnoreCase("message")) {
                // Notice types are mapped by fastjson from the raw text rather than from the
                // parsed object.
                LKNoticeMessage message = JSON.parseObject(data, LKNoticeMessage.class);
                LKNoticeMessageEvent.getInstance().onNewMessage(message);
            } else if (messageType.equalsIgnoreCase("photo_pay") ||
                    messageType.equalsIgnoreCase("video_pay")||
                    messageType.equalsIgnoreCase("user_relation")) {
                // Published and also sent as a local broadcast carrying the raw payload as the
                // "msg" extra.
                LKCustomNoticeMessage message = new LKCustomNoticeMessage(jsonObject);
                LKMessageEvent.getInstance().onNewMessage(message.getMessage());
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(MyApplication.applicationContext)
                        .sendBroadcast(new Intent(com.pelvonor.chat.common.BroadCastAction.ACTION_SYSTEM_NOTICE).putExtra("msg", data));
            } else if (messageType.equalsIgnoreCase("chat_to")) {
                // Call signalling types go to AVChatController with the parsed object.
                AVChatController.getInstance().onNewMessageByChatTo(jsonObject);
            } else if (messageType.equalsIgnoreCase("chat_cancel")) {
                AVChatController.getInstance().onNewMessageByChatCancel(jsonObject);
            } else if (messageType.equalsIgnoreCase("chat_refuse")) {
                //chat_refuse取消来电
                AVChatController.getInstance().onNewMessageByChatRefuse(jsonObject);
            } else if (messageType.equalsIgnoreCase("chat_start")) {
                //接听到通话
                AVChatController.getInstance().onNewMessageByChatStart(jsonObject);
            } else if (messageType.equalsIgnoreCase("chat_end")) {
                AVChatController.getInstance().onNewMessageByChatEnd(jsonObject);
            } else if (messageType.equalsIgnoreCase("first_pay")) { // 充值
                // The first_pay types use an app-wide broadcast with no extras.
                Intent intent = new Intent("first_pay");
                MyApplication.getInstance().sendBroadcast(intent);
            } else if (messageType.equalsIgnoreCase("first_pay_prized")) { // 充值
                Intent intent = new Intent("first_pay_prized");
                MyApplication.getInstance().sendBroadcast(intent);
            } else if (messageType.equalsIgnoreCase("video_match")) {
                // Only the data field is passed, as text, "" when missing.
                handleVideoDating(jsonObject.optString("data"));
            } else if (messageType.equalsIgnoreCase("recommend_online")) {
                LKCustomOnLineUserMessage message = new LKCustomOnLineUserMessage(jsonObject);
                LKMessageSave messageSave = new LKMessageSave(message.getMessage());
                LKChatMessageEvent.getInstance().onNewMessage(messageSave.getLKChatMessage());
                LKMessageEvent.getInstance().onNewMessage(message.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleEndDating(String data) {
        //房间私信业务:end_dating
        SpeedDatingMsgHelper.getInstance().onNewMsg(data);
    }

    /**
     * Refreshes the room head count when a room helper exists, and forwards the raw payload to
     * SpeedDatingMsgHelper even when no room is open.
     */
    private void handleRoomUserList(int userCount, String userData) {
        //房间人数刷新
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.refreshUserList(userCount, userData);
        }
        SpeedDatingMsgHelper.getInstance().onNewMsg(userData);
    }

    private void handleRoomMicList(String messageData) {
        //麦位信息刷新
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.refreshMicList(messageData);
        }
    }

    private void handleRoomEggProgress(String messageData) {
        //房间进度条刷新
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.refreshEggProgress(messageData);
        }
    }

    private void handleRoomPraise(JSONObject jsonObject) {
        //房间下赞
        try {
            // A missing data object throws and nothing is refreshed; a data object without count
            // counts as one praise.
            JSONObject praiseData = jsonObject.getJSONObject("data");
            int praiseCount = 1;
            if (praiseData.has("count")) {
                praiseCount = praiseData.getInt("count");
            }
            MsgHelper msgHelper = getMsgHelper();
            if (msgHelper != null) {
                msgHelper.refreshThumbUp(praiseCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleRoomInviteMic(long toid, int seat) {
        //房间邀请上麦
        if (toid == PreferenceManager.getInstance().getUserId()) {
            MsgHelper msgHelper = getMsgHelper();
            if (msgHelper != null) {
                msgHelper.beInvitedMic(seat);
            }
        }
    }

    private void handleRoomMicAgree(long toid, int seat) {
        //房间上麦成功
        if (toid == PreferenceManager.getInstance().getUserId()) {
            MsgHelper msgHelper = getMsgHelper();
            if (msgHelper != null) {
                msgHelper.upUserMic(seat);
            }
        }
    }

    private void handleRoomOpenQueue(String topic) {
        //开启排队
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.openQueue(topic);
        }
    }

    private void handleRoomCloseQueue(String topic) {
        //关闭排队
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.closeQueue(topic);
        }
    }

    private void handleRoomInfo(String roomInfoData) {
        //房间信息更新
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.updateRoomInfo(roomInfoData);
        }
    }

    private void handleRoomRankTop(String messageData) {
        //主播排行榜
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.updateRoomRankTop(messageData);
        }
    }

    private void handleRoomGiftGroupMsg(String messageType, String roomId, String messageData) {
        //礼物群发消息
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.refreshMessage(messageType, roomId, messageData);
        }
    }

    private void handleInvitePk(String messageData) {
        //邀请pk
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.handleInvitePk(messageData);
        }
    }

    private void handleAnchorInviteWheat(String roomId, String messageData) {
        //主播邀请上麦
        MsgHelper msgHelper = getMsgHelper();
        String getUid = String.valueOf(PreferenceManager.getInstance().getUserId());
        // Acted on only when the room id string equals the current user's id string.
        if (msgHelper != null && TextUtils.equals(roomId, getUid)) {
            msgHelper.handleAnchorInviteWheat(messageData);
        }
    }

    private void handleUserWheat(String messageData) {
        //用户申请上麦
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.handleUserWheat(messageData);
        }
    }

    private void handleAnchorPoke(String messageData) {
        //戳一下消息
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.handleAnchorPoke(messageData);
        }
    }

    private void handlePKMsg(String messageType, String roomId, String messageData) {
        //加入pk用户管理
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.handlePKMsg(messageType, roomId, messageData);
        }
    }

    private void handlePKInfoMsg(String roomId, String messageData, long created_at_ms) {
        //pk信息刷新
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.handlePKInfoMsg(roomId, messageData, created_at_ms);
        }
    }

    private void handleWishChangedMsg(String roomId, String messageData) {
        //愿望列表刷新
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.handleWishChangedMsg(roomId, messageData);
        }
    }

    private void handleWishProgressChangedMsg(String roomId, String messageData) {
        //愿望进度刷新
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.handleWishProgressChangedMsg(roomId, messageData);
        }
    }

    private void handleUserWealthLevelUpMessage(String messageData) {
        //用户等级刷新
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.handleUserWealthLevelUpMessage(messageData);
        }
    }

    private void handleRoomUpdateMessage(String messageData) {
        //房间有变动
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.handleRoomUpdateMessage(messageData);
        }
    }

    private void handleGradeMessage(String messageData) {
        //评级卡
        MsgHelper msgHelper = getMsgHelper();
        if (msgHelper != null) {
            msgHelper.handleGradeMessage(messageData);
        }
    }

    private void handleRoomReviewStatus(JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            // Missing fields become "" rather than failing the notice.
            String name = "";
            if (data.has("name")) {
                name = data.optString("name");
            }
            String state = "";
            if (data.has("state")) {
                state = data.optString("state");
            }
            String number = "";
            if (data.has("number")) {
                number = data.optString("number");
            }
            MsgHelper msgHelper = getMsgHelper();
            if (msgHelper != null) {
                msgHelper.refreshReviewClubNotice(name, state, number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleRoomJoinClub(JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            String name = "";
            // The number field is what gets passed as the name.
            if (data.has("number")) {
                name = data.optString("number");
            }
            MsgHelper msgHelper = getMsgHelper();
            if (msgHelper != null) {
                msgHelper.refreshJoinClubNotice(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleRoomCustomMsg(String messageType, String roomId, String messageData) {
        // Award, draw-log and gift messages carry a JSON array; each element is forwarded as its
        // own refreshMessage call, so a payload of three entries gives three calls. A payload that
        // is not an array fails to parse and nothing is shown.
        if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_AWARD.getKey()) ||
                messageType.equalsIgnoreCase(MsgTypeEnum.EGG_DRAW_LOG.getKey()) ||
                messageType.equalsIgnoreCase(MsgTypeEnum.BOX_DRAW_LOG.getKey())) { //系统消息：中奖提醒信息
            try {
                JSONArray jsonArray = JSONArray.parseArray(messageData);
                for (int i = 0; i < jsonArray.size(); i++) {
                    //推送中奖记录
                    MsgHelper msgHelper = getMsgHelper();
                    if (msgHelper != null) {
                        msgHelper.refreshMessage(messageType, roomId, jsonArray.get(i).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_GIFT_MSG.getKey())) { //系统消息：送礼物逻辑
            try {
                JSONArray jsonArray = JSONArray.parseArray(messageData);
                for (int i = 0; i < jsonArray.size(); i++) {
                    MsgHelper msgHelper = getMsgHelper();
                    if (msgHelper != null) {
                        msgHelper.refreshMessage(messageType, roomId, jsonArray.get(i).toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_MOTION.getKey())) {     //系统消息：房间动画
            MsgHelper msgHelper = getMsgHelper();
            if (msgHelper != null) {
                msgHelper.refreshMotion(messageType, roomId, messageData);
            }
        } else {
            // The type-specific branches below run only while the room is marked as needing the
            // floating layer; otherwise every remaining type, including kick, live switches,
            // alerts and forced mic-off, goes to refreshMessage.
            if (RoomController.getInstance() != null && RoomController.getInstance().isNeedFloat()) {
                if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_KICK.getKey())) {
                    RoomOperaEntity kickRoomBean = new RoomOperaEntity(CommonChatEntity.UIType.AUDIO, messageType, roomId, messageData);
                    long uid = kickRoomBean.getUid();
                    // Only a kick aimed at the current user leaves the room, marks it closed,
                    // closes the floating layer and clears the flag; kicks of others do nothing
                    // and are not shown.
                    if (uid == PreferenceManager.getInstance().getUserId()) { //后台踢人
                        RoomController.getInstance().logoutBeforeRoom();
                        RoomController.getInstance().setClose(true);
                        FloatingLayer.getInstance(MyApplication.applicationContext).close();
                        RoomController.getInstance().setNeedFloat(false);
                    }
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                    RoomManager manager = RoomController.getInstance().getRoomManager();
                    // For non-anchors only: ends video, switches the room to "live" and copies the
                    // user's room type, id and nickname into the room state. reSubscribe must run
                    // before setRoom_chat_topic because it diffs against the old topic list.
                    if (manager != null && !"anchor".equals(manager.getRoomRole())) {
                        try {
                            Msg msg = new Msg();
                            msg.setData(JSON.parseObject(messageData, Msg.DataBean.class));
                            RoomController.getInstance().getBaseRoomHelper().beEndedVideo();
                            manager.setRoomType("live");
                            RoomStateInfo info = manager.getRoomStateInfo();
                            info.setRoom_type(msg.getData().getUser().getRoom_type());
                            info.setId(Long.valueOf(msg.getData().getUser().getId()));
                            info.setNickname(msg.getData().getUser().getNickname());
                            reSubscribe(info.getRoom_chat_topic(), msg.getData().getUser().getRoom_chat_topic());
                            info.setRoom_chat_topic(msg.getData().getUser().getRoom_chat_topic());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_END_LIVE.getKey())) {
                    RoomManager manager = RoomController.getInstance().getRoomManager();
                    // Same as start-live for non-anchors, but switches to "voice" and leaves video
                    // alone.
                    if (manager != null && !"anchor".equals(manager.getRoomRole())) {
                        try {
                            Msg msg = new Msg();
                            msg.setData(JSON.parseObject(messageData, Msg.DataBean.class));
                            manager.setRoomType("voice");
                            RoomStateInfo info = manager.getRoomStateInfo();
                            info.setRoom_type(msg.getData().getUser().getRoom_type());
                            info.setId(Long.valueOf(msg.getData().getUser().getId()));
                            info.setNickname(msg.getData().getUser().getNickname());
                            reSubscribe(info.getRoom_chat_topic(), msg.getData().getUser().getRoom_chat_topic());
                            info.setRoom_chat_topic(msg.getData().getUser().getRoom_chat_topic());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_ALERT.getKey())) {

                    // Shown only when the room id equals the current user's id, and only if the
                    // payload has msg.content.
                    if (RoomController.getInstance().getRoomManager() != null &&
                            (TextUtils.equals(String.valueOf(PreferenceManager.getInstance().getUserId()), roomId))) {
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(messageData);
                            if (jsonObject != null) {
                                com.alibaba.fastjson.JSONObject rt = jsonObject.getJSONObject("msg");
                                if (rt != null) {
                                    String content = rt.getString("content");
                                    showAlert(content);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (messageType.equalsIgnoreCase(MsgTypeEnum.ROOM_MIC_FORCE_OFF.getKey())) {
                    if (RoomController.getInstance().getRoomManager() != null) {
                        RoomEndTalkEntity endTalkBean = new RoomEndTalkEntity(CommonChatEntity.UIType.VIDEO, roomId, messageData);
                        long to_id = endTalkBean.getTo_id();
                        // Forced off only for the target user and only with a non-blank message;
                        // the title may be null.
                        if (to_id == PreferenceManager.getInstance().getUserId()) { //强制下麦
                            String msg = endTalkBean.getTo_user_msg();
                            String title = endTalkBean.getTitle();
                            if (msg != null && !msg.trim().isEmpty()) {
                                RoomController.getInstance().getBaseRoomHelper().beOffMic(msg, title);
                            }
                        }
                    }
                } else {
                    MsgHelper msgHelper = getMsgHelper();
                    if (msgHelper != null) {
                        msgHelper.refreshMessage(messageType, roomId, messageData);
                    }
                }
            } else {
                MsgHelper msgHelper = getMsgHelper();
                if (msgHelper != null) {
                    msgHelper.refreshMessage(messageType, roomId, messageData);
                }
            }
        }
    }

    private MsgHelper getMsgHelper() {
        // Null when no room helper exists; every caller then drops the message.
        if (RoomController.getInstance().getBaseRoomHelper() != null) {
            return RoomController.getInstance().getBaseRoomHelper().getMsgHelper();
        }
        return null;
    }


    private void reSubscribe(List<String> oldArr, List<String> newArr) { //待优化
        // Diffs the topic lists: old [a,b] and new [b,c] unsubscribe [a] and subscribe [c], so
        // shared topics are never interrupted. Old null subscribes all of new; new null
        // unsubscribes all of old. Removal goes through unSubscribe, so server-assigned topics
        // stay.
        try {
            if (oldArr == null) {
                if (newArr == null) {
                    return;
                }
                getInstance().subscribe((ArrayList<String>) newArr);
            } else {
                if (newArr == null) {
                    getInstance().unSubscribe((ArrayList<String>) oldArr);
                    return;
                }
                ArrayList<String> unsubs = new ArrayList<>();
                for (String str : oldArr) {
                    if (!newArr.contains(str)) {
                        unsubs.add(str);
                    }
                }
                getInstance().unSubscribe(unsubs);

                ArrayList<String> subs = new ArrayList<>();
                for (String str : newArr) {
                    if (!oldArr.contains(str)) {
                        subs.add(str);
                    }
                }
                getInstance().subscribe(subs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAlert(String text) {
        try {
            // Full-screen focusable popup over the top activity; a tap anywhere on the root or on
            // OK dismisses it. Nothing is shown when there is no top activity or it is finishing.
            Activity topActivityStance = MyApplication.getInstance().getTopActivityStance();
            if (topActivityStance != null) {
                View inflate = LayoutInflater.from(topActivityStance).inflate(R.layout.room_alert_pop_layout, null);
                PopupWindow carPop = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                carPop.setFocusable(true);
                carPop.setBackgroundDrawable(new BitmapDrawable());

                TextView tv_content = inflate.findViewById(R.id.tv_content);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (carPop.isShowing() && !topActivityStance.isFinishing()) {
                                carPop.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                inflate.findViewById(R.id.root).setOnClickListener(onClickListener);
                inflate.findViewById(R.id.tv_ok).setOnClickListener(onClickListener);
                tv_content.setText(text);

                if (!topActivityStance.isFinishing()) {
                    carPop.showAtLocation(topActivityStance.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //视频约会消息
    private void handleVideoDating(String data) {
        VideoDatingMsgHelper.getInstance().onNewMsg(data);
    }

    //订单视频匹配
    private void handleVideoMatchPopDialog(String data) {  //弹窗请求
        RobToChatDialogHelper.getInstance().addData(data);
    }

    private void handleVideoMatchRemove(String data) {   //移除请求
        RobToChatDialogHelper.getInstance().removeMatch(data);
    }

    private void handleMatchUserList(String data) {
        //订单房间私信业务
        SpeedDatingMsgHelper.getInstance().onNewMsg(data);
    }

    private void handleOrderMsg(String data) {
        // pop_dialog passes the data field as text, match_room_user_list passes the whole raw
        // payload, and video_match_remove passes data.id; other types are ignored. If data is not
        // an object, optJSONObject returns null, the removal throws, the catch swallows it and
        // nothing is removed.
        try {
            JSONTokener jsonTokener = new JSONTokener(data);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            String messageType = jsonObject.optString("type");
            if (messageType == null) {
                return;
            }
            String messageData = jsonObject.optString("data");

            switch (messageType) {
                case "pop_dialog":
                    handleVideoMatchPopDialog(messageData);
                    break;
                case "match_room_user_list":
                    handleMatchUserList(data);
                    break;
                case "video_match_remove":
                    JSONObject idObj = jsonObject.optJSONObject("data");
                    String id = idObj.optString("id");
                    handleVideoMatchRemove(id);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLogMsg(String msg) {
    }

}
