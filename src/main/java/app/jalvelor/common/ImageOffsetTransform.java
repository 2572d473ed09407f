/*
 * Turns a Picasso-loaded bitmap into a new one of the same size. The pixels inside the margin are
 * read into an array, the corners are faded in that array, and the array is written back at the
 * same offset. roundCorner handles one corner square at a time and only ever lowers alpha.
 */
package app.jalvelor.common;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the chosen corners of the image with the given radius (px),
 * inside a transparent margin (px) on every side. It works on the pixels directly: the corner
 * pixels outside the quarter circle are faded out, with a one-pixel soft edge.
 */
public class ImageOffsetTransform implements Transformation {

    public enum CornerType {
        ALL, TOP, BOTTOM
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public ImageOffsetTransform(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The source's outer margin band is dropped, not shrunk into: only the inner w x h pixels
        // are copied.
        int w = width - 2 * margin;
        int h = height - 2 * margin;
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, margin, margin, w, h);

        // Capped so corners never overlap: w 100, h 60 and radius 40 give r 30.
        int r = Math.min(radius, Math.min(w, h) / 2);
        if (cornerType != CornerType.BOTTOM) {
            roundCorner(pixels, w, 0, 0, r, true, true);
            roundCorner(pixels, w, w - r, 0, r, false, true);
        }
        if (cornerType != CornerType.TOP) {
            roundCorner(pixels, w, 0, h - r, r, true, false);
            roundCorner(pixels, w, w - r, h - r, r, false, false);
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, margin, margin, w, h);
        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle();
        return bitmap;
    }

    /**
     * Fades the r x r square at (left, top) outside the circle of radius r whose centre is the
     * square's inner corner.
     */
    private static void roundCorner(int[] pixels, int w, int left, int top, int r, boolean isLeft, boolean isTop) {
        for (int y = 0; y < r; y++) {
            float dy = isTop ? r - (y + 0.5f) : y + 0.5f;
            for (int x = 0; x < r; x++) {
                float dx = isLeft ? r - (x + 0.5f) : x + 0.5f;
                // cover is 1 or more, and the pixel is left untouched, within r - 0.5 of the
                // centre. It is 0 or less, and the pixel turns transparent, beyond r + 0.5. With r
                // 10, the outer corner pixel is about 13.4 away and turns transparent.
                float cover = r + 0.5f - (float) Math.sqrt(dx * dx + dy * dy);
                if (cover < 1f) {
                    int i = (top + y) * w + left + x;
                    int alpha = cover <= 0f ? 0 : (int) ((pixels[i] >>> 24) * cover);
                    pixels[i] = (alpha << 24) | (pixels[i] & 0x00FFFFFF);
                }
            }
        }
    }

    @Override
    public String key() {
        // Picasso caches by this key, so every setting that changes the output is part of it.
        return "ImageOffsetTransform(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType + ")";
    }
}
