/*
 * Each change of the entity spinner's selection makes the owning StateEditDialog rebuild its
 * operator and value widgets for the new entity's value type. Losing the selection does nothing.
 */
package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

class EntitySpinnerListener implements AdapterView.OnItemSelectedListener {
    private final StateEditDialog owner;
    EntitySpinnerListener(StateEditDialog owner) { this.owner = owner; }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		owner.updateVisibility();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
