/*
 * One hook receives an available update with its manager, and the other parses a JSON string into
 * an UpdateAppBean.
 */
package com.obvotra

import com.vector.update_app.UpdateAppBean
import com.vector.update_app.UpdateAppManager

interface UpdateCallback {
    fun hasNewApp(updateApp: UpdateAppBean?, updateAppManager: UpdateAppManager?)
    fun parseJson(json: String?, updateAppBean: UpdateBean?): UpdateAppBean?
}
