/*
 * Extends the update library's response bean with a new version code field, held and exposed as a
 * string.
 */
package com.solroro.thepalacemuseumdaily.common.utils.version;

import com.vector.update_app.UpdateAppBean;

public class UpdateBean extends UpdateAppBean {

    private String new_version_code;

    public String getNewVersionCode() {
        return new_version_code;
    }

    public void setNewVersionCode(String new_versionCode) {
        this.new_version_code = new_versionCode;
    }
}
