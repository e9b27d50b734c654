/*
 * Keeps bitmaps in two parallel lists under keys of the form widget/element/discriminator, and
 * hands removed ones to a queue whose entries RecycleHandler recycles on the main looper. Each
 * queued bitmap restarts a 3 second delay, so a burst of removals is recycled in one pass once the
 * burst stops. storeBitmap records bitmaps only when Utils.isIcsOrLater is false, so otherwise the
 * lists stay empty and nothing is queued.
 */
package net.ixletro.android.zoom;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BitmapRecycler
{
   // maintain an ordered list of bitmaps in case they need to be freed

    private static Handler handler=null;

    /**
     * keys and bitmaps are always changed together, so index i of one matches index i of the
     * other.
     */
    private static List<String> keys = new ArrayList<String>();
    private static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Shared with RecycleHandler, which drains it under the same lock.
     */
    static List<Bitmap> pendingRecycle = new ArrayList<Bitmap>();

    private static void queueRecycle(final Bitmap b)
    {
        synchronized (pendingRecycle)
        {
            if (handler == null)
                createHandler();
            else
                handler.removeMessages(0);

            handler.sendEmptyMessageDelayed(0, 3000L);

            pendingRecycle.add(b);
        }
    }	
    	
	public static synchronized void recycleBitmapsFor(final String widgetName)
	{
		// recycle and remove all bitmaps for elements in template
		final String prefix = widgetName + "/";
		// The trailing slash keeps widget "a" from matching keys of widget "ab"; the loop walks
		// backwards so removing entry i does not shift entries still to be checked.
		for (int i=keys.size()-1; i >=0; i--)
			if (keys.get(i).startsWith(prefix))
			{
                final String k = keys.remove(i);
				queueRecycle(bitmaps.remove(i));
                AppLog.debug("BP", "recycle bitmap " + k);
            }
	}

	public static void putBitmap(final String widgetName, final String key, final Bitmap b)
    {
		storeBitmap(widgetName, key, "", b);
	}

	public static synchronized void removeBitmap(
						  final String widgetName,
						  final String elementName,
						  final String discriminator)
	{		
		// remove reference to bitmap indicated
		final String sk = widgetName + "/" + elementName + "/" + discriminator;
		// Stops at the first match; storeBitmap removes any old entry before adding, so a key
		// appears at most once.
		for (int i=0; i<keys.size(); i++)
		{
			if (keys.get(i).equals(sk))
			{
				keys.remove(i);
				queueRecycle(bitmaps.remove(i));
				break;
			}
		}
	}

	public static synchronized void storeBitmap(
						  final String widgetName,
						  final String elementName,
						  final String discriminator,
						  final Bitmap b)
	{		
		// remove reference to bitmap indicated
		// add new one
        if (!Utils.isIcsOrLater())
        {
            // Removing first keeps each key unique and queues the replaced bitmap for recycling.
            removeBitmap(widgetName, elementName, discriminator);
            final String sk = widgetName + "/" + elementName + "/" + discriminator;
            keys.add(sk);
            bitmaps.add(b);
        }
	}

    private static void createHandler()
    {
        handler = new RecycleHandler(Looper.getMainLooper());
    }
}
