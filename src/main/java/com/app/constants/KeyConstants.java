/*
 * Holds a flat set of public string constants, added to those inherited from BaseKeyConstants, so
 * other code can refer to each key by name instead of repeating the literal. Nothing here reads or
 * writes any store; the class only fixes the text of each key. Each field is a static final String
 * set from a literal, which makes it a compile-time constant that Java copies into every class
 * using it. Changing a value therefore reaches a caller only after that caller is recompiled.
 */
package com.app.constants;

import com.yy.constants.BaseKeyConstants;

/**
 * Description:项目相关的key
 */

public class KeyConstants extends BaseKeyConstants {

    /**
     * Values are compared as exact, case-sensitive text, and this class mixes camelCase values
     * such as this one with snake_case values further down, so a new key must copy the existing
     * spelling exactly rather than follow the constant's name.
     */
    public static final String KEY_APIGETYUANFEN = "apiGetYuanfen";
    public static final String KEY_LISTRECMMEMBER = "listRecmMember";
    public static final String KEY_LISTMEMBERBASE = "listMemberBase";
    /**
     * The FROM_ constants here have their own values, separate from those in ViewFromConstants;
     * nothing in either class links the two sets, so a value added to one is not visible through
     * the other.
     */
    public static final String FROM_YUAN_FEN_AD = "yuanFenActivityAD";
    public static final String FROM_YUANFEN_VOICE = "yuanfenvoice";
    public static final String FROM_AVOID_HN = "avoidHongNiang";
    public static final String FROM_AVOID_ASKFORPHOTOS = "avoidAskForPhotos";
    public static final String FROM_AVOID_HAS_HEAD = "avoidHasHead";
    public static final String FROM_AVOID_NO_HEAD = "avoidNoHead";
    public static final String FROM_AVOID_SAY_HELLO = "avoidSayHello";
    public static final String FROM_AVOID_SAY_HELLO_THREE = "avoidSayHelloThree";
    public static final String KEY_ISUPDATEIMAGE = "isUpdateImage";
    public static final String KEY_ERRORCODE = "errorCode";
    public static final String KEY_CHECKVERSIONRESPONSE = "checkVersionResponse";
    public static final String KEY_CURRENTMEMBER = "currentMember";
    public static final String KEY_CONFIGINFO = "configInfo";
    public static final String KEY_ISMAIN = "isMain";

    public static final String KEY_DATA_SRC = "dataSrc";

    public static final String KEY_IMAGE_WIDTH = "imageWidth";
    public static final String KEY_IMAGE_HEIGHT = "imageHeight";
    public static final String KEY_MEMBERID = "memberId";
    public static final String KEY_LISTIMAGE = "listImage";
    /**
     * The value differs from the constant name: "userbase_recommend" is reached only through this
     * constant, while KEY_MEMBER resolves to "userBase" and KEY_RECOMMED_USER to "recommendUser",
     * three distinct keys.
     */
    public static final String KEY_USERBASE = "userbase_recommend";
    public static final String KEY_LEAVE_MSG = "leave_msg_flag";
    public static final String KEY_COME_CROSS_FLAG = "come_cross_flag";
    public static final String KEY_COME_CROSS_BLUE = "blue_come_cross";
    public static final String KEY_COME_CROSS_TIPS_FLAG = "come_cross_tips_flag";
    public static final String KEY_LEAVE_MSG_DEFAULT_CONTENT = "leave_msg_default_content";//默认添加语
    public static final String KEY_OUYU_MESSAGEBOX = "ouyu_messagebox";
    public static final String KEY_LIKE_OPTION = "like_option_flag";//喜欢条件
    public static final String KEY_LIKE_TYPE = "like_type_flag";//喜欢类别
    public static final String KEY_LMSG = "Lmsg";
    /**
     * The value "fastDatingUrl" lacks the ouy_ prefix of its neighbours, so searching stored keys
     * for that prefix will not find this one.
     */
    public static final String KEY_OUY_TO_FAST_DATING = "fastDatingUrl";
    public static final String KEY_OUY_PAY_URL = "ouy_queue_pay_url";
    public static final String KEY_OUY_QUEUE_SIZE = "ouy_queue_size";
    public  static final String KEY_OUY_QUEUE_DURATION = "ouy_queue_duration";
    public  static final String KEY_OUY_COUNT_TIME_RESPONSE = "ouy_count_time_response";
    public  static final String KEY_OYU_TIME = "oyu_time";

    public static final String KEY_RECOMMED_USER = "recommendUser";

    /**
     * Each KEY_CHANGE_ value follows the pattern change_..._flag, even where the constant name
     * uses lower-case words such as child or charm; name and value must be kept in step by hand
     * when either is renamed.
     */
    public static final String KEY_CHANGE_INFO_VALUE = "change_value_flag";
    public static final String KEY_CHANGE_INFO_DATA = "change_data_flag";
    public static final String KEY_CHANGE_WEIGHT_DATA = "change_weight_data_flag";
    public static final String KEY_CHANGE_NICK = "change_nick_flag";//昵称
    public static final String KEY_CHANGE_BLOOD = "change_blood_flag";//血型
    public static final String KEY_CHANGE_MARRIEY = "change_marr_flag";//婚否
    public static final String KEY_CHANGE_WORK = "change_work_flag";//职业
    public static final String KEY_CHANGE_INCOME = "change_income_flag";//收入
    public static final String KEY_CHANGE_XL = "change_xl_flag";//学历
    public static final String KEY_CHANGE_child = "change_ch_flag";//子女
    public static final String KEY_CHANGE_HEIGHT = "change_height_flag";//身高
    public static final String KEY_CHANGE_WEIGHT = "change_weight_flag";//体重
    public static final String KEY_CHANGE_charm = "change_charm_flag";//魅力部位

    public static final String FROM_OTHER_SPACE_IMAGE = "otherSpaceImage";
    /**
     * These range keys end in _range instead of _flag, so none of them equals any of the
     * KEY_CHANGE_ flag values above.
     */
    public static final String KEY_HEIGHT_RANGE = "change_height_range";
    public static final String KEY_AGE_RANGE = "change_age_range";
    public static final String KEY_HOME_RANGE = "change_home_range";

    /**
     * Despite the _FLAG in their names, both values end in _range, grouping them with the range
     * keys.
     */
    public static final String KEY_NATURE_FLAG = "change_nature_flag_range";
    public static final String KEY_HOBBY_FLAG = "change_hobby_flag_range";
    public static final String KEY_PRODUCT = "product";
    public static final String KEY_MATCHER_HOME_RANGE="change_matcher_home_range";
    public static final String KEY_OLD_HOME_RANGE = "change_old_home_range";

    public static final String KEY_ISSAYHELLO = "isSayHello";
    public static final String KEY_ISONSAYHELLO = "isOnSayHello";//当前有直接打招呼
    public static final String KEY_LASTSAYHELLODIALOGUSERINDEX = "lastSayHelloDialogUserIndex";
    public static final String KEY_LASTREFRESHHEADMENU = "lastRefreshHeadMenu";
    public static final String KEY_SHOWSAYHELLOUSERCOUNT = "showSayHelloUserCount";
    public static final String KEY_REG_MSG_RELEASE = "regMsgRelease";
    public static final String KEY_MEMBER_MODE_1 = "memberMode1";
    public static final String KEY_MEMBER_MODE_2 = "memberMode2";
    public static final String KEY_MEMBER_MODE_3 = "memberMode3";
    public static final String KEY_CHANGE_sex = "change_sex_flag";//性别

    public static final String KEY_CHANGE_housing_situation = "change_housing_situation_flag";//住房情况
    public static final String KEY_CHANGE_other_love = "change_other_love_flag";//其它爱好
    public static final String KEY_CHANGE_liverel = "change_liverel_flag";//居住情况

    public static final String KEY_CHANGE_love_opposite = "change_love_opposite_flag";//恋爱取向
    /**
     * KEY_MEMBER_SPACE resolves to "member" and KEY_MEMBER resolves to "userBase", so the two are
     * not interchangeable despite their similar names.
     */
    public static final String KEY_MEMBER_SPACE = "member";


    public static final String KEY_SHOW_SAYHELLO = "showSayHello";
    public static final String KEY_REG_SELECTED_LABLE = "regSelectLable";

    public static final String KEY_MOBILEIP = "mobileIP";
    public static final String KEY_NETTYPE = "netType";
    public static final String KEY_SYSTEMVERSION = "systemVersion";
    public static final String KEY_ISSHOWMSGGUIDE = "isShowMsgGuide";
    public static final String KEY_MATCHER_XL = "change_matcher_xl_flag";//要求的学历
    public static final String KEY_MATCHER_INCOME = "change_matcher_income_flag";//要求的收入
    public static final String KEY_IMSI = "imsi";
    public static final String KEY_SIZE = "size";
    public static final String KEY_TIME = "time";
    public static final String KEY_NAME = "name";
    /**
     * "ouyu_message" is a prefix of the "ouyu_messagebox" value, so code matching keys by prefix
     * rather than equality would catch both.
     */
    public static final String KEY_OUYU_MESSAGE = "ouyu_message";
    public static final String KEY_USERINFOBTNTYPE = "userInfoBtnType";
    public static final String KEY_PHONETYPE = "phonetype";
    public static final String KEY_CHARACTER = "character_arr";
    public static final String KEY_MSGID = "msgId";
    public static final String KEY_PUSHMSGID = "pushMsgId";
    /**
     * The three invitation keys share the a_key_send_invitation prefix; the list key joins its
     * last part with a hyphen while the other two use underscores, so the exact string matters
     * wherever it is read.
     */
    public static final String FLAG_A_KEY_SEND_INVITATION_FLAG = "a_key_send_invitation_flag";
    public static final String FLAG_A_KEY_SEND_INVITATION_DATING_ID = "a_key_send_invitation_datingid";
    public static final String FLAG_A_KEY_SEND_INVITATION_LIST = "a_key_send_invitation-list";
    public static final String KEY_FROM = "from";
    /**
     * KEY_From_Publish has the same value "from" as KEY_FROM, so both names address one entry: a
     * value stored under either is read back under the other and overwrites it.
     */
    public static final String KEY_From_Publish = "from";
    public static final String REPLY_AND_INTRODUCE = "replyAndIntroduce";
    public static final String REGIST_FIRST = "registFirst";

    public static final String KEY_ACTION = "action";
    public static final String KEY_AGE = "age";
    public static final String KEY_CARDNO = "cardNo";
    public static final String KEY_CODE = "code";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_DEFAULTQUESTIONARRAY = "defaultQuestionArray";
    public static final String KEY_DEFAULTTEXT = "defaultText";
    public static final String KEY_DIALOGMSG = "dialogMsg";
    public static final String KEY_DISPLAYEDVALUES = "displayedValues";
    public static final String KEY_ERRORMSG = "errorMsg";
    public static final String KEY_FID = "fid";
    public static final String KEY_FILE = "file";
    public static final String KEY_FLAG = "flag";
    /**
     * KEY_H and KEY_W resolve to "h" and "w", distinct from KEY_IMAGE_HEIGHT and KEY_IMAGE_WIDTH,
     * so the two pairs are separate keys.
     */
    public static final String KEY_H = "h";
    public static final String KEY_IMAGEPOSITION = "imagePosition";
    public static final String KEY_IMAGEURL = "imageUrl";
    /**
     * This value alone in the block starts with an upper-case letter; since matching is
     * case-sensitive, "isConformMatcher" would be a different key.
     */
    public static final String KEY_ISCONFORMMATCHER = "IsConformMatcher";
    public static final String KEY_ITEMTEXT = "itemText";
    public static final String KEY_MAXTEXTLENGTH = "maxTextLength";
    public static final String KEY_MEMBER = "userBase";
    public static final String KEY_OBJECT = "object";
    public static final String KEY_OH = "oh";
    public static final String KEY_OS = "os";
    public static final String KEY_PACKNAME = "packName";
    public static final String KEY_PAGE = "page";
    public static final String KEY_PID = "pid";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_POSITION = "position";
    public static final String KEY_PRIVATEMSG = "privateMsg";
    public static final String KEY_RELEASE = "release";
    public static final String KEY_ROUND_ADIUS = "roundAdius";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TYPE = "type";
    public static final String KEY_UID = "uid";
    public static final String KEY_VERSION = "version";
    public static final String KEY_W = "w";
}
