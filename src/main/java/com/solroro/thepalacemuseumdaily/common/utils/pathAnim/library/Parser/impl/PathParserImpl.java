package com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.Parser.impl;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.nineoldandroids.animation.TypeEvaluator;
import com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.Parser.PathParser;

/**
 * Path参数对象: measures one path and hands out the point at a fraction of its length.
 */
public class PathParserImpl implements PathParser {

  private final Path mPath;
  private final PathMeasure mPathMeasure;
  private final float mLength;

  public PathParserImpl(Path p_oPath) {
    mPath = p_oPath;
    mPathMeasure = new PathMeasure(p_oPath, false);
    mLength = mPathMeasure.getLength();
  }

  // 测量路径: the point at the given fraction (0..1) of the path's length
  @Override
  public float[] measurePathWithFraction(float p_fLenth) {
    float[] pos = new float[2];
    mPathMeasure.getPosTan(mLength * p_fLenth, pos, null);
    return pos;
  }

  /**
   * The evaluator ignores its start and end values: the point comes from the path alone.
   */
  @Override
  public TypeEvaluator<PointF> getEvaluator() {
    return new TypeEvaluator<PointF>() {
      @Override
      public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        float[] pos = measurePathWithFraction(fraction);
        return new PointF(pos[0], pos[1]);
      }
    };
  }

  @Override
  public Rect getBounds() {
    RectF bounds = new RectF();
    mPath.computeBounds(bounds, true);
    Rect rect = new Rect();
    bounds.roundOut(rect);
    return rect;
  }

  @Override
  public boolean contains(float touchX, float touchY) {
    return getRegion().contains((int) touchX, (int) touchY);
  }

  @Override
  public Region getRegion() {
    Region region = new Region();
    region.setPath(mPath, new Region(getBounds()));
    return region;
  }

}
