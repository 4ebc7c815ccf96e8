/*
 * Default factory that wraps the supplied Path in a new PathParserImpl.
 */
package com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.factory.impl;

import android.graphics.Path;

import com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.Parser.PathParser;
import com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.Parser.impl.PathParserImpl;
import com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.factory.PathParserFactory;

/**
 * path 参数对象 默认工厂类
 */
public class PathParserDefaultFactory implements PathParserFactory {

  @Override
  public PathParser create(Path p_oPath) {
    // Nothing is cached, so two calls with the same Path return two distinct parser objects.
    return new PathParserImpl(p_oPath);
  }

}
