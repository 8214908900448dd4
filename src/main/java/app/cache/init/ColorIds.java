/*
 * Holds three int identifiers, assigned in a static initializer block.
 */
package app.cache.init;

public final class ColorIds {
  public static int color1;
  static   {
  color1 = 2131099808;
  color2 = 2131101105;
  color3 = 2131101765;
  }
  public static int color2;
  public static int color3;
}
