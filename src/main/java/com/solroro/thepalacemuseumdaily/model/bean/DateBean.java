/*
 * Holds a year and a month as plain ints, with no range checks.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

public class DateBean {
    public int year;
    public int month;
}
