/*
 * Holds six attribute identifiers as public static, non-final ints, all assigned in the static
 * block when the class first initializes.
 */
package app.cache.init;

public final class AttrIds {
  public static int attr1;
  static   {
  attr1 = 2130771985;
  attr2 = 2130771986;
  attr3 = 2130771987;
  attr4 = 2130771988;
  attr5 = 2130772080;
  attr6 = 2130772081;
  }
  public static int attr2;
  public static int attr3;
  public static int attr4;
  public static int attr5;
  public static int attr6;
}
