/*
 * Supplies a pair of animator resource ids for entering and exiting fragments.
 */
package solriro.seedpaper.com.app.transactions.animations;

public abstract class AnimationFactoryBase {
  public abstract int createForEntering();
  public abstract int createForExiting();
}
