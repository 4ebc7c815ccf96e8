/*
 * Plain user record: ids and display fields are strings, while gender and login type are integer
 * codes.
 */
package com.solroro.thepalacemuseumdaily.common.data.bean;

public class User {
    public String id;

    public String avatar;

    public String email;

    public int gender;

    public int login_type;

    public String auth_id;

    public String display_name;

}
