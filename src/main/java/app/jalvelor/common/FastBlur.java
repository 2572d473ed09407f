/*
 * Blurs a whole bitmap on the CPU. blur() pulls the pixels into one int array, blurLines runs a
 * row pass and then a column pass over that array, and blurChannel does the sliding weighted sum
 * for one channel of one line. The result is written back into the bitmap that blur() returns.
 */
package app.jalvelor.common;

import android.graphics.Bitmap;

/**
 * Stack blur in plain Java: each pixel becomes the average of its neighbours within the radius,
 * weighted by closeness (a triangle kernel), done as a horizontal then a vertical pass with
 * running sums, so the cost does not grow with the radius. Used where RenderScript is missing.
 */
public class FastBlur {

    /**
     * Blurs into sentBitmap itself when canReuseInBitmap is true and it is mutable, otherwise into
     * a mutable copy. Returns the blurred bitmap; a radius below 1 returns it unblurred.
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        // Only a mutable bitmap can be written, so any other bitmap is copied first. A radius
        // below 1 still returns that copy.
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        // rows, then columns
        blurLines(pix, h, w, w, 1, radius);
        // The column pass runs on the row-blurred values, so the two one-dimensional passes
        // combine into a square blur.
        blurLines(pix, w, h, 1, w, radius);

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs `lines` lines of `length` pixels each; line k starts at k * lineStep and its pixels are
     * itemStep apart.
     */
    private static void blurLines(int[] pix, int lines, int length, int lineStep, int itemStep, int radius) {
        // Scratch buffers are made once per pass and reused for every line.
        int[][] in = new int[4][length];
        int[][] out = new int[4][length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int c = pix[start + i * itemStep];
                // Channel 0 is alpha, so alpha is blurred like the colours.
                in[0][i] = (c >>> 24) & 0xff;
                in[1][i] = (c >> 16) & 0xff;
                in[2][i] = (c >> 8) & 0xff;
                in[3][i] = c & 0xff;
            }
            for (int ch = 0; ch < 4; ch++) {
                blurChannel(in[ch], out[ch], radius);
            }
            for (int i = 0; i < length; i++) {
                // Each output is a weighted average of values from 0 to 255, so it fits back into
                // its byte.
                pix[start + i * itemStep] = (out[0][i] << 24) | (out[1][i] << 16) | (out[2][i] << 8) | out[3][i];
            }
        }
    }

    /**
     * out[x] = sum over i in -radius..radius of (radius + 1 - |i|) * in[x + i], divided by
     * (radius + 1)^2, with the edge pixels repeated beyond the ends. Moving x by one adds the
     * right half (x+1 .. x+radius+1) and removes the left half (x-radius .. x).
     */
    private static void blurChannel(int[] in, int[] out, int radius) {
        int last = in.length - 1;
        // The weights add up to (r+1)^2. With radius 1 the weights are 1,2,1 and div is 4. For in
        // {0,4,8}, the first loop gives left 0, right 12 and sum 4, and out becomes 1, 4, 7.
        int div = (radius + 1) * (radius + 1);
        int sum = 0;
        int left = 0;
        int right = 0;
        for (int i = -radius; i <= radius + 1; i++) {
            int p = in[clamp(i, last)];
            if (i <= radius) {
                sum += p * (radius + 1 - Math.abs(i));
            }
            if (i <= 0) {
                left += p;
            } else {
                right += p;
            }
        }
        for (int x = 0; x <= last; x++) {
            out[x] = sum / div;
            sum += right - left;
            // Moves both halves of the window one step right, clamping at the ends.
            left += in[clamp(x + 1, last)] - in[clamp(x - radius, last)];
            right += in[clamp(x + radius + 2, last)] - in[clamp(x + 1, last)];
        }
    }

    private static int clamp(int i, int last) {
        return i < 0 ? 0 : (i > last ? last : i);
    }
}
