/*
 * Holds one static method that does nothing when called.
 */
package app.hooks;

public abstract class NoOpCallbacks {

    public static void noOp() {
    }
}
