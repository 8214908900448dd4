/*
 * Holds one fixed int and a copy of the platform's android.R.attr.state_checked.
 */
package app.cache.init;

public final class MiscIds {
  public static int misc1;
  static   {
  misc1 = 2130970510;
  }
  public static int state_checked = android.R.attr.state_checked;
}
