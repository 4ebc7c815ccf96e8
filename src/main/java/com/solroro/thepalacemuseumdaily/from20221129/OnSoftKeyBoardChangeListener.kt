/*
 * Callback pair for the soft keyboard showing and hiding, and each call receives a height.
 */
package com.solroro.thepalacemuseumdaily.from20221129

interface OnSoftKeyBoardChangeListener {
    fun keyBoardShow(height: Int) 
    fun keyBoardHide(height: Int) 
}
