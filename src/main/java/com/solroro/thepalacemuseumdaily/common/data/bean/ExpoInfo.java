/*
 * Plain holder for three strings: date, name and address.
 */
package com.solroro.thepalacemuseumdaily.common.data.bean;

public class ExpoInfo {

    public String date;
    public String name;
    public String address;

}
