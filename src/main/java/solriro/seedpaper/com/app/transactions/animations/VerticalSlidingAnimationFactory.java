/*
 * Provides vertical slide animators: the entering fragment uses slide_top_in and the exiting one
 * slide_bottom_out.
 */
package solriro.seedpaper.com.app.transactions.animations;

import solriro.seedpaper.com.app.R;

public class VerticalSlidingAnimationFactory extends AnimationFactoryBase {
  @Override
  public int createForEntering() {
    return R.animator.slide_top_in;
  }

  @Override
  public int createForExiting() {
    return R.animator.slide_bottom_out;
  }
}
