/*
 * Declares what a path helper offers: a float array from a length or fraction value, a PointF
 * evaluator for animation, the bounds and region of the path, and hit testing.
 */
package com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.Parser;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * Path参数对象
 */
public interface PathParser {

  // 测量路径
  public float[] measurePathWithFraction(float p_fLenth);

  public TypeEvaluator<PointF> getEvaluator();

  public Rect getBounds();

  public boolean contains(float touchX, float touchY);

  public Region getRegion();

}
