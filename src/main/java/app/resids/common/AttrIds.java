/*
 * Holds a styleable attribute array and integer constants for the selected, single and multi
 * modes.
 */
package app.resids.common;

import app.R;

/**
 * R.styleable 数据集
 */
public final class AttrIds {
    public static int[] attrGroupIds = R.styleable.CommonAttrs;
    public static int selectedMode = 0;
    public static int modeSingle = 1;
    public static int modeMulti = 2;
}
