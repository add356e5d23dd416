/*
 * Static helper that assigns a color space to the outColorSpace field of BitmapFactory.Options.
 */
package app.graphics;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public abstract class BitmapOptionsOutColorSpace {
    public static void setOutColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.outColorSpace = colorSpace;
    }
}
