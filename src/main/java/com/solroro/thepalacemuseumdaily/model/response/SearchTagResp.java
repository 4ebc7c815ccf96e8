/*
 * An ArrayList of SearchTag under its own class name, adding no members.
 */
package com.solroro.thepalacemuseumdaily.model.response;

import com.solroro.thepalacemuseumdaily.model.bean.SearchTag;

import java.util.ArrayList;

public class SearchTagResp extends ArrayList<SearchTag> {
}
