package com.lanretia.ovulationfree;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;

// animation helpers
/**
 * Provides helper methods for applying common view animations.
 */
public final class AnimationHelper {
  // animation ids
  protected static int zoomInAnim = R.anim.zoomin;
  protected static int fadeOutAnim = R.anim.fadeout;

  /**
   * Applies specified animations to the given View.
   *
   * @param view The View to animate.
   * @param type The type of animation to apply (e.g., rotate, scale, fade).
   * @param dur  The duration of the animation in milliseconds (0 for default duration).
   */
  // animation 1=rotate, 2=scale up, 3=shrink, 4=fade in, 5=fade out
  protected static void animateView(final View view, int type, int dur) {
    try {
      // check if sdk<12 , then no animation
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) return;
      // animation!
      ViewPropertyAnimator property = view.animate();
      // A duration of 0 means the default of 600 ms.
      if (dur == 0) dur = 600;
      property.setDuration(dur);
      // The animator is shared per view, so a fade-out's end listener is dropped for the others.
      property.setListener(null);
      switch (type) {
        case 5:
          // fade out
          view.setAlpha(1.0F);
          property.alpha(0.0F);
          property.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              // The view is hidden at the end so that, once invisible, it no longer takes layout
              // space or touches.
              view.setVisibility(View.GONE);
            }
          });
          break;

        case 4:
          // fade in
          view.setAlpha(0.00F);
          // Visibility must be set here because fade-out (type 5) leaves the view GONE.
          view.setVisibility(View.VISIBLE);
          property.alpha(1.00F);
          break;

        case 3:
          // shrink
          view.setScaleX(1.0F);
          view.setScaleY(1.0F);
          property.scaleX(0F).scaleY(0F);
          break;

        case 2:
          // blow up
          view.setScaleX(0F);
          view.setScaleY(0F);
          property.scaleX(1.0F).scaleY(1.0F);
          break;

        case 1:
          // rotate
          property.rotationYBy(360F);
          break;
      } // switch
    } catch (Exception e) {
    }
  }


}
