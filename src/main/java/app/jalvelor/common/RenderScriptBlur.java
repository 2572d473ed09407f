/*
 * Runs one blur through RenderScript and checks that it had an effect: the pixels are copied out
 * before and after, and equal copies raise RSRuntimeException. All RenderScript objects are made
 * and destroyed within the one call, so nothing is kept between blurs.
 */
package app.jalvelor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.util.Arrays;

/**
 * Blurs a bitmap in place with RenderScript's ScriptIntrinsicBlur (API 18+). A failure ends in an
 * RSRuntimeException, so the caller can fall back to FastBlur.
 */
public class RenderScriptBlur {

    /**
     * The radius is capped at 25, the most ScriptIntrinsicBlur accepts. Returns the same bitmap.
     * A run that leaves the pixels untouched is reported as RSRuntimeException too: that happens
     * where RenderScript is only stubbed, as under Robolectric, where create() and the allocations
     * return fake handles and the kernel and copy calls do nothing, without any error.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) throws RSRuntimeException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] before = new int[width * height];
        // Copied before any RenderScript call, for the comparison at the end.
        bitmap.getPixels(before, 0, width, 0, 0, width, height);

        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur blur = null;
        // Each handle is destroyed in finally. The null checks are there because create or an
        // allocation may throw before the others exist.
        try {
            rs = RenderScript.create(context);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            // A second allocation of the same type receives the result, because the kernel reads
            // from input.
            output = Allocation.createTyped(rs, input.getType());
            blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            blur.setInput(input);
            blur.setRadius(Math.min(radius, 25));
            blur.forEach(output);
            // The blurred pixels overwrite the caller's bitmap.
            output.copyTo(bitmap);
        } finally {
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (blur != null) {
                blur.destroy();
            }
            if (rs != null) {
                rs.destroy();
            }
        }

        // An image without detail (one colour) is also unchanged; blurring it again is harmless.
        int[] after = new int[width * height];
        bitmap.getPixels(after, 0, width, 0, 0, width, height);
        // Any change at all counts as success; how strong the blur was is not checked.
        if (Arrays.equals(before, after)) {
            throw new RSRuntimeException("RenderScript left the bitmap unchanged");
        }
        return bitmap;
    }
}
