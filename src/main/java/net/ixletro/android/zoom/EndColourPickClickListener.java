/*
 * Click handler for an EditElement's end colour button. It passes null as the callback, so
 * endColourEdit is the only target given to the picker.
 */
package net.ixletro.android.zoom;

import android.view.View;

/**
 * Opens the colour picker seeded with the trimmed end colour field and bound to that field.
 */
class EndColourPickClickListener implements View.OnClickListener {
    final EditElement element;

    EndColourPickClickListener(EditElement element) {
        this.element = element;
    }

	public void onClick(View v) {
        ColorPickerView.showPicker(
                element,
                Utils.getTrimmedText(element.endColourEdit),
                element.endColourEdit,
                null);
    }
}
