/*
 * Base for shapes that render a filled bitmap. It holds start and end colour hex strings and a
 * shade index into shadeNames. The shade is saved by name and turned back into an index with
 * indexOfString. createPaint turns the shade and colours into a solid or gradient Paint for the
 * subclasses' render. Only the two colours can be set through setProperty.
 */
package net.ixletro.android.zoom;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public abstract class ShadedElement extends Element {


	///// static methods
	
	private final static String [] shadeNames = new String [] {
		"none", "horizontal", "vertical", "topLeft", "bottomLeft", "centre"
	};

	/**
	 * Labels in the same order as shadeNames.
	 */
	private static final int [] shadeLabelIds = new int [] {
		R.string.ml_shading_none,
		R.string.ml_shading_linear_horizontal,
		R.string.ml_shading_linear_vertical,
		R.string.ml_shading_linear_top_left,
		R.string.ml_shading_linear_bottom_left,
		R.string.ml_shading_radial_centre,
	};
	
	
	public static final String [] getShadeLabels(Resources res) {
		return Utils.getStrings(res, shadeLabelIds);
	}
	
	///// instance stuff
	
	protected String startColour = "#77333333";
	/**
	 * The end colour starts equal to the start colour.
	 */
	protected String endColour = startColour;
	/**
	 * Defaults to 0, "none", which paints a solid start colour.
	 */
	protected int shade;
	
	public ShadedElement() {
		super();
	}

	public ShadedElement(PackedObject po) {
		super(po);
		
		startColour = po.getString("startColour");
		endColour = po.getString("endColour");
		
		// Converts the stored shade name back into its position in shadeNames.
		shade = Utils.indexOfString(po.getString("shade"), shadeNames);
	}
	
	public void setStartColour(String value) { startColour = value; }
	public void setEndColour(String value) { endColour = value; }
	public void setShade(int value) { shade = value; }
	public final String getStartColour() { return startColour; }
	public final String getEndColour() { return endColour; }
	public final int getStartColorInt() { return ColorPickerView.parseColour(startColour); }
	public final int getEndColorInt() { return ColorPickerView.parseColour(endColour); }
	public final int getShade() { return shade; }
	
	public abstract Bitmap render(int width, int height);
	
	///// Element derivation
	
	@Override
	public void save(PackedObject po, int copyHint) {
		super.save(po, copyHint);
		
		po.putString("startColour", startColour);
		po.putString("endColour", endColour);
		po.putString("shade", shadeNames[shade]);
	}

	@Override
	public boolean setProperty(String name, String op, Object value) {

		// Only the two colours are settable, and only as valid hex strings. Any other name or
		// value returns false.
		if (name.equals("startColour")) {
			if (Utils.isClassMatch(value, String.class)
					&& ColorPickerView.isValidHex((String) value)) {
				setStartColour((String) value);
				return true;
			}

		} else if (name.equals("endColour")) {
			if (Utils.isClassMatch(value, String.class)
					&& ColorPickerView.isValidHex((String) value)) {
				setEndColour((String) value);
				return true;
			}
		}
		return false;
	}
	
	
	///// support utility methods

	protected Paint createPaint(int width, int height) {
		
		Paint p = new Paint();

		// The cases follow the order of shadeNames. Gradients run from the start colour to the end
		// colour, and CLAMP repeats the end colours beyond the gradient.
		switch(shade) {

		case 0:
			p.setColor(getStartColorInt());
			break;
		case 1:
			// Horizontal: left to right along the vertical middle.
			p.setShader(new LinearGradient(0, height/2, width, height/2,
					getStartColorInt(), getEndColorInt(), Shader.TileMode.CLAMP));
			break;
		case 2:
			p.setShader(new LinearGradient(width/2, 0, width/2, height,
					getStartColorInt(), getEndColorInt(), Shader.TileMode.CLAMP));
			break;
		case 3:
			// Top-left to bottom-right corner.
			p.setShader(new LinearGradient(0, 0, width, height,
					getStartColorInt(), getEndColorInt(), Shader.TileMode.CLAMP));
			break;
		case 4:
			// Bottom-left to top-right corner.
			p.setShader(new LinearGradient(0, height, width, 0,
					getStartColorInt(), getEndColorInt(), Shader.TileMode.CLAMP));
			break;
		case 5:
			// The radius is half the larger side. For example, 200 by 100 gives a radius of 100
			// around (100, 50).
			p.setShader(new RadialGradient(width/2, height/2, Math.max(width, height)/2,
					getStartColorInt(), getEndColorInt(), Shader.TileMode.CLAMP));
			break;
		default:
			AppLog.warn("WESHAPE", "unknown shading: " +shade);
			break;
		}
		return p;
	}

}
