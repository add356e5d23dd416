/*
 * Wraps a single element in a set through Kotlin's SetsKt.setOf.
 */
package app.util.sets;

import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class SetUtils {

    public static Set setOf(Object element) {
        return SetsKt.setOf(new Object[]{element});
    }
}
