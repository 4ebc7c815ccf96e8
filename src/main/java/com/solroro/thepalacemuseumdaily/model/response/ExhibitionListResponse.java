package com.solroro.thepalacemuseumdaily.model.response;

import com.solroro.thepalacemuseumdaily.model.bean.ExhibitionSimple;

import java.util.ArrayList;

/**
 * 主题 列表
 */
public class ExhibitionListResponse extends ArrayList<ExhibitionSimple> {
}
