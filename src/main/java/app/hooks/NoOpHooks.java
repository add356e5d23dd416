/*
 * Holds one static method that does nothing when called.
 */
package app.hooks;

public abstract class NoOpHooks {

    public static void noOp() {
    }
}
