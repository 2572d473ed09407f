/*
 * Blurs images for Picasso: it draws the source into a smaller bitmap, blurs that copy and returns
 * it in place of the source.
 */
package app.jalvelor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.squareup.picasso.Transformation;

public class BlurTransformation  implements Transformation {
    private static int DEFAULT_DOWN_SAMPLING = 1;

    private Context context;
    private int radius;
    private int sampling;

    public BlurTransformation(Context context,int radius) {
        this(context, radius, DEFAULT_DOWN_SAMPLING);
    }

    public BlurTransformation(Context context,int radius, int sampling) {
        // Holding the application context keeps a cached transformation from holding on to an
        // Activity.
        this.context = context.getApplicationContext();
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override public Bitmap transform(Bitmap source) {
        // Integer division: a 400x300 source with sampling 2 gives 200x150. Sampling must be at
        // least 1, and a side shorter than sampling gives 0, which createBitmap rejects.
        int scaledWidth = source.getWidth() / sampling;
        int scaledHeight = source.getHeight() / sampling;

        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.scale(1 / (float) sampling, 1 / (float) sampling);
        Paint paint = new Paint();
        // Filtering smooths the scaled-down draw.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        canvas.drawBitmap(source, 0, 0, paint);

        // FastBlur handles API levels below JELLY_BEAN_MR2 and RenderScript failures at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            try{
                RenderScriptBlur.blur(this.context, bitmap, radius);
            }catch (RSRuntimeException e){
                bitmap = FastBlur.blur(bitmap, radius, true);
            }
        }else{
            bitmap = FastBlur.blur(bitmap, radius, true);
        }

        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle();
        return bitmap;
    }
    @Override
    public String key() {
        // Picasso caches by this key, so it includes both radius and sampling to keep differently
        // blurred results apart.
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
