/*
 * Opens the layout editor for one widget when an edit-widget intent carries that widget's id as
 * its URI authority, then stores whatever layout the editor returns. openWidgetEditor starts the
 * editor for a result, onActivityResult hands an accepted layout to WidgetStore, and the activity
 * finishes on every path.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class IntentHandler extends Activity
{
	/**
	 * An unknown id finishes at once; otherwise the layout is packed with toConfig(0) and Edit
	 * starts in mode 2 with request code 1.
	 */
	private void openWidgetEditor(int appWidgetId)
	{
		Template widgetLayout = WidgetStore.loadLayout(this, appWidgetId);
		if (widgetLayout == null)
		{
			AppLog.error("IH", "unknown widget " + appWidgetId);
			finish();
		}
		else
		{
			PackedObject packedLayout = widgetLayout.toConfig(0);

			Intent intent = new Intent(this, Edit.class)
					                .putExtra("mode", 2)
				                    .putExtra("layout", packedLayout.getBundle());
			startActivityForResult(intent, 1 );
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request code is not checked, so any OK result with a "layout" extra is stored.
		if (resultCode == Activity.RESULT_OK && data.hasExtra("layout"))
		{
			Bundle layoutBundle = data.getBundleExtra("layout");
			WidgetStore.handleAndStore(this, new Template(new PackedObject(layoutBundle)));
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean consumed = false;

		// A recreated instance skips the dispatch and just waits for the editor's result.
		if (savedInstanceState == null)
		{
			Intent intent = getIntent();
			if (intent == null)
				AppLog.error("IH", "null intent");
			else
			{
				final String action = intent.getAction();
				if (action == null)
					AppLog.error("IH", "null action");
				else if (action.equals("net.ixletro.android.zoom.ACTION_EDIT_WIDGET"))
				{
					final Uri data = intent.getData();
					if (data == null)
						AppLog.error("IH", "null action");
					else
					{
						String authority = data.getAuthority();
						if (TextUtils.isEmpty(authority))
							AppLog.error("IH", "no authority in intent data");
						else
						{
							// The widget id travels as the URI authority. One that is not
							// numeric leaves the intent to the next matching activity.
							try
							{
								int widgetId = Integer.parseInt(authority);
								openWidgetEditor(widgetId);
								consumed = true;
							}
							catch (NumberFormatException e)
							{
								AppLog.error("IH", "bad widget id " + authority);
							}
						}
					}
				}
			}
			// Reached for a missing intent, action, data or authority, a foreign action or a
			// non-numeric id.
			if (!consumed)
			{
				startNextMatchingActivity(intent);
				finish();
			}
		}
	}
}
