/*
 * Button handler for the edited element's text colour field; it hands the field's current value to
 * the colour picker.
 */
package net.ixletro.android.zoom;

import android.view.View;

/**
 * Opens the colour picker seeded with the trimmed text colour field and bound to that field.
 */
class TextColourPickClickListener implements View.OnClickListener {
    final EditElement element;

    TextColourPickClickListener(EditElement element) {
        this.element = element;
    }

	public void onClick(View v) {
        // The field is passed twice, once as its trimmed text for the starting colour and once as
        // the view. The last argument is null.
        ColorPickerView.showPicker(
                element,
                Utils.getTrimmedText(element.textColourEdit),
                element.textColourEdit,
                null);
    }
}
