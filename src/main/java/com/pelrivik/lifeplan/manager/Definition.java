/*
 * Gathers the app's shared constants: request codes for results from activities, popups and
 * permission prompts; preference key texts; SQLite file, table and column names; small integer
 * codes for goal types, fonts, sort orders, locales, colors and similar choices; and notification
 * ids and broadcast actions. Code that matches on these sees only the value, so two names holding
 * the same number or text cannot be told apart. Most members are final, but DEBUG_MODE,
 * ADMIN_MODE, DATABASE_VERSION, DB_NAME and the table names are plain static fields that any code
 * can reassign at runtime.
 */
package com.pelrivik.lifeplan.manager;

public class Definition {
    /**
     * Not final and never set here, so both start false and stay so until other code assigns them;
     * every reader shares the one value.
     */
    public static boolean DEBUG_MODE;
    public static boolean ADMIN_MODE;

    /**
     * Two base addresses that differ only in scheme: SSL_URL uses HTTPS and COMMON_URL plain HTTP.
     */
    public static final String SSL_URL = "https://app.example/";
    public static final String COMMON_URL = "http://app.example/";

    /**
     * Data stored or looked up with these keys is found by the quoted text, so renaming a constant
     * is harmless but editing its text loses entries saved under the old text.
     */
    public static final String ACCESS_KEY = "access_key";
    public static final String ACCESS_DATE = "access_date";
    public static final String OPEN_NUM = "open_num";
    public static final String FCM_REGISTRATION = "fcm_registration";

    public static final String COIN_GET_STAR = "coin_get_star";
    public static final String COIN_POST = "coin_post";
    public static final String COIN_FUN = "coin_fun";
    public static final String STAR_POST = "star_post";
    public static final String STAR_FUN = "star_fun";
    public static final String H2M_REWARD_AGREEMENT = "h2m_reward_agreement";


    /**
     * The name ends in CHANGE but the text is alignment_changed; only the text matters to code
     * keyed on it.
     */
    public static final String ALIGNMENT_CHANGE = "alignment_changed";
    //1-1.Request&Permission
    public static final int REQ_NOTIFICATION_PERMISSION = 4000;
    public static final int REQ_OVERAPPS_PERMISSION = 4001;
    public static final int REQ_BATTERY_SETTING = 4002;
    public static final int REQ_NOTIFICATION_SETTINGS = 4004;
    public static final int REQ_MANAGE_OVERLAY_PERMISSION = 4005;
    public static final int REQ_BATTERY_IGNORE_SETTINGS = 4006;
    public static final int REQ_RETRY_PERMISSIONS = 4007;
    public static final int REQ_RETRY_BATTERY = 4008;
    public static final int REQ_RETRY_OVERLAY = 4009;
    /**
     * Small indexes 0 to 2 naming a permission rather than request codes; they cannot clash with
     * the REQ_ codes, which all start at 1000 or more.
     */
    public static final int PERMISSION_NOTIFICATION = 0;
    public static final int PERMISSION_DRAW_OVERLAYS = 1;
    public static final int PERMISSION_IG_BATTERY_OPTIMIZATION = 2;


    //4-1.Goal
    public static final int REQ_CODE_GOAL = 1001;

    /**
     * Activity codes are not in numeric order: values from 1003 to 1013 are split between this
     * block and the restore block further down, so check both before picking a new number.
     */
    public static final int REQ_CALENDAR_ACTIVITY = 1011;
    public static final int REQ_DONE_ACTIVITY = 1010;
    public static final int REQ_BACKUP_CONFIRM_ACTIVITY = 1009;
    public static final int REQ_BACKUP_DB_ACTIVITY = 1008;
    public static final int REQ_GOAL_DETAILS_ACTIVITY = 1005;
    public static final int REQ_GOAL_ADD_ACTIVITY = 1003;

    public static final int REQ_NOTIFICATION_SELECTION = 1128;
    public static final int REQ_REMIND_GUIDE = 1130;
    public static final int REQ_REWARD_ADS = 1131;
    public static final int REQ_QUIZ_ACTIVITY = 1000;

    //3-1.Popup
    //a. Set
    public static final int REQ_SIDE_MENU = 1017;
    public static final int REQ_TAG_SIDE_MENU = 1018;
    public static final int REQ_TAG_ACTIVITY = 1019;
    public static final int REQ_IMAGE_PICKER = 1015;

    public static final int REQ_POPUP_SETTING_ALARM = 1132;
    public static final int REQ_POPUP_ALARM_TIME = 1127;
    public static final int REQ_POPUP_ALARM = 1126;
    public static final int REQ_POPUP_CATEGORY_SELECT = 1051;
    /**
     * The number-pad and modify popups count down from 1998 to 1994, while the hour, minute and
     * day number pads under Add, Modify use values between 1056 and 1062.
     */
    public static final int REQ_POPUP_NUMBERPAD_START = 1998;
    public static final int REQ_POPUP_NUMBERPAD_GOAL = 1997;
    public static final int REQ_POPUP_NUMBERPAD = 1996;
    public static final int REQ_POPUP_MODIFY_NUM = 1995;
    public static final int REQ_POPUP_MODIFY_TIME = 1994;
    //d. Done
    public static final int REQ_POPUP_COMPLETE = 2060;

    //b. Add, Modify
    public static final int REQ_POPUP_NUMBERPAD_MIN = 1062;
    public static final int REQ_POPUP_NUMBERPAD_HOUR = 1061;
    public static final int REQ_POPUP_MODIFY_COUNT = 1064;
    public static final int REQ_POPUP_ADD_CHECK = 1070;
    public static final int REQ_POPUP_ADD_CALENDAR = 1076;
    public static final int REQ_POPUP_ADD_COUNT = 1068;
    public static final int REQ_POPUP_NUMBERPAD_DAY = 1056;

    //c. Cancel
    public static final int REQ_POPUP_DELETE = 1063;
    public static final int REQ_POPUP_CATEGORY_ADD = 1049;
    public static final int REQ_POPUP_CATEGORY_MANAGE = 1050;
    public static final int REQ_POPUP_ADD_NUM = 1066;
    public static final int REQ_POPUP_ADD_TIME = 1067;
    public static final int REQ_POPUP_MODIFY_CHECK = 3010;
    public static final int REQ_POPUP_FRIEND = 1055;

    //etc.
    public static final int REQ_POPUP_UPDATE = 1053;
    public static final int REQ_POPUP_REVIEW = 1054;
    public static final int REQ_POPUP_CANCEL_CALENDAR = 1077;
    public static final int REQ_POPUP_SELECTION = 1076;
    public static final int REQ_POPUP_CANCEL = 1071;
    public static final int REQ_POPUP_MENU = 1072;

    //goal details
    public static final int REQ_POPUP_GOAL_MENU = 1073;
    public static final int REQ_POPUP_GOAL_DELETE_TOTAL = 1074;
    public static final int REQ_POPUP_GOAL_DELETE_THIS = 1075;
    public static final int REQ_POPUP_NOTICE = 1077;

    //2-4.Shop(3030~3040)
    public static final int REQ_SHOP_PURCHASE_BONUS = 3030;
    public static final int REQ_SHOP_PURCHASE_RECASH = 3040;
    //3-2.Side
    public static final int REQ_POPUP_SIDE = 3020;
    public static final int REQ_OVERLAY_SETTINGS = 3021;

    //4-4.Game(5000~5003)
    public static final int REQ_H2M_AD = 5000;
    public static final int REQ_H2M_AD_CONFIRM = 5001;
    public static final int REQ_H2M_AD_INSTALL = 5002;
    public static final int REQ_H2M_AD_AGREEMENT = 5003;

    //6-1.Editor(1020~1023)
    public static final int REQ_EDITOR_TEXT = 1020;
    public static final int REQ_EDITOR_GIF = 1021;
    public static final int REQ_EDITOR_LINK = 1022;
    public static final int REQ_EDITOR_TAG = 1023;

    public static final int REQ_RESTORE_DB_ACTIVITY = 1010;
    /**
     * Restore confirm 1007 sits next to backup DB 1008 and backup confirm 1009 from the goal block
     * above.
     */
    public static final int REQ_RESTORE_CONFIRM_ACTIVITY = 1007;
    public static final int REQ_DONE_DETAILS_ACTIVITY = 1006;
    public static final int REQ_HABIT_MODIFY_ACTIVITY = 1016;
    public static final int REQ_BACKGROUND_ACTIVITY = 1012;
    public static final int REQ_RESTORE_ACTIVITY = 1013;

    public static final int INTENT_FLAG = 604241920;
    public static final int INTENT_REMIND_FLAG = 268468224;
    public static final int INTENT_NEW_FLAG = 268730368;
    /**
     * Animation choices 0 to 3, where 0 means no animation.
     */
    public static final int ANI_FLAG_NOANIM = 0;
    public static final int ANI_FLAG_FADEIN = 1;
    public static final int ANI_FLAG_SIDE_ENTER = 2;
    public static final int ANI_FLAG_SIDE_ENTER_LEFT = 3;

    /**
     * Both version numbers are 1, but only DB_VERSION is final, so code that reassigns
     * DATABASE_VERSION can leave the two disagreeing.
     */
    public static int DATABASE_VERSION = 1;
    public static final int DB_VERSION = 1;
    /**
     * The file and table names are non-final statics, so each can be replaced at runtime and every
     * later reader sees the new name; nothing in this class changes them.
     */
    public static String DB_NAME = "apps.sqlite";
    public static String DATABASE_GOAL_TABLE = "GoalData";
    public static String DATABASE_COMPLETE_TABLE = "CompleteData";
    public static String DATABASE_CATEGORY_TABLE = "CategoryData";
    public static String DATABASE_ALARM_TABLE = "AlarmData";


    /**
     * Column names for goal rows; several texts repeat elsewhere (GoalID in GOAL_ID, CompleteDate
     * in KEY_COMPLETE_DATE, AlarmTime in KEY_ALARM_TIME, RepeatStart and RepeatWeekday in the
     * alarm keys), so editing one copy of a text leaves the others unchanged.
     */
    public static final String KEY_GOAL_ID = "GoalID";
    public static final String KEY_GOAL_CREATE_DATE = "CreateDate";
    public static final String KEY_GOAL_DELETE_DATE = "DeleteDate";
    public static final String KEY_GOAL_STARTDATE = "StartDate";
    public static final String KEY_GOAL_ENDDATE = "EndDate";
    public static final String KEY_GOAL_GOAL_NUM = "GoalNum";
    public static final String KEY_GOAL_START_NUM = "StartNum";
    public static final String KEY_GOAL_TITLE = "Title";
    public static final String KEY_GOAL_DETAILS = "Details";
    public static final String KEY_GOAL_ORDER = "GoalOrder";
    public static final String KEY_GOAL_COMPLETE = "GoalComplete";
    public static final String KEY_GOAL_TYPE = "GoalType";
    public static final String KEY_GOAL_REPEAT = "GoalRepeat";
    public static final String KEY_GOAL_WEEKDAY = "Weekday";
    public static final String KEY_GOAL_INDECR = "Indecr";
    public static final String KEY_GOAL_COMPLETE_DATE = "CompleteDate";
    public static final String KEY_GOAL_ALARM = "AlarmFlag";
    public static final String KEY_GOAL_ALARM_TIME = "AlarmTime";
    public static final String KEY_GOAL_UNIT = "GoalUnit";
    public static final String KEY_GOAL_STATE = "GoalState";
    public static final String KEY_REPEAT_ID = "RepeatID";
    public static final String KEY_REPEAT_WEEKDAY = "RepeatWeekday";
    public static final String KEY_REPEAT_START = "RepeatStart";

    public static final String KEY_ALARM_ID = "AlarmID";
    public static final String KEY_ALARM_TIME = "AlarmTime";
    public static final String KEY_ALARM_REPEAT_START = "RepeatStart";
    public static final String KEY_ALARM_REPEAT_WEEKDAY = "RepeatWeekday";
    public static final String KEY_ALARM_REPEAT_INTERVAL = "RepeatInterval";
    public static final String KEY_ALARM_DATE = "AlarmDate";
    public static final String KEY_ALARM_STATE = "AlarmState";     //0:비활성화, 1:설정됨, 2:알람발생완료


    public static final String KEY_CATEGORY_ID = "CategoryID";
    public static final String KEY_CATEGORY_ORDER = "CategoryOrder";
    public static final String KEY_CATEGORY_DATE = "CategoryDate";
    public static final String KEY_CATEGORY_STATE = "CategoryState";     //0:비활성화, 1:활성화
    public static final String KEY_CATEGORY_NAME = "CategoryName";
    public static final String KEY_CATEGORY_COLOR = "CategoryColor";


    public static final String KEY_COMPLETE_ID = "CompleteID";
    public static final String KEY_COMPLETE_DATE = "CompleteDate";
    public static final String KEY_COMPLETE_PROGRESS = "Progress";
    public static final String KEY_COMPLETE_MEMO = "Memo";

    public static final String GOAL_ID = "GoalID";
    public static final String GOAL_ALARM = "goal_alarm";
    public static final int GOAL_ALARM_OFFSET = 1000;
    // Goal Type
    public static final int GOAL_TYPE_NUM = 0;
    public static final int GOAL_TYPE_COUNT = 1;
    public static final int GOAL_TYPE_CALENDAR = 2;
    public static final int GOAL_TYPE_TIME = 3;
    public static final int GOAL_TYPE_CHECK = 4;

    /**
     * Picks which time field is meant: hour is 0 and minute is 1.
     */
    public static final int TIME_HOUR = 0;
    public static final int TIME_MIN = 1;

    /**
     * MOVE_TO_URL_VALUE is a key text, while the MOVE_TO_ codes below it are destinations numbered
     * 0 to 6.
     */
    public static final String MOVE_TO_URL_VALUE = "move_to_url";
    public static final int MOVE_TO_URL = 0;
    public static final int MOVE_TO_MYPAGE = 1;
    public static final int MOVE_TO_POST = 2;
    public static final int MOVE_TO_FRIEND_INVITE = 3;
    public static final int MOVE_TO_RANKING = 4;
    public static final int MOVE_TO_REWARD = 5;
    public static final int MOVE_TO_MISSION = 6;

    //Preferences
    public static final String REQUEST_CODE = "requestCode";  //SharedPreferences KEY
    public static final String TUTORIAL_INTRO = "tutorial_intro";  //튜토리얼->intro 시작
    public static final String LOCKSCREEN = "lockscreen";  //잠금화면
    public static final String LOCKSCREEN_FRONT = "lockscreen_front";  //잠금화면 전시
    public static final String LOCKSCREEN_TMP = "lockscreen_tmp";
    public static final String LOCKSCREEN_GUIDE = "lockscreen_guide";
    public static final String REMIND_FLAG = "remind_flag";
    public static final String REMIND_OFF_DATE = "remind_off_date";
    public static final String REVIEW_ENABLE = "review_enable";
    /**
     * For several keys the text differs from the name, such as review_count_nv, ad_enable_nv and
     * background_bg; stored data is found by that text, so keep it when renaming the constant.
     */
    public static final String REVIEW_COUNT = "review_count_nv";
    public static final String AD_ENABLE = "ad_enable_nv";
    public static final String AD_REMOVE_TIME = "ad_remove_time";
    public static final String GUIDE_HOME = "guide_home";
    public static final String GUIDE_HIDESHOW = "guide_hideshow";
    public static final String GUIDE_LOCALIZATION = "guide_localization";
    public static final String BACKGROUND = "background_bg";
    public static final String WORD_SHOW_MODE = "word_show_mode";
    public static final String WORD_SORT = "word_sort";
    public static final String MEAN_SHOW_MODE = "mean_show_mode";
    public static final String SPEAK_SPEED = "speak_speed";
    public static final String SELECTED_CATEGORY = "selected_category";
    public static final String SELECTED_FONT = "selected_font";
    public static final String GOOD_WORD = "good_word";
    public static final String NICKNAME = "nickname";

    public static final String DAILY_ALARM = "daily_alarm";
    public static final String DAILY_ALARM_TIME = "daily_alarm_time";
    public static final String VIEW_DIVIDER = "view_divider";
    public static final String TEXT_ALIGNMENT = "text_alignment";
    public static final String SHORTCUT_ICON = "shortcut_icon";

    public static final String SOUND_WORD_LOCALE = "sound_word_locale";
    public static final String SOUND_MEAN_LOCALE = "sound_mean_locale";
    public static final String VIDEO_MULTIPLE = "video_multiple";
    public static final String SOUND_SPEED = "sound_speed";

    public static final String USER_ID = "user_id";
    public static final String INAPP_PURCHASED = "inapp_purchased";


    public static final String FCM_VALUE = "fcm_value";
    public static final String UPDATE_URL = "update_url";
    public static final String UPDATE_VERSION = "update_version";
    public static final String UPDATE_MESSAGE = "update_message";

    //Notice
    public static final String NOTICE_ALARM_FLAG = "notice_alarm_flag";
    public static final String NOTICE_LATEST = "notice_latest";
    public static final String VIBRATION = "vibration";
    public static final String SOUND = "sound";
    public static final String NOTI_PERMISSION_AGREE = "noti_permission_agree";
    public static final String SETTING_GUIDE_OPEN = "setting_guide_open";

    public static final String TEST_WHAT = "test_what";
    public static final String POPUP_SETTING = "popup_setting";
    public static final int POPUP_SETTING_GET_PROCESS = 0;
    public static final int POPUP_SETTING_USER_STATS = 1;
    public static final int POPUP_SETTING_GET_PROC = 2;

    /**
     * Locale codes 0 to 7, one per listed country, with the US entry at 0.
     */
    public static final int LOCALE_US = 0;
    public static final int LOCALE_KOREA = 1;
    public static final int LOCALE_UK = 2;
    public static final int LOCALE_JAPAN = 3;
    public static final int LOCALE_CHINA = 4;
    public static final int LOCALE_FRANCE = 5;
    public static final int LOCALE_ITARY = 6;
    public static final int LOCALE_GERMANY = 7;

    /**
     * Layout codes 3 to 5 start just above the VIEWTYPE codes 0 to 2, so the two sets never share
     * a value.
     */
    public static final int ADTYPE_LINEAR = 3;
    public static final int ADTYPE_GRID = 4;
    public static final int ADTYPE_LIST = 5;

    /**
     * Result codes: 0 for success, 1000 and 1001 for parameter errors, and 9900 for general
     * failure.
     */
    public static final int ERR_SUCCESS = 0;
    public static final int ERR_MISSING_PARAMETER = 1000;
    public static final int ERR_INVALID_PARAMETER = 1001;
    public static final int ERR_FAILED = 9900;

    public static final int LISTTYPE_KEYWORD = 0;
    public static final int LISTTYPE_SCRAP = 1;
    public static final int VIEWTYPE_LINEAR = 0;
    public static final int VIEWTYPE_GRID = 1;
    public static final int VIEWTYPE_LIST = 2;

    public static final int SUBJECT_MAIN = 0;
    public static final int SUBJECT_SUB = 1;

    /**
     * REMIND_NONE, 0, is the starting value of DataManager.selected_repeat.
     */
    public static final int REMIND_NONE = 0;
    public static final int REMIND_FIRSTSCREEN = 1;

    public static final int POST_TYPE_TEXT = 0;
    public static final int POST_TYPE_IMAGE = 1;
    public static final int POST_TYPE_LINK = 2;
    public static final int POST_TYPE_VIDEO = 2;
    /**
     * Quality and size pairs: posts use 80 and 1024, talk uses the smaller 70 and 600.
     */
    public static final int POST_QUALITY = 80;
    public static final int POST_RESIZE = 1024;
    public static final int TALK_QUALITY = 70;
    public static final int TALK_RESIZE = 600;

    /**
     * Font indexes 0 to 8; this class does not tie an index to a path, and the paths below number
     * ten because the Noto entry alone has both regular and bold files.
     */
    public static final int FONT_NOTO = 0;
    public static final int FONT_MYUNGJO = 1;
    public static final int FONT_HANNA = 2;
    public static final int FONT_YEONSUNG = 3;
    public static final int FONT_JUA = 4;
    public static final int FONT_DOHYUN = 5;
    public static final int FONT_GODO = 6;
    public static final int FONT_JALNAN = 7;
    public static final int FONT_ONGOTHIC = 8;

    /**
     * Relative paths under fonts/; every one ends in .otf except the JALNAN path, which ends in
     * .ttf.
     */
    public static final String FONT_NOTO_REGULAR = "fonts/NotoSans-Regular.otf";
    public static final String FONT_NOTO_BOLD = "fonts/NotoSans-Bold.otf";

    public static final String FONT_NANUMMYUNGJO_REGULAR = "fonts/NanumMyeongjo.otf";
    public static final String FONT_HANNA_REGULAR = "fonts/hanna.otf";
    public static final String FONT_YEONSUNG_REGULAR = "fonts/yeonsung.otf";
    public static final String FONT_JUA_REGULAR = "fonts/jua.otf";
    public static final String FONT_DOHYUN_REGULAR = "fonts/dohyun.otf";
    public static final String FONT_GODO_REGULAR = "fonts/godom.otf";
    public static final String FONT_JALNAN_REGULAR = "fonts/jalnan.ttf";
    public static final String FONT_ONGOTHIC_REGULAR = "fonts/ongothic.otf";


    /**
     * Sort choices 0 to 6, with 6 meaning random order.
     */
    public static final int SORT_CREATEDATE_LATEST = 0;
    public static final int SORT_CREATEDATE_OLDEST = 1;
    public static final int SORT_NAME_ATOZ = 2;
    public static final int SORT_NAME_ZTOA = 3;
    public static final int SORT_PROGRESS_UNKNOWN = 4;
    public static final int SORT_PROGRESS_KNOWN = 5;
    public static final int SORT_RANDOM = 6;

    /**
     * Progress states 0 to 2, from none through in progress to complete.
     */
    public static final int WORD_PROGRESS_NO = 0;
    public static final int WORD_PROGRESS_ING = 1;
    public static final int WORD_PROGRESS_COMPLETE = 2;

    public static final int REMIND_FREQ_ALL = 0;
    public static final int REMIND_FREQ_1HR = 1;
    public static final int REMIND_FREQ_1TIMES = 2;

    /**
     * Notification ids run from 45871 to 45876 with 45874 unused; NotificationManager replaces a
     * shown notification that has the same id, so each kind keeps its own slot only while these
     * stay distinct.
     */
    public static final String NOTIFICATION_AGREED = "notification_agreed";
    public static final int NOTIFICATION_FCM = 45872;
    public static final int NOTIFICATION_FOREGROUND = 45873;
    public static final int NOTIFICATION_SYSTEM = 45871;
    public static final int NOTIFICATION_DAILY = 45875;
    public static final int NOTIFICATION_GOAL = 45876;
    /**
     * Broadcast action texts prefixed with the app package name; a sender and its receiver must
     * use exactly the same string.
     */
    public static final String NOTI_RELOAD_ACTION = "com.pelrivik.lifeplan.NOTI_RELOAD";
    /**
     * Channel id text; once a channel exists, the system keeps its settings under this id, so
     * changing the text creates a new channel rather than altering the old one.
     */
    public static final String NOTIFICATION_CHANNEL = "notification_channel_new";
    public static final String REMIND_START_ACTION = "com.pelrivik.lifeplan.REMIND_START";

    public static final int BG_COLOR_NUM = 10;
    public static final int BG_IMAGE_NUM = 74;

    // Category colors
    public static final int COLOR_CATEGORY_RED = 0;
    public static final int COLOR_CATEGORY_YELLOW = 1;
    public static final int COLOR_CATEGORY_GREEN = 2;
    public static final int COLOR_CATEGORY_BLUE = 3;
    public static final int COLOR_CATEGORY_GRAY = 4;
    public static final int COLOR_CATEGORY_DARK_PINK = 5;
    public static final int COLOR_CATEGORY_ORANGE = 6;
    public static final int COLOR_CATEGORY_LIGHT_GREEN = 7;
    public static final int COLOR_CATEGORY_PURPLE = 8;
    public static final int COLOR_CATEGORY_LIGHT_GRAY = 9;
    public static final int COLOR_CATEGORY_LIGHT_RED = 10;
    public static final int COLOR_CATEGORY_LIGHT_YELLOW = 11;
    public static final int COLOR_CATEGORY_PINK = 12;
    public static final int COLOR_CATEGORY_SKY = 13;
    public static final int COLOR_CATEGORY_WHITE = 14;

}
