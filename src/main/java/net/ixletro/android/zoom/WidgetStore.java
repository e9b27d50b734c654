/*
 * Persists home screen widgets in three private SharedPreferences files keyed by the widget id as
 * a decimal string: "widgets" holds each template packed as XML, "widgetmap" its name and
 * "widgetflags" its update flags. saveLayout writes all three entries, and removeLayout deletes
 * them when the id is present in "widgets". Readers rebuild Template objects from the packed
 * strings, and loadValid also drops ids the AppWidgetManager no longer knows. handleAndStore is
 * the full update path: save, broadcast names, update the widget, then refresh receiver
 * registrations, download schedules and file watchers.
 */
package net.ixletro.android.zoom;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetStore
{

	public static synchronized List<Template> loadValid(final Context c)
	{
		// load and return all valid widgets, removing those unknown to the widget manager

		final List<Template> layouts = new ArrayList<Template>();

		for (final String intIdString : widgetPrefs(c).getAll().keySet())
		{
			// Keys are written with Integer.toString, so parsing them back gives the id.
			final int intId = Integer.parseInt(intIdString);
			final Template layout = loadLayout(c, intId);
			// A layout that cannot be loaded is logged and skipped, and stays in the store.
			if (layout == null)
			{
				AppLog.error("WidgetStore", "null layout for ID" + intId);

			}
			else
			{
				// Ids the widget manager no longer reports are deleted from all three stores
				// rather than returned.
				if (!isWidgetInstalled(c, intId))
				{
					AppLog.warn("WidgetStore", "unknown by manager, deleting ID from store: " + intIdString);
					removeLayout(c, intId);
				}
				else
				{
					// The id comes from the store key.
					layout.setId(Integer.parseInt(intIdString));
					layouts.add(layout);
				}
			}
		}

		return layouts;
	}

	public static final synchronized List<Template> loadByLayout(final Context context, final String layoutName)
	{
		final List<Template> layouts = new ArrayList<Template>();

		final SharedPreferences prefs = widgetPrefs(context);

		// Matches on the name in "widgetmap", then reads the packed data from "widgets" under the
		// same key; unlike loadValid, this does not check the widget manager.
		for (final Map.Entry<String, ?> me : widgetMapPrefs(context).getAll().entrySet())
		{
			final String lName = (String) me.getValue();
			if (lName.equals(layoutName))
			{
				final String k = me.getKey();
				final String v = prefs.getString(k, null);
				// A map entry with no data in "widgets" is logged and skipped.
				if (v == null)
				{
					AppLog.error("WidgetStore", "map entry without store entry " + k + " / " + lName);
				}
				else
				{
					final Template template = new Template(new PackedObject(v));
					template.setId(Integer.parseInt(k));					
					layouts.add(template);
				}
			}
		}
		return layouts;
	}

	public static final synchronized Map<String,String> getNameMap(
		final Context context,
		final boolean swap // swap keys and values
		)
	{
		// With swap true the map goes name to id; if two widgets share a name, only the id met
		// last in iteration is kept.
		final Map<String,String> map = new HashMap<String,String>();

		for (final Map.Entry<String, ?> me : widgetMapPrefs(context).getAll().entrySet())
		{
			final String name = (String) me.getValue();
			if (swap)
				map.put(name, me.getKey());
			else
				map.put(me.getKey(), name);
		}

		return map;
	}

	public static synchronized void saveLayout(
		final Context context, 
		final Template layout)
	{		
		final int id = layout.getId();
		// -1 marks a template with no widget id, so nothing is stored.
		if (id == -1)
		{
			AppLog.error("WidgetStore", "store: layout " + layout.getName() + " does not have ID");
			return;
		}

		// The layout is packed as XML; null aborts before any store is written.
		final String data = layout.toConfig(0).toXmlString();
		if (data == null)
			Messages.showErrorRes(context, R.string.f_err_save_widget_data);
		else
		{
			// Same key for all three stores; each edit is committed at once.
			final String key = Integer.toString(id);

			widgetPrefs(context).edit().putString(key, data).commit();
			widgetMapPrefs(context).edit().putString(String.valueOf(id), layout.getName()).commit();
			flagPrefs(context).edit().putInt(String.valueOf(id), layout.getUpdateFlags()).commit();
		}
	}

	public static final boolean hasFlagged(final Context context, final int flags)
	{
		// return whether any have the flags, or if flags is 0, if any are flagged
		return !idsWithFlags(context, flags).isEmpty();
	}

	public static final List<Integer> idsWithFlags(final Context context, final int flags)
	{
		// return ids with the flags, or if flags is 0, with any flags
		final List<Integer> ids = new ArrayList<Integer>();

		for (final Map.Entry<String, ?> me : flagPrefs(context).getAll().entrySet())
		{
			final int flv = (Integer) me.getValue();
			// Any shared bit counts: flags 6 and a stored 4 give 6 & 4 = 4, so the id is included;
			// flags 0 includes every id in the flag store, even one stored with 0.
			if (flags==0 || (flv & flags) > 0)
				ids.add(Integer.parseInt(me.getKey()));
		}

		return ids;
	}

	public static synchronized void broadcastNames(final Context c)
	{
		// populate and broadcast bundle

		final Bundle b = new Bundle();
		// Keys are template name to size label, and name/element to that element's visibility;
		// widgets sharing a name overwrite each other's entries.
		for (final Map.Entry<String, ?> me : widgetPrefs(c).getAll().entrySet())
		{
			final Template layout = new Template(new PackedObject((String) me.getValue()));
			b.putString(layout.getName(), layout.getSizeLabel(c.getResources()));
			for (final ZoomElement el : (List<ZoomElement>)layout.getElements())
				b.putBoolean(layout.getName() + "/" + el.getName(), el.isVisible());
		}

		// Sticky, so a receiver registered later still gets the latest names.
		c.sendStickyBroadcast(new Intent("net.ixletro.android.zoom.ACTION_QUERY_NAMES").putExtras(b));
	}

	public static synchronized void handleAndStore(
		final Context c, 
		final Template layout)
	{
		// store
		// update this widget
		// send the names to any listeners
		// update relevant observers on other widgets

		AppLog.debug("WidgetStore", "handleAndStore: " + layout.getName() + " / " + layout.getId());

		// Conditions are initialised before saving, and the layout is saved and broadcast before
		// updateWidget, which is passed only the id.
		layout.initConditions(c);
		WidgetStore.saveLayout(c, layout);
		WidgetStore.broadcastNames(c);

		ScaleWidgetProvider.updateWidget(c, layout.getId());
		IntentReceiver.updateRegistrations(c);

		// assign and broadcast similar treatment for observers

		DownloadService.mergeWidget(c, layout.getId(), layout.getUpdateSchedules());
		
		FileWatcher.mergeWidget(c, layout.getId(), layout.getObservers(c));

		AppLog.debug("WidgetStore", "handleAndStore: done ");
	}

	public static synchronized List<String>loadDoodleFileNames(final Context c)
	{
		// the doodle file names of all stored widgets
    	final List<String> fileNames = new ArrayList<String>();

		final Map<String, ?> views = widgetPrefs(c).getAll();
		// File names from all widgets go into one list, so a name may appear more than once.
		for (Map.Entry<String, ?> me : views.entrySet())
    		new Template(new PackedObject((String)me.getValue())).collectDoodleData(fileNames);

		return fileNames;
	}

	public static synchronized void removeLayout(final Context context, final int id)
	{
		final SharedPreferences prefs = widgetPrefs(context);
		final String idString = Integer.toString(id);
		// Only "widgets" is checked; for an id missing there, the delete is logged and any map or
		// flag entries are left.
		if (prefs.contains(idString))
		{
			prefs.edit().remove(idString).commit();
			widgetMapPrefs(context).edit().remove(idString).commit();
			flagPrefs(context).edit().remove(idString).commit();			
		}
		else
		{
			AppLog.warn("WidgetStore", "attempt to delete unknown ID " + id);
		}

	}

	private static SharedPreferences widgetMapPrefs(final Context context) 
	{
		return context.getSharedPreferences("widgetmap", Context.MODE_PRIVATE);
	}

	public static synchronized Template loadLayout(final Context context, final int id)
	{
		final String data = widgetPrefs(context).getString(Integer.toString(id), null);
		// null when nothing is stored under the id.
		return data==null ? null : new Template(new PackedObject(data));
	}

	private static SharedPreferences widgetPrefs(final Context context) 
	{
		return context.getSharedPreferences("widgets", Context.MODE_PRIVATE);
	}

	/**
	 * getAppWidgetInfo returns null for an id the manager does not know.
	 */
	public static synchronized boolean isWidgetInstalled(final Context context, final int id)
	{
		// return true iff widget
		// is installed

		return AppWidgetManager.getInstance(context).getAppWidgetInfo(id) != null;
	}

	private static SharedPreferences flagPrefs(final Context context) 
	{
		return context.getSharedPreferences("widgetflags", Context.MODE_PRIVATE);
	}
}
