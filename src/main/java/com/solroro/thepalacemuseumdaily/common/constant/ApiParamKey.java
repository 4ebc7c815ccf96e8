/*
 * Collects request parameter names as string constants: query keys such as method, date range,
 * keywords and tag, an id key, and account fields for login and profile. Keeping them here gives
 * every request one spelling per key, and changing a value changes what the server receives.
 */
package com.solroro.thepalacemuseumdaily.common.constant;

public class ApiParamKey {

    public static final String METHOD = "m";
    public static final String CURRENT = "current";
    public static final String DATE = "date";
    public static final String FROM_DATE = "from";
    public static final String TO_DATE = "to";
    public static final String KEYWORDS = "keywords";
    public static final String ONLYDATE = "onlyDate";
    public static final String TAG = "tag";
    public static final String CONTENTID = "contentId";

    public static final String ID = "id";

    public static final String LOGIN_TYPE= "login_type";
    public static final String AUTH_ID= "auth_id";
    public static final String PASSWORD= "password";
    public static final String EMAIL= "email";
    public static final String AVATAR= "avatar";
    public static final String GENDER= "gender";
    public static final String NAME= "name";
    public static final String NOTECONT= "noteCont";

}
