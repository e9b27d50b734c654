/*
 * Click handler that opens the colour picker for EditProperties' border colour field. It starts
 * from that field's current text and passes no pick callback.
 */
package net.ixletro.android.zoom;

import android.view.View;

class BorderColourButtonListener implements View.OnClickListener {
    private final EditProperties owner;
    BorderColourButtonListener(EditProperties owner) { this.owner = owner; }

    @Override
    public void onClick(View v) {
        // Opens the colour picker with the trimmed border colour text and passes that field as the
        // target.
        ColorPickerView.showPicker(owner, Utils.getTrimmedText(owner.borderColourText), owner.borderColourText, null);
    }
}
