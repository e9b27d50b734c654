/*
 * Turns finger strokes into smoothed paths. The latest THRESHOLD strokes stay as path and paint
 * pairs so they can be undone, and older ones are painted permanently into committedBitmap. onDraw
 * layers the committed bitmap, the undoable strokes and the stroke in progress. setSize or
 * setBitmap must run before touches draw anything. A buffer listener must be set before a stroke
 * ends or reset and undo are called, since it is told whether anything can still be undone.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DoodleView extends View
{
	private float lastX, lastY;	
	/**
	 * onDraw shows committedBitmap, while bitmap receives each finished stroke and its presence
	 * gates drawing and touch handling.
	 */
	private Bitmap bitmap = null, committedBitmap = null;
	private Canvas  bitmapCanvas = null, committedCanvas = null;
	private Paint   currentPaint = null, savedPaint = null;
	private Path    currentPath = null;
	private ResultListener	bufferListener = null;
	private Paint   bitmapPaint = new Paint(Paint.DITHER_FLAG);

	/**
	 * Parallel lists: the path at index i is drawn with the paint at index i, so they are always
	 * added to and removed from together.
	 */
	private List undoablePaths = new ArrayList();
	private List undoablePaints = new ArrayList();

	/**
	 * THRESHOLD is the number of strokes that stay undoable. MIN_MOVEMENT is the movement in
	 * pixels, on either axis, needed before a segment is added.
	 */
	private final static int THRESHOLD = 20, MIN_MOVEMENT = 4;

	public DoodleView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		currentPaint = new Paint();
	}

	/**
	 * Strokes keep their own copy so later changes to currentPaint don't alter strokes already
	 * drawn.
	 */
	private Paint copyPaint(Paint p)
	{
		Paint newPaint = new Paint();
		newPaint.set(p);
		return newPaint;
	}

	private Path copyPath(Path p)
	{
		Path newPath = new Path();
		newPath.set(p);
		return newPath;
	}

	private void startStroke(float x, float y)
	{
		currentPath = new Path();
		currentPath.moveTo(x, y);
		lastX = x;
		lastY = y;					
	}

	private void continueStroke(float x, float y)
	{
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		if (dx >= MIN_MOVEMENT || dy >= MIN_MOVEMENT)
		{
			// The previous point is the control point and the midpoint is the end point, which
			// smooths the line. Moves under MIN_MOVEMENT on both axes are skipped, and lastX and
			// lastY stay put until the movement adds up.
			currentPath.quadTo(
				lastX, 
				lastY, 
				(x + lastX)/2, 
				(y + lastY)/2);
			lastX = x;
			lastY = y;
		}
	}

	private void endStroke(float x, float y)
	{
		// nudge the end point when the touch didn't move, so the stroke isn't empty
		float bump = 0;
		if (x == lastX && y == lastY)
		{
			// A tap at (10,10) ends with lineTo(10.1, 10.1), so a dot still appears.
			bump += 0.1f; lastX += bump; lastY += bump;
		}
		currentPath.lineTo(lastX, lastY);

		// A copy is stored because currentPath is cleared at the end of this method.
		undoablePaths.add(copyPath(currentPath));
		undoablePaints.add(copyPaint(currentPaint));

		bufferListener.onResult(true);

		// With THRESHOLD 20, the 21st stroke pushes the oldest one into committedBitmap, leaving
		// 20 undoable.
		if (undoablePaths.size() > THRESHOLD)
			commitOldestStroke();

		bitmapCanvas.drawPath(currentPath, currentPaint);
		currentPath = null;			
	}

	private void commitOldestStroke()
	{
		Paint paint = (Paint)undoablePaints.remove(0);
		Path   path = (Path)undoablePaths.remove(0);
		committedCanvas.drawPath(path, paint);
	}

	public void reset()
	{
		if (bitmap != null)
		{
			// Fresh blank bitmaps of the same size replace both layers, so committed strokes are
			// discarded too.
			setSize(bitmap.getWidth(), bitmap.getHeight());  
			undoablePaths.clear();
			undoablePaints.clear();
			currentPath = null;
			bufferListener.onResult(false);
		}
	}

	public void setSize(int width, int height)
	{
		bitmap = BitmapHelper.createBitmap(width, height); 
		if (bitmap == null)
			Messages.showErrorRes(this.getContext(), R.string.f_oom, new Object[0]);
		else
			bitmapCanvas = new Canvas(bitmap);  

		committedBitmap = BitmapHelper.createBitmap(width, height);
		if (committedBitmap == null)
			Messages.showErrorRes(this.getContext(), R.string.f_oom, new Object[0]);
		else
			committedCanvas = new Canvas(committedBitmap); 

		invalidate();						
	}

	public final Bitmap commitAll()
	{
		// Empties the undo lists oldest first, so later strokes are painted over earlier ones as
		// they were drawn.
		while(undoablePaths.size() > 0)
			commitOldestStroke();
		return getBitmap();				
	}

	public void savePaint()
	{
		// Only one paint can be saved at a time; a second save is refused until restorePaint
		// clears the slot.
		if (savedPaint == null)
			savedPaint = copyPaint(currentPaint);
		else
			AppLog.warn("DV", "not saving paint, already saved");
	}

	public void restorePaint()
	{
		if (savedPaint == null)
			AppLog.warn("DV", "not restoring saved paint, it's null");
		else
		{
			currentPaint.set(savedPaint);
			savedPaint = null;
		}
	}

	public boolean hasSavedPaint()
	{
		return (savedPaint != null);
	}

	public void undo()
	{
		int size = undoablePaths.size();
		if (size > 0)
		{
			// Only uncommitted strokes can be undone; strokes already in committedBitmap stay.
			undoablePaths.remove(size - 1);
			undoablePaints.remove(size - 1);
			invalidate();
		}
		bufferListener.onResult(!undoablePaths.isEmpty());
	}

	public final Bitmap getBitmap()
	{
		// Strokes still in the undo lists are not in the returned bitmap; commitAll flattens them
		// first.
		if (undoablePaths.size() > 0)
			AppLog.warn("DV", "uncommitted buffer entries");
		return committedBitmap;
	}

	public final Paint getPaint()
	{
		return currentPaint;
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{ 
		if (bitmap != null)
		{
			// The canvas is cleared to fully transparent before the layers are drawn.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			if (committedBitmap != null)
				canvas.drawBitmap(committedBitmap, 0, 0, bitmapPaint);  

			for(int i = 0; i < undoablePaths.size(); i++)
				canvas.drawPath((Path)undoablePaths.get(i), (Paint)undoablePaints.get(i));

			if (currentPath != null)
				canvas.drawPath(currentPath, currentPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// While enabled, every touch is consumed even before a bitmap exists; a disabled view
		// falls back to the default handling.
		if (isEnabled())
		{
			if (bitmap != null)
			{
				float x = event.getX();
				float y = event.getY();
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
						startStroke(x, y);
						invalidate();
						break;
					case MotionEvent.ACTION_MOVE:
						continueStroke(x, y);
						invalidate();
						break;
					case MotionEvent.ACTION_UP:
						endStroke(x, y);
						invalidate();
						break;
					default:    
						break;
				}
			}
			return true;
		}
		else 
			return super.onTouchEvent(event);
	}

	public void setBitmap(Bitmap newBitmap)
	{	
		// Both layers are mutable ARGB_8888 copies, so strokes are never drawn onto the bitmap
		// passed in.
		bitmap = newBitmap.copy(Bitmap.Config.ARGB_8888, true);
		bitmapCanvas = new Canvas(bitmap);
		committedBitmap = newBitmap.copy(Bitmap.Config.ARGB_8888, true);
		committedCanvas = new Canvas(committedBitmap);
	}

	public void setBufferListener(ResultListener listener) { bufferListener = listener; };

}
