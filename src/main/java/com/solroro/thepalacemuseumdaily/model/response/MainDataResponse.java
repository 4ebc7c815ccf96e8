/*
 * An ArrayList of MainData under its own class name, adding no members.
 */
package com.solroro.thepalacemuseumdaily.model.response;

import com.solroro.thepalacemuseumdaily.model.bean.MainData;

import java.util.ArrayList;

public class MainDataResponse extends ArrayList<MainData> {
}
