/*
 * Receives the boolean result that CutoutUtil.getNotchParams computes.
 */
package com.solroro.thepalacemuseumdaily.common.interfaces;

public interface NotchCallback {
    void isNotch(boolean isNotch);
}
