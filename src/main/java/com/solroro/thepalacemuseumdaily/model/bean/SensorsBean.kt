/*
 * Mutable holder for event fields. Every string defaults to empty and is_success defaults to
 * false, so unset fields are sent as blanks rather than nulls.
 */
package com.solroro.thepalacemuseumdaily.model.bean

/**
 * Description: 埋点
 */
class SensorsBean {
    var event: String = ""
    var page_name: String = ""
    var button_name: String = ""
    var exhibit_id: String = ""
    var exhibit_name: String = ""
    var source_page: String = ""
    var special_topic_id: String = ""
    var special_topic_name: String = ""
    var is_success: Boolean = false
    var fail_reason: String = ""
    var search_type: String = ""
    var search_keyword: String = ""

    var index: Int = 0
    /**
     * Nested beans of the same type, so one instance can hold a list of others; it stays null
     * until it is assigned.
     */
    var values: List<SensorsBean>? = null
    var params: Array<String>? = null

}
