/*
 * Loads, scales, draws and file-caches bitmaps for the app, and picks a wallpaper drawable.
 * checkCacheImage is the main path: it names a cache file from the URI and target size, deletes
 * that file when the source image is newer, and otherwise reuses it. On a miss it decodes the
 * source through fromUri and readScaledBitmap, then writes PNG bytes with cacheBitmap. Bitmap
 * allocation goes through createBitmap or fromDrawable, which log an out-of-memory error and
 * return null, so every caller must check for null. The only shared state is the lazily built
 * placeholder bitmap.
 */
package net.ixletro.android.zoom;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapHelper
{
    /**
     * Built on first use by getPlaceholderBitmap. It stays null if that allocation failed, so a
     * later call tries again.
     */
    private static Bitmap placeholderBitmap = null;

    public static int dpToPixels(final Resources res, final int dp)
    {
        // The result is truncated toward zero, not rounded. For example, density 1.5 and 15 dp
        // give 22.5, which becomes 22 pixels.
        return (int)(res.getDisplayMetrics().density * dp);
    }

    public static Bitmap getPlaceholderBitmap()
    {
        if (placeholderBitmap == null)
            placeholderBitmap = createBitmap(1,1);
        return placeholderBitmap;
    }

    public static Bitmap createBitmap(final int w, final int h)
    {
        // Stays null when allocation throws OutOfMemoryError. The error is caught and logged, not
        // passed to the caller.
        Bitmap b = null;

        try
        {
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        catch (java.lang.OutOfMemoryError oome)
        {
            AppLog.logThrowable("MB", "createBitmapSafe", oome);
        }

        return b;
    }

    public static Bitmap createRoundedRect(final int w, final int h, final int radius, final int color)
    {
        // A null bitmap from a failed allocation is returned as it is, with nothing drawn.
        final Bitmap b = createBitmap(w, h);
        if (b != null)
        {
            final Canvas canvas = new Canvas(b);

            final Paint p = new Paint();
            p.setColor(color);

            final RectF rect = new RectF(0, 0, w, h);
            canvas.drawRoundRect(rect, radius, radius, p);
        }

        return b;
    }

    public static Bitmap createRoundedFrame(final int w, final int h, final int inset, final int radius,
                                            final int color)
    {
        final Bitmap b = createBitmap(w, h);
        if (b != null)
        {
            final Canvas canvas = new Canvas(b);

            final Paint outlinePaint = new Paint();
            outlinePaint.setColor(color);

            final Paint fillPaint = new Paint();
            // CLEAR mode wipes pixels to full transparency wherever this paint draws, whatever its
            // colour.
            fillPaint.setColor(Color.TRANSPARENT);
            fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // Fills the whole rounded shape first. The next draw then clears its inner part,
            // leaving a ring `inset` pixels wide. For example, w=100 and inset=4 clear the area
            // from 4 to 96. The bitmap starts transparent, so the corners outside the outer radius
            // stay clear.
            canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, outlinePaint);
            canvas.drawRoundRect(new RectF(inset, inset, w - inset, h - inset), radius, radius, fillPaint);
        }

        return b;
    }

    public static Bitmap fromDrawable(final Drawable drawable, int wIn, int hIn)
    {
        Bitmap b = null;

        try
        {
            // A size of -1 asks for the drawable's intrinsic width or height instead of a given
            // value.
            final int w = wIn == -1 ? drawable.getIntrinsicWidth() : wIn;
            final int h = hIn == -1 ? drawable.getIntrinsicHeight() : hIn;
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(b);
            // setBounds must come before draw, or the drawable renders at its old bounds instead
            // of filling the bitmap.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        catch (java.lang.OutOfMemoryError oome)
        {
            AppLog.logThrowable("MB", "fromDrawable", oome);
        }

        return b;
    }


    public static Bitmap readScaledBitmap(final File file, final int targetWidthPixels, final int targetHeightPixels)
    {
        Bitmap b = null;

        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image header. It fills outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(file.toString(), options);

            // A file that is missing or cannot be decoded leaves the dimensions at zero or below,
            // so the method returns null.
            if (options.outWidth > 0 && options.outHeight > 0)
            {
                BitmapFactory.Options optionsReload = null;

                float downsize = 1;

                if (options.outWidth > targetWidthPixels || options.outHeight > targetHeightPixels)
                {
                    // Divides by the target on the image's longer side, using integer division.
                    // For example, a 4000x3000 image with a 1000x1000 target gives 4000/1000 = 4,
                    // so the image is decoded at a sample size of 4, about 1000x750.
                    downsize = options.outWidth > options.outHeight ? options.outWidth / targetWidthPixels
                                                                    : options.outHeight / targetHeightPixels;

                    optionsReload = new BitmapFactory.Options();
                    optionsReload.inSampleSize = (int) downsize;
                }
                else
                    optionsReload = options;

                // Must be reset, or the second decode would again return only the bounds and no
                // bitmap.
                optionsReload.inJustDecodeBounds = false;
                b = BitmapFactory.decodeFile(file.toString(), optionsReload);
            }
        }
        catch (OutOfMemoryError e)
        {
            AppLog.error("MB", "readSDBitmap: " + file.toString() + ": out of memory");
        }
        catch (Exception e)
        {
            AppLog.logThrowable("MB", "readSDBitmap: " + file.toString(), e);
        }

        return b;
    }


    public static Drawable getWallpaperDrawable(final Context context)
    {
        Drawable d = null;

        final WallpaperManager wm =
            (WallpaperManager)context.getSystemService (Context.WALLPAPER_SERVICE);

        if (wm != null)
        {
            // The wallpaper preference picks the source. With the live setting, the live
            // wallpaper's thumbnail is used. With the black setting, the method returns null. With
            // any other value, or when the thumbnail is unavailable, the static wallpaper is used.
            final String wmSetting = Prefs.getString(context, "pk_wallpaper");

            if (wmSetting.equals(context.getString(R.string.le_pref_wallpaper_live)))
            {
                final WallpaperInfo wi = wm.getWallpaperInfo ();
                if (wi != null)
                {
                    try
                    {
                        d = wi.loadThumbnail(context.getPackageManager());
                    }
                    catch (Exception e)
                    {
                        AppLog.logThrowable("MB", "setWallpaper", e);
                    }
                }
            }

            // This also runs after the live-wallpaper branch when no thumbnail was loaded. The
            // black setting alone skips the static fallback.
            if (d == null
             && !wmSetting.equals(context.getString(R.string.le_pref_wallpaper_black)))
                 d = wm.getFastDrawable();
        }

        return d;
    }

    /**
     * The method is static synchronized, so concurrent callers cannot check, delete or write cache
     * files for the same URI at the same time. It returns the original URI when there is no cache
     * directory or caching fails. Otherwise it returns a file URI to the cached PNG.
     */
    public synchronized static Uri checkCacheImage(final Context context, final Uri uri, final int wPx, final int hPx)
    {
        Uri useUri = uri;

        final File cacheDir = getCacheDir();
        if (cacheDir == null)
        {
            AppLog.debug("MB", "checkCacheImage: no SD use original URI " + uri);
            useUri = uri;
        }
        else
        {
            // The cache name encodes the URI hash and the requested size, so one source cached at
            // two sizes gives two separate files.
            final String cacheFileName = BitmapHelper.cacheFileName(uri, wPx, hPx);
            final File cacheFile = new File(cacheDir, cacheFileName);

            AppLog.debug("MB", "checkCacheImage: src: " + uri + " cache target: " + cacheFile);

            // for source info to extend caching, URI dependent
            long origDataTimestamp = -1;

            // For http sources, the freshness check compares the cache against the local
            // downloaded copy, not against the remote resource.
            if (uri.getScheme().equals("http"))
            {
                final Uri downloadedUri = UpdateSchedule.cacheUri(uri);
                final File downloadedFile = new File(downloadedUri.getPath());

                // busted cache?
                if (downloadedFile.exists()
                    && cacheFile.exists()
                    && downloadedFile.lastModified() > cacheFile.lastModified())
                {
                    AppLog.debug("MB", "downloaded image " + downloadedFile
                                + " more recent than cache " + cacheFile + ", delete cache version");
                    //noinspection ResultOfMethodCallIgnored
                    cacheFile.delete();
                }
                else
                {
                    origDataTimestamp = cacheFile.lastModified();
                }
            }
            else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT))
            {
                // For content URIs, the file behind the MediaStore entry is compared instead.
                // After a delete, its time is passed on so the new cache file carries the source's
                // time.
                final String dataPath = getContentDataPath(context, uri);
                if (dataPath != null)
                {
                    final File dataFile = new File(dataPath);
                    AppLog.debug("MB", "ORIG PATH: " + dataPath + " AGE: " + (System.currentTimeMillis() - dataFile.lastModified())
                            + " CACHE AGE: " + (System.currentTimeMillis() - cacheFile.lastModified()));

                    // busted ?
                    if (dataFile.exists()
                        && cacheFile.exists()
                        && dataFile.lastModified() > cacheFile.lastModified())
                    {
                        AppLog.debug("MB", "content image: " + dataPath
                                   + ": more recent than cache: " + cacheFile + ", delete cache");
                        //noinspection ResultOfMethodCallIgnored
                        cacheFile.delete();
                        origDataTimestamp = dataFile.lastModified();
                    }
                }
            }

            // Files of 200 bytes or less count as missing, so a truncated earlier write is rebuilt
            // instead of reused.
            if (cacheFile.exists() && cacheFile.length() > 200)
            {
                AppLog.debug("MB", "checkCacheImage: not caching " + uri + ", already exists");
                useUri = Uri.fromFile(cacheFile);
            }
            else /* missing or too small */
            {
                // create cache bitmap from URI
                final Bitmap bitmap = fromUri(context, uri, wPx, hPx);
                if (bitmap == null)
                    AppLog.error("MB", "failed to load uri " + uri);
                else
                {
                    final Uri cachedUri = cacheBitmap(bitmap, cacheFileName, origDataTimestamp);
                    if (cachedUri == null)
                    {
                        AppLog.error("MB", "failed to cache " + uri + " to " + cacheFileName);
                    }
                    else
                    {
                        useUri = cachedUri;
                        AppLog.debug("MB", "successfully cached " + uri + " to " + cacheFileName);
                    }
                }
            }
        }

        return useUri;
    }

    /**
     * An existing file with this name of more than 200 bytes is returned unchanged and never
     * overwritten, so a stale copy must be deleted first; a smaller one is written again, as
     * checkCacheImage treats it as missing. A timestamp of -1 leaves the file's write time as it is.
     */
    public static Uri cacheBitmap(final Bitmap bitmap, final String cacheFileName, final long dataFileTimestamp)
    {
        Uri cachedUri = null;

        final File cacheDir = getCacheDir();
        if (cacheDir != null)
        {
            final File cacheFile = new File(cacheDir, cacheFileName);

            if (cacheFile.exists() && cacheFile.length() > 200)
                cachedUri = Uri.fromFile(cacheFile);
            else
            {
                final byte [] imgData = bitmapToPngBytes(bitmap);

                if (imgData == null)
                    AppLog.warn("MB", "null data from app bitmap");
                else
                if (! FileUtils.writeFileBytes(imgData, cacheFile))
                    AppLog.warn("MB", "write to SD error");
                else
                {
                    cachedUri = Uri.fromFile(cacheFile);

                    if (dataFileTimestamp != -1)
                        cacheFile.setLastModified(dataFileTimestamp);
                }
            }
        }

        return cachedUri;
    }

    public static String getContentDataPath(final Context context, final Uri contentUri)
    {
        // Reads the MediaStore DATA column for the URI, which is the file path behind a content
        // URI. The result may be null when the query yields nothing.
        return (String)Utils.queryColumn(context.getContentResolver(),
                                         contentUri,
                                         MediaStore.MediaColumns.DATA,
                                         String.class);
    }

    public static String cacheFileName(final Uri uri, final int w, final int h)
    {
        // The width and height form part of the name. For example, size 64x64 produces the name
        // `<hash>.64x64.bmp`.
        return Utils.stringHash(uri.toString()) + "." + w + "x" + h + ".bmp";
    }

    public static boolean cacheAppIcon(final Context context, final AppInfo ai)
    {
        boolean ok = false;

        final File iconCacheFile = new File(context.getFilesDir(), ai.getIconFileName());
        // An icon file of at least 200 bytes counts as cached. A smaller one is rendered and
        // written again.
        if (iconCacheFile.exists() && iconCacheFile.length() >= 200)
            ok = true;
        else
        {
            final Drawable d = ai.getIcon(context.getPackageManager());
            if (d == null)
                AppLog.warn("MB", "null drawable from app icon");
            else
            {
                // The icon is mutated before it is drawn, because setBounds inside fromDrawable
                // would otherwise change the bounds of a drawable that may be shared.
                final Drawable mutated = d.mutate();
                if (mutated == null)
                    AppLog.warn("MB", "null mutable from app icon");
                else
                {
                    // Both sizes are -1, so the icon is rendered at its intrinsic size.
                    final Bitmap bitmap = fromDrawable(mutated, -1, -1);
                    if (bitmap == null)
                        AppLog.warn("MB", "null bitmap from app icon");
                    else
                    {
                        final byte [] imgData = bitmapToPngBytes(bitmap);

                        if (imgData == null)
                            AppLog.warn("MB", "null data from app bitmap");
                        else
                        {
                            // Image data of 200 bytes or less is not written. The icon then stays
                            // uncached and the method returns false.
                            if (imgData.length > 200)
                            {
                                ok = FileUtils.writeInternalBytes(context, imgData, ai.getIconFileName());
                            }
                            else
                                AppLog.debug("MB", "too-small data from app bitmap");
                        }
                    }
                }
            }
        }

        return ok;
    }

    public static boolean saveBitmapToFile(final Bitmap bitmap, final File file)
    {
        boolean ok = false;

        final File dir = file.getParentFile();
        // The parent directory is not created here. The caller must make sure it exists, or
        // nothing is written.
        if (! dir.exists())
            AppLog.warn("MB", "dir not exist: " + dir);
        else
        {
            final byte [] imgData = bitmapToPngBytes(bitmap);

            if (imgData == null)
                AppLog.warn("MB", "null data from app bitmap");
            else
            if (FileUtils.writeFileBytes(imgData, file))
                ok = true;
        }

        return ok;
    }

    public static boolean isKnownScheme(final String scheme)
    {
        // Accepts seven schemes, but fromUri decodes only content, http, file, icon and cache. It
        // logs the others as unhandled and returns null for them.
        return (scheme != null
             && (scheme.equals(ContentResolver.SCHEME_FILE)
               || scheme.equals(ContentResolver.SCHEME_CONTENT)
               || scheme.equals("cache")
               || scheme.equals("icon")
               || scheme.equals("ipack")
               || scheme.equals("http")
               || scheme.equals(ContentResolver.SCHEME_ANDROID_RESOURCE)));
    }

    public static byte [] bitmapToPngBytes(final Bitmap bitmap)
    {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }


    public static Bitmap fromUri(final Context context, final Uri uri, final int maxWidthPixels, final int maxHeightPixels)
    {
        Bitmap bitmap = null;

        if (uri == null)
            AppLog.error("MB", "fromURI: null uri");
        else
        {
            String path = null;

            final String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme))
                AppLog.warn("MB", "fromURI: empty scheme in " + uri.toString());
            else
            {
                // Each scheme branch turns the URI into a local file path. Any branch that cannot
                // produce one leaves the path null, so no decode is tried.
                if (scheme.equals(ContentResolver.SCHEME_CONTENT))
                {
                    path = getContentDataPath(context, uri);
                    if (TextUtils.isEmpty(path))
                    {
                        AppLog.warn("MB", "fromURI: empty path for content uri " + uri.toString());
                        path = null;
                    }
                }
                else if (scheme.equals("http"))
                {
                    final Uri downloadedUri = UpdateSchedule.cacheUri(uri);
                    path = downloadedUri.getPath();
                    AppLog.debug("MB", "MyBitmap: fromUri: " + uri + " -> " + downloadedUri);
                    if (TextUtils.isEmpty(path))
                    {
                        AppLog.warn("MB", "fromURI: empty path for http uri " + uri.toString());
                        path = null;
                    }
                }
                else if (scheme.equals(ContentResolver.SCHEME_FILE))
                {
                    path = uri.getPath();
                    if (TextUtils.isEmpty(path))
                    {
                        AppLog.warn("MB", "fromURI: empty path for file uri " + uri.toString());
                        path = null;
                    }
                }
                else if (scheme.equals("icon"))
                {
                    final String ssp = uri.getSchemeSpecificPart();

                    if (TextUtils.isEmpty(ssp))
                        AppLog.warn("MB", "fromURI: empty ssp for icon uri " + uri.toString());

                    // Icon URIs name a file in the app's internal files directory. That is where
                    // cacheAppIcon writes icons.
                    path = context.getFilesDir() + "/" + ssp;
                }
                else if (scheme.equals("cache"))
                {
                    final String ssp = uri.getSchemeSpecificPart();

                    if (TextUtils.isEmpty(ssp))
                        AppLog.warn("MB", "fromURI: empty ssp for cache uri " + uri.toString());

                    // Cache URIs name a file in the shared cache directory. If getCacheDir returns
                    // null, File treats the part after the scheme as a path on its own.
                    path = new File(BitmapHelper.getCacheDir(), ssp).toString();
                }
                else
                {
                    AppLog.warn("MB", "fromURI: unhandled scheme: " + scheme);
                }

                if (path != null)
                {
                    AppLog.debug("MB", "fromUri: fromFile: " + path);

                    bitmap = readScaledBitmap(new File(path), maxWidthPixels, maxHeightPixels);
                }
            }
        }

        return bitmap;
    }


    public static File getCacheDir()
    {
        // The second argument asks for the directory to be created. Callers treat a null result as
        // no storage available.
        return FileUtils.getZoomDir("cache", true);
    }

}
