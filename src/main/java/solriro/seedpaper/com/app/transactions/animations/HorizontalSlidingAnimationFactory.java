/*
 * Provides horizontal slide animators: the entering fragment uses slide_left_in and the exiting
 * one slide_right_out.
 */
package solriro.seedpaper.com.app.transactions.animations;

import solriro.seedpaper.com.app.R;

public class HorizontalSlidingAnimationFactory extends AnimationFactoryBase {
  @Override
  public int createForEntering() {
    return R.animator.slide_left_in;
  }

  @Override
  public int createForExiting() {
    return R.animator.slide_right_out;
  }
}
