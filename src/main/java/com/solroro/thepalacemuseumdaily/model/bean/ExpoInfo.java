/*
 * Groups a name, a date and an address as three plain strings.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

/**
 * 电子工艺展相关描述字段
 */
public class ExpoInfo {
	public String name;
	public String date;
	public String address;
}
