/*
 * Animates a view's position along an android.graphics.Path with a nineoldandroids ValueAnimator.
 * create wraps the path in a PathParser from the static factory, and that parser's evaluator turns
 * each animator fraction into a point on the path. anim then moves the view to every point, the
 * setters tune the animator, and start runs it.
 */
package com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library;

import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.Parser.PathParser;
import com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.factory.PathParserFactory;
import com.solroro.thepalacemuseumdaily.common.utils.pathAnim.library.factory.impl.PathParserDefaultFactory;

/**
 * Moves a view along a path: the view's centre follows the path's points, in its parent's
 * coordinates. PathAnim.create(path).anim(view).setDuration(..).setInterpolator(..).start().
 */
public class PathAnim {

  private static PathParserFactory sFactory = new PathParserDefaultFactory();

  private final PathParser mPathParser;
  private final ValueAnimator mAnimator;

  private PathAnim(PathParser pathParser) {
    mPathParser = pathParser;
    // The two empty PointF values only satisfy ofObject's start and end; the points themselves
    // come from the parser's evaluator.
    mAnimator = ValueAnimator.ofObject(mPathParser.getEvaluator(), new PointF(), new PointF());
  }

  public static PathAnim create(Path path) {
    return new PathAnim(sFactory.create(path));
  }

  /**
   * Each call adds one more update listener, so calling anim with two views moves both along the
   * same path.
   */
  public PathAnim anim(final View view) {
    mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        PointF point = (PointF) animation.getAnimatedValue();
        // Subtracting half the size centres the view on the point: a 40 px wide view at path x 100
        // gets setX 80. Before layout the width is 0, so the view's corner follows the path
        // instead.
        view.setX(point.x - view.getWidth() / 2f);
        view.setY(point.y - view.getHeight() / 2f);
      }
    });
    return this;
  }

  public PathAnim setDuration(long duration) {
    mAnimator.setDuration(duration);
    return this;
  }

  public PathAnim setInterpolator(Interpolator interpolator) {
    mAnimator.setInterpolator(interpolator);
    return this;
  }

  public PathAnim addUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
    mAnimator.addUpdateListener(listener);
    return this;
  }

  public PathAnim addListener(Animator.AnimatorListener listener) {
    mAnimator.addListener(listener);
    return this;
  }

  public void start() {
    mAnimator.start();
  }

}
