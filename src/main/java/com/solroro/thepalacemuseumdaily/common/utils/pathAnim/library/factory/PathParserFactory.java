/*
 * Hides how a PathParser is built from an android Path, so callers can use any implementation.
 */
package com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.factory;

import android.graphics.Path;

import com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.Parser.PathParser;

/**
 * path 参数对象工厂
 */
public interface PathParserFactory {

  public PathParser create(Path p_oPath);

}
