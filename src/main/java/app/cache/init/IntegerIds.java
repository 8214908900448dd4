/*
 * Holds forty-eight numbered int identifiers set in the static block, followed by six named fields
 * whose initializers copy entries from the app's generated R.layout class when this class
 * initializes. Because none is final, readers get each value at run time rather than having it
 * inlined at compile time, and a reassignment anywhere is seen by every later reader.
 */
package app.cache.init;

public final class IntegerIds {
  public static int integer1;
  static   {
  // Each field is written once, on first active use of the class, and the JVM runs this block a
  // single time per class loader.
  integer1 = 2131492924;
  integer2 = 2131492928;
  integer3 = 2131493071;
  integer4 = 2131493072;
  integer5 = 2131493073;
  integer6 = 2131493075;
  integer7 = 2131493077;
  integer8 = 2131493078;
  integer9 = 2131493082;
  integer10 = 2131493083;
  integer11 = 2131493086;
  integer12 = 2131493087;
  integer13 = 2131493088;
  integer14 = 2131493157;
  integer15 = 2131493158;
  integer16 = 2131493159;
  integer17 = 2131493160;
  integer18 = 2131493161;
  integer19 = 2131493181;
  integer20 = 2131493187;
  integer21 = 2131493188;
  integer22 = 2131493189;
  // From here the values restart below integer1 and ascend through integer48, whose value sits
  // just under integer1's, so assignment order does not give sorted values.
  integer23 = 2131492892;
  integer24 = 2131492893;
  integer25 = 2131492895;
  integer26 = 2131492896;
  integer27 = 2131492900;
  integer28 = 2131492901;
  integer29 = 2131492902;
  integer30 = 2131492903;
  integer31 = 2131492904;
  integer32 = 2131492905;
  integer33 = 2131492906;
  integer34 = 2131492907;
  integer35 = 2131492908;
  integer36 = 2131492909;
  integer37 = 2131492912;
  integer38 = 2131492913;
  integer39 = 2131492914;
  integer40 = 2131492915;
  integer41 = 2131492916;
  integer42 = 2131492917;
  integer43 = 2131492918;
  integer44 = 2131492919;
  integer45 = 2131492920;
  integer46 = 2131492921;
  integer47 = 2131492922;
  integer48 = 2131492923;
  }
  public static int integer2;
  public static int integer3;
  public static int integer4;
  public static int integer5;
  public static int integer6;
  public static int integer7;
  public static int integer8;
  public static int integer9;
  public static int integer10;
  public static int integer11;
  public static int integer12;
  public static int integer13;
  public static int integer14;
  public static int integer15;
  public static int integer16;
  public static int integer17;
  public static int integer18;
  public static int integer19;
  public static int integer20;
  public static int integer21;
  public static int integer22;
  public static int integer23;
  public static int integer24;
  public static int integer25;
  public static int integer26;
  public static int integer27;
  public static int integer28;
  public static int integer29;
  public static int integer30;
  public static int integer31;
  public static int integer32;
  public static int integer33;
  public static int integer34;
  public static int integer35;
  public static int integer36;
  public static int integer37;
  public static int integer38;
  public static int integer39;
  public static int integer40;
  public static int integer41;
  public static int integer42;
  public static int integer43;
  public static int integer44;
  public static int integer45;
  public static int integer46;
  public static int integer47;
  public static int integer48;
  /**
   * Despite the class name, these six copy layout identifiers; they are assigned after the static
   * block, in declaration order.
   */
  public static int conversation_card_for_special_name = app.R.layout.conversation_card_for_special_name;
  public static int title_layout = app.R.layout.title_layout;
  public static int text_edit_white_list = app.R.layout.text_edit_white_list;
  public static int activity_foreign_number_intercept = app.R.layout.activity_foreign_number_intercept;
  /**
   * Field name and resource name differ here: weekPickerLayout reads R.layout.week_picker.
   */
  public static int weekPickerLayout = app.R.layout.week_picker;
  public static int preference_big_button = app.R.layout.preference_big_button;
}
