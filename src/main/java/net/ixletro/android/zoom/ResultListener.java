/*
 * Callback told whether an operation succeeded.
 */
package net.ixletro.android.zoom;

public interface ResultListener{
	public void onResult(boolean success);
}
