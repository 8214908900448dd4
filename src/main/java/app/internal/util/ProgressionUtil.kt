/*
 * Integer helpers that find the last element a stepped progression reaches, built on a modulo that
 * is never negative.
 */
package app.internal.util

/**
 * The difference of the two residues, kept in 0 until modulus: 10 and 1 modulo 4 give 2 - 1 = 1.
 */
public fun modularDifference(value: Int, other: Int, modulus: Int): Int {
    return positiveMod(positiveMod(value, modulus) - positiveMod(other, modulus), modulus)
}


/**
 * Example: start 1, endExclusive 10, step 4 gives 10 - 1 = 9, the last of 1, 5, 9.
 */
public fun progressionLastElement(start: Int, endExclusive: Int, step: Int): Int {
    if (step > 0) {
        return if (start >= endExclusive)
            endExclusive
        else
            endExclusive - modularDifference(endExclusive, start, step)
    } else if (step < 0) {
        // A negative step mirrors this: start 10, endExclusive 1, step -4 gives 1 + 1 = 2, the
        // last of 10, 6, 2.
        return if (start <= endExclusive)
            endExclusive
        else
            endExclusive + modularDifference(start, endExclusive, -step)
    } else {
        throw IllegalArgumentException("Step is zero.")
    }
}

/**
 * For a positive divisor the result lies in 0 until divisor; -7 with divisor 3 gives 2.
 */
public fun positiveMod(value: Int, divisor: Int): Int {
    return value % divisor + if (value % divisor < 0) { divisor } else 0
}
