/*
 * Calls the editor's layout refresh once the size-change listener has posted this to the looper.
 */
package net.ixletro.android.zoom;

class SizeRefreshRunnable implements Runnable {

	final EditSizeChangeListener owner;

	SizeRefreshRunnable(EditSizeChangeListener owner)
	{
		this.owner = owner;
	}

	public void run()
	{
		owner.editor.refreshLayout();
	}
}
