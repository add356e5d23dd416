/*
 * Static helper that assigns a bitmap config to the outConfig field of BitmapFactory.Options.
 */
package app.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapOptionsOutConfig {
    public static void setOutConfig(BitmapFactory.Options options, Bitmap.Config config) {
        options.outConfig = config;
    }
}
