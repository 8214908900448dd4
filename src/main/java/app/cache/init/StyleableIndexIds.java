/*
 * Pairs int arrays with index fields that give positions within them; each index must stay below
 * its array's length.
 */
package app.cache.init;

public final class StyleableIndexIds {
  public static int[] bottomAttrs;
  static   {
  bottomAttrs = new int[]{2130970343};
  bottomIndex = 0;
  // Five entries, so valid positions are 0 through 4, exactly the values stateOne to stateFive
  // take.
  iconAttrs = new int[]{2130968624, 2130968625, 2130970269, 2130970270, 2130970795};
  // positions of the entries in iconAttrs
  stateOne = 0;
  stateTwo = 1;
  stateThree = 2;
  stateFour = 3;
  stateFive = 4;
  dividerAttrs = new int[]{2130968631};
  dividerIndex = 0;
  // colorAttrs holds the same value that MiscIds assigns to misc1.
  colorAttrs = new int[]{2130970510};
  }
  public static int bottomIndex;
  public static int[] iconAttrs;
  public static int stateOne;
  public static int stateTwo;
  public static int stateThree;
  public static int stateFour;
  public static int stateFive;
  public static int[] dividerAttrs;
  public static int dividerIndex;
  public static int[] colorAttrs;
}
