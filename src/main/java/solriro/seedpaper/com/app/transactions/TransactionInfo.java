/*
 * Describes one fragment change: the domain it belongs to, the factory that builds the fragment,
 * whether it happens instantly, and an optional animation pair. set and with return the same
 * object, so they can be chained after construction.
 */
package solriro.seedpaper.com.app.transactions;

import android.support.v4.app.FragmentTransaction;

import solriro.seedpaper.com.app.Enums;
import solriro.seedpaper.com.app.transactions.animations.AnimationFactoryBase;
import solriro.seedpaper.com.app.views.webview.DomainFamily;
import solriro.seedpaper.com.app.views.webview.FragmentFactory;

public class TransactionInfo implements DomainFamily {
  private boolean isInstant;
  private FragmentFactory fragmentFactory;
  private AnimationFactoryBase animationFactory;
  private int domainId;

  public TransactionInfo(@Enums.DomainIds int domainId, FragmentFactory fragmentFactory) {
    this.domainId = domainId;
    this.fragmentFactory = fragmentFactory;
  }

  @Override
  public int getDomainId() {
    return this.domainId;
  }

  public TransactionInfo set(boolean isInstant) {
    this.isInstant = isInstant;
    return this;
  }

  public TransactionInfo with(AnimationFactoryBase animationFactory) {
    this.animationFactory = animationFactory;
    return this;
  }

  public boolean isInstant() {
    return this.isInstant;
  }

  public FragmentFactory getFragmentFactory() {
    return this.fragmentFactory;
  }

  /**
   * Returns false and leaves the transaction untouched when no animation factory was given.
   * Otherwise the enter and exit ids serve both the forward change and the back-stack pop, so with
   * HorizontalSlidingAnimationFactory a pop also plays slide_left_in and slide_right_out.
   */
  public boolean applyAnimation(FragmentTransaction ft) {
    if (this.animationFactory == null) {
      return false;
    }
    int enterAnimId = this.animationFactory.createForEntering();
    int exitAnimId = this.animationFactory.createForExiting();
    ft.setCustomAnimations(enterAnimId, exitAnimId, enterAnimId, exitAnimId);
    return true;
  }
}
