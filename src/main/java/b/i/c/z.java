package b.i.c;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

/**
 * Base for image request handlers. a(Request) decides whether this handler takes a request, and a(Request,
 * int) produces the result. The package-private defaults return 0 and false for subclasses to
 * override.
 */
public abstract class z {
  public abstract boolean a(Request data);

  /**
   * Loads an image for the given {@link Request}.
   *
   * @param request the data from which the image should be resolved.
   */
  public abstract a_2 a(Request request, int networkPolicy) throws IOException;

  int a() {
    return 0;
  }

  boolean a(boolean airplaneMode, NetworkInfo info) {
    return false;
  }

  boolean b() {
    return false;
  }

  /**
   * @param w The target image width
   * @param h The target image height
   * @param w2 The width of the source image
   * @param h2 The height of the source image
   * @param bitmapOptions Options used when decoding bitmap
   * @param request bitmap loading request that prescribes how to perform downsampling
   */
  static void a(int w, int h, int w2, int h2, BitmapFactory.Options bitmapOptions, Request request) {
    int sampleSize = 1;
    // Sampling only shrinks: a source within the target in both dimensions keeps inSampleSize 1,
    // so images are never upscaled.
    if (h2 > h || w2 > w) {
      // A zero target dimension means only the other dimension constrains. For example, w2 = 1000
      // and w = 300 gives floor(3.33) = 3.
      if (h == 0) {
        sampleSize = (int) Math.floor((float) w2 / (float) w);
      } else if (w == 0) {
        sampleSize = (int) Math.floor((float) h2 / (float) h);
      } else {
        final int heightRatio = (int) Math.floor((float) h2 / (float) h);
        final int widthRatio = (int) Math.floor((float) w2 / (float) w);
        // With source 4000x3000 and target 1000x1000, heightRatio is 3 and widthRatio is 4.
        // request.centerInside picks 4 (the smaller output), otherwise 3.
        sampleSize = request.centerInside ? Math.max(heightRatio, widthRatio) : Math.min(heightRatio, widthRatio);
      }
    }
    bitmapOptions.inSampleSize = sampleSize;
    // Reset after any bounds-only pass so the next decode with these options returns pixels.
    bitmapOptions.inJustDecodeBounds = false;
  }

  /**
   * @param w The target image width
   * @param h The target image height
   * @param bitmapOptions Options that contain source bitmap information
   * @param request bitmap loading request that prescribes how to perform downsampling
   */
  static void a(int w, int h, BitmapFactory.Options bitmapOptions, Request request) {
    // outWidth and outHeight are only filled by a prior decode, so a bounds-only decode must run
    // before this.
    a(w, h, bitmapOptions.outWidth, bitmapOptions.outHeight, bitmapOptions, request);
  }

  /**
   * Returns true if the given bitmap options indicate that the image is only being decoded for
   * dimensions.
   */
  static boolean a(BitmapFactory.Options options) {
    return options != null && options.inJustDecodeBounds;
  }

  /**
   * Create {@link android.graphics.BitmapFactory.Options} according to the request's settings.
   */
  static BitmapFactory.Options b(Request data) {
    // Returns null when neither bounds-only decoding nor a config is requested. a(Options) treats
    // null as not bounds-only.
    final boolean justBounds = data.hasSize();
    final boolean hasConfig = data.config != null;
    BitmapFactory.Options options = null;
    if (justBounds || hasConfig) {
      options = new BitmapFactory.Options();
      options.inJustDecodeBounds = justBounds;
      if (hasConfig) {
        options.inPreferredConfig = data.config;
      }
    }
    return options;
  }

  public static final class a_2 {
    private final Bitmap b_4;
    private final InputStream c;
    private final Picasso.LoadedFrom a;
    private final int d;

    public a_2(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
      this(Objects.requireNonNull(bitmap, "bitmap == null"), null, loadedFrom, 0);
    }

    public a_2(InputStream stream, Picasso.LoadedFrom loadedFrom) {
      this(null, Objects.requireNonNull(stream, "stream == null"), loadedFrom, 0);
    }

    /**
     * Exactly one of bitmap and stream is non-null. The public constructors always pass
     * exifRotation 0.
     */
    a_2(Bitmap bitmap, InputStream stream, Picasso.LoadedFrom loadedFrom, int exifRotation) {
      // exactly one of bitmap and stream must be set
      if ((bitmap != null) == (stream != null)) {
        throw new AssertionError();
      }
      this.b_4 = bitmap;
      this.c = stream;
      this.a = Objects.requireNonNull(loadedFrom, "loadedFrom == null");
      this.d = exifRotation;
    }

    public Bitmap a() {
      return b_4;
    }

    public InputStream d() {
      return c;
    }

    public Picasso.LoadedFrom c() {
      return a;
    }

    int b() {
      return d;
    }
  }
}
