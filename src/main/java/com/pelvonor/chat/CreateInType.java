package com.pelvonor.chat;

/***
 * 创建来源标识
 */
public enum CreateInType {
    /**
     * Source tags; callers read only the string through getValue(). UNKNOWN carries -1 and an
     * empty value.
     */
    UNKNOWN(-1,""),
    CHAT_ACTIVITY(0, "chat"),//聊天界面
    PHOTO_LIST_ACTIVITY(1, "photo_list"),//相册界面
    VIDEO_LIST_ACTIVITY(2, "video_list"),//小视频列表
    ROOM(3, "room"),//聊天室
    RECHARGE(4, "recharge"),//充值
    AVCHAT(5, "avchat"),//音视频
    PHOTO_CHAT(6, "photo_chat"),//私聊图片
    VIDEO_CHAT(7, "video_chat"),//私聊视频
    GIFT_LIST_ACTIVITY(8, "gift_list"),//礼物列表
    GIFT_CHAT(9, "gift_chat"),//私聊送礼物
    COINS_DETAIL(10, "coins_detail"),//帐号明细
    MAIN(11, "main"),//底部导航
    HOME_PAGE(12, "homepage"),//主页
    MALL(13, "mall"),//商城
    FIRST_PAY(14, "first_pay"),//首充
    CREATE_SQUAD(15, "create_squad"),//建群
    DATING(16, "dating"),//约会
    WARD(17, "ward"),//守护
    LIMO(18, "limo"),//座驾
    CHAT_IN(19, "chat_in"),//聊天
    VIDEO_GRADE(20, "video_grade"),//视频等级列表
    GROUP_CHAT(21, "group_chat"),//群聊
    VIDEO_MATCH(22, "video_match");//视频匹配

    /**
     * Stored, but no getter exposes it.
     */
    private int type;
    private String value;

    private CreateInType(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
