package net.ixletro.android.zoom;

import android.app.Activity;
import android.content.DialogInterface;

final class MarketLaunchListener implements DialogInterface.OnClickListener
{
	final Activity activity;
	MarketLaunchListener(Activity a)
	{
		activity = a;
	}
    public void onClick(DialogInterface dialog, int item)
    {
        // Passes whether a market app is installed to TaskerIntent.installPageIntent, then starts the
        // intent it returns.
        activity.startActivity(TaskerIntent.installPageIntent(Utils.isMarketInstalled(activity.getPackageManager())));
    }
}
