package com.pelvonor.chat.modules.chatroom.module;

/**
 * Message types received in a room. Each type pairs a numeric value with a string key. Values do
 * not follow ordinal(): 47 and 50 have no entry, so look types up by getValue() or getKey().
 */
public enum MsgTypeEnum {
    /**
     * -1 keeps UNKNOWN apart from every other value in this enum, which are all zero or greater.
     */
    UNKNOWN(-1, ""),                        //未知消息类型
    TEXT_TYPE(0, "room_text"),              //文字弹幕
    /**
     * The first five entries share the empty key, so a lookup by key alone cannot tell UNKNOWN and
     * these four apart.
     */
    MEMBER_ENTER(1, ""),                    //成员列表更新
    MEMBER_EXIT(2, ""),                     //参与主播退出
    HOST_LEAVE(3, ""),                      //主播暂时离开
    HOST_BACK(4, ""),                       //主播回来啦
    ROOM_ANN(5, "room_ann"),                //房间公告
    ROOM_GIFT_AWARD(6, "draw_log"),         //抽奖结果
    ROOM_GIFT_MSG(7, "gift_log"),           //礼物赠送
    ROOM_SYS_MSG(8, "text"),                //系统弹屏
    ROOM_IN(9, "room_in"),                  //观众进入
    ROOM_FAV(10, "user_fav"),               //观众关注
    ROOM_SHARE(11, "room_shared"),          //分享房间
    ROOM_USERLIST(12, "room_user_list"),    //在线列表(观众)
    ROOM_SET_ADMIN(13, "room_set_admin"),   //设置管理员
    ROOM_UNSET_ADMIN(14, "room_unset_admin"), //取消管理员
    ROOM_SET_SHUT_UP(15, "room_set_shut_up"), //禁言
    ROOM_UNSET_SHUT_UP(16, "room_unset_shut_up"), //取消禁言
    ROOM_KICK(17, "room_kick"), //踢人
    ROOM_END_LIVE(18, "room_end_live"), //结束直播
    ROOM_BULLET(19, "bullet"), //付费弹幕
    ROOM_LEVEL_UP(20, "room_user_level_up"), //主播升级
    ROOM_PRAISE(21, "room_user_praise"), //房间点赞
    ROOM_START_LIVE(22, "start_live"), //开始直播
    ROOM_DELAY_END_LIVE(23, "delay_end_live"),
    ROOM_ROAD(24, "room_road"),  //开启座驾
    ROOM_FIREWORK_DATA(25, "firework_data"),  //烟花信息
    ROOM_SPEAKER(26, "room_speaker"),//广播
    ROOM_ALERT(27, "alert"), //警告信息
    ROOM_USER_AT(28, "room_user_at"), //@用户
    ROOM_INVITE_MIC(29, "room_invite_mic"), //邀请上麦
    ROOM_MIC_AGREE(30, "room_mic_agree"), //同意上麦
    ROOM_MIC_FORCE_OFF(31, "end_talk"), //强制下麦
    ROOM_INVITE_MIC_REFUSE(32, "room_invite_mic_refuse"), //拒绝上麦
    ROOM_MIC_LIST(33, "room_talk_user_list"), //上麦用户列表
    END_DATING(34, "end_dating"), //结束约会
    ROOM_MOTION(35, "motion"), //房间动画信息
    ROOM_OPEN_QUEUE(36, "open_queue"), //开启麦序
    ROOM_CLOSE_QUEUE(37, "close_queue"), //关闭麦序
    ROOM_INFO(38, "info"), //更新房间基本信息
    ROOM_RANK_TOP(39, "room_rank_top"), //房间内排名信息
    ROOM_GROUP_GIFT_MSG(40, "group_gift_log"),  //全站礼物赠送，全房间广播
    ROOM_OPEN(41, "open"),  //重新开启房间
    PK_APPLY(42, "pk_apply"), //邀请PK
    PK_REFUSE(43, "pk_refuse"), //拒绝PK
    PK_PUNISH(44, "pk_punish"), //pk惩罚
    PK_QUIT(45, "pk_quit"), //取消pk连线
    PK_INFO(46, "pk_info"), //pk信息
    WISH_CHANGED(48, "re_wishing"), //心愿list变化
    WISH_PROGRESS_CHANGED(49, "wishing"), //心愿实现进度
    USER_WEALTH_LEVEL_UP(51, "user_wealth_level_up"), //用户财富升级
    ROOM_UPDATE(52, "room_update"), //房间信息更新（公告，背景）
    GRADE(53, "grade"), //用户魅力等级或财富等级变化
    EGG_DRAW_LOG(54, "egg_draw_log"), //扭蛋抽奖
    BOX_DRAW_LOG(55, "box_draw_log"), //开箱抽奖
    REVIEW_CLUB_STATUS(56, "club_info"), //审核家族状态变化通知
    JOIN_CLUB(57, "join_club"), //加入家族通知
    PK_CONN(58, "pk_conn"), //PK连麦
    ROOM_WARNING(59,"room_warning"), //系统警告横幅
    MATCH_ROOM_USER_LIST(60,"match_room_user_list"), //匹配房麦序
    ROOM_EGG_PERCENT(61, "egg_percent"), //蛋进度更新
    ROOM_USER_TEXT (62, "room_user_text"), //用户弹幕
    ROOM_ANCHOR_INVITE_WHEAT(63, "room_anchor_invite_wheat"), //主播邀请粉丝上麦 (关注房间批量邀请麦序)
    ROOM_USER_WHEAT(64,"room_user_wheat"), // 用户上麦接口(用户主动上麦)
    ROOM_ANCHOR_POKE(65, "room_anchor_poke"); // 房间主播戳一戳

    /**
     * These fields are package-visible and not final, so code in this package can read or change
     * them without the getters.
     */
    int value;
    String key;

    MsgTypeEnum(int value, String key) {
        this.value = value;
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
