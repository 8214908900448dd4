/*
 * Holds five int identifiers, assigned in ascending order by the static block during class
 * initialization.
 */
package app.cache.init;

public final class LayoutIds {
  public static int layout1;
  static   {
  layout1 = 2130903040;
  layout2 = 2130903042;
  layout3 = 2130903057;
  layout4 = 2130903062;
  layout5 = 2130903064;
  }
  public static int layout2;
  public static int layout3;
  public static int layout4;
  public static int layout5;
}
