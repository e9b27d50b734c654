/*
 * An action of type 3 that broadcasts a TaskerIntent for a named task. The name is saved and
 * restored under the "name" key.
 */
package net.ixletro.android.zoom;

import android.app.PendingIntent;
import android.content.Context;

public class TaskAction extends Action implements PackedSource {

	private String taskName = null;

	public TaskAction(String taskName) {
		type = 3;
		this.taskName = taskName;
	}

	public TaskAction(PackedObject po) {
		super(po);
		type = 3;
		// Key must match the one written in toConfig.
		taskName = po.getString("name");
	}

	@Override
	final public PendingIntent createPendingIntent(Context context, int widgetId, String layoutName, String elementName) {
		TaskerIntent ti = new TaskerIntent( taskName );
		// The request code is always 0, unlike ShortcutAction's widgetId. A PendingIntent with a
		// matching intent is therefore shared across widgets, and its extras are replaced.
		return PendingIntent.getBroadcast(context, 0, ti, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	@Override
	public String getLabel(Context context) {
		// The label is the task string resource, a newline, then the task name.
		return context.getString(R.string.ml_action_task) + "\n" + taskName;
	}

	@Override
	public PackedObject toConfig(int copyHint) {
		PackedObject po = new PackedObject(getTypeName(), 1);
		super.fillElement(po, copyHint);
		po.putString("name", taskName);
		return po;
	}

	public String getTypeName() {
		return "TaskAction";
	}
}
