/*
 * Static helper that builds a new Gainmap around the given bitmap.
 */
package app.graphics;

import android.graphics.Bitmap;
import android.graphics.Gainmap;

public abstract class GainmapFactory {
    public static Gainmap create(Bitmap bitmap) {
        return new Gainmap(bitmap);
    }
}
