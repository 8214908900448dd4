/*
 * Holds drawable identifiers: thirty-two numbered fields get fixed values in the static block, and
 * two named fields copy entries from the app's generated R.drawable class. All are public, static
 * and non-final, so they are not compile-time constants, cannot serve as switch case labels, and
 * any class can reassign them.
 */
package app.cache.init;

public final class DrawableIds {
  public static int drawable1;
  static   {
  // The block may assign fields declared further down because each is named plainly on the left
  // side; reading drawable2 here, before its declaration, would not compile.
  drawable1 = 2131231348;
  drawable2 = 2131231719;
  drawable3 = 2131231720;
  drawable4 = 2131231721;
  drawable5 = 2131231722;
  drawable6 = 2131231727;
  // Values drop here: drawable7 through drawable32 ascend from a lower start than drawable1
  // through drawable6, so field number does not follow value order.
  drawable7 = 2131231320;
  drawable8 = 2131231321;
  drawable9 = 2131231323;
  drawable10 = 2131231324;
  drawable11 = 2131231325;
  drawable12 = 2131231326;
  drawable13 = 2131231327;
  drawable14 = 2131231328;
  drawable15 = 2131231329;
  drawable16 = 2131231330;
  drawable17 = 2131231331;
  drawable18 = 2131231332;
  drawable19 = 2131231333;
  drawable20 = 2131231334;
  drawable21 = 2131231335;
  drawable22 = 2131231336;
  drawable23 = 2131231337;
  drawable24 = 2131231338;
  drawable25 = 2131231339;
  drawable26 = 2131231340;
  drawable27 = 2131231342;
  drawable28 = 2131231343;
  drawable29 = 2131231344;
  drawable30 = 2131231345;
  drawable31 = 2131231346;
  drawable32 = 2131231347;
  }
  public static int drawable2;
  public static int drawable3;
  public static int drawable4;
  public static int drawable5;
  public static int drawable6;
  public static int drawable7;
  public static int drawable8;
  public static int drawable9;
  public static int drawable10;
  public static int drawable11;
  public static int drawable12;
  public static int drawable13;
  public static int drawable14;
  public static int drawable15;
  public static int drawable16;
  public static int drawable17;
  public static int drawable18;
  public static int drawable19;
  public static int drawable20;
  public static int drawable21;
  public static int drawable22;
  public static int drawable23;
  public static int drawable24;
  public static int drawable25;
  public static int drawable26;
  public static int drawable27;
  public static int drawable28;
  public static int drawable29;
  public static int drawable30;
  public static int drawable31;
  public static int drawable32;
  /**
   * Initializers run in textual order after the static block, so giving a numbered field an
   * initializer would overwrite the value the block set.
   */
  public static int empty_view_image = app.R.drawable.empty_view_image;
  public static int select_item_background = app.R.drawable.select_item_background;
}
