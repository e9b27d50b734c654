/*
 * Rectangle with optional rounded corners. cornerIndex picks which corners are rounded (0 all, 1
 * top, 2 bottom, 3 left, 4 right), and each of those gets cornerRadius. The choice is saved by
 * name in "corners" and read back with indexOfString. The radius is saved as an int.
 */
package net.ixletro.android.zoom;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class RectElement extends ShadedElement implements PackedSource {

	///// instance stuff

	private String[] corners = new String [] {"all", "top", "bottom", "left", "right"};
	private int cornerRadius = 0;
	private int cornerIndex = 0;

	public RectElement() {
		super();
		
		type = StateType.RECT;
	}

	public RectElement(PackedObject po) {
		super(po);
		
		type = StateType.RECT;
		
		// A missing key yields -1, not the field default of 0.
		cornerRadius = po.getIntOrMinusOne("cornerRadius");
		// toConfig and the radius getters use cornerIndex directly as 0..4.
		cornerIndex = Utils.indexOfString(po.getString("corners"), corners);
	}
	
	/**
	 * Labels follow the order of corners.
	 */
	private static int [] cornerLabelIds = new int [] {
		R.string.ml_rounding_all,
		R.string.ml_rounding_top,
		R.string.ml_rounding_bottom,
		R.string.ml_rounding_left,
		R.string.ml_rounding_right
	};
	
	public static String [] getCornerLabels(Resources res) { return Utils.getStrings(res, cornerLabelIds); }
	
	///// our methods

	@Override
	public Bitmap render(int width, int height) {
		
		Bitmap b = null;
		Paint p = createPaint(width, height);
		
		// With a zero radius, a plain rectangle is drawn up to width-1 by height-1.
		if (cornerRadius == 0) {
			b = BitmapHelper.createBitmap(width, height);
			if (b != null) {
				Canvas c = new Canvas(b);
				c.drawRect(0,0,width-1,height-1, p);		
			}
		} else {
			// RoundRectShape takes four x/y radius pairs, clockwise from the top-left. Each corner
			// uses the same radius on both axes. For example, cornerIndex 1 (top) with radius 10
			// gives {10,10,10,10,0,0,0,0}.
			float [] radii = new float [] {
					getTopLeftRadius(), getTopLeftRadius(),
					getTopRightRadius(), getTopRightRadius(),
					getBottomRightRadius(), getBottomRightRadius(),
					getBottomLeftRadius(), getBottomLeftRadius()
			};				
			
			RoundRectShape shape = new RoundRectShape(radii, null, null);
			ShapeDrawable drawable = new ShapeDrawable(shape);
			// Copies the whole paint, shader included, so the gradient also applies to the rounded
			// shape.
			drawable.getPaint().set(p);
			
			drawable.setIntrinsicHeight(height);
			drawable.setIntrinsicWidth(width);
			// Size and bounds match the target, so the shape fills the bitmap.
			drawable.setBounds(0, 0, width, height);
				
			b = BitmapHelper.fromDrawable(drawable, width, height);
		}
		return b;
	}
	
	///// Element derivation
	
	@Override
	public PackedObject toConfig(int copyHint) {
		PackedObject po = new PackedObject(getElementName(), 1);
		
		super.save(po, copyHint); // ensue Element saved
		
		// cornerIndex must be within 0..4 to pick a name.
		po.putString("corners", corners[cornerIndex]);
		po.putInt("cornerRadius", cornerRadius);
		
		return po;
	}

	@Override
	public Element copy(boolean copyResources) {
		// see if we go serialized
		return new RectElement(this.toConfig(0));
	}

	@Override
	public boolean setProperty(String name, String op, Object value) {
		return super.setProperty(name, op, value);
	}
	
	public String getElementName() {
		return "RectElement";
	}

	@Override
	public void release() {}

	public void setCornerIndex(int value) { cornerIndex = value; }
	public void setCornerRadius(int value) { cornerRadius = value; }
	public int getCornerIndex() { return cornerIndex; }
	public final int getCornerRadius() { return cornerRadius; }

	/**
	 * Rounded for all (0), left (3) and bottom (2). The other three getters follow the same table:
	 * for example, right (4) rounds only the top-right and bottom-right corners.
	 */
	public int getBottomLeftRadius() {
		return ((cornerIndex == 0 || cornerIndex == 3 || cornerIndex == 2)
				? cornerRadius : 0);
	}
	public int getBottomRightRadius() {
		return ((cornerIndex == 0 || cornerIndex == 4 || cornerIndex == 2)
				? cornerRadius : 0);
	}
	public int getTopLeftRadius() {
		return ((cornerIndex == 0 || cornerIndex == 3 || cornerIndex == 1)
				? cornerRadius : 0);
	}
	public int getTopRightRadius() {
		return ((cornerIndex == 0 || cornerIndex == 1 || cornerIndex == 4)
				? cornerRadius : 0);
	}

}
