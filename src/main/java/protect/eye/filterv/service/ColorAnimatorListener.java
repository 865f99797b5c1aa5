/*
 * The animated value is cast to Integer, so the animator must produce int values. It is written to
 * a static field, not through the held service.
 */
package protect.eye.filterv.service;

import android.animation.ValueAnimator;

/**
 * 将动画的当前颜色值保存到 currentColor
 */
class ColorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final FloatWindowService service;

    ColorAnimatorListener(FloatWindowService s) {
        service = s;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        FloatWindowService.currentColor = (Integer) animation.getAnimatedValue();
    }
}
