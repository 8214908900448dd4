/*
 * Holds one integer id written as a literal, not an R field reference.
 */
package app.resids.misc;

/**
 * R.attr 数据
 */
public final class IntegerIds {
    public static int integerValueId = 2130968802;
}
