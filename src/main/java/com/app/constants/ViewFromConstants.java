/*
 * Gathers the string values that label where a screen was opened from, as public static final
 * compile-time constants that callers inline and compare by exact text.
 */
package com.app.constants;

/**
 * Description:跳转key
 */

public class ViewFromConstants {

    public static final String FROM_TONIGHT_CHATTER_LIST = "tonightChatterList";
    public static final String FROM_PUSH_USER_SPACE = "pushUserSpace";//push跳到个人主页
    public static final String FROM_EXIT_RECOMMEND_CONTACT = "exitRecommendContact";
    public static final String FROM_ADVERT = "advert";
    public static final String FROM_ADVERT_URL = "advertUrl";
    public static final String FROM_DATINGTAB_TO_SPACE = "fromDatingTabToSpace";
    public static final String FROM_NEARBY_MSG_ITEM_COMMENT = "nearbyMsgItemComment";
    public static final String FROM_TAB_NEARBY = "nearbyTab";
    public static final String FROM_MESSAGE_CHAT = "messageChat";
    public static final String FROM_YUANFEN_TO_SPACE = "fromYuanfenToSpace";
    public static final String FROM_MSG_QA = "msgQA";
    public static final String FROM_PUSH_NEW_MESSAGE = "pushNewMessage";
    public static final String FROM_SHOW_MESSAGE = "showMsgTab";
    public static final String FROM_ADMIN_MESSAGE = "adminMessage";
    /**
     * The value reads like a class name but is only a literal, so renaming any class leaves it
     * unchanged; the same holds for FROM_RECENTLY_CONTACT.
     */
    public static final String FROM_NEARBY_NEW_REPLY = "NearbyNewReplyActivity";
    public static final String FROM_RECEIVE_SAYHELLO = "receiveSayHello";
    public static final String FROM_RECENTLY_CONTACT = "recentlyContactActivity";
    public static final String FROM_PUSH_RECALL = "pushRecall";

    public static final String FROM_MY_SPACE="mySpace";

    public static final String FROM_PUSH_NOTICE = "pushNotice";
    public static final String FROM_PUSH_WAP_URL = "pushWapUrl";
    public static final String FROM_PUSH_NEW_REPLY_MSG = "pushNewReplyMsg";
    public static final String FROM_NOTICE_OUY_SATRT = "noticeOuyStart";
    public static final String FROM_REGISTER_ASK_4_INFO="ask4info";
    /**
     * The value is "fromrRegister" exactly as spelled; any comparison must use this constant or
     * repeat that exact text, and FROM_REGISTER_ASK_4_INFO is a different value.
     */
    public static final String FROM_REGISTER="fromrRegister";

}
