/*
 * Dialog button handler that opens a bundled HTML help page in HTMLView, started from the activity
 * given at construction.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.content.DialogInterface;

final class TaskerInfoListener implements DialogInterface.OnClickListener
{
	final Activity activity;

	TaskerInfoListener(Activity activity)
    {
		this.activity = activity;
	}

	/**
	 * Opens the Tasker info page through HTMLView.
	 */
	public void onClick(DialogInterface dialog, int which)
    {
		HTMLView.startDocView(activity, "about_tasker.html", -1, 2);
	}
}
