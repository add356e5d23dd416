/*
 * A Glide bitmap transformation that scales an image to cover the output size and uses the
 * fractions cropX and cropY to choose which part of the overflow stays visible. transform borrows
 * a bitmap from the pool and draws the scaled source into it through cropBitmap. Whichever bitmap
 * is not returned goes back to the pool. Equality, hash code and disk cache key all depend on the
 * class name and both fractions.
 */
package pt.iol.tviplayer.android.videos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class PositionedCropTransformation extends BitmapTransformation {

    /**
     * Fraction of the overflow shifted out of view: 0 keeps the left or top edge, 1 keeps the
     * right or bottom edge, and 0.5 centres the image.
     */
    public float cropX;
    public float cropY;

    public PositionedCropTransformation(Context context, float cropX, float cropY) {
        this.cropX = cropX;
        this.cropY = cropY;
    }

    @Override
    public Bitmap transform(
            BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight
    ) {
        Bitmap.Config config =
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;

        Bitmap toReuse = pool.get(outWidth, outHeight, config);

        Bitmap transformed = cropBitmap(toReuse, toTransform, outWidth, outHeight, cropX, cropY);

        // The unused bitmap goes back to the pool, so it must stay usable.
        if (toReuse != transformed) {
            pool.put(toReuse);
        }

        return transformed;
    }

    public static Bitmap cropBitmap(
            Bitmap recyclable, Bitmap toCrop, int width, int height, float cropX, float cropY
    ) {
        if (toCrop == null) {
            return null;
        } else if (toCrop.getWidth() == width && toCrop.getHeight() == height) {
            // A source that already has the exact size is returned as is, leaving the pooled
            // bitmap unused.
            return toCrop;
        } else {
            float scale;
            float dx = 0.0F;
            float dy = 0.0F;
            Matrix m = new Matrix();
            // Cross-multiplying compares aspect ratios without division. For a 400x200 source into
            // 100x100: 40000 > 20000, so scale is 0.5, the scaled width is 200, and cropX 0.5
            // gives dx = (100 - 200) * 0.5 = -50.
            if (toCrop.getWidth() * height > width * toCrop.getHeight()) {
                scale = (float) height / (float) toCrop.getHeight();

                dx = (width - toCrop.getWidth() * scale) * cropX;
            } else {
                scale = (float) width / (float) toCrop.getWidth();
                dy = (height - toCrop.getHeight() * scale) * cropY;
            }

            m.setScale(scale, scale);
            // Adds 0.5 and then truncates toward zero, so a dx of 20.6 becomes 21 while -50
            // becomes -49.
            m.postTranslate((float) ((int) (dx + 0.5F)), (float) ((int) (dy + 0.5F)));
            if (recyclable == null) {
                // Used only when the pool supplied no bitmap, so the result always has exactly the
                // requested width and height.
                recyclable = Bitmap.createBitmap(width, height, getConfigOrDefault(toCrop));
            }

            // Carries the source's alpha setting over to the target before drawing.
            TransformationUtils.setAlpha(toCrop, recyclable);
            Canvas canvas = new Canvas(recyclable);
            Paint paint = new Paint(6);
            canvas.drawBitmap(toCrop, m, paint);
            return recyclable;
        }
    }

    public static Bitmap.Config getConfigOrDefault(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getClass().getName().getBytes(Key.CHARSET));
        messageDigest.update(ByteBuffer.allocate(8).putFloat(cropX).putFloat(cropY).array());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PositionedCropTransformation)) {
            return false;
        }
        PositionedCropTransformation other = (PositionedCropTransformation) o;
        return Float.compare(cropX, other.cropX) == 0 && Float.compare(cropY, other.cropY) == 0;
    }

    @Override
    public int hashCode() {
        // Float bit patterns agree with Float.compare in equals, so equal objects produce the same
        // hash.
        return 31 * (31 * getClass().getName().hashCode() + Float.floatToIntBits(cropX))
                + Float.floatToIntBits(cropY);
    }
}
