/*
 * Oval shape that fills the whole bitmap, painted with the solid or gradient paint from
 * ShadedElement. It adds no fields of its own: toConfig writes only the Element and ShadedElement
 * fields, and copy round-trips through toConfig(0). It sets no properties beyond ShadedElement's
 * start and end colours.
 */
package net.ixletro.android.zoom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class OvalElement extends ShadedElement implements PackedSource {
	
	///// instance stuff
	
	public OvalElement() {
		super();
		
		type = StateType.OVAL;
	}

	public OvalElement(PackedObject po) {
		super(po);
		type = StateType.OVAL;
	}

	///// our methods

	@Override
	public final Bitmap render(int width, int height) {
		// If BitmapHelper can't create the bitmap, null is returned and nothing is drawn.
		Bitmap b = BitmapHelper.createBitmap(width, height);
		if (b != null) {
			Canvas c = new Canvas(b);
			Paint p = createPaint(width, height);
			// The oval is inscribed in the full width by height rectangle.
			c.drawOval(new RectF(0,0,width,height), p);
		}
		return b;
	}
	
	///// Element derivation
	
	@Override
	public PackedObject toConfig(int copyHint) {
		PackedObject po = new PackedObject(getElementName(), 1);
		
		super.save(po, copyHint); // ensue Element saved
		
		return po;
	}
	
	@Override
	public Element copy(boolean copyResources) {
		// see if we go serialized
		return new OvalElement(this.toConfig(0));
	}
	
	@Override
	public boolean setProperty(String name, String op, Object value) {
		return super.setProperty(name, op, value);
	}

	public String getElementName() {
		return "OvalElement";
	}

	@Override
	public void release() {}
}
