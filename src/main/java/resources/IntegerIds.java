/*
 * Re-exports the start-delay integer resource id as a static field.
 */
package resources;

public final class IntegerIds {
    public static int startDelay = app.R.integer.start_delay;
}
