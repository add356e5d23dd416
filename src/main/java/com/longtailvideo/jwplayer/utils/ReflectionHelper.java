/*
 * Probes the classpath by name: one method loads and initializes the first class found in a list,
 * returning null if none exist, and the other only checks that a class exists, without running its
 * static initializers.
 */
package com.longtailvideo.jwplayer.utils;

public abstract class ReflectionHelper {
    public static Class loadFirstAvailableClass(String... classes) {
        for(int i = 0; i < classes.length; ++i) {
            try {
                return Class.forName(classes[i]);
            } catch (ClassNotFoundException e) {
            }
        }

        return null;
    }

    public static boolean isClassAvailable(String theClass) {
        try {
            Class.forName(theClass, false, ReflectionHelper.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
