/*
 * Holds six ascending style identifiers set in the static block, plus one field copied from the
 * generated R.xml class.
 */
package app.cache.init;

public final class StyleIds {
  public static int style1;
  static   {
  style1 = 2132017153;
  style2 = 2132017155;
  style3 = 2132017156;
  style4 = 2132017157;
  style5 = 2132017158;
  style6 = 2132017159;
  }
  public static int style2;
  public static int style3;
  public static int style4;
  public static int style5;
  public static int style6;
  public static int foreign_number_intercept_preferences = app.R.xml.foreign_number_intercept_preferences;
}
