/*
 * Plain user record with profile strings, numeric gender and login type, and two string ids.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

public class User {
    public String avatar;
    public String email;
    public String display_name;
    public int gender;

    public int login_type;
    public String id;
    public String auth_id;
}
