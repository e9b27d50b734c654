package net.ixletro.android.zoom;

import android.app.Activity;
import android.content.DialogInterface;

final class AboutClickListener implements DialogInterface.OnClickListener
{
	final Activity activity;

	AboutClickListener(Activity activity)
    {
		this.activity = activity;
	}

	/**
	 * Opens the about HTML page through HTMLView.
	 */
	public void onClick(DialogInterface dialog, int which)
    {
		HTMLView.startDocView(activity, "about_tasker.html", -1, 2);
	}
}
