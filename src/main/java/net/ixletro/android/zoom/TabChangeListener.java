/*
 * Stores the current tab index under "LT", shows the add button only on the templates tab, then
 * updates the hint and the options menu.
 */
package net.ixletro.android.zoom;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener 
{
	final Zoom zoom;

	TabChangeListener(final Zoom zoom) { this.zoom = zoom; }

	@Override
	public void onTabChanged(final String tabName)
	{
		Utils.getStatePrefs(zoom).edit().putInt("LT", zoom.tabHost.getCurrentTab()).commit();
		Utils.setVisible(zoom.addButton, tabName.equals(zoom.getString(R.string.tab_header_templates)));
		zoom.updateHint();
		zoom.invalidateMenu();
	}
}
