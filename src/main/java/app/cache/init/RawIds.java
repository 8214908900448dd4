/*
 * Holds fourteen numbered identifiers from the static block, ascending with gaps, plus two named
 * fields copied from the app's generated R.plurals class.
 */
package app.cache.init;

public final class RawIds {
  public static int raw1;
  static   {
  raw1 = 2131689472;
  raw2 = 2131689473;
  raw3 = 2131689474;
  raw4 = 2131689475;
  raw5 = 2131689476;
  raw6 = 2131689483;
  raw7 = 2131689484;
  raw8 = 2131689485;
  raw9 = 2131689488;
  raw10 = 2131689490;
  raw11 = 2131689491;
  raw12 = 2131689492;
  raw13 = 2131689493;
  raw14 = 2131689494;
  }
  public static int raw2;
  public static int raw3;
  public static int raw4;
  public static int raw5;
  public static int raw6;
  public static int raw7;
  public static int raw8;
  public static int raw9;
  public static int raw10;
  public static int raw11;
  public static int raw12;
  public static int raw13;
  public static int raw14;
  /**
   * These two come from R.plurals, not from the raw values above, and are assigned after the
   * static block runs.
   */
  public static int special_name_mismodify = app.R.plurals.special_name_mismodify;
  public static int items_selected = app.R.plurals.items_selected;
}
