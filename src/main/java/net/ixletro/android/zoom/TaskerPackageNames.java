/*
 * Holds a fixed list of three application package names in a single public static array.
 */
package net.ixletro.android.zoom;

public class TaskerPackageNames {

	public static final String[] taskerPackages = {
		"net.ixletro.android.taskerm",
		"net.ixletro.android.taskercupcake",
                "net.ixletro.android.tasker"
	};
}
