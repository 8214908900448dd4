/*
 * Holds seven int arrays of attribute identifiers and a lastIndex of 0, all filled by one static
 * block when the class initializes.
 */
package app.res.styleables;

public final class StyleableIds{
    public static int[] dialogAttrs;
    public static int[] viewAttrs;
    public static int[] frameAttrs;
    public static int lastIndex;
    public static int[] textAttrs;
    public static int[] checkBoxAttrs;
    public static int[] imageAttrs;
    public static int[] buttonAttrs;
    static{
        // Each array lists its values in ascending order; buttonAttrs and imageAttrs both start
        // with 0x010101a5, and frameAttrs' only value is also the first entry of viewAttrs.
        buttonAttrs=new int[]{0x010101a5,0x0101031f,0x01010647,0x7f04003c,0x7f04059e};
    checkBoxAttrs=new int[]{0x7f0404fc,0x7f0404fd,0x7f0404fe,
        0x7f0404ff,0x7f040500,0x7f040501,0x7f040502};
    dialogAttrs=new int[]{0x01010532,0x01010533,0x0101053f,
        0x0101056f,0x01010570,0x7f0404fa,0x7f040503,0x7f040504,
        0x7f040505,0x7f040893};
    // The trailing comma adds no element, so frameAttrs has length one.
    frameAttrs=new int[]{0x010100c4,};
    imageAttrs=new int[]{0x010101a5,0x01010514,};
    textAttrs=new int[]{0x0101019d,0x0101019e,0x010101a1,
        0x010101a2,0x010101a3,0x010101a4,0x01010201,
        0x0101020b,0x01010510,0x01010511,0x01010512,
        0x01010513,};
    viewAttrs=new int[]{0x010100c4,0x010100eb,0x010100f1,
        0x7f0404ce,0x7f0404cf,0x7f0404d0,0x7f0404d1,0x7f0404d2,
        0x7f0405a9,0x7f04071a,0x7f040769,0x7f04077a,};
    lastIndex=0;
    }
}
