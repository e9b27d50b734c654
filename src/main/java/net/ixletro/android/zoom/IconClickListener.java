/*
 * Handles a tap in the icon grid by returning the chosen icon to the caller and closing the
 * activity. The result carries a resource URI plus the entry name, the numeric id and, when one is
 * found, the icon's label.
 */
package net.ixletro.android.zoom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

class IconClickListener implements AdapterView.OnItemClickListener {
	final IpackIconSelect select;

	IconClickListener(IpackIconSelect select){
		this.select = select;
	}

	final public void onItemClick(AdapterView parent, View view, int pos, long id) {
		// The grid position indexes iconIds, which holds resource ids.
		final int resId = (Integer)select.iconIds.get(pos);
		final String resName = select.getResources().getResourceEntryName(resId);

		String label = null;

		// Reverse lookup: the first key whose int value equals resId gives the label. If none
		// matches, label stays null and the label extra is left out.
		for (String key: select.labelBundle.keySet()){
			if (select.labelBundle.getInt(key) == resId){
				label = key;
				break;
			}
		}

		final Intent intent = new Intent();

		// full URL
		intent.setData(Uri.parse("android.resource://" + select.getPackageName() + "/" + resName));

		if (label != null)
			intent.putExtra("net.ixletro.android.ipack.extras.ICON_LABEL", label);

		intent.putExtra("net.ixletro.android.ipack.extras.ICON_NAME", resName);
		intent.putExtra("net.ixletro.android.ipack.extras.ICON_ID", resId);


		// The result is set before finish so that the caller receives it.
		select.setResult(Activity.RESULT_OK, intent);

		select.finish();
	}
}
