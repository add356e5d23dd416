/*
 * Static helper that sets inPreferredColorSpace, the color space the decoder is asked to decode
 * into.
 */
package app.graphics;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public abstract class BitmapOptionsPreferredColorSpace {
    public static void setInPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }
}
