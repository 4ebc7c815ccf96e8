/*
 * Declares three no-argument callbacks named for resume, pause and destroy stages.
 */
package com.solroro.thepalacemuseumdaily.common.interfaces;

/**
 * 扩展生命周期回调
 */
public interface ExtensionLifecycle {

    void onResume();
    void onPause();
    void onDestory();

}
