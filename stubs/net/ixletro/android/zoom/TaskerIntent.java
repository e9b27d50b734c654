/*
 * Builds the intents this app sends to a task automation app (run a named task, pick a task, open
 * its install page) and checks the run-tasks permission.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for the helper class that the task automation app gives its client apps; that library
 * cannot be had here. Written from this app's callers only, under the names they call: an intent
 * that asks the automation app to run a named task, the run-tasks permission check, the task
 * picker intent and the intent that opens the automation app's install page.
 */
public class TaskerIntent extends Intent
{
	static final String PACKAGE = TaskerPackageNames.taskerPackages[2];
	static final String ACTION_TASK = PACKAGE + ".ACTION_TASK";
	static final String ACTION_TASK_SELECT = PACKAGE + ".ACTION_TASK_SELECT";
	static final String PERMISSION_RUN_TASKS = PACKAGE + ".PERMISSION_RUN_TASKS";
	static final String EXTRA_TASK_NAME = "task_name";

	public TaskerIntent(String taskName)
	{
		super(ACTION_TASK);
		putExtra(EXTRA_TASK_NAME, taskName);
		// A data URI per task keeps the PendingIntents of different tasks apart.
		setData(Uri.fromParts("task", taskName, null));
	}

	// whether this app may ask the automation app to run tasks
	public static boolean canRunTasks(Context context)
	{
		return context.checkCallingOrSelfPermission(PERMISSION_RUN_TASKS) == PackageManager.PERMISSION_GRANTED;
	}

	// the automation app's task picker; its result's data string is the task name
	public static Intent taskSelectIntent()
	{
		return new Intent(ACTION_TASK_SELECT);
	}

	// the automation app's install page, in the market app when one is installed
	public static Intent installPageIntent(boolean marketInstalled)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse(
			(marketInstalled ? "market://details?id=" : "https://play.google.com/store/apps/details?id=") + PACKAGE));
	}
}
