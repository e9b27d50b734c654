/*
 * Runs on the looper it is given, which BitmapRecycler sets to the main one, and on any message
 * recycles every bitmap queued in BitmapRecycler.pendingRecycle, then requests a garbage
 * collection.
 */
package net.ixletro.android.zoom;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class RecycleHandler extends Handler
{
    RecycleHandler(final Looper l)
    {
        super(l);
    }

    @Override
    public void handleMessage(final Message m)
    {
        AppLog.debug("BP", "empty recycle list of " + BitmapRecycler.pendingRecycle.size() + " entries");

        // Same lock queueRecycle takes, so a bitmap queued during the drain waits rather than
        // racing it.
        synchronized (BitmapRecycler.pendingRecycle)
        {
            while (!BitmapRecycler.pendingRecycle.isEmpty())
                BitmapRecycler.pendingRecycle.remove(0).recycle();
        }

        System.gc();
    }
}
