/*
 * Holds six numbered menu identifiers set in the static block and three named fields copied from
 * the generated R.menu class when the class initializes.
 */
package app.cache.init;

public final class MenuIds {
  public static int menu1;
  static   {
  menu1 = 2131623936;
  menu2 = 2131623937;
  menu3 = 2131623938;
  menu4 = 2131623941;
  menu5 = 2131623942;
  menu6 = 2131623944;
  }
  public static int menu2;
  public static int menu3;
  public static int menu4;
  public static int menu5;
  public static int menu6;
  public static int menu_edit = app.R.menu.menu_edit;
  public static int menu_common = app.R.menu.menu_common;
  public static int menu_special_name = app.R.menu.menu_special_name;
}
