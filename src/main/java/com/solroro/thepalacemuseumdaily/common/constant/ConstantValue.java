/*
 * Gathers the string keys shared across the app: intent extras, preference and cache flags, local
 * database names and schema version, guide flags, and settings for Evernote and Weibo
 * authorization. The values are only identifiers, so two constants with the same value address the
 * same slot wherever they are used together.
 */
package com.solroro.thepalacemuseumdaily.common.constant;

import com.evernote.client.android.EvernoteSession;

public class ConstantValue {
    public static final String URL = "url";

    public static final String NOTIFICATION = "notification";
    public static final String NEED_SHOW_NOTIFICATION_ID = "needShowNotificationId";
    public static final String SHARE_TYPE = "share_type";
    public static final String MAIN_DATA = "main_data";
    public static final String EXTENSION_LIST = "extension_list";
    public static final String DATABASE_NAME = "mrgg_db";
    /**
     * Schema version paired with DATABASE_NAME; unlike its neighbours it is a number, not a key.
     */
    public static final int DATABASE_VERSION = 6;
    /**
     * Shares the value main_data with MAIN_DATA, so a lookup by either constant reads the same
     * name.
     */
    public static final String DATABASE_MAIN_DATA = "main_data";
    public static final String DATABASE_NOTIFICATION_DATA = "notification_data";
    public static final String DATABASE_EDIT_DATA = "edit_data";
    public static final String TOPIC = "topic";
    public static final String EXHIBITION_ID = "exhibition_id";
    /**
     * The constant name FROM_TOPIC and its value SHOW_TOPIC differ, so code must reference the
     * constant rather than infer the string from its name.
     */
    public static final String FROM_TOPIC = "SHOW_TOPIC";
    public static final String DATE = "date";
    /**
     * This value is camelCase while most neighbours use snake_case or upper case, so values here
     * follow no single convention and must be copied exactly.
     */
    public static final String NEED_SHOW_PROTOCOL_DIALOG = "needShowProtocolDialog";
    public static final String ALARM_SOUND = "alarm_sound";
    public static final String EXTENSIONTAG_DATA = "mExtensionData";
    public static final String EXTENSIONTAG_DETAIL = "mExtensionDetail";
    public static final String CONTENT_COVER_ANIMAITOR = "content_cover_animaitor";
    public static final String KEY_PRIVACY_AGREEMENT = "privacy_agreement";
    public static final String USER_CACHE = "user_cache";
    public static final String NEED_ADD_WUHOU_HOME_FIELD = "need_add_wuhou_home_field";
    public static final String USER_QUESTION = "questionnaire";
    public static final String USE_WHITE_SHARE_ICON = "use_white_share_icon";
    public static final String NOTCH_IS = "is_notch";
    public static final String NAVIGATION_IS = "is_navigation";
    public static final String DAY_NIGHT_GUIDE = "DAY_NIGHT_GUIDE";
    public static final String FEEDBACK_GUIDE = "FEEDBACK_GUIDE";
    public static final String SEARCH_KEYWORDS = "searchKeywords";
    public static final String SEARCH_HISTORY_KEYWORDS = "searchHistoryKeywords";
    public static final String SEARCH_TAG_KEYWORDS = "searchTagKeywords";
    public static final String SEARCH_TAG_ID = "searchTagId";

    public static final String GUIDE_VERSION = "guide_version";
    public static final String GUIDE_SHARE_GESTURE = "guide_share_gesture";
    public static final String GUIDE_SHARE_NOTE = "guide_share_note";
    public static final String GUIDE_MENU_THEME = "guide_menu_theme";
    public static final String GUIDE_EDIT_CLOSE = "guide_edit_close";
    public static final String THEME_CONTROLLER_STATE = "theme_controller_state";
    /**
     * Fixes the Evernote session to the production service rather than the sandbox.
     */
    public static final EvernoteSession.EvernoteService EVERNOTE_SERVICE = EvernoteSession.EvernoteService.PRODUCTION;

    /**
     * Redirect address for Weibo authorization callbacks; under OAuth it has to match the redirect
     * registered for the client.
     */
    public static final String WBRedirectURI = "http://sns.whalecloud.com/sina2/callback";
    public static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    /**
     * 微博授权时所需要的授权信息。
     */
    public static final String SCOPE =
            "email,"
                    + "direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,"
                    + "statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write";


}
