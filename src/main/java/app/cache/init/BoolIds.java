/*
 * Holds one int identifier, assigned once during class initialization.
 */
package app.cache.init;

public final class BoolIds {
  public static int bool1;
  static   {
  bool1 = 2131361901;
  }
}
