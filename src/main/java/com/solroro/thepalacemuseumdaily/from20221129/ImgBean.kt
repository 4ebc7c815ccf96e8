/*
 * Row data holding an image url, an upload url, progress counts and a type.
 */
package com.solroro.thepalacemuseumdaily.from20221129

class ImgBean {
    var url = ""
    var uploadUrl = ""
    var current = 0L
    var total = 0L
    var type = 0
}
