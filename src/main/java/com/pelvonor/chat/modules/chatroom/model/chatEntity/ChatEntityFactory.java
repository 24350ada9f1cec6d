/*
 * Maps a raw message type string to a MsgTypeEnum constant, then to the entity class for that
 * type. The lookup is a case-insensitive linear scan over the enum's keys. Unknown or null types
 * return null. So do enum constants without a case here, and announcements whose JSON fails to
 * parse. Callers must therefore handle a null result. Several types share one entity class. Award
 * and operation entities are given the enum's own key rather than the incoming string, so their
 * stored type is the same whatever the incoming letter case.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.model.RoomAnnounce;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/**
 * Builds the list entity for a room message from its type key, the room it arrived in and its
 * "data" JSON. Returns null for types the message list does not handle.
 */
public class ChatEntityFactory {

    public static ChatEntity createChatEntity(CommonChatEntity.UIType uiType, String msgType, String roomId, String data) {
        // A null type is rejected before the scan, so equalsIgnoreCase never receives null from
        // here.
        if (msgType == null) {
            return null;
        }
        MsgTypeEnum type = null;
        // The first matching constant wins. Constants with an empty key are skipped, so an empty
        // msgType matches nothing and returns null.
        for (MsgTypeEnum t : MsgTypeEnum.values()) {
            if (!t.getKey().isEmpty() && t.getKey().equalsIgnoreCase(msgType)) {
                type = t;
                break;
            }
        }
        if (type == null) {
            return null;
        }
        switch (type) {
            case TEXT_TYPE:
                return new RoomTextEntity(uiType, roomId, data);
            case ROOM_USER_TEXT:
                return new RoomUserTextEntity(uiType, roomId, data);
            case ROOM_USER_AT:
                return new RoomUserAtEntity(uiType, roomId, data);
            case ROOM_BULLET:
            // Warnings share the bullet entity's parsing and display.
            case ROOM_WARNING:
                return new RoomBulletEntity(uiType, roomId, data);
            case ROOM_SPEAKER:
                return new RoomHornEntity(uiType, roomId, data);
            case ROOM_GIFT_MSG:
                return new GiftChatEntity(uiType, roomId, data);
            case ROOM_GROUP_GIFT_MSG:
                return new GiftChatEntity(uiType, roomId, data, true);
            case ROOM_GIFT_AWARD:
            case EGG_DRAW_LOG:
            case BOX_DRAW_LOG:
                // Passing type.getKey() lets AwardChatEntity detect egg or box draws from one
                // fixed spelling.
                return new AwardChatEntity(uiType, type.getKey(), roomId, data);
            case ROOM_IN:
                return new RoomInEntity(uiType, roomId, data);
            case ROOM_FAV:
                return new FavChatEntity(uiType, roomId, data);
            case ROOM_ANN:
                // Announcements are parsed here into RoomAnnounce before construction, so a bad
                // payload is caught and becomes null instead of an entity.
                try {
                    return new RoomAnnEntity(uiType, JSONObject.parseObject(data, RoomAnnounce.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            case ROOM_SYS_MSG:
                return new RoomSystemEntity(uiType, roomId, data);
            case ROOM_MIC_FORCE_OFF:
                return new RoomEndTalkEntity(uiType, roomId, data);
            case ROOM_MOTION:
                return new RoomMotionEntity(uiType, roomId, data);
            case ROOM_FIREWORK_DATA:
                return new RoomFireworkEntity(uiType, roomId, data);
            case ROOM_DELAY_END_LIVE:
                return new DelayEndLiveEntity(uiType, roomId, data);
            case ROOM_ROAD:
                return new RoomRoadEntity(uiType, roomId, data);
            case ROOM_ALERT:
                return new RoomAlertEntity(uiType, roomId, data);
            case ROOM_OPEN:
                return new OpenEntity(uiType, roomId, data);
            case PK_APPLY:
                // The PK entities take the raw msgType as their second argument, in the place
                // where other entities take roomId.
                return new PKApplyEntity(uiType, msgType, data);
            case PK_REFUSE:
                return new PKRefuseEntity(uiType, msgType, data);
            case PK_INFO:
                return new PKInfoEntity(uiType, msgType, data);
            case ROOM_SET_ADMIN:
            case ROOM_UNSET_ADMIN:
            case ROOM_SET_SHUT_UP:
            case ROOM_UNSET_SHUT_UP:
            case ROOM_KICK:
            case ROOM_SHARE:
            case ROOM_LEVEL_UP:
            case ROOM_START_LIVE:
            case ROOM_END_LIVE:
                // All these operation notices share one entity, told apart by the enum key passed
                // in.
                return new RoomOperaEntity(uiType, type.getKey(), roomId, data);
            default:
                // Enum constants with a key but no case above fall through to here.
                return null;
        }
    }
}
