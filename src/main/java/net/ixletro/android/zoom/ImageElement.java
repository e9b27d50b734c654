/*
 * Image element with a URI string, an alpha from 0 to 255 (default 255) and an update frequency
 * (default -1). toConfig writes the URI only when it is non-empty and the frequency only when
 * isUpdatable holds. After a copy through toConfig(0), a non-updatable element therefore reads
 * back -1. The ImageSource methods expose the URI, frequency and updatability to callers.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class ImageElement extends Element implements PackedSource, ImageSource {

	///// instance stuff

	private String uri = null;
	private int alpha = 255;
	private int updateFreq = -1;

	public ImageElement() {
		super();
		
		type = StateType.IMAGE;
	}

	public ImageElement(PackedObject po) {
		super(po);
		
		type = StateType.IMAGE;

		uri = po.getString("uri");
		// Missing keys fall back to the same defaults as the field initialisers.
		alpha = po.getInt("alpha", 255);
		updateFreq = po.getInt("updateFreq", -1);
	}
	
	///// Element derivation

	public String getElementName() {
		return "ImageElement";
	}

	@Override
	public PackedObject toConfig(int copyHint) {
		PackedObject po = new PackedObject(getElementName(), 1);

		super.save(po, copyHint);

		if (hasUri())
			po.putString("uri", uri);

		po.putInt("alpha", alpha);

		if (isUpdatable())
			po.putInt("updateFreq", updateFreq);
		
		return po;
	}

	@Override
	public Element copy(boolean copyResources) {
		// see if we go serialized
		return new ImageElement(this.toConfig(0));
	}

	@Override
	public void release() {}
	
	///// our methods

	public void collectPackages(Context c, List packages) {
		// Collects the authority of an "ipack" URI as a package name, adding it only if it is
		// neither already listed nor installed.
		if (! TextUtils.isEmpty(uri)) {
			Uri u = Uri.parse(uri);
			if (Utils.hasScheme(u, "ipack")) {
				String p = u.getAuthority();
				if ((! packages.contains(p)) 
					&& (! Utils.isPackageInstalled(c.getPackageManager(), p)))
					packages.add(p);
			}
		}
	}

	public void setUri(String value) {
		uri = value;
	}
	
	public final String getUriString() {
		return uri;
	}
	
	public final Uri getParsedUri() {
		return Uri.parse(uri);
	}

	@Override
	public Uri getUri() {
		return Uri.parse(uri);
	}
	
	@Override
	public boolean setProperty(String name, String op, Object value) {
		boolean result = false;

		// Alpha is accepted only as an Integer within 0..255. Anything out of range is logged and
		// rejected.
		if (name.equals("alpha")) {

			if (Utils.isClassMatch(value, Integer.class)) {
				int s = ((Integer) value).intValue();
				if (s < 0 || s > 255)
					AppLog.error("WEI", "bad alpha: " + s);
				else {
					setAlpha(s);
					result = true;
				}
			}

		} else if (name.equals("uri"))  {
			// A URI is accepted only as a String whose scheme BitmapHelper knows. Everything else
			// leaves the uri unchanged and returns false.
			if (Utils.isClassMatch(value, String.class)) {
				Uri u = Uri.parse((String) value);
				if (u == null)
					AppLog.error("WEI", "null uri scheme");
				else if (BitmapHelper.isKnownScheme(u.getScheme())) {
					setUri((String) value);
					result = true;
				} else 
					AppLog.error("WEI", "unsupported scheme: " + u.getScheme());
			}
		}
		return result;
	}


	public final int getAlpha() { return alpha; }
	public void setAlpha(int alpha) { this.alpha = alpha; }
	
	public boolean hasUri() {
		return ! TextUtils.isEmpty(uri);
	}
	
	@Override
	public boolean isUpdatable() {
		// The null check comes before parsing. The scheme test is left to UpdateSchedule.
		return uri != null
			&& UpdateSchedule.hasAllowedScheme(Uri.parse(uri));
	}
	
	@Override
	public int getUpdateFreq() { return updateFreq; }
	public void setUpdateFreq(int seconds) { updateFreq = seconds; }
}
