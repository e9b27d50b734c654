/*
 * Watches files for widgets: each instance ties one widget id to one file and listens for
 * completed writes and for deletion of the file itself. A static list, changed only inside the
 * class's synchronized methods, holds the started watchers; mergeWidget brings a widget's entries
 * in line with a fresh set, and removeObservers drops all entries for given widgets. On an event,
 * onEvent sends an explicit broadcast to IntentReceiver with the widget id as the intent data, and
 * on deletion it also removes itself from the list. In this class startWatching is called only
 * from mergeWidget.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileWatcher extends FileObserver {
    /**
     * Shared by every instance and widget; each change to it happens in a static synchronized
     * method, so the class lock guards it.
     */
    private static List observers = new ArrayList();
    private int widgetId;
    private File file;
    private Context context;
    
    FileWatcher(final Context context, final int widgetId, final File file) {
        // Listens only for CLOSE_WRITE and DELETE_SELF on the given path; constructing does not
        // start watching.
        super(file.toString(), FileObserver.CLOSE_WRITE | FileObserver.DELETE_SELF);

        AppLog.debug("MFO", "add: id: " + widgetId + " file: " + file);

        this.file = file;
        this.context = context;
        this.widgetId = widgetId;
    }
    
    private int getWidgetId()
    {
        return widgetId;
    }
    
    /**
     * Makes the list's entries for widgetId match observerSet in two passes. Example: widget 5
     * watches a and b and observerSet is {b, c}; a is stopped and removed, the existing watcher
     * for b is kept while the new b instance is dropped unstarted, and c is added and started if
     * its file exists.
     */
    public static synchronized void mergeWidget(final Context context, final int widgetId, final FileWatcher[] observerSet)
    {
        AppLog.debug("MFO", "mergeWidget, qSize: " + observers.size());

        // remove any existing observers that aren't in observerSet
        // descending, since removing items
        for (int oi = observers.size()-1;oi >= 0;oi--) {
            final FileWatcher existing = (FileWatcher)observers.get(oi);
            if (existing.getWidgetId() == widgetId){
                boolean found = false;
                for (final FileWatcher listed : observerSet)  {
                    if (listed.matches(existing)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    AppLog.debug("MFO", "remove existing not in widget set: " + existing);
                    ((FileWatcher)(observers.remove(oi))).stopWatching();
                }
            }
        }
        
        // now, add what is new
        for (final FileWatcher newObserver : observerSet) {
            boolean found = false;

            for (Iterator oi = observers.iterator();oi.hasNext();) {
                final FileWatcher observer = (FileWatcher)oi.next();
                if (observer.matches(newObserver)) {
                    found = true;
                    break;
                }
            }
            
            if (found)
                AppLog.debug("MFO", "merge: observer exists: " + newObserver);
            else {
                AppLog.debug("MFO", "merge: new observer: " + newObserver);
                // A file missing at merge time is only logged; its watcher is neither stored nor
                // started, so a later merge can add it once the file exists.
                if (!newObserver.file.exists())
                    AppLog.warn("MFO", "merge: " + newObserver.file + ": doesn't exist");
                else {
                    observers.add(newObserver);
                    newObserver.startWatching();
                }
            }
        }    
    }
    
    /**
     * Not synchronized itself; each widget's set is merged under the lock in mergeWidget. Widgets
     * whose getObservers returns an empty array are skipped, so their existing entries stay.
     */
    public static void initFromWidgets(final Context context, final List widgets)
    {
        AppLog.debug("MFO", "initFromWidgets");
        
        for (Iterator wi = widgets.iterator();wi.hasNext();) {
            Template wl = (Template)wi.next();
            FileWatcher[] observerSet = wl.getObservers(context);
            if (observerSet.length > 0)
                mergeWidget(context, wl.getId(), observerSet);
        }
    }
    
    public static synchronized void removeObserver(final FileWatcher observerToRemove)
    {
        for (int oi = 0;oi < observers.size();oi++) {
            final FileWatcher existing = (FileWatcher)observers.get(oi);
            // Uses equals, which this class does not override, so only the very instance passed in
            // is removed, unlike the file and id test in matches; only the first hit goes.
            if (existing.equals(observerToRemove)) {
                ((FileWatcher)observers.remove(oi)).stopWatching();
                break;
            }    
        }
    }

    /**
     * Stops and drops every watcher whose widget id is in widgetIdsToRemove; ids with no watchers
     * are ignored.
     */
    public static synchronized void removeObservers(final int[] widgetIdsToRemove)
    {
        for (int wi : widgetIdsToRemove) {
            // descending since removing items
            for (int oi=observers.size()-1; oi >= 0;oi--) {
                final FileWatcher existing = (FileWatcher)observers.get(oi);
                if (existing.widgetId == wi) {
                    AppLog.debug("MFO", "remove observer: " + existing.toString());
                    existing.stopWatching();
                    observers.remove(oi);
                }
            }
        }
    }
    
    private boolean matches(final FileWatcher newObserver)
    {
        // Two watchers match when both file and widget id are equal, so one file watched by two
        // widgets gives two separate entries.
        return newObserver.file.equals(this.file) &&
        newObserver.widgetId == this.widgetId;
    }
    
    @Override
    public void onEvent(final int eventType, final String path)
    {
        // 32768: watch removed by the system
        if (eventType == 32768)
            return;

        AppLog.debug("MFO", "Event: " + eventType + " / " + this.toString());
        final Intent intent = new Intent(this.context, IntentReceiver.class);

        // CLOSE_WRITE is tested first, so a mask carrying both bits counts as a change. A mask
        // with neither bit is logged and still broadcast, with no action set.
        if ((eventType & FileObserver.CLOSE_WRITE) > 0) {
            // update
            intent.setAction("net.ixletro.android.zoom.ACTION_FILE_CHANGED");
        } else if ((eventType & FileObserver.DELETE_SELF) > 0) {
            AppLog.debug("MFO", "file deleted, delete observer: " + this.toString());
            intent.setAction("net.ixletro.android.zoom.ACTION_FILE_DELETED");
            // The watcher removes itself here, from the observer's event thread; removeObserver
            // takes the class lock.
            removeObserver(this);
        } else {
            AppLog.warn("MFO", "unknown event mask: " + eventType);
        }
        // The widget id becomes the intent data as a bare relative URI: id 7 gives "7".
        intent.setData(Uri.parse(String.valueOf(this.widgetId)));
        this.context.sendBroadcast(intent);
    }
    
    @Override
    public String toString()
    {
        return "" + widgetId + " / " + file;
    }
}
