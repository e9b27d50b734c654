/*
 * A fixed 200x200 view draws a sweep-gradient ring around a filled centre circle that shows the
 * current colour. Touching the ring picks the interpolated colour at that angle and reports it to
 * the change listener. A press that starts in the centre and is released there reports the final
 * pick to the select listener. The centre paint's colour is the only colour state; getColour,
 * setColour and setAlpha read and write it directly. showPicker wraps the view in a dialog with an
 * alpha seek bar and sample text, and static helpers convert colour ints to and from "#AARRGGBB"
 * strings.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerView extends View 
{
	/**
	 * pressed is true only for a touch that began inside the centre; centreHit then tracks whether
	 * the finger is still over the centre.
	 */
	private boolean centreHit, pressed;
	private ColorChangedListener changeListener = null;
	private ColorPickedListener  selectListener = null;
	private Paint strokePaint, centrePaint;

	/**
	 * Red sits at both ends so the ring has no seam where the sweep wraps from the last stop back
	 * to the first.
	 */
	private final int [] gradientColours = new int[] {
		0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 
		0xFFFFFFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
	};

	public ColorPickerView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);    
		// Centred at the origin because onDraw translates the canvas to the view's centre before
		// drawing.
		Shader s = new SweepGradient(0, 0, gradientColours, null);    
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setShader(s);
		strokePaint.setStyle(Paint.Style.STROKE);
		// With SIDE 100, onDraw gives the oval a radius of 100 - 30 = 70, so the 60-pixel ring
		// spans radii 40 to 100.
		strokePaint.setStrokeWidth(60);
		centrePaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
		centrePaint.setStrokeWidth(5);
	}    

	private int interpolate(int a, int b, float p)
	{
		// Rounds to the nearest step: interpolate(0, 255, 0.5f) gives 0 + round(127.5) = 128.
		return a + Math.round(p * (b - a));	
	}

	private int colourAt(int [] c, float part)
	{
		int colour;

		if      (part <= 0)  //  0%
			colour = c[0];
		else if (part >= 1)  // 100%
			colour = c[c.length - 1];
		else
		{
			// With 8 colours and part 0.5, fi = 3.5, i = 3 and p = 0.5, so each channel is halfway
			// between c[3] and c[4]; the guards above keep i + 1 inside the array.
			float fi = part * (c.length - 1);
			int i = (int)fi;
			float p = fi - i;

			int a = interpolate(Color.alpha(c[i]), Color.alpha(c[i + 1]), p);
			int r = interpolate(Color.red  (c[i]), Color.red  (c[i + 1]), p);
			int g = interpolate(Color.green(c[i]), Color.green(c[i + 1]), p);
			int b = interpolate(Color.blue (c[i]), Color.blue (c[i + 1]), p);

			colour = Color.argb(a, r, g, b);		
		}
		return colour;
	}

	public static String toHex(int colour)
	{
		String [] hexParts = new String[]
		{
			Integer.toHexString(Color.alpha(colour)),
			Integer.toHexString(Color.red  (colour)),
			Integer.toHexString(Color.green(colour)),
			Integer.toHexString(Color.blue (colour))
		};
		StringBuilder h = new StringBuilder(); h.append("#");
		// Each channel is padded to two digits, so 0x0A00FF10 becomes "#0A00FF10", the form
		// isValidHex accepts.
		for(int i = 0; i < hexParts.length; i++)
		{	
			if (hexParts[i].length() == 1)
				h.append("0");
			h.append(hexParts[i]);
		}
		return h.toString().toUpperCase();
	}

	public static void showPicker(final Activity a, final String initialColour, 
		final EditText target, final ColorPickedListener cpl)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(a);
		LayoutInflater inf = a.getLayoutInflater();
		View v = inf.inflate(R.layout.color_picker, null);
		final TextView sample = (TextView)v.findViewById(R.id.sample_text);
		SeekBar alphaSeeker = (SeekBar)v.findViewById(R.id.alpha_seeker);
		ColorPickerView picker = (ColorPickerView)v.findViewById(R.id.picker);

		int initialColourInt = parseColour(initialColour);
		alphaSeeker.setProgress(Color.alpha(initialColourInt));
		alphaSeeker.setOnSeekBarChangeListener(
			new AlphaSeekListener(picker, sample));
		picker.setColour(initialColourInt);
		// A fully transparent starting colour would make the sample text invisible, so it is shown
		// in grey instead.
		sample.setTextColor((Color.alpha(initialColourInt) == 0) ? Color.GRAY : initialColourInt);

		b.setView(v).setTitle(R.string.dt_select_colour);

		b.setOnCancelListener(new ColorCancelListener(target, picker));

		final Dialog dialog = b.create();

		// Set after create() because the pick callback needs the dialog instance.
		picker.setChangeListener(new ColorChangeListener(sample, alphaSeeker));
		picker.setSelectListener(
			new ColorPickerCallback(target, cpl, dialog));
		dialog.show();
	}

	public static boolean isValidHex(String hex)
	{
		return hex.matches("^#[A-Fa-f0-9]{8}$");
	}

	public static int parseColour(String colour)
	{
		int colourInt = 0;

		// Null, empty or unparsable input gives 0, which is fully transparent black; a missing '#'
		// is added before parsing.
		if (!TextUtils.isEmpty(colour))
		{
			try
			{
				colourInt = Color.parseColor(colour.startsWith("#") ? colour : "#" + colour);
			}
			catch (IllegalArgumentException e)
			{
				AppLog.warn(TAG, "bad hex colour: " + colour);
			}
		}
		return colourInt;
	}

	public int getColour()
	{
		return centrePaint.getColor();
	}

	@Override 
	protected void onDraw(Canvas canvas) 
	{
		final float SIDE = 100;
		final float CENTRE_SIZE = 32;

		float width = SIDE - 0.5f * strokePaint.getStrokeWidth();
		canvas.translate(SIDE, SIDE);
		RectF r = new RectF(-width, -width, width, width);
		canvas.drawOval(r, strokePaint);
		canvas.drawCircle(0, 0, CENTRE_SIZE, centrePaint);
		// The ring around the centre reuses centrePaint in stroke style: opaque while the finger
		// is over the centre, half-transparent once it slides off. The colour is saved first
		// because setAlpha changes it, then the fill style and colour are restored.
		if (pressed)
		{	
			int color = centrePaint.getColor();
			centrePaint.setStyle(Style.STROKE);
			if (centreHit)
				centrePaint.setAlpha(0xFF);
			else
				centrePaint.setAlpha(0x80);
			canvas.drawCircle(0, 0, 
				CENTRE_SIZE + centrePaint.getStrokeWidth(), centrePaint);
			centrePaint.setStyle(Style.FILL);
			centrePaint.setColor(color);
		}
	}

	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// The measure specs are ignored, and the fixed size matches the 100-pixel offset used in
		// onDraw and onTouchEvent.
		setMeasuredDimension(200, 200);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		float x = event.getX() - 100;
		float y = event.getY() - 100;
		double distance = Math.sqrt(x * x + y * y);
		// 32 is the same radius as CENTRE_SIZE in onDraw.
		boolean inCentre = (distance <= 32) ? true : false;

		boolean handled = true;

		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
				pressed = inCentre;
				if (pressed)
				{
					centreHit = true;
					invalidate();
					break;
				}
				// outside the centre: pick the colour under the touch, as on move
			case MotionEvent.ACTION_MOVE:
				if (pressed)
				{
					if (centreHit != inCentre)
					{
						centreHit = inCentre;
						invalidate();
					}
				}
				else
				{
					// from -PI to PI, scaled by 2 PI
					float unit = (float)Math.atan2(y, x) / 6.283185f;
					if (unit < 0)  // 0 to 1
						unit += 1;
					// The current alpha is kept across hue changes, except that 0 becomes opaque
					// so a pick made from a transparent start is visible.
					int alpha = Color.alpha(centrePaint.getColor());
					if (alpha == 0)
						alpha = 0xFF;
					centrePaint.setColor(colourAt(gradientColours, unit));
					centrePaint.setAlpha(alpha);
					if (changeListener != null)
						changeListener.onColorChanged(centrePaint.getColor());
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (pressed)
				{
					// Sliding off the centre and releasing outside ends the press without
					// reporting a pick.
					if (inCentre && (selectListener != null))
						selectListener.onColorPicked(centrePaint.getColor());
					pressed = false;
					invalidate();
				}
				break;
			default:    
				break;
		}
		return handled;
	}

	public void setAlpha(int alpha)
	{
		centrePaint.setAlpha(alpha);
	}

	public void setChangeListener(ColorChangedListener listener)
	{
		changeListener = listener;
	}

	public void setColour(int colour)
	{
		centrePaint.setColor(colour);
	}

	public void setColour(String colour)
	{
		setColour(parseColour(colour));
	}

	public void setSelectListener(ColorPickedListener listener)
	{
		selectListener = listener;
	}

	private final static String TAG = "ColorPickerView";
}
