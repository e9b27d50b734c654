/*
 * Describes an element whose picture is a bitmap file in the doodle directory, along with six
 * colour strings. The no-argument constructor picks a random filename. The packed constructor
 * reads back the filename and the colours c1..c6 that toConfig writes, so copy can round-trip
 * through toConfig(0). loadBitmap decodes a template asset and saves it under a fresh name.
 * getBitmapFile resolves the filename against the doodle directory for rendering, copying, saving
 * and release, and release deletes that file.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class DoodleElement extends Element implements PackedSource {

	///// instance stuff

	private String filename = null;
	/**
	 * Indexed 0..5 by getColour and setColour, in step with colourKeys. The packed constructor
	 * overwrites each slot.
	 */
	private String [] colours = new String [] {
			"#aaFFFFFF", "#aacc0000", "#aa00cc00", "#aa0000cc", "#aaffc600", "#aaFF7c00"
	};
	
	public DoodleElement() {
		
		super();
		
		type = StateType.DOODLE;
		generateFilename();
	}

	public DoodleElement(PackedObject po) {
		
		super(po);
		
		type = StateType.DOODLE;
		filename = po.getString("filename");
		for (int i=0 ; i<getColourCount() ; i++)
			colours[i] = po.getString(colourKeys[i]);
	}

	/**
	 * Each key stores the colour at the same index. getColourCount takes its value from this
	 * array, so colours must keep the same length (six).
	 */
	private static final String [] colourKeys = new String [] {
		"c1", "c2", "c3", "c4", "c5", "c6"
	};

	public static int getColourCount() { return colourKeys.length; }
	public static File getDoodleDir() { return FileUtils.getZoomDir("doodles", true); }

	/**
	 * Returns null when no file path can be resolved. Scaling to width by height is left to
	 * BitmapHelper.
	 */
	public final Bitmap renderBitmap(int width, int height) {
		File f = getBitmapFile();
		if (f == null) return null;

		return BitmapHelper.readScaledBitmap(f, width, height);
	}
	
	///// Element derivation

	public String getElementName() {
		return "DoodleElement";
	}
	
	@Override
	public PackedObject toConfig(int copyHint) {
		PackedObject po = new PackedObject(getElementName(), 1);

		super.save(po, copyHint);

		for (int i=0 ; i<getColourCount() ; i++)
			po.putString(colourKeys[i], colours[i]);
		
		po.putString("filename", filename);
		
		return po;
	}

	@Override
	public Element copy(boolean duplicateFile) {
		// The copy starts with this element's filename. With duplicateFile it gets a new random
		// name and the bitmap is copied, so each element owns its own file. Otherwise both
		// elements point at one file, and releasing either deletes it.
		DoodleElement e = new DoodleElement(toConfig(0));
		if (duplicateFile) {
			e.generateFilename();
			AppLog.debug("WED", "copy doodle: " + getBitmapFile() + " -> " + e.getBitmapFile());
			FileUtils.copyFile(getBitmapFile(), e.getBitmapFile());
		}
		return e;
	}
	
	/**
	 * n must be 0..5, or the array access throws.
	 */
	public void setColour(int n, String s) {
		colours[n] = s;
	}

	// load from asset (instantiated template)
	public void loadBitmap(Context context) {

		AppLog.debug("WED", "instantate doodle " + filename);
		AssetManager am = context.getResources().getAssets();
		InputStream is = null;

		// The asset is looked up by the current filename, that is the template's name. Only after
		// a successful decode does generateFilename replace it, so the saved copy lives under a
		// new name. On an IOException the template name is kept.
		try {
			is = am.open("doodles/" + filename); 
			if (is != null) {

				Bitmap b = BitmapFactory.decodeStream(is);
				if (b != null) {
					generateFilename();
					saveBitmap(b);
				}
			}
		} catch (IOException ioe) {
			AppLog.logThrowable("WED", "instantiateBitmap: " + filename, ioe);
		}
		finally {
			// Runs on both the success and the failure paths. is is still null if open threw.
			FileUtils.closeInputStream(is);
		}
	}

	/**
	 * True only when the bitmap is non-null, a path resolves and BitmapHelper reports success.
	 */
	public boolean saveBitmap(Bitmap bitmap) {
		boolean result = false;
		if (bitmap == null) {
			AppLog.warn("WED", "writeBitmap: null bitmap");
			return false;
		}
		File bitmapFile = getBitmapFile();
		if (bitmapFile == null)
			AppLog.warn("WED", "writeBitmap: null path");
		else
			result = BitmapHelper.saveBitmapToFile(bitmap, bitmapFile);

		return result;
	}

	@Override
	public boolean setProperty(String key, String op, Object value) {
		return false;
	}
	
	@Override
	public void release() {
		File f = getBitmapFile();
		AppLog.debug("WED", "release: " + f);
		// One warning covers both a missing path and a failed delete.
		if (f == null || ! f.delete())
			AppLog.warn("WED", "couldn't delete bitmap " + filename + ", no SD");
	}

	///// our methods

	public String getColour(int n) {
		return colours[n];
	}

	////////// private methods
	protected void generateFilename() {
		Random r = new Random();
		// A fresh Random on each call. A name is the text of a signed int, for example -4711 gives
		// "-4711.bmp". An existing file with that name is not checked for.
		filename = String.valueOf(r.nextInt()) + ".bmp";
	}

	/**
	 * Null when no filename is set or the doodle directory can't be obtained.
	 */
	public final File getBitmapFile() {
		if (filename == null)
			AppLog.warn("WED", "no filename set ");
		else {
			File instanceDir = getDoodleDir();
			if (instanceDir != null)
				return new File(instanceDir, filename);
		}
		return null;
	}

	public String getFilename() { return filename;}
}
