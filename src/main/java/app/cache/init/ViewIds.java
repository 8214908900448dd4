/*
 * Holds twenty-one view identifiers, assigned in ascending order by the static block, and
 * margin_base, which despite the class name copies a dimension identifier from the generated
 * R.dimen class.
 */
package app.cache.init;

public final class ViewIds {
  public static int view1;
  static   {
  view1 = 2131165187;
  view2 = 2131165197;
  view3 = 2131165205;
  view4 = 2131165210;
  view5 = 2131165213;
  view6 = 2131165215;
  view7 = 2131165219;
  view8 = 2131165359;
  view9 = 2131165364;
  view10 = 2131165365;
  view11 = 2131165366;
  view12 = 2131165369;
  view13 = 2131165394;
  view14 = 2131165402;
  view15 = 2131166534;
  view16 = 2131167159;
  view17 = 2131167160;
  view18 = 2131167234;
  view19 = 2131167357;
  view20 = 2131167377;
  view21 = 2131167379;
  }
  public static int view2;
  public static int view3;
  public static int view4;
  public static int view5;
  public static int view6;
  public static int view7;
  public static int view8;
  public static int view9;
  public static int view10;
  public static int view11;
  public static int view12;
  public static int view13;
  public static int view14;
  public static int view15;
  public static int view16;
  public static int view17;
  public static int view18;
  public static int view19;
  public static int view20;
  public static int view21;
  /**
   * Initialized after the static block in declaration order; R.dimen is read once, when this class
   * initializes.
   */
  public static int margin_base = app.R.dimen.margin_base;
}
