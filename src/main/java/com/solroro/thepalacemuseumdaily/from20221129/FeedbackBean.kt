/*
 * Holds one path string, empty until it is assigned.
 */
package com.solroro.thepalacemuseumdaily.from20221129

class FeedbackBean {
    var path = ""
}
