/*
 * Holds two mutable int identifiers, set once when the class initializes.
 */
package app.cache.init;

public final class AnimIds {
  public static int anim1;
  static   {
  anim1 = 2131034114;
  anim2 = 2131034129;
  }
  public static int anim2;
}
