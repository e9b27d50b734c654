/*
 * When the dialog is cancelled, writes the picker's current colour as hex into the text field,
 * then dismisses the dialog.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;
import android.widget.EditText;

final class ColorCancelListener implements DialogInterface.OnCancelListener {
    final EditText textField;
    final ColorPickerView picker;

    ColorCancelListener(EditText mf, ColorPickerView cpv) {
        this.textField = mf;
        this.picker = cpv;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The field may be null; then only the dismiss happens.
        if (textField != null) {
            textField.setText(ColorPickerView.toHex(picker.getColour()));
        }
        dialog.dismiss();
    }
}
