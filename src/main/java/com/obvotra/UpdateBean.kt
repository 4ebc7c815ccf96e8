/*
 * Extends the update library's UpdateAppBean with a nullable newVersionCode string.
 */
package com.obvotra

import com.vector.update_app.UpdateAppBean

class UpdateBean : UpdateAppBean() {
    var newVersionCode: String? = null
}
