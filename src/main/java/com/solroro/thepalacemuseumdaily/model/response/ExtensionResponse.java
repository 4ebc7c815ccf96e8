/*
 * An ArrayList of ExtensionInfo under its own class name, adding no members.
 */
package com.solroro.thepalacemuseumdaily.model.response;

import com.solroro.thepalacemuseumdaily.model.bean.ExtensionInfo;

import java.util.ArrayList;

public class ExtensionResponse extends ArrayList<ExtensionInfo> {

}
