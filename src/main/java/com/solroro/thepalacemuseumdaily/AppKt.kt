/*
 * Holds the module-wide App reference, which starts as null.
 */
package com.solroro.thepalacemuseumdaily

internal var INSTANCE:App? = null
