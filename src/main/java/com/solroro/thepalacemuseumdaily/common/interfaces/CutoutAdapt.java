package com.solroro.thepalacemuseumdaily.common.interfaces;

/**
 * 适配刘海屏处理
 *
 */

public interface CutoutAdapt {
}
