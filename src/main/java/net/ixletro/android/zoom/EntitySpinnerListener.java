package net.ixletro.android.zoom;

import android.view.View;
import android.widget.AdapterView;

class EntitySpinnerListener implements AdapterView.OnItemSelectedListener {
    private final StateEditDialog owner;
    private int shown;
    EntitySpinnerListener(StateEditDialog owner, int shown) { this.owner = owner; this.shown = shown; }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A different entity can change the value type, so the operator and value widgets are
		// rebuilt. The spinner's first layout also reports the entity loadState has already
		// built them for; rebuilding then would drop the loaded operator and value.
		if (position != shown) {
			shown = position;
			owner.updateVisibility();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
