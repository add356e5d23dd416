package app.util.sets;

import collections.Sets;

import java.util.Set;

public abstract class SetUtils {

    /**
     * Wraps the single element in an array for Sets.of and returns a raw Set.
     */
    public static Set setOf(Object element) {
        return Sets.of(new Object[]{element});
    }
}
